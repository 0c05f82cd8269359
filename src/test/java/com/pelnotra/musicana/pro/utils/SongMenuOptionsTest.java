/*
 * Checks what a song's menu does once the app is running: playlists created, overwritten, renamed
 * and deleted, songs queued, tags edited, files shared, ringtones set and songs deleted. Each test
 * drives a Phone with act strings, often through songMenu, which opens the song menu by its
 * expandArrow and taps one option. Results are read from outside the screen as well: playlists()
 * joins the media store's playlists with their member counts, and queue() joins the titles of the
 * play queue StorageUtil saved. One test builds its own two-song library through start, and the
 * others use BrowseLibraryTest.start, whose Alpha, Bravo and Charlie the assertions place under
 * Music, with Alpha at rock/a1.wav and Bravo at rock/a2.wav.
 */
package com.pelnotra.musicana.pro.utils;

import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

/** Playlists made from a song's menu, as a user makes them from the app's start. */
public class SongMenuOptionsTest extends Phone.Sandbox {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so one test's music folder
     * and screenshots never reach another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a two-song library, Alpha by Ann in a/ and Charlie by Bob in b/, each with 60 as
     * song's length argument, boots on it and taps Continue to get past the first-start language
     * picker.
     */
    private Phone start() throws Exception {
        File music = tmp.newFolder("music");
        song(new File(music, "a/a1.wav"), 60, "Alpha", "Ann");
        song(new File(music, "b/b1.wav"), 60, "Charlie", "Bob");
        Phone p = Phone.boot(music);
        p.act("tap:Continue");
        return p;
    }

