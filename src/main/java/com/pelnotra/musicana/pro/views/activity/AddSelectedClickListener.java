/*
 * Adds every song currently picked in multi-select mode to a playlist, then leaves that mode,
 * reading and resetting the selection state kept on ArtistSongAllSong. With nothing picked it only
 * shows a toast.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.thisisdjmcee.player.pro.R;

class AddSelectedClickListener implements View.OnClickListener {

    private ArtistSongAllSong activity;

    AddSelectedClickListener(ArtistSongAllSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (!activity.longClickSelectedList.isEmpty()) {
            // Fetches the playlists for the multi-select case, stores them on the activity and
            // hands them straight to the add call below.
            activity.playlistfull = activity.songMenuOptions.getPlaylistForMultiSelect();
            activity.songMenuOptions.addToPlaylistForMultiSelect(activity.longClickSelectedList, activity.playlistfull, false);
            // The flag is cleared before deSelectLayouts so later taps on rows play songs again
            // instead of toggling them.
            activity.isSelectInit = false;
            activity.deSelectLayouts(activity.selectedLinearLayouts, activity.longClickSelectedList, activity.arcMenu);
        } else
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();


    }
}
