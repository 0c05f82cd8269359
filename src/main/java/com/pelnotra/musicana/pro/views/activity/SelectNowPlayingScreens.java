/*
 * Lets the user pick a now-playing layout from a radio group and saves the chosen row's position
 * through StorageUtil. onCreate first checks the saved row, then attaches the listener, and every
 * later pick is written back at once.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Picks one of the four now-playing layouts. The row index is the stored choice (0-3), which the
 * panel reads through getSelectScreen() when a screen is built.
 */
public class SelectNowPlayingScreens extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied to the base context first, then Calligraphy wraps it for
        // the app fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_now_playing);
        setTitle(R.string.np_screens_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final StorageUtil storageUtil = new StorageUtil(this);
        // Uses the hub's window setup, so this screen follows the same fullscreen choice as the
        // other settings screens.
        SettingsActivity.applyFullScreen(this, storageUtil.getFullScreenCheck());

        final RadioGroup group = findViewById(R.id.nowPlayingScreensGroup);
        int current = storageUtil.getSelectScreen();
        // A stored value outside the group's rows, such as a negative one, leaves no row checked.
        if (current >= 0 && current < group.getChildCount()) {
            ((RadioButton) group.getChildAt(current)).setChecked(true);
        }
        // Attached after the saved choice is shown, so that does not write it back.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // checkedId is a view id; indexOfChild turns it back into the row position, which
                // is the form the choice is stored in.
                storageUtil.setSelectScreen(group.indexOfChild(findViewById(checkedId)));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and returns to the screen that opened this one.
        onBackPressed();
        return true;
    }
}
