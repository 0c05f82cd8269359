/*
 * Robolectric tests for the settings screens, each run in a Phone sandbox. The start helper makes
 * a temporary music folder with two tagged songs, 3 s and 40 s long, and a PNG picture, boots the
 * phone on that folder and runs the given actions. The field p holds that phone, and the helpers
 * act, s, top, row and tabs all read it, so each test calls start first. Most tests change a
 * setting through the UI, go back to the main screen and check the effect on the song list, tabs,
 * player, font or notification.
 */
package com.pelnotra.musicana.pro.views.activity;

import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.thisisdjmcee.player.pro.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import org.junit.Test;
import phone.Phone;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Each test builds its own phone through start; nothing is shared between tests but the field.
 */
public class SettingsTest extends Phone.Sandbox {
    private Phone p;

    /** A music folder: a/Alpha.wav (3 s) and b/Beta.wav (40 s), tagged, and a picture. */
    private Phone start(String... actions) throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        song(new File(dir, "a/Alpha.wav"), 3, "Alpha", "Ann");
        song(new File(dir, "b/Beta.wav"), 40, "Beta", "Ann");
        // A 40 x 60 picture filled with one colour, saved as bg.png; the custom background test
        // picks it.
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream o = new FileOutputStream(new File(dir, "bg.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        p = Phone.boot(dir);
        act(actions);
        return p;
    }

    private void act(String... actions) throws Exception {
        for (String a : actions) p.act(a);
    }

    /**
     * Strings are read through the top activity, so they follow the language the app is using.
     */
    private String s(int id) {
        return p.top().getString(id);
    }

    private String top() {
        // Only the simple class name is returned, e.g. "MainActivity", which the tests compare
        // against.
        return p.top().getClass().getSimpleName();
    }

    @Test
    public void languageStaysAndFontRestartsTheApp() throws Exception {
        start("type:languagePicker=Español", "tap:Continue");
        assertEquals("MainActivity", top());
        assertTrue(p.screen(), p.screen().contains("Mezclar todo"));
        act("menu:Ajustes", "tap:#settingsAppearance");
        // The font is picked from a list, and #delete is the button that confirms it.
        act("tap:" + s(R.string.font), "pick:Lato", "tap:#delete");
        // The process ended; the alarm started splash, which opened the main screen in Spanish and Lato.
        assertEquals("MainActivity", top());
        assertTrue(p.screen(), p.screen().contains("Mezclar todo"));
        // Calligraphy's global config holds the chosen font path, so this checks Lato directly
        // rather than only the text.
        assertEquals("fonts/Lato-Regular.ttf", CalligraphyConfig.get().getFontPath());
    }

    @Test
    public void hubOpensEachScreenAndBackReturns() throws Exception {
        start("tap:Continue", "menu:up", "tap:Settings");
        // ids and screens pair up by index: settingsGeneral opens GeneralSettings, and so on.
        String[] ids = {"settingsGeneral", "settingsAudio", "settingsHeadset", "settingsPersonalize", "settingsAppearance"};
        String[] screens = {"GeneralSettings", "AudioSettings", "HeadsetSettings", "PersonalizeSettings", "AppearanceSettings"};
        for (int k = 0; k < ids.length; k++) {
            act("tap:#" + ids[k]);
            assertEquals(screens[k], top());
            // Each back must return to the hub, so every tap in the loop starts from
            // SettingsActivity.
            act("back");
            assertEquals("SettingsActivity", top());
        }
    }

    @Test
    public void durationFilterHidesShortSongsAndRefusesText() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        // The text "ten" is rejected with a toast asking for a whole number.
        act("tap:" + s(R.string.duration_filter), "type:userInputDialog=ten", "tap:#okImageButton");
        assertTrue(p.screen(), p.screen().contains("[toast] " + s(R.string.Enter_whole_no)));
        // A limit of 10 s hides Alpha (3 s) but keeps Beta (40 s). The two backs return to the
        // main screen.
        act("type:userInputDialog=10", "tap:#okImageButton", "back", "back");
        String screen = p.screen();
        assertTrue(screen, screen.contains("Beta"));
        assertFalse(screen, screen.contains("Alpha"));
    }

