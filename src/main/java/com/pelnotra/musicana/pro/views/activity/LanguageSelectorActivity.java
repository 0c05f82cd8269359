/*
 * First-run language picker: it shows seven languages in a NumberPicker and, on confirm, sets the
 * locale, stores the chosen index, marks the screen as done and restarts at the splash activity.
 * Once that status flag is set, later launches go straight to splash without showing the picker.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import java.lang.reflect.Field;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LanguageSelectorActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener  {
    private StorageUtil storageUtil;
    private String selectedLang;
    /**
     * Array positions are the picker values 0 to 6 and match the indices saved in
     * GoToMainActivityOnClick, so order and count must stay in step with setMaxValue and the
     * switch there.
     */
    private String[] languages = new String[]{"English", "Español", "Russian", "Portuguese(BR)", "Turkish", "Greek", "Chinese (Simplified)"};
    private NumberPicker languagePicker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langselect);
        storageUtil = new StorageUtil(this);

        // Returning right after finish skips all picker setup for users who have already chosen.
        if (storageUtil.getLanguageActivityStatus()){
            Intent startIntent = new Intent(this, splash.class);
            startActivity(startIntent);
            finish();
            return;
        }

        languagePicker = findViewById(R.id.languagePicker);
        changeLangPickerColor(languagePicker, Color.parseColor("#ffffff"));
        languagePicker.setMinValue(0);
        languagePicker.setMaxValue(6);
        languagePicker.setDisplayedValues(languages);
        languagePicker.setOnValueChangedListener(this);

        if (new StorageUtil(this).getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Stays null until the picker is actually moved; the confirm handler treats that as
        // English, which is also the item shown at value 0.
        selectedLang = languages[newVal];
    }

    /**
     * Recolors both the wheel's private paint, reached by reflection on the field
     * mSelectorWheelPaint, and the editable centre text. A failed lookup is swallowed and the next
     * EditText child is tried; false means no child could be recolored.
     */
    private boolean changeLangPickerColor(NumberPicker picker, int color) {
        final int count = picker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = picker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    picker.invalidate();
                    return true;
                }
                catch(Exception ignored){ }
            }
        }
        return false;
    }

    private void setLanguage(String lang, String isoCode) {

        // An empty isoCode gives a language-only locale such as tr; Russian and Portuguese pass RU
        // and BR to get ru_RU and pt_BR.
        Locale locale = new Locale(lang, isoCode);
        Locale.setDefault(locale);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        Intent restartIntent = new Intent(this, splash.class);
        // Restarting at splash with CLEAR_TOP and NEW_TASK means activities created afterwards
        // pick up the updated resources.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(restartIntent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    public void GoToMainActivityOnClick(View view) {
        // The finish call inside setLanguage does not end this method, so the index and status
        // flag below are still stored after the restart is requested.
        if (selectedLang != null && !selectedLang.isEmpty()) {
            switch (selectedLang) {
                case "English":
                    setLanguage("en", "");
                    storageUtil.setLanguage(0);
                    break;
                case "Español":
                    setLanguage("es", "");
                    storageUtil.setLanguage(1);
                    break;
                case "Russian":
                    setLanguage("ru", "RU");
                    storageUtil.setLanguage(2);
                    break;
                case "Portuguese(BR)":
                    setLanguage("pt", "BR");
                    storageUtil.setLanguage(3);
                    break;
                case "Turkish":
                    setLanguage("tr", "");
                    storageUtil.setLanguage(4);
                    break;
                case "Greek":
                    setLanguage("el", "");
                    storageUtil.setLanguage(5);
                    break;
                case "Chinese (Simplified)":
                    setLanguage("zh", "");
                    storageUtil.setLanguage(6);
                    break;
            }
        } else {
            setLanguage("en", "");
            storageUtil.setLanguage(0);
        }
        // Set on every path, including the default, so the picker is shown only until the first
        // confirm.
        storageUtil.setLangActivityStatus(true);
    }
}
