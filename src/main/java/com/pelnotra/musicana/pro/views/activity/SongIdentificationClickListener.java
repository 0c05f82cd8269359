/*
 * Opens the song identification screen whenever the view it is attached to is clicked, using an
 * explicit intent with no extras.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Intent;
import android.view.View;

class SongIdentificationClickListener implements View.OnClickListener{

    private MainActivity activity;

    SongIdentificationClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent identificationintent = new Intent(activity, SongIdentificationActivity.class);
        activity.startActivity(identificationintent);
    }
}
