package com.pelnotra.musicana.pro.views.adapters;

import android.view.View;

/**
 * Cancel handler of the rename dialog. It closes the dialog without changing the playlist.
 */
class PlaylistsAdapter$2$1$2 implements View.OnClickListener {
    private PlaylistsAdapter$2$1 dialogListener;

    PlaylistsAdapter$2$1$2(PlaylistsAdapter$2$1 dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.longClickListener.adapter.alertDialogAndroid.dismiss();
    }
}
