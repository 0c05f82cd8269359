/*
 * Shows the settings hub and opens the matching settings screen when a row is clicked:
 * openSettingsScreen receives the clicked view and chooses the activity by its id. It also
 * provides applyFullScreen, which this hub and other settings screens, SelectNowPlayingScreens
 * among them, call with the stored fullscreen choice so their windows match.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The settings hub: one row for each settings screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored language, then with Calligraphy, so this screen's
        // strings and fonts follow the app settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_hub);
        setTitle(R.string.settings_hub_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        applyFullScreen(this, new StorageUtil(this).getFullScreenCheck());
    }

    /**
     * Same window flags as the other settings screens: fullscreen, or a black status bar.
     */
    static void applyFullScreen(AppCompatActivity activity, boolean fullScreen) {
        // Fullscreen drops the no-limits layout flag and hides the status bar. Otherwise the
        // status bar comes back and is painted black from Lollipop on, where setStatusBarColor
        // exists; older versions keep their default bar colour.
        if (fullScreen) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Takes a View, the form a layout's click attribute calls. Any id not listed opens
     * AudioSettings.
     */
    public void openSettingsScreen(View view) {
        Class<?> screen;
        switch (view.getId()) {
            case R.id.settingsGeneral:
                screen = GeneralSettings.class;
                break;
            case R.id.settingsAppearance:
                screen = AppearanceSettings.class;
                break;
            case R.id.settingsPersonalize:
                screen = PersonalizeSettings.class;
                break;
            case R.id.settingsHeadset:
                screen = HeadsetSettings.class;
                break;
            default:
                screen = AudioSettings.class;
                break;
        }
        // Each screen opens as its own activity above the hub, so Back returns here.
        startActivity(new Intent(this, screen));
    }
}
