/*
 * Settings screen that stores three switch preferences through StorageUtil and lets the user pick
 * and crop an image to use as the app background. The fullscreen switch also changes the window
 * flags right away, and onCreate applies the stored mode at startup. Theme selection runs as a
 * chain of activity results: selectThemesClick opens the picker, onActivityResult passes the
 * picked image to begin_crop, and the crop result returns to handle_crop. handle_crop saves the
 * cropped file's URI and sends a local ACTION_CHANGE_BACKGROUND broadcast carrying it as
 * "background_uri".
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.soundcloud.android.crop.Crop;
import com.thisisdjmcee.player.pro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PersonalizeSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    private Switch fullscreenSwitch;
    private LinearLayout selectThemes;
    private StorageUtil storageUtil;

    /**
     * Crops to the screen's own ratio, so a 1080x1920 display asks for a 9:16 crop. The output
     * goes to the cache directory under a timestamped name such as Theme_20240101_120000.
     */
    private void begin_crop(Uri source) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final CharSequence now = format.format(new Date());

        Uri output = Uri.fromFile(new File(getCacheDir(), "Theme_" + now));
        Crop.of(source, output).withAspect(width, height).start(this);
    }

    /**
     * RESULT_OK saves and broadcasts the output URI, and Crop.RESULT_ERROR shows the crop error's
     * message. Any other result code, such as a cancelled crop, does nothing.
     */
    private void handle_crop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {

            Uri uri = Crop.getOutput(result);

            storageUtil.setWallpaperStatus(String.valueOf(uri));

            Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_CHANGE_BACKGROUND");
            intent.putExtra("background_uri", uri.toString());

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is first wrapped with the language from ContextWrapper.getLang, then
        // wrapped by Calligraphy, so the font wrapper sits outside the locale wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    public void goBackPersonalize(View view) {
        onBackPressed();
    }

    public void makeFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Below KitKat nothing changes, so a FLAG_FULLSCREEN set earlier stays set when the switch is
     * turned off.
     */
    public void noLimitsLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                       WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void nowPlayingScreenClick(View view) {
        Intent intent = new Intent(PersonalizeSettings.this, SelectNowPlayingScreens.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // A successful pick goes on to cropping, and any result for the crop request goes to
        // handle_crop. Any other cancelled result, such as a cancelled pick, shows a toast. A
        // successful pick with null data is ignored.
        if (resultCode == RESULT_OK && requestCode == Crop.REQUEST_PICK) {
            if (result != null) {
                begin_crop(result.getData());
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            handle_crop(resultCode, result);
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), R.string.No_image_picked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each case saves the new value, but only the fullscreen switch has an effect on this
        // screen.
        switch (compoundButton.getId()) {

            case R.id.fullscreenSwitch:
                storageUtil.setFullScreenCheck(isChecked);
                // The switch's current state equals isChecked here, so the window mode always
                // follows the value just stored.
                if (fullscreenSwitch.isChecked()) {
                    makeFullScreen();
                } else {
                    noLimitsLayout();
                }
                break;

            case R.id.showCoverSwitch:
                storageUtil.setShowArtLockscreenSwitch(isChecked);
                break;

            case R.id.blurCoverSwitch:
                storageUtil.setBlurCoverSwitch(isChecked);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_settings);

        fullscreenSwitch = findViewById(R.id.fullscreenSwitch);
        selectThemes = findViewById(R.id.selectThemes);

        // initialize storage
        storageUtil = new StorageUtil(this);

        // set settings if saved previously
        fullscreenSwitch.setChecked(storageUtil.getFullScreenCheck());
        ((Switch) findViewById(R.id.showCoverSwitch)).setChecked(storageUtil.getShowArtLockscreenSwitch());
        ((Switch) findViewById(R.id.blurCoverSwitch)).setChecked(storageUtil.getBlurCoverSwitch());

        // Listeners are attached only after the saved states are restored, so the setChecked calls
        // above do not call onCheckedChanged, write the values back or change window flags.
        fullscreenSwitch.setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.showCoverSwitch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.blurCoverSwitch)).setOnCheckedChangeListener(this);

        // Fullscreen mode clears FLAG_LAYOUT_NO_LIMITS before setting FLAG_FULLSCREEN. The other
        // mode clears FLAG_FULLSCREEN and, on Lollipop and later, paints the status bar black.
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    /**
     * The picker uses Crop.REQUEST_PICK, which is what onActivityResult checks to begin cropping.
     */
    public void selectThemesClick(View view) {
        Crop.pickImage(this);
    }
}
