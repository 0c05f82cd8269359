package com.pelnotra.musicana.pro.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.views.activity.PlayListUser;
import com.pelnotra.musicana.pro.views.activity.PlayList_Most_Played;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Added;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Played;
import com.thisisdjmcee.player.pro.R;

/**
 * Opens the screen for a tapped playlist. The three built-in names map to fixed activities, and
 * any other name goes to PlayListUser.
 */
class PlaylistsAdapter$1 implements View.OnClickListener {
    private PlaylistsAdapter adapter;
    private PlaylistsModel model;

    PlaylistsAdapter$1(PlaylistsAdapter adapter, PlaylistsModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        Context mContext;
        Intent intent;
        // Names are compared case-insensitively, so "recently added" also matches. A null name
        // would throw here.
        if (model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Recently_added))) {
            mContext = adapter.pContext;
            intent = new Intent(adapter.pContext, Playlist_Recently_Added.class);
            mContext.startActivity(intent);
        } else if (model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Recently_played))) {
            mContext = adapter.pContext;
            intent = new Intent(adapter.pContext, Playlist_Recently_Played.class);
            mContext.startActivity(intent);
        } else if (model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Most_played))) {
            mContext = adapter.pContext;
            intent = new Intent(adapter.pContext, PlayList_Most_Played.class);
            mContext.startActivity(intent);
        } else {
            intent = new Intent(adapter.pContext, PlayListUser.class);
            intent.putExtra("playListID", model.getPlaylistID());
            intent.putExtra("playlistName", model.getPlaylistTypes());
            adapter.pContext.startActivity(intent);
        }
        ((Activity) adapter.pContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
