/*
 * Plays music through the app as a user would and checks MediaPlayerService's shared state: its
 * static mediaPlayer and instance, the song it holds, notification 102, the widgets and the queue
 * and index that StorageUtil saved. Tests write preferences to storage before start so the service
 * reads them when it comes up, then drive playback by taps, broadcasts, pending intents, sensor
 * events and shadowed system services. The helpers until, nearEnd, key and touch let phone time
 * pass between steps, because playback, artwork and gestures only move on as time passes.
 */
package com.pelnotra.musicana.pro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.pelnotra.musicana.pro.MyDBHandler;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest;
import com.pelnotra.musicana.pro.views.widgets.MusicanaWidgetMedium;
import com.pelnotra.musicana.pro.views.widgets.MusicanaWidgetSmall;
import com.thisisdjmcee.player.pro.R;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import phone.Phone;

/** Playback driven from the app's start, through the phone. */
public class MediaPlayerServiceTest extends Phone.Sandbox {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StorageUtil storage = new StorageUtil(app);
    /**
     * Set by start, or directly in the test that boots its own library; act, until, nearEnd, key,
     * touch and row all use it.
     */
    private Phone p;

    /** Boots on BrowseLibraryTest's minute-long songs (Alpha, Bravo by Ann on First; Charlie by Bob on Second), past the language picker. */
    private void start(String... actions) throws Exception {
        p = BrowseLibraryTest.start();
        act(actions);
    }

    private void act(String... actions) throws Exception {
        for (String a : actions) p.act(a);
    }

    /**
     * Returns null while no service runs or it holds no song yet, so until can poll it without
     * throwing.
     */
    private static String now() {
        MediaPlayerService s = MediaPlayerService.instance;
        return s == null || s.songInfoModelService == null ? null : s.songInfoModelService.getSongName();
    }

    private static boolean playing() {
        return MediaPlayerService.mediaPlayer.isPlaying();
    }

    /** Lets time pass until ok holds; images load on threads of their own, so real time passes too. */
    private void until(BooleanSupplier ok) throws Exception {
        // At most 100 rounds of 20 ms real sleep plus 50 ms of phone time, about 2 s real and 5 s
        // on the phone; the final assert prints the screen when the condition never held.
        for (int k = 0; k < 100 && !ok.getAsBoolean(); k++) {
            Thread.sleep(20);
            p.idle(50);
        }
        assertTrue(p.screen(), ok.getAsBoolean());
    }

    /** The seek bar dragged to two seconds before the end, and the song let end. */
    private void nearEnd() throws Exception {
        // Progress is in seconds, as the check for a position of at least 58000 ms shows; the
        // broadcast goes through LocalBroadcastManager, so only the app's own receivers get it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR").putExtra("Progress", 58));
        p.idle(500);
        assertTrue(MediaPlayerService.mediaPlayer.getCurrentPosition() >= 58000);
        // 2.5 s more takes a minute-long song past its end, so whatever the app does when a song
        // completes has run.
        p.idle(2500);
    }

    /**
     * Both the title and the playing state must match, so a paused or still-starting song does not
     * pass.
     */
    private void until(String song) throws Exception {
        until(() -> song.equals(now()) && playing());
    }

    private static List<String> names(List<SongInfoModel> l) {
        return l.stream().map(SongInfoModel::getSongName).collect(Collectors.toList());
    }

    private Notification n() {
        // Null while no notification with id 102 is posted, which several tests wait on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
    }

