/*
 * Plays the songs picked in multi-select mode as their own list and then leaves that mode. With
 * nothing picked it only shows a toast.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.thisisdjmcee.player.pro.R;

class PlaySelectedClickListener implements View.OnClickListener {

    private ArtistSongAllSong activity;

    PlaySelectedClickListener(ArtistSongAllSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.longClickSelectedList.isEmpty()) {
            // Passes the selection list, not the full artist list, starting at index 0. Songs stay
            // in the order they were picked, so the first row long-pressed is the first entry.
            activity.playAudio(0, activity.longClickSelectedList, activity.longClickSelectedList.get(0), true);
            activity.isSelectInit = false;
            activity.deSelectLayouts(activity.selectedLinearLayouts, activity.longClickSelectedList, activity.arcMenu);
        } else
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();

    }
}
