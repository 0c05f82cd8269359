/*
 * Opens the settings screen from the activity whenever the attached view is clicked, with no
 * extras or result.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    private MainActivity activity;

    SettingsClickListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // The intent is explicit, so it always targets SettingsActivity within this app.
        Intent i = new Intent(activity, SettingsActivity.class);
        activity.startActivity(i);
    }
}