    /** A headset button press; repeat > 0 with FLAG_LONG_PRESS is the key held down. */
    private void key(int repeat, int flags) throws Exception {
        // setPackage keeps the broadcast to the app's own receivers; the KeyEvent has action 0,
        // ACTION_DOWN, for the headset hook key, with repeat and flags as given.
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName());
        app.sendBroadcast(i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_HEADSETHOOK, repeat, 0, 0, 0, flags)));
        p.idle(250);
    }

    /** A finger on the queue list: down on v, moved by (dx, dy) in ten steps as frames pass, lifted. */
    private void touch(View v, float dx, float dy) throws Exception {
        // The events go to the queue's recycler view, so v's centre is turned into coordinates
        // relative to that view.
        View rv = p.top().findViewById(R.id.recyclerView_queue);
        int[] a = new int[2], b = new int[2];
        v.getLocationInWindow(a);
        rv.getLocationInWindow(b);
        float x = a[0] - b[0] + v.getWidth() / 2f, y = a[1] - b[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Twelve events: DOWN at k = 0, MOVE for k = 1 to 10 going a tenth of (dx, dy) further
        // each time, and UP at k = 11 at the full offset, since f is capped at 1.
        for (int k = 0; k <= 11; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(k, 10) / 10f;
            // Every event shares the down time t, which makes them one gesture.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x + dx * f, y + dy * f, 0));
            p.idle(50);
        }
        // A further second lets the drag or swipe finish before the caller reads the saved queue.
        p.idle(1000);
    }

    /** A song's row in the queue; its drag handle is expandArrow. */
    private View row(String song) {
        // Climbs from the view that shows the title until its parent is the queue's recycler view;
        // that child is the row, so the title must be inside the queue list.
        View row = p.find(song);
        while (row.getParent() != p.top().findViewById(R.id.recyclerView_queue)) row = (View) row.getParent();
        return row;
    }

    @Test
    public void playsFromTheListWithControlsAutoAdvanceShuffleAndHistory() throws Exception {
        start("tap:Alpha");
        until("Alpha");
        assertTrue(p.screen(), p.screen().contains("Alpha  #fullSongName"));
        p.act("tap:nextImage");
        until("Bravo");
        p.act("tap:previousImage");
        until("Alpha");
        p.act("tap:playpauseImage");
        assertFalse(playing());
        p.act("tap:playpauseImage");
        assertTrue(playing());
        nearEnd(); // repeat off moves on
        until("Bravo");
        p.act("tap:repeatSong"); // repeat one
        nearEnd();
        until("Bravo");
        act("tap:repeatSong", "tap:nextImage"); // repeat all: after the last comes the first
        nearEnd();
        until("Alpha");
        MyDBHandler db = new MyDBHandler(app);
        // Plays so far run Alpha, Bravo, Alpha, Bravo, Bravo (repeat one), Charlie, Alpha, so by
        // latest play the order is Alpha, Charlie, Bravo, while Alpha and Bravo were played three
        // times each and Charlie once.
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), names(db.getRecentlyPlayed()));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(db.getMostPlayed()));
        assertEquals(3, db.getMostPlayed().get(1).getCount());
        for (int k = 0; k < 4; k++) { // shuffle on and off: the queue is as it was, at Alpha
            act("tap:shuffleSong", "tap:shuffleSong");
            assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(storage.loadAudio()));
            assertEquals(0, storage.loadAudioIndex());
        }
        until("Alpha");
        act("tap:nextImage", "tap:nextImage"); // shuffle turned repeat off: the queue ends with its last song
        until("Charlie");
        nearEnd();
        // At the end of the last song with repeat off, playback stops and the index stays on
        // Charlie at 2, so play restarts Charlie rather than moving on.
        assertFalse(playing());
        assertEquals(2, storage.loadAudioIndex());
        p.act("tap:playpauseImage");
        until("Charlie");
    }

    @Test
    public void notificationControlsLockScreenAndStop() throws Exception {
        // Stored before start, so the service puts the artwork into the lock-screen metadata
        // checked by METADATA_KEY_ART below.
        storage.setShowArtLockscreenSwitch(true);
        start("tap:Charlie");
        until(() -> n() != null && "Charlie".equals(n().extras.getString(Notification.EXTRA_TITLE)));
        until(() -> "Charlie".equals(MediaPlayerService.instance.metaDataBuilder.build().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
        assertTrue(MediaPlayerService.instance.metaDataBuilder.build().containsKey(MediaMetadataCompat.METADATA_KEY_ART));
        n().actions[0].actionIntent.send(); // previous
        until(() -> "Bravo".equals(n().extras.getString(Notification.EXTRA_TITLE)));
        n().actions[2].actionIntent.send(); // next
        until("Charlie");
        // With the default style turned off, the next notification uses the app's own small and
        // big layouts checked below.
        storage.setDefaultNotiSwitch(false);
        n().actions[1].actionIntent.send(); // pause: the custom layouts follow
        until(() -> !playing() && n().contentView != null);
        assertEquals(R.layout.notification_small, n().contentView.getLayoutId());
        assertEquals(R.layout.notification_big, n().bigContentView.getLayoutId());
        MediaPlayerService service = MediaPlayerService.instance;
        // apply inflates the big remote view here so its close button can be clicked; that click
        // stops the service.
        n().bigContentView.apply(app, null).findViewById(R.id.close).performClick();
        until(() -> MediaPlayerService.instance == null);
        // Stopped, the service gives up the audio focus and its media session.
        assertEquals(service, shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
        // service is the reference kept before the stop, because instance is null by now; its
        // session must no longer accept a play key.
        assertFalse(service.mediaSession.getController().dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
    }

    @Test
    public void widgetButtonsWorkWithAndWithoutTheService() throws Exception {
        start("tap:Alpha");
        AppWidgetManager wm = AppWidgetManager.getInstance(app);
        // w looks up a view in the widget's current remote views on each call, so it sees every
        // update the app pushes.
        int id = shadowOf(wm).createWidget(MusicanaWidgetSmall.class, R.layout.musicana_widget_small);
        java.util.function.Function<Integer, View> w = v -> shadowOf(wm).getViewFor(id).findViewById(v);
        until(() -> "Alpha".equals(((TextView) w.apply(R.id.widgetSongName)).getText().toString()));
        w.apply(R.id.nextSongButton).performClick();
        until("Bravo");
        w.apply(R.id.playPauseButton).performClick();
        until(() -> !playing() && "Bravo".equals(((TextView) w.apply(R.id.widgetSongName)).getText().toString()));
        // deleteIntent is what the notification sends when it is dismissed; here it stops the
        // service.
        n().deleteIntent.send(); // stop from the notification
        until(() -> MediaPlayerService.instance == null);
        // With no service running, the widget's play button must start one again on the last song,
        // Bravo.
        w.apply(R.id.playPauseButton).performClick();
        until(() -> "Bravo".equals(now()) && playing() && n() != null);
        n().deleteIntent.send();
        until(() -> MediaPlayerService.instance == null);
        // Previous from the stopped state steps back from Bravo to Alpha.
        w.apply(R.id.previousSongButton).performClick();
        until("Alpha");
    }

    @Test
    public void widgetsPlacedBeforeAnySongOpenTheAppAndShowASongWithArtWithoutTheService() throws Exception {
        // The test builds its own library of one song, Delta, with 5 as its length argument, so
        // the art shown is its own.
        File music = java.nio.file.Files.createTempDirectory("art").toFile(), cover = new File(music, "cover.png");
        AudioFile af = AudioFileIO.read(BrowseLibraryTest.song(new File(music, "Delta.wav"), 5, "Delta", "Dee", "Third"));
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(cover)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The 40 by 40 PNG becomes artwork in Delta's tag, and commit writes the tag back into the
        // file.
        af.getTag().setField(ArtworkFactory.createArtworkFromFile(cover));
        af.commit();
        p = Phone.boot(music);
        // Back leaves the main screen before any song has played, so each widget tap below has to
        // bring MainActivity up itself.
        act("tap:Continue", "back");
        AppWidgetManager wm = AppWidgetManager.getInstance(app);
        for (int id : new int[]{shadowOf(wm).createWidget(MusicanaWidgetSmall.class, R.layout.musicana_widget_small),
                shadowOf(wm).createWidget(MusicanaWidgetMedium.class, R.layout.musicana_widget)}) {
            shadowOf(wm).getViewFor(id).findViewById(R.id.widgetContainer).performClick();
            until(() -> p.top() instanceof com.pelnotra.musicana.pro.views.activity.MainActivity);
            act("back");
        }
        // launch starts the app again, and tapping Delta gives it a last song that the widgets can
        // show.
        act("launch", "tap:Delta");
        until("Delta");
        n().deleteIntent.send();
        until(() -> MediaPlayerService.instance == null);
        int id = shadowOf(wm).createWidget(MusicanaWidgetSmall.class, R.layout.musicana_widget_small);
        until(() -> "Delta".equals(((TextView) shadowOf(wm).getViewFor(id).findViewById(R.id.widgetSongName)).getText().toString()));
    }

    @Test
    public void headsetClicksCallsNoiseAndFocus() throws Exception {
        // The assertions below show action 2 as next and action 1 as previous, so a double click
        // and a long press move on and a triple click goes back.
        storage.setDoubleClickAction(2);
        storage.setTripleClickAction(1);
        storage.setLongClickAction(2);
        // Set so that playback comes back once the ringing call below ends.
        storage.setResumeAfterPCSwitch(true);
        start("tap:Alpha");
        until(() -> n() != null); // buttons work once the notification shows
        // A single click toggles between pause and play.
        key(0, 0);
        until(() -> !playing());
        key(0, 0);
        until("Alpha");
        key(0, 0);
        key(0, 0);
        until("Bravo");
        // Three clicks go back from Bravo to Alpha.
        for (int k = 0; k < 3; k++) key(0, 0);
        until("Alpha");
        key(0, 0);
        key(1, KeyEvent.FLAG_LONG_PRESS); // held: the click before it does not count
        until("Bravo");

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call must pause playback, and the return to idle must resume it because of the
        // setting stored above.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        until(() -> !playing());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        until(() -> playing());
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        until(() -> !playing());
        p.act("tap:playpauseImage");
        assertTrue(playing());
        // The listener the service registered for audio focus gets a permanent loss directly, and
        // playback must stop with no idling.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(playing());
    }

    @Test
    public void shakeShufflesHoverPlaysNextAndSleepTimerStops() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a range of 5, a reading of 0 is an object right at the proximity sensor, the hover
        // that plays the next song.
        shadowOf(prox).setMaximumRange(5f);
        sensors.addSensor(acc);
        sensors.addSensor(prox);
        storage.setShakeToShuffleSwitch(true);
        storage.setHoverToPlayNextSwitch(true);
        start("tap:Alpha");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[]{0f}).build());
        until("Bravo");
        // A spike of 40 m/s² on one axis is the shake; shuffle may land on any song, so the check
        // counts plays instead of naming one.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{40f, 0f, 0f}).build());
        // Summed plays reach 3 once Alpha, Bravo and the song picked by the shake have each
        // started.
        until(() -> new MyDBHandler(app).getMostPlayed().stream().mapToInt(SongInfoModel::getCount).sum() == 3 && playing()); // a third track
        // Whatever was picked, the saved queue's current entry must be the song the service holds.
        assertEquals(storage.loadAudio().get(storage.loadAudioIndex()).getSongName(), now());

        // The sleep timer, set in General settings for the next minute, stops the service then.
        Calendar c;
        while ((c = Calendar.getInstance()).get(Calendar.SECOND) > 50 || c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) == 1439) Thread.sleep(1000);
        // The wait above skips minutes past their 50th second and 23:59, so one minute later is
        // neither too close nor past midnight, and the picker gets hour and minute of that time.
        c.add(Calendar.MINUTE, 1);
        act("menu:Settings", "tap:#settingsGeneral", "tap:Sleep timer",
                "type:timePicker=" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE), "tap:#button1");
        assertTrue(playing());
        // A full minute of phone time reaches the chosen minute whatever second it started at.
        p.idle(60000);
        assertFalse(playing());
        assertEquals(null, MediaPlayerService.instance);
    }

    @Test
    public void queuePlaysReordersSwipesAwayAndSavesAsPlaylist() throws Exception {
        // Tapping Alpha fills the queue with Alpha, Bravo and Charlie; Charlie is then played from
        // the queue screen.
        start("tap:Alpha", "tap:playQueue", "tap:Charlie");
        until("Charlie");
        View alpha = row("Alpha");
        touch(alpha.findViewById(R.id.expandArrow), 0, alpha.getHeight() * 1.2f); // drag Alpha below Bravo by its handle
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), names(storage.loadAudio()));
        // The stored index follows the playing song when it is dragged, and when a song passes it.
        touch(row("Charlie").findViewById(R.id.expandArrow), 0, -alpha.getHeight() * 2.2f);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), names(storage.loadAudio()));
        assertEquals(0, storage.loadAudioIndex());
        // Alpha goes from last to first and passes Charlie, so the playing song moves to index 1.
        touch(row("Alpha").findViewById(R.id.expandArrow), 0, -alpha.getHeight() * 2.2f);
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), names(storage.loadAudio()));
        assertEquals(1, storage.loadAudioIndex());
        // A sideways move by the full row width swipes Bravo out of the queue.
        touch(p.find("Bravo"), alpha.getWidth(), 0); // swipe Bravo away
        assertEquals(Arrays.asList("Alpha", "Charlie"), names(storage.loadAudio()));
        assertEquals("Charlie", storage.loadAudio().get(storage.loadAudioIndex()).getSongName());
        act("tap:savePlaylistIV", "type:userInputDialog=Road", "tap:okImageButton");
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name=?", new String[]{"Road"}, null)) {
            assertTrue(c.moveToFirst());
            // Road holds the two songs left in the queue.
            assertEquals(2, app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", c.getLong(0)),
                    null, null, null, null).getCount());
        }
        act("back", "tap:previousImage"); // the player steps from where the queue put the song
        until("Alpha");
    }

    @Test
    public void everyNowPlayingLayoutSharesTheSongAndGoesToAlbumAndArtist() throws Exception {
        start("tap:Alpha");
        // Screens 0 to 3: 0 shows SlidingUpPanelFragment and n shows NowPlayingScreen n+1.
        for (int screen = 0; screen < 4; screen++) {
            storage.setSelectScreen(screen);
            // Going to the queue and back shows the now-playing screen again after the new choice
            // is stored.
            act("tap:playQueue", "back");
            String shown = ((android.support.v4.app.FragmentActivity) p.top()).getSupportFragmentManager().getFragments().toString();
            assertTrue(shown, shown.contains(screen == 0 ? "SlidingUpPanelFragment" : "NowPlayingScreen" + (screen + 1)));
            act("tap:nextImage", "tap:overflow_menu", "pick:Share"); // the song now playing is shared
            Intent send = p.outside.get(p.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
            // Only file names are compared, the shared URI's last segment against the file of the
            // current queue entry.
            assertEquals(new java.io.File(storage.loadAudio().get(storage.loadAudioIndex()).getData()).getName(),
                    ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
            act("tap:overflow_menu", "pick:Go to album");
            assertEquals("AlbumsSong", p.top().getClass().getSimpleName());
            act("back", "tap:overflow_menu", "pick:Go to artist");
            assertEquals("ArtistSong", p.top().getClass().getSimpleName());
            p.act("back");
        }
    }

    @Test
    public void songsOfAnAlbumScreenHaveNoAlbumToGoTo() throws Exception {
        start("tap:Albums", "tap:First", "tap:Alpha", "tap:overflow_menu", "pick:Go to album");
        assertTrue(p.screen(), p.screen().contains("[toast] No album to go to"));
        // The album screen stays on top rather than opening itself again.
        assertEquals("AlbumsSong", p.top().getClass().getSimpleName());
    }
}
