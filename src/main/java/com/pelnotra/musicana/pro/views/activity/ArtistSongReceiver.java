/*
 * Collapses the activity's sliding panel on a slide-down broadcast, but only while the activity is
 * not paused. A slide-up broadcast is accepted and ignored.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class ArtistSongReceiver extends BroadcastReceiver {

    private ArtistSongAllSong activity;

    ArtistSongReceiver(ArtistSongAllSong activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action string is compared directly, so an intent without an action would throw here;
        // the filter registered in ArtistSongAllSong only admits the two named actions.
        if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")) {
            // Nothing to do when the panel slides up.
        } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN") && !activity.isPaused) {
            activity.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
