/*
 * Shows the second back button only when the app bar is fully collapsed, meaning the absolute
 * offset equals the total scroll range. For example, with a range of 300 an offset of -300 shows
 * it and -299 hides it.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.support.design.widget.AppBarLayout;
import android.view.View;

class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    private ArtistSongAllSong activity;

    AppBarOffsetListener(ArtistSongAllSong activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
            activity.backToArtist2.setVisibility(View.VISIBLE);
        } else {
            activity.backToArtist2.setVisibility(View.INVISIBLE);
        }
    }
}
