/*
 * Lets the user turn headset button handling on or off and pick what a double, triple and long
 * press does, storing each choice through StorageUtil. The switch both saves the setting and
 * enables or dims the three press rows. Each row opens a single-choice dialog offering None,
 * previous song and next song, saved as indices 0, 1 and 2. The window follows the stored
 * full-screen setting, and the base context is wrapped for the stored language and fonts.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HeadsetSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Created in onCreate before any listener can run; every handler below reads or writes
     * settings through it.
     */
    StorageUtil storageUtil;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headset_settings);
        storageUtil = new StorageUtil(this);

        Switch enableHeadsetSwitch = findViewById(R.id.enableHeadsetSwitch);
        // The listener is attached before setChecked, so restoring a stored true fires
        // onCheckedChanged, which writes the same value back and styles the rows.
        enableHeadsetSwitch.setOnCheckedChangeListener(this);
        enableHeadsetSwitch.setChecked(storageUtil.getHeadsetEnableSwitch());
        // This explicit call covers the case where setChecked leaves the state unchanged and so
        // fires no listener, so the rows are styled in both cases.
        if (enableHeadsetSwitch.isChecked()) {
            headsetSwitchChecked();
        } else {
            headsetSwitchUnchecked();
        }

        // Full screen clears the no-limits layout flag and hides the status bar; otherwise the
        // status bar is shown and, from Lollipop on, where setStatusBarColor exists, painted
        // black.
        if (storageUtil.getFullScreenCheck()){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    /**
     * Its View parameter matches the signature Android needs for click handlers named in a layout,
     * as do the three press handlers below.
     */
    public void goBackHeadset(View view){
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Saved before restyling, so the stored flag matches the switch after every change.
        storageUtil.setHeadsetEnableSwitch(isChecked);
        if (isChecked){
            Log.e("Layout", "Enabled");
            headsetSwitchChecked();
        } else {
            Log.e("Layout", "Disabled");
            headsetSwitchUnchecked();
        }
    }

    /**
     * Rows become clickable again and their labels return to opaque white.
     */
    private void headsetSwitchChecked(){
        LinearLayout doubleClickLayout = findViewById(R.id.doubleClickLayout);
        LinearLayout tripleClickLayout = findViewById(R.id.tripleClickLayout);
        LinearLayout longClickLayout = findViewById(R.id.longClickLayout);
        doubleClickLayout.setClickable(true);
        tripleClickLayout.setClickable(true);
        longClickLayout.setClickable(true);
        TextView doubleClickText = findViewById(R.id.doubleClickText);
        TextView tripleClickText = findViewById(R.id.tripleClickText);
        TextView longClickText = findViewById(R.id.longClickText);
        doubleClickText.setTextColor(Color.parseColor("#ffffff"));
        tripleClickText.setTextColor(Color.parseColor("#ffffff"));
        longClickText.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Rows stop taking clicks, and labels turn white with alpha 0x8a, about 54 percent opacity, so
     * the disabled options look dimmed.
     */
    private void headsetSwitchUnchecked(){
        LinearLayout doubleClickLayout = findViewById(R.id.doubleClickLayout);
        LinearLayout tripleClickLayout = findViewById(R.id.tripleClickLayout);
        LinearLayout longClickLayout = findViewById(R.id.longClickLayout);
        doubleClickLayout.setClickable(false);
        tripleClickLayout.setClickable(false);
        longClickLayout.setClickable(false);
        TextView doubleClickText = findViewById(R.id.doubleClickText);
        TextView tripleClickText = findViewById(R.id.tripleClickText);
        TextView longClickText = findViewById(R.id.longClickText);
        doubleClickText.setTextColor(Color.parseColor("#8affffff"));
        tripleClickText.setTextColor(Color.parseColor("#8affffff"));
        longClickText.setTextColor(Color.parseColor("#8affffff"));
    }

    public void doubleOnClick(View view) {
        final String[] items = new String[]{"None", getString(R.string.Previous_song), getString(R.string.Next_song)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        // The stored action index preselects the matching row, so it must stay within 0 to 2 to
        // point at an item; tapping a row saves its index and closes the dialog at once, with no
        // confirm step.
        builder.setSingleChoiceItems(items, storageUtil.getDoubleClickAction(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        storageUtil.setDoubleClickAction(0);
                        break;
                    case 1:
                        storageUtil.setDoubleClickAction(1);
                        break;
                    case 2:
                        storageUtil.setDoubleClickAction(2);
                        break;
                }
                dialog.dismiss();
            }
        });
        // Cancel only dismisses, leaving the stored action unchanged.
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // The dialog window exists once create() has run, so the translucent background is set
        // between create and show.
        alert.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        alert.show();
    }

    public void tripleOnClick(View view) {
        final String[] items = new String[]{"None", getString(R.string.Previous_song), getString(R.string.Next_song)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        // Same flow as the double-press dialog, but reading and writing the triple-press action.
        builder.setSingleChoiceItems(items, storageUtil.getTripleClickAction(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        storageUtil.setTripleClickAction(0);
                        break;
                    case 1:
                        storageUtil.setTripleClickAction(1);
                        break;
                    case 2:
                        storageUtil.setTripleClickAction(2);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        alert.show();
    }

    public void longClick(View view) {
        final String[] items = new String[]{"None", getString(R.string.Previous_song), getString(R.string.Next_song)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        // Same flow again for the long-press action; the three dialogs differ only in which
        // StorageUtil getter and setter they use.
        builder.setSingleChoiceItems(items, storageUtil.getLongClickAction(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        storageUtil.setLongClickAction(0);
                        break;
                    case 1:
                        storageUtil.setLongClickAction(1);
                        break;
                    case 2:
                        storageUtil.setLongClickAction(2);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        alert.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied to the raw context first and Calligraphy wraps the
        // result, so both the stored locale and the font handling reach this activity's resources
        // and views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }
}
