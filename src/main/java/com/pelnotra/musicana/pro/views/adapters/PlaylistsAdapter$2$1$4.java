package com.pelnotra.musicana.pro.views.adapters;

import android.view.View;

/**
 * Cancel handler of the delete dialog. It closes the dialog and leaves the playlist untouched.
 */
class PlaylistsAdapter$2$1$4 implements View.OnClickListener {
    private PlaylistsAdapter$2$1 dialogListener;

    PlaylistsAdapter$2$1$4(PlaylistsAdapter$2$1 dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.longClickListener.adapter.deleteSong.dismiss();
    }
}
