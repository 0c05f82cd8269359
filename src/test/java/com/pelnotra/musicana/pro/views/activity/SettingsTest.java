package com.pelnotra.musicana.pro.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Calendar;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import phone.Phone;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SettingsTest extends Phone.Sandbox {
    private Phone p;

    /** A music folder: a/Alpha.wav (3 s) and b/Beta.wav (40 s), tagged, and a picture. */
    private Phone start(String... actions) throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        wav(new File(dir, "a/Alpha.wav"), "Alpha", 3);
        wav(new File(dir, "b/Beta.wav"), "Beta", 40);
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream o = new FileOutputStream(new File(dir, "bg.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        p = Phone.boot(dir);
        act(actions);
        return p;
    }

    private static void wav(File f, String title, int seconds) throws Exception {
        f.getParentFile().mkdirs();
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        Files.write(f.toPath(), b.array());
        AudioFile af = AudioFileIO.read(f);
        Tag t = af.getTagOrCreateAndSetDefault();
        t.setField(FieldKey.TITLE, title);
        t.setField(FieldKey.ARTIST, "Ann");
        af.commit();
    }

    private void act(String... actions) throws Exception {
        for (String a : actions) p.act(a);
    }

    private String s(int id) {
        return p.top().getString(id);
    }

    private String top() {
        return p.top().getClass().getSimpleName();
    }

    @Test
    public void j1LanguageStaysAndFontRestartsTheApp() throws Exception {
        start("type:languagePicker=Español", "tap:Continue");
        assertEquals("MainActivity", top());
        assertTrue(p.screen(), p.screen().contains("Mezclar todo"));
        act("menu:Ajustes", "tap:#settingsAppearance");
        act("tap:" + s(R.string.font), "pick:Lato", "tap:#delete");
        // The process ended; the alarm started splash, which opened the main screen in Spanish and Lato.
        assertEquals("MainActivity", top());
        assertTrue(p.screen(), p.screen().contains("Mezclar todo"));
        assertEquals("fonts/Lato-Regular.ttf", CalligraphyConfig.get().getFontPath());
    }

    @Test
    public void j21HubOpensEachScreenAndBackReturns() throws Exception {
        start("tap:Continue", "menu:up", "tap:Settings");
        String[] ids = {"settingsGeneral", "settingsAudio", "settingsHeadset", "settingsPersonalize", "settingsAppearance"};
        String[] screens = {"GeneralSettings", "AudioSettings", "HeadsetSettings", "PersonalizeSettings", "AppearanceSettings"};
        for (int k = 0; k < ids.length; k++) {
            act("tap:#" + ids[k]);
            assertEquals(screens[k], top());
            act("back");
            assertEquals("SettingsActivity", top());
        }
    }

    @Test
    public void j22DurationFilterHidesShortSongsAndRefusesText() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        act("tap:" + s(R.string.duration_filter), "type:userInputDialog=ten", "tap:#okImageButton");
        assertTrue(p.screen(), p.screen().contains("[toast] " + s(R.string.Enter_whole_no)));
        act("type:userInputDialog=10", "tap:#okImageButton", "back", "back");
        String screen = p.screen();
        assertTrue(screen, screen.contains("Beta"));
        assertFalse(screen, screen.contains("Alpha"));
    }

    @Test
    public void j22RescanAddsANewFileToTheMediaStore() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        wav(new File(Environment.getExternalStorageDirectory(), "Download/Gamma.wav"), "Gamma", 2);
        act("tap:" + s(R.string.rescan_media), "tap:#mediaScanButton");
        assertTrue(p.screen(), p.screen().contains(s(R.string.Scan_complete)));
        try (Cursor c = p.top().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "title=?", new String[]{"Gamma"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void j22SleepTimerRefusesAPastTime() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        Calendar now = Calendar.getInstance();
        while (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) == 0) {
            Thread.sleep(1000);
            now = Calendar.getInstance();
        }
        now.add(Calendar.MINUTE, -1);
        act("tap:" + s(R.string.sleep_timer), "type:timePicker=" + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE),
                "tap:#button1");
        assertTrue(p.screen(), p.screen().contains("[toast] " + s(R.string.Select_time_in_future)));
    }

    @Test
    public void j24CustomBackgroundIsPickedAndCropped() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsPersonalize", "tap:#selectThemes", "pick:bg.png", "tap:#btn_done");
        // The crop is saved on a thread of its own; the user waits for the screen to close.
        for (int k = 0; k < 60 && top().equals("CropImageActivity"); k++) {
            Thread.sleep(500);
            act("wait:1");
        }
        assertEquals("PersonalizeSettings", top());
        String uri = new StorageUtil(p.top()).getWallpaperStatus();
        assertTrue(uri, uri.startsWith("file:") && new File(uri.substring(5)).length() > 0);
    }
}
