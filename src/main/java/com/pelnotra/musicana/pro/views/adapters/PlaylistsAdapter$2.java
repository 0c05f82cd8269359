package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.thisisdjmcee.player.pro.R;

/**
 * Long-press handler for a playlist row. The built-in lists "Recently added", "Recently played"
 * and "Most played" get no menu.
 */
class PlaylistsAdapter$2 implements View.OnLongClickListener {
    final PlaylistsAdapter adapter;
    final PlaylistsModel model;
    final int position;

    /**
     * Create an anonymous class instance to listen for LongClick events on a playlist.
     * Provides functionality for Renaming and Deleting Playlists
     */

    PlaylistsAdapter$2(PlaylistsAdapter adapter, PlaylistsModel model, int position) {
        this.adapter = adapter;
        this.model = model;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {

        // Only user-created playlists may be renamed or deleted.
        if (!model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Recently_added)) && !model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Recently_played)) && !model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Most_played))) {

            final AlertDialog.Builder pDialogBuilder = new AlertDialog.Builder(adapter.pContext, R.style.AlertDialogStyle);
            final String[] options = {"Rename", "Delete"};
            pDialogBuilder.setItems(options, new PlaylistsAdapter$2$1(this));
            AlertDialog d = pDialogBuilder.create();
            d.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            d.show();
        } else {
            return true;

        }
        // Returning true on every path consumes the long press, so no click follows it.
        return true;
    }
}
