/*
 * Deletes every song picked in multi-select mode and then leaves that mode; with nothing picked it
 * only shows a toast.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.thisisdjmcee.player.pro.R;

class DeleteSelectedClickListener implements View.OnClickListener {

    private ArtistSongAllSong activity;

    DeleteSelectedClickListener(ArtistSongAllSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (!activity.longClickSelectedList.isEmpty()) {
            // Passes null for the single song and sends the whole selection, its row positions,
            // the full list and the adapter, so one call handles every chosen row.
            activity.songMenuOptions.deleteFile(activity, null, activity.layoutPositions, activity.longClickSelectedList, activity.AllSongsList, activity.artistSongAllSongAdapter, null);
            activity.isSelectInit = false;
            // Runs right after deleteFile, with the same lists that were just passed to it.
            activity.deSelectLayouts(activity.selectedLinearLayouts, activity.longClickSelectedList, activity.arcMenu);
        } else
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
    }
}
