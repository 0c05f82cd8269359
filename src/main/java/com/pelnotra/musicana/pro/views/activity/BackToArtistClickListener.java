/*
 * Sends the click to onBackPressed, which collapses an expanded panel first and otherwise leaves
 * the screen.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;

class BackToArtistClickListener implements View.OnClickListener {

    private ArtistSongAllSong activity;

    BackToArtistClickListener(ArtistSongAllSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
