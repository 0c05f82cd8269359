/*
 * Audio-playback settings screen with three switches and a lyrics-source chooser. It reads each
 * control's starting state from StorageUtil and writes every change straight back through it.
 * onCreate fills the switches from stored values before registering the activity as their shared
 * listener, so onCheckedChanged sees user toggles but not the initial restore. The lyrics dialog
 * stores the chosen list position as an int, and the window mode follows the stored full-screen
 * flag.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AudioSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Created in onCreate; every handler below reads or writes settings through it, so none of
     * them may run before onCreate.
     */
    StorageUtil storageUtil;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the stored language to the base context first, then wraps that in Calligraphy
        // for font handling, so both take effect before any view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    public void goBackAudioSetings(View view) {
        onBackPressed();
    }

    public void lyricsSupportOnClick(View view) {

        final String[] lyricsOptions = new String[]{getString(R.string.Online_heading), getString(R.string.Downloaded_offline)};

        AlertDialog.Builder optionsDialogBox = new AlertDialog.Builder(this, R.style.MyListDialogStyle);

        // The stored value picks the preselected row, so it must be 0 or 1 to match the two-entry
        // array; tapping a row saves its position, for example 1 for the second entry, and closes
        // the dialog.
        optionsDialogBox.setSingleChoiceItems(lyricsOptions, storageUtil.getLyricsSupport(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        storageUtil.setLyricsSupport(0);
                        break;
                    case 1:
                        storageUtil.setLyricsSupport(1);
                        break;

                }
                dialog.dismiss();
            }
        });

        // Cancel closes without writing, leaving the stored choice unchanged.
        optionsDialogBox.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        AlertDialog alert = optionsDialogBox.create();

        alert.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        alert.show();

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // One listener serves all three switches, so the view id decides which preference is
        // written; an id matching none of them changes nothing.
        if (compoundButton.getId() == R.id.pauseOnPCSwitch) {
            storageUtil.setPauseOnPCSwitch(isChecked);
        }

        if (compoundButton.getId() == R.id.resumeAferPCSwitch) {
            storageUtil.setResumeAfterPCSwitch(isChecked);
        }

        if (compoundButton.getId() == R.id.headphonePluggedSwitch) {
            storageUtil.setPauseHeadphone(isChecked);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_settings);

        storageUtil = new StorageUtil(this);

        Switch pauseOnPCSwitch = findViewById(R.id.pauseOnPCSwitch);
        pauseOnPCSwitch.setChecked(storageUtil.getPauseOnPCSwitch());
        Switch resumeAferPCSwitch = findViewById(R.id.resumeAferPCSwitch);
        resumeAferPCSwitch.setChecked(storageUtil.getResumeAfterPCSwitch());
        Switch headphonePluggedSwitch = findViewById(R.id.headphonePluggedSwitch);
        headphonePluggedSwitch.setChecked(storageUtil.getPauseHeadphone());

        // Listeners are attached after the setChecked calls above, so restoring saved state does
        // not echo back into StorageUtil.
        pauseOnPCSwitch.setOnCheckedChangeListener(this);
        resumeAferPCSwitch.setOnCheckedChangeListener(this);
        headphonePluggedSwitch.setOnCheckedChangeListener(this);

        // Full-screen mode drops the no-limits layout flag and hides the status bar; otherwise the
        // full-screen flag is removed so the bar shows.
        if (storageUtil.getFullScreenCheck()) {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor exists only from Lollipop on.
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

    }
}
