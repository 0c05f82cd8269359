package com.pelnotra.musicana.pro.views.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Cancel button of the manual search dialog. It closes it without searching.
 */
class SongLyricsActivity$9 implements View.OnClickListener {
    private SongLyricsActivity activity;
    private AlertDialog dialog;

    SongLyricsActivity$9(SongLyricsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