    /** Rows of a query on the media store, "name:count" of each playlist. */
    private static String playlists() {
        StringBuilder sb = new StringBuilder();
        // Sorting by _id puts playlists in the order they were made, which keeps the joined string
        // stable when there are several.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"}, null, null, "_id")) {
            while (c.moveToNext()) {
                try (Cursor m = RuntimeEnvironment.getApplication().getContentResolver().query(
                        MediaStore.Audio.Playlists.Members.getContentUri("external", c.getLong(0)), null, null, null, null)) {
                    // Each playlist's id opens a second query on its members, and that cursor's
                    // row count is the number after the colon, so "Mix:1" is one playlist holding
                    // one song.
                    sb.append(c.getString(1)).append(':').append(m.getCount()).append(' ');
                }
            }
        }
        // Every entry ends with a space and trim removes only the last one; with no playlists the
        // result is the empty string, which the delete check relies on.
        return sb.toString().trim();
    }

    @Test
    public void createOverwriteAndPlayAPlaylistFromASongsMenu() throws Exception {
        Phone p = start();
        // This menu belongs to Alpha, as the later look inside Mix shows.
        p.act("tap:#expandArrow");
        p.act("tap:Add to playlist");
        p.act("tap:Create new playlist");
        // OK with an empty name must be refused with a toast, and no playlist may be made.
        p.act("tap:okImageButton");
        assertTrue(p.screen(), p.screen().contains("[toast] Can't be empty"));
        p.act("type:userInputDialog=Mix");
        p.act("tap:okImageButton");
        assertEquals("Mix:1", playlists());

        // The same name again: the overwrite dialog replaces the playlist, its song goes to the new one.
        p.act("tap:#expandArrow");
        p.act("tap:Add to playlist");
        p.act("tap:Create new playlist");
        p.act("type:userInputDialog=Mix");
        p.act("tap:okImageButton");
        assertTrue(p.screen(), p.screen().contains("Overwrite"));
        // #delete confirms the overwrite; the result is still one Mix with one song, not two
        // playlists or a doubled song.
        p.act("tap:#delete");
        assertEquals("Mix:1", playlists());

        p.act("tap:Playlists");
        // Saves a screenshot of the tab into the temp folder; it asserts nothing.
        p.shot(tmp.newFile("tab.png"));
        String s = p.screen();
        // The three built-in lists show next to the user's Mix.
        for (String n : new String[]{"Recently added", "Recently played", "Most played", "Mix"}) assertTrue(s, s.contains(n));
        p.act("tap:Mix");
        assertTrue(p.screen(), p.screen().contains("[activity PlayListUser]") && p.screen().contains("Alpha"));
        p.act("tap:Alpha");
        // wait:1 gives the player time to start before isPlaying is read.
        p.act("wait:1");
        assertTrue(com.pelnotra.musicana.pro.views.MediaPlayerService.mediaPlayer.isPlaying());
    }

    /** Alpha and Bravo in rock/, Charlie in jazz/, past the language picker. */
    /** The titles of the play queue the app keeps. */
    public static String queue() {
        StringBuilder sb = new StringBuilder();
        // The queue is read back from what StorageUtil saved rather than from a screen; titles
        // keep queue order and duplicates stay.
        for (SongInfoModel m : new StorageUtil(RuntimeEnvironment.getApplication()).loadAudio()) sb.append(m.getSongName()).append(' ');
        return sb.toString().trim();
    }

    /**
     * The option's text must be on screen after the menu opens, or the tap has nothing to hit.
     */
    private static void songMenu(Phone p, String option) throws Exception {
        p.act("tap:#expandArrow");
        p.act("tap:" + option);
    }

    @Test
    public void addSeveralSongsQueueThemAndRenameAndDeleteAPlaylist() throws Exception {
        Phone p = BrowseLibraryTest.start();
        // The long press starts selection with Alpha chosen, and tapping Alpha again deselects it,
        // so nothing is selected when the menu is opened.
        p.act("longpress:Alpha");
        p.act("tap:Alpha");
        BrowseLibraryTest.openMenu(p);
        p.act("tap:addSelectedToPlaylist");
        assertTrue(p.screen(), p.screen().contains("[toast] No songs to add"));
        // Alpha and Charlie are selected, so Two is made with two members.
        p.act("tap:Alpha");
        p.act("tap:Charlie");
        p.act("tap:addSelectedToPlaylist");
        p.act("tap:Create new playlist");
        p.act("type:userInputDialog=Two");
        p.act("tap:okImageButton");
        assertEquals("Two:2", playlists());

        // Tapping Alpha plays it with the list as the queue, Alpha Bravo Charlie at index 0; back
        // returns to the song list.
        p.act("tap:Alpha");
        p.act("back");
        // Add to playlist opens a further menu that also offers Play next and Add to queue.
        songMenu(p, "Add to playlist");
        p.act("tap:Play next");
        songMenu(p, "Add to playlist");
        p.act("tap:Add to queue");
        // Play next puts Alpha right after the playing Alpha, which gives Alpha Alpha Bravo
        // Charlie, and Add to queue appends one more Alpha at the end.
        assertEquals("Alpha Alpha Bravo Charlie Alpha", queue());

        p.act("tap:Playlists");
        p.shot(tmp.newFile("tab.png"));
        p.act("longpress:Two");
        p.act("tap:Rename");
        p.act("type:userInputDialog=Duo");
        p.act("tap:okImageButton");
        // Renaming keeps the members, so Duo still holds both songs.
        assertEquals("Duo:2", playlists());
        assertTrue(p.screen(), p.screen().contains("Duo"));
        p.act("longpress:Duo");
        p.act("tap:Delete");
        // #delete confirms the delete; with no playlist left, playlists() returns the empty
        // string.
        p.act("tap:#delete");
        assertEquals("", playlists());
        assertFalse(p.screen(), p.screen().contains("Duo"));
    }

    @Test
    public void aSongDeletedOnAnAlbumsScreenIsGoneFromTheSongsTabOnReturn() throws Exception {
        Phone p = BrowseLibraryTest.start();
        p.act("tap:Albums");
        p.act("tap:First");
        // On the First album screen this menu belongs to Alpha, the song the Songs tab must no
        // longer show.
        songMenu(p, "Delete");
        p.act("tap:#delete");
        // Back leaves the album screen, and the Songs tab must show the library without the
        // deleted song rather than the list it had before.
        p.act("back");
        p.act("tap:Songs");
        assertFalse(p.screen(), p.screen().contains("Alpha"));
        assertTrue(p.screen(), p.screen().contains("Bravo"));
    }

    @Test
    public void songMenuEditsTagsSharesSetsRingtoneAndDeletesTheFile() throws Exception {
        Phone p = BrowseLibraryTest.start();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Playing Charlie fills the saved queue with Alpha, Bravo and Charlie before any tag is
        // changed.
        p.act("tap:Charlie");
        p.act("back");
        songMenu(p, "Edit tags");
        p.act("type:SongTitle=Zulu");
        p.act("tap:Save");
        // The title is read from the file with jaudiotagger, so the edit must have been written to
        // disk, not only to the app's views.
        assertEquals("Zulu", AudioFileIO.read(new File(music, "rock/a1.wav")).getTag().getFirst(FieldKey.TITLE));
        String s = p.screen();
        // Titles are sorted, so after the rename the list runs Bravo, Charlie, Zulu, and the menus
        // opened next belong to Bravo, which is why the share, ringtone and delete checks expect
        // a2.wav.
        assertTrue(s, s.indexOf("Bravo") < s.indexOf("Charlie") && s.indexOf("Charlie") < s.indexOf("Zulu") && !s.contains("Alpha"));

        long bravo;
        // Bravo's media-store id is kept so that the ringtone URI can be compared with it below;
        // the LIKE pattern matches only the end of the path, so a2.wav.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data LIKE ?", new String[]{"%a2.wav"}, null)) {
            c.moveToFirst();
            bravo = c.getLong(0);
        }
        songMenu(p, "Share");
        // p.outside holds the intents sent out of the app; the last one carries the share intent
        // in EXTRA_INTENT, as a chooser intent does.
        Intent send = p.outside.get(p.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a URI of the app's content provider, whose path follows the file's
        // place under external storage.
        assertEquals("content://com.pelnotra.musicana.pro.provider/external_files/Music/rock/a2.wav", u.toString());

        // Without the write-settings grant the app opens the system's screen for it; with it, the ringtone is set.
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        songMenu(p, "Ringtone");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, p.outside.get(p.outside.size() - 1).getAction());
        // The refused attempt must leave the default ringtone unset.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        songMenu(p, "Ringtone");
        assertTrue(p.screen(), p.screen().contains("[toast] Ringtone set"));
        Uri r = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE);
        // The song's own row becomes the ringtone: same id, still music, so the library keeps it.
        assertEquals(bravo, ContentUris.parseId(r));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(r, new String[]{"_data", "is_ringtone", "is_music"}, null, null, null)) {
            // The path still ends in rock/a2.wav, is_ringtone is 1 and is_music stays 1, so the
            // existing row was marked rather than a new one made.
            assertTrue(c.moveToFirst() && c.getString(0).endsWith("rock/a2.wav") && c.getInt(1) == 1 && c.getInt(2) == 1);
        }

        // The confirm dialog deletes the file, its media-store row and its entry in the queue.
        songMenu(p, "Delete");
        p.act("tap:#delete");
        assertFalse(new File(music, "rock/a2.wav").exists());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data LIKE ?", new String[]{"%a2.wav"}, null)) {
            assertEquals(0, c.getCount());
        }
        // Alpha keeps its old title here because the queue was saved before the tag edit; only
        // Bravo's entry is removed.
        assertEquals("Alpha Charlie", queue());
        assertFalse(p.screen(), p.screen().contains("Bravo"));
    }
}
