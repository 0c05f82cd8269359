package com.pelnotra.musicana.pro;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.pelnotra.musicana.pro.utils.StorageUtil;

import java.util.Locale;

/**
 * Gives a screen the language chosen in LanguageSelectorActivity. Use in attachBaseContext:
 * wrap(newBase, getLang(newBase)).
 */
public class ContextWrapper extends android.content.ContextWrapper {

    /**
     * Indexed by StorageUtil.getLanguage(): en, es, ru_RU, pt_BR, tr, el, zh.
     */
    private static final String[] LANGUAGES = {"en", "es", "ru_RU", "pt_BR", "tr", "el", "zh"};

    public ContextWrapper(Context base) {
        super(base);
    }

    /**
     * The stored language as "language" or "language_COUNTRY"; English for an unknown choice.
     */
    public static String getLang(Context context) {
        int choice = new StorageUtil(context).getLanguage();
        return choice >= 0 && choice < LANGUAGES.length ? LANGUAGES[choice] : LANGUAGES[0];
    }

    /**
     * Returns a context whose resources use the given "language" or "language_COUNTRY" locale.
     */
    @SuppressWarnings("deprecation")
    public static Context wrap(Context context, String lang) {
        String[] parts = lang.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return new ContextWrapper(context);
    }
}
