/*
 * Sets up app-wide state when the process starts. Crashlytics is initialized first, then the saved
 * language and font choices are read from StorageUtil and applied: the language as the JVM default
 * Locale and the resource configuration, the font as Calligraphy's default font path. StorageUtil
 * has to exist before either choice is read, so onCreate builds it before calling initLanguage.
 * setLocale is public, so other code holding this Application can switch the locale again later.
 */
package com.pelnotra.musicana.pro.Application;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApp extends MultiDexApplication {

    /**
     * Created in onCreate and null until then, so initLanguage and the font checks must run after
     * it is assigned.
     */
    private StorageUtil storageUtil;

    /**
     * Maps the stored language index to a locale. Any value outside 0–6 leaves the system locale
     * in place.
     */
    private void initLanguage() {
        // Each branch reads the stored value again. For example, a stored 3 ends in
        // setLocale("pt", "BR"), giving the pt_BR locale.
        if (storageUtil.getLanguage() == 0) {
            setLocale("en", "");
        } else if (storageUtil.getLanguage() == 1) {
            setLocale("es", "");
        } else if (storageUtil.getLanguage() == 2) {
            setLocale("ru", "RU");
        } else if (storageUtil.getLanguage() == 3) {
            setLocale("pt", "BR");
        } else if (storageUtil.getLanguage() == 4) {
            setLocale("tr", "");
        } else if (storageUtil.getLanguage() == 5) {
            setLocale("el", "");
        } else if (storageUtil.getLanguage() == 6) {
            setLocale("zh", "");
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Crash reporting via Crashlytics
        Fabric.with(this, new Crashlytics());

        // Built before initLanguage and the font checks because both read their settings from it.
        storageUtil = new StorageUtil(this);
        initLanguage();
        // Font indices 0 to 4 each choose one bundled asset as Calligraphy's default. Any other
        // value skips initDefault, so no default font path is set here. setFontAttrId lets a
        // single view name its own font through the fontPath attribute.
        if (storageUtil.getFont() == 0) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/Raleway-Light.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );

        } else if (storageUtil.getFont() == 1) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/Lato-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );

        } else if (storageUtil.getFont() == 2) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/Quicksand-Regular.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        } else if (storageUtil.getFont() == 3) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/CaviarDreams.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        } else if (storageUtil.getFont() == 4) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/Walkway_Black.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }
    }

    /**
     * Builds a Locale from language and country, where an empty country means the language alone.
     * The Locale becomes the JVM default so Locale-aware formatting follows it, and it is written
     * into this app's resource configuration. Example: setLocale("ru", "RU") yields ru_RU, and
     * string lookups then resolve against Russian resources.
     */
    public void setLocale(String lang, String country) {
        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // Without updateConfiguration, the edited Configuration object would not change how this
        // Resources instance resolves strings.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
