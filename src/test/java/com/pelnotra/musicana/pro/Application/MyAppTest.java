/*
 * Runs the application class under Robolectric. It checks that after a language and font choice
 * are stored, a fresh onCreate switches the resources' locale and the Calligraphy default font to
 * match.
 */
package com.pelnotra.musicana.pro.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startsFromManifestAndAppliesStoredLanguageAndFont() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertEquals("Musicana", app.getString(R.string.app_name));

        StorageUtil storageUtil = new StorageUtil(app);
        // Per the assertions below, language 1 maps to Spanish and font 2 to the Quicksand regular
        // face.
        storageUtil.setLanguage(1);
        storageUtil.setFont(2);
        // Called again because Robolectric already ran onCreate at startup, before these choices
        // existed.
        app.onCreate();

        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
        String fontPath = CalligraphyConfig.get().getFontPath();
        assertEquals("fonts/Quicksand-Regular.otf", fontPath);
        // Confirms that the configured path names an asset that actually loads as a typeface, not
        // just a matching string.
        assertTrue(Typeface.createFromAsset(app.getAssets(), fontPath) != null);
    }
}
