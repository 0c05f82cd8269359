/*
 * Settings screen for the font, the tab swipe animation and three display switches, each saved
 * through StorageUtil as soon as it changes. onCreate builds the StorageUtil and restores the
 * switches, and every other method reads or writes through that instance. Choosing a font or an
 * animation saves its index and then opens a confirmation dialog. Its confirm icon schedules the
 * splash activity through AlarmManager and ends the process. The window is set to full screen or
 * given a black status bar according to the stored full-screen flag.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppearanceSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Created in onCreate; the click and switch handlers rely on it already being set.
     */
    StorageUtil storageUtil;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first and the Calligraphy wrapper goes around it, so the
        // activity gets both the chosen locale and font injection.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    /**
     * Takes a View, the signature of a layout onClick handler.
     */
    public void fontSelectionOnClick(View view) {
        final String[] list = {"Raleway", "Lato", "Quicksand", "Caviar Dreams", "Walkway"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);

        // The checked row is the stored font index, so a stored 2 preselects "Quicksand". A tap on
        // row i saves i and closes the list before the restart prompt opens.
        builder.setSingleChoiceItems(list, storageUtil.getFont(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0 || i == 1 || i == 2 || i == 3 || i == 4) {
                    storageUtil.setFont(i);
                }
                dialogInterface.dismiss();
                restartConfirmationBox();
            }
        });
        // Cancel only closes the list; nothing is saved and no restart is offered.
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

    public void goBackAppearance(View view) {
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each switch id maps to one stored flag, so the value is saved on every toggle.
        if (buttonView.getId() == R.id.artistAndAlbumAdaptiveSwitch)
            storageUtil.setAlbumArtistAdaptiveSwitch(isChecked);

        if (buttonView.getId() == R.id.adaptiveWidgetSwitch) {
            storageUtil.setAdaptiveWidgetSwitch(isChecked);
        }

        if (buttonView.getId() == R.id.notificationSwitch) {
            storageUtil.setDefaultNotiSwitch(isChecked);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appearance_settings);

        // Each switch gets its stored state before its listener is attached, so restoring it does
        // not call onCheckedChanged and write the same value back.
        storageUtil = new StorageUtil(this);
        ((Switch) findViewById(R.id.artistAndAlbumAdaptiveSwitch)).setChecked(storageUtil.getAlbumArtistAdaptiveSwitch());
        ((Switch) findViewById(R.id.adaptiveWidgetSwitch)).setChecked(storageUtil.getAdaptiveWidgetSwitch());
        ((Switch) findViewById(R.id.artistAndAlbumAdaptiveSwitch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.adaptiveWidgetSwitch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.notificationSwitch)).setChecked(storageUtil.getDefaultNotiSwitch());
        ((Switch) findViewById(R.id.notificationSwitch)).setOnCheckedChangeListener(this);

        // When full screen is stored, FLAG_LAYOUT_NO_LIMITS is cleared and FLAG_FULLSCREEN is set.
        // Otherwise full screen is cleared and, on Lollipop or newer where setStatusBarColor
        // exists, the status bar is painted black.
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    public void restartConfirmationBox() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the dialog supplies the window that hosts it.
        final View dialogView = inflater.inflate(R.layout.dialog_restart_app, null);

        ImageView delete = dialogView.findViewById(R.id.delete);
        ImageView cancel = dialogView.findViewById(R.id.cancel);

        builder.setView(dialogView);

        final android.support.v7.app.AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // The delete icon acts as the confirm button. The listeners are set after show, which
        // works because both views belong to the layout inflated above.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartMusicana();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void restartMusicana() {
        Intent intent = new Intent(getApplicationContext(), splash.class);
        // Request code 98 identifies this PendingIntent for the splash activity.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 98, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (am != null) {
            // The alarm is held by the system, so it still fires after System.exit(0) ends this
            // process; RTC at now plus 100 ms launches splash about 100 ms later. Without an
            // AlarmManager no alarm is set, and the process still exits.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
        }
        System.exit(0);
    }

    public void tabSwipeAnimOnClick(View view) {
        // The six names map to stored indexes 0 to 5, so "Rotate up" is saved as 3. As with fonts,
        // the index is written before the restart prompt appears.
        final String[] list = {"None", "Accordian", "Foreground to background", "Rotate up", "Draw from back", "Zoom out slide"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);

        builder.setSingleChoiceItems(list, storageUtil.getViewPagerAnim(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0 || i == 1 || i == 2 || i == 3 || i == 4 || i == 5) {
                    storageUtil.setViewPagerAnim(i);
                }
                dialogInterface.dismiss();
                restartConfirmationBox();
            }
        });
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }
}
