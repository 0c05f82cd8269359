/*
 * Ends multi-select mode without acting on the chosen songs, clearing the flag before handing the
 * selection lists to deSelectLayouts.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;

class CloseMultiSelClickListener implements View.OnClickListener {

    private ArtistSongAllSong activity;

    CloseMultiSelClickListener(ArtistSongAllSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.isSelectInit = false;
        activity.deSelectLayouts(activity.selectedLinearLayouts, activity.longClickSelectedList, activity.arcMenu);
    }
}