    @Test
    public void rescanAddsANewFileToTheSongsTab() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        // The new file goes into Download under external storage, outside the booted folder, so
        // only the rescan can add it.
        song(new File(Environment.getExternalStorageDirectory(), "Download/Gamma.wav"), 2, "Gamma", "Ann");
        act("tap:" + s(R.string.rescan_media), "tap:#mediaScanButton");
        assertTrue(p.screen(), p.screen().contains(s(R.string.Scan_complete)));
        act("back", "back", "back");
        assertTrue(p.screen(), p.screen().contains("Gamma"));
    }

    @Test
    public void sleepTimerRefusesAPastTime() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        Calendar now = Calendar.getInstance();
        // At 00:00, taking one minute away gives 23:59, which the time picker reads as later
        // today, not past. This loop waits out that minute.
        while (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) == 0) {
            Thread.sleep(1000);
            now = Calendar.getInstance();
        }
        now.add(Calendar.MINUTE, -1);
        // The time is typed as hour:minute without padding, e.g. 14:05 minus one minute becomes
        // "14:4". button1 is the dialog's confirm button.
        act("tap:" + s(R.string.sleep_timer), "type:timePicker=" + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE),
                "tap:#button1");
        assertTrue(p.screen(), p.screen().contains("[toast] " + s(R.string.Select_time_in_future)));
    }

    @Test
    public void customBackgroundIsPickedAndCropped() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsPersonalize", "tap:#selectThemes", "pick:bg.png", "tap:#btn_done");
        // The crop is saved on a thread of its own; the user waits for the screen to close.
        for (int k = 0; k < 60 && top().equals("CropImageActivity"); k++) {
            // This loop waits at most 60 rounds of 500 ms plus a wait action, about 30 s in all.
            Thread.sleep(500);
            act("wait:1");
        }
        assertEquals("PersonalizeSettings", top());
        String uri = new StorageUtil(p.top()).getWallpaperStatus();
        // The wallpaper is stored as a "file:" URI; substring(5) removes that prefix, and a
        // non-empty file shows the crop was written.
        assertTrue(uri, uri.startsWith("file:") && new File(uri.substring(5)).length() > 0);
    }

    @Test
    public void folderFilterLimitsTheSongsTabWhileSwitchedOn() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        // One pass opens the folder picker, goes into Music then a, and confirms.
        String[] addA = {"tap:#addFolderButton", "tap:Music", "tap:a", "tap:#btnConfirm"};
        act("tap:" + s(R.string.folder_filter_title));
        act(addA);
        act(addA);
        // A folder chosen twice is listed once.
        assertEquals(p.screen(), 1, p.screen().split("Music/a  #text1").length - 1);
        // With the switch on, only songs under Music/a (Alpha) remain on the main screen.
        act("tap:#folderFilterSwitch", "back", "back", "back");
        assertTrue(p.screen(), p.screen().contains("Alpha") && !p.screen().contains("Beta"));
        // Switching the filter off again brings Beta back.
        act("menu:Settings", "tap:#settingsGeneral", "tap:" + s(R.string.folder_filter_title), "tap:#folderFilterSwitch", "back", "back", "back");
        assertTrue(p.screen(), p.screen().contains("Alpha") && p.screen().contains("Beta"));
    }

    @Test
    public void savedFoldersLimitNothingWhileSwitchedOffOrOnceRemoved() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        // With a 2 s limit both songs (3 s and 40 s) pass, so any hiding later comes from the
        // folder filter alone.
        act("tap:" + s(R.string.duration_filter), "type:userInputDialog=2", "tap:#okImageButton");
        // The folder is saved but the switch is left off, so both songs still show.
        act("tap:" + s(R.string.folder_filter_title), "tap:#addFolderButton", "tap:Music", "tap:a", "tap:#btnConfirm", "back", "back", "back");
        assertTrue(p.screen(), p.screen().contains("Alpha") && p.screen().contains("Beta"));
        String[] filter = {"menu:Settings", "tap:#settingsGeneral", "tap:" + s(R.string.folder_filter_title)};
        act(filter);
        act("tap:#folderFilterSwitch", "back", "back", "back");
        assertTrue(p.screen(), p.screen().contains("Alpha") && !p.screen().contains("Beta"));
        // The folder is removed with the switch still on: every song shows again.
        act(filter);
        // The folder's row is tapped, and the remove dialog is confirmed.
        act("tap:Music/a", "tap:" + s(R.string.folder_filter_remove_ok), "back", "back", "back");
        assertTrue(p.screen(), p.screen().contains("Alpha") && p.screen().contains("Beta"));
    }

    /** The tab's row on the tabs order screen: its name, handle, home box and switch. */
    private View row(String tab) {
        // The row is the parent of the view that shows the tab's name.
        return (View) p.find(tab).getParent();
    }

    @Test
    public void tabsAreHiddenMadeHomeAndDraggedOnTheMainScreen() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        act("tap:" + s(R.string.tabs_order));
        // Genres is hidden, and Albums is made home before the drag.
        row("Genres").findViewById(R.id.disableTabSwitch).performClick();
        row("Albums").findViewById(R.id.isHomeIV).performClick();
        // A hidden tab cannot become home.
        row("Genres").findViewById(R.id.isHomeIV).performClick();
        dragSongsBelowArtists();
        act("back", "back", "back");
        // Genres is missing because it is hidden, Songs now follows Artists, and the trailing
        // space comes from tabs().
        assertEquals("Artists Songs Albums Playlists Folders ", tabs());
        // The main screen shows its home tab, the albums (named after their folders).
        assertTrue(p.screen(), p.screen().contains("a  #albumTabName"));
    }

    /** Songs is dragged by its handle below Artists. */
    private void dragSongsBelowArtists() throws Exception {
        View list = p.top().findViewById(R.id.tabsReorderRecyclerView), r = row("Songs"), h = r.findViewById(R.id.dragIV);
        // The handle's left is relative to its row, so the row's left is added to get list
        // coordinates; y is the row's middle.
        float x = r.getLeft() + h.getLeft() + h.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 6; k++) {
            // The event times are set from t rather than read from the clock. Six quarter-row
            // steps move the finger 1.5 row heights, the same place the up event is sent.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x, y + k * r.getHeight() / 4f, 0));
            p.idle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 1.5f * r.getHeight(), 0));
    }

    /** The main screen's tabs, by name. */
    private String tabs() {
        SmartTabLayout tabs = p.top().findViewById(R.id.viewPagerTab);
        StringBuilder names = new StringBuilder();
        // The adapter's count, not the tab strip's children, sets how many names are read. Each
        // name is followed by a space.
        for (int i = 0; i < ((ViewPager) p.top().findViewById(R.id.viewPager)).getAdapter().getCount(); i++) {
            names.append(tabs.getTabAt(i).getContentDescription()).append(' ');
        }
        return names.toString();
    }

    @Test
    public void afterADragEachRowsHomeBoxAndSwitchActOnItsOwnTab() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsGeneral");
        act("tap:" + s(R.string.tabs_order));
        dragSongsBelowArtists();
        // Albums, then Artists made home: Songs, home before the drag, is home no more and can be hidden.
        row("Albums").findViewById(R.id.isHomeIV).performClick();
        row("Artists").findViewById(R.id.isHomeIV).performClick();
        row("Songs").findViewById(R.id.disableTabSwitch).performClick();
        act("back", "back", "back");
        // Songs is missing because it is hidden. This shows each row's home box and switch acted
        // on its own tab after the drag.
        assertEquals("Artists Albums Genres Playlists Folders ", tabs());
    }

    @Test
    public void pauseOnUnplugFollowsItsSwitch() throws Exception {
        // Beta is playing before the switch is toggled.
        start("tap:Continue", "tap:Beta", "menu:Settings", "tap:#settingsAudio", "tap:#headphonePluggedSwitch");
        p.top().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The idle gives the broadcast receiver time to run before the player is checked.
        p.idle(500);
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        // Toggling the switch back makes the same broadcast pause playback.
        act("tap:#headphonePluggedSwitch");
        p.top().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        p.idle(500);
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void anotherNowPlayingScreenFillsThePanel() throws Exception {
        start("tap:Continue", "tap:Beta");
        // 0:40 is Beta's 40 s length, which the default now-playing panel shows.
        assertTrue(p.screen(), p.screen().contains("0:40  #maxDuration"));
        act("menu:Settings", "tap:#settingsPersonalize");
        act("tap:" + s(R.string.now_playing_screen), "tap:" + s(R.string.np_screen_3), "back", "back", "back");
        // Screen 3 shows the song without its length.
        assertTrue(p.screen(), p.screen().contains("Beta  #fullSongName") && !p.screen().contains("#maxDuration"));
    }

    @Test
    public void tabAnimationAndNotificationStyleShow() throws Exception {
        start("tap:Continue", "menu:Settings", "tap:#settingsAppearance", "tap:#notificationSwitch");
        // Like the font, the animation is confirmed with #delete, and the test then expects
        // MainActivity on top.
        act("tap:" + s(R.string.tab_animation), "pick:Rotate up", "tap:#delete");
        assertEquals("MainActivity", top());
        act("tap:Beta", "tap:#downArrow", "swipe:left");
        // The page swiped away is tilted ("rotate up"); the notification has the app's own layout.
        assertEquals(15f, ((MainActivity) p.top()).adapter.getFragment(0).getView().getRotation(), 0.01f);
        NotificationManager nm = (NotificationManager) p.top().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Only the first active notification is checked; it must use the app's notification_small
        // layout.
        assertEquals(R.layout.notification_small, nm.getActiveNotifications()[0].getNotification().contentView.getLayoutId());
    }
}
