/*
 * Leaves the screen through the activity's own back handling, so an expanded panel is collapsed
 * first.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;

class BackToArtist2ClickListener implements View.OnClickListener {

    private ArtistSongAllSong activity;

    BackToArtist2ClickListener(ArtistSongAllSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
