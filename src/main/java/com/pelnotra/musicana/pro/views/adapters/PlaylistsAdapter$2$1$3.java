package com.pelnotra.musicana.pro.views.adapters;

import android.content.ContentResolver;
import android.provider.MediaStore;
import android.view.View;

/**
 * Confirm handler of the delete dialog. It removes the playlist from MediaStore first and then
 * from the adapter's list.
 */
class PlaylistsAdapter$2$1$3 implements View.OnClickListener {
    private PlaylistsAdapter$2$1 dialogListener;

    PlaylistsAdapter$2$1$3(PlaylistsAdapter$2$1 dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        ContentResolver contentResolver = dialogListener.longClickListener.adapter.pContext.getContentResolver();
        String _id = MediaStore.Audio.Playlists._ID;
        String[] nArg = {String.valueOf(dialogListener.longClickListener.model.getPlaylistID())};
        // The ID is passed as a bound argument for the "=?" placeholder.
        contentResolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, _id + "=?", nArg);
        dialogListener.longClickListener.adapter.playlistsArray.remove(dialogListener.longClickListener.position);
        dialogListener.longClickListener.adapter.notifyItemRemoved(dialogListener.longClickListener.position);
        dialogListener.longClickListener.adapter.notifyDataSetChanged();

        dialogListener.longClickListener.adapter.deleteSong.dismiss();
    }
}
