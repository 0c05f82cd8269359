/*
 * Handles a click on the equalizer control by reading the saved equalizer choice from the
 * activity's storage utility. Choice 1 opens the app's own equalizer screen, and any other value
 * hands off to a system audio-effect panel if the device has one.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.widget.Toast;

import com.thisisdjmcee.player.pro.R;

class EqualizerClickListener implements View.OnClickListener{

    private MainActivity activity;

    EqualizerClickListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // Only the exact value 1 selects the in-app screen, so every other stored value, including
        // unset defaults, takes the system path.
        if(activity.storageUtil.getEqualizerChoice()==1) {
            Intent i = new Intent(activity, MusicanaEqualizer.class);
            activity.startActivity(i);
        } else {
            Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            // Resolving first matters because starting an intent that no activity can handle would
            // throw, so devices without a panel get a short toast instead.
            if ((i.resolveActivity(activity.getPackageManager()) != null)) {
                activity.startActivityForResult(i, 12345);
            } else {
                Toast.makeText(activity, R.string.No_built_in_equalizer, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
