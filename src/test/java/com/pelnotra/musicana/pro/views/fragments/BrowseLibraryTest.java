/*
 * Boots the app through Phone on a fresh temp folder of three tagged WAV songs, then exercises
 * each library tab (songs, artists, albums, genres, folders) by sorting, searching, opening detail
 * screens, multi-selecting and starting playback. Results are read from the text that p.screen()
 * returns and from the player service's static mediaPlayer. Every test calls start() first, so
 * each one gets its own folder and boot. The helpers share no state beyond the Phone passed to
 * them; backTo and longPressesLeaveSelected let one test repeat the same check on several song
 * lists.
 */
package com.pelnotra.musicana.pro.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.utils.SongMenuOptionsTest;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.thisisdjmcee.player.pro.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;

import phone.Phone;

/** The library's tabs and the screens they open, used from the app's start. */
public class BrowseLibraryTest extends Phone.Sandbox {

    /** Two artists, two albums, two genres, two folders: rock/ holds Ann's "First", jazz/ Bob's "Second"; a minute each, so that no song ends while a test runs. */
    public static File music() throws Exception {
        // Each call makes a new temp folder, so no two boots share songs; the relative paths
        // create the rock and jazz subfolders that the Folders tab lists.
        File dir = Files.createTempDirectory("music").toFile();
        // The names are chosen so that ascending and descending order differ in every tab: Alpha <
        // Bravo < Charlie, Ann < Bob, First < Second and Jazz < Rock.
        song(new File(dir, "rock/a1.wav"), 60, "Alpha", "Ann", "First", "Rock", "2001");
        song(new File(dir, "rock/a2.wav"), 60, "Bravo", "Ann", "First", "Rock", "2003");
        song(new File(dir, "jazz/b1.wav"), 60, "Charlie", "Bob", "Second", "Jazz", "2002");
        return dir;
    }

    /**
     * Seconds of 2 kHz WAV noise (its own for each file name) with ID3 tags: title, artist, album, genre
     * and year, as many as given; none leaves the file untagged.
     */
    public static File song(File f, int seconds, String... tags) throws Exception {
        // rock/ and jazz/ don't exist yet, so the parent folders must be made before the file can
        // be written.
        f.getParentFile().mkdirs();
        // At 2000 samples a second of one byte each (8-bit mono), 60 seconds gives n = 120000 data
        // bytes.
        int n = 2000 * seconds;
        // The buffer holds the 44-byte WAV header plus the data, and RIFF requires little-endian
        // fields.
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, that is 44 + n - 8 = 36 + n. It is followed by
        // a 16-byte fmt chunk: PCM (1), one channel, 2000 Hz, a byte rate of 2000 (rate × 1
        // channel × 1 byte), a block align of 1 and 8 bits, and then the data chunk of n bytes.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(2000).putInt(2000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        byte[] noise = new byte[n];
        // Seeding with the file name's hash makes a file's audio depend only on its name, so it is
        // the same on every run.
        new java.util.Random(f.getName().hashCode()).nextBytes(noise);
        b.put(noise);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b.array());
        }
        // With no tags, the file stays a plain WAV that jaudiotagger never opens.
        if (tags.length == 0) return f;
        // jaudiotagger reads the WAV back, adds a default tag if it has none, and commit() writes
        // the fields into the file.
        AudioFile af = AudioFileIO.read(f);
        Tag t = af.getTagOrCreateAndSetDefault();
        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE, FieldKey.YEAR};
        // Tags fill the keys in order, so passing fewer than five leaves the later fields unset;
        // passing more than five would run past keys and throw ArrayIndexOutOfBoundsException.
        for (int k = 0; k < tags.length; k++) t.setField(keys[k], tags[k]);
        af.commit();
        return f;
    }

    /** Boots on the music past the language picker. */
    public static Phone start() throws Exception {
        Phone p = Phone.boot(music());
        p.act("tap:Continue");
        return p;
    }

    /** Taps a tab; the pager scrolls as its frames are drawn. */
    public static void tab(Phone p, String title) throws Exception {
        p.act("tap:" + title);
        p.shot(File.createTempFile("tab", ".png"));
    }

    /**
     * Asserts that each text appears, and puts the whole screen text into the failure message.
     */
    public static void shows(Phone p, String... texts) {
        // The screen is read once, so all texts are checked against the same moment.
        String s = p.screen();
        for (String t : texts) assertTrue(t + " in\n" + s, s.contains(t));
    }

    /** The multi-select menu's own button has no id or text to find it by: it is opened here. */
    public static void openMenu(Phone p) throws Exception {
        ((FloatingActionMenu) p.top().findViewById(R.id.arcMenu)).open(false);
        p.act("wait:1");
    }

    @Test
    public void songsTabSortsSearchesAndShufflesAll() throws Exception {
        Phone p = start();
        p.act("menu:Sort");
        p.act("pick:Descending");
        String s = p.screen();
        // Under Descending, the titles must appear in the order Charlie, Bravo, Alpha.
        assertTrue(s, s.indexOf("Charlie") < s.indexOf("Bravo") && s.indexOf("Bravo") < s.indexOf("Alpha"));
        p.act("tap:mainSearch");
        // "brav" matches Bravo only, so Charlie must drop out of the list.
        p.act("type:search_src_text=brav");
        shows(p, "Bravo");
        assertFalse(p.screen().contains("Charlie"));
        // Back closes the search and the tab lists every song again.
        p.act("back");
        shows(p, "[activity MainActivity]", "Charlie");
        // The search field no longer appears on the screen once back has closed it.
        assertFalse(p.screen().contains("#search_src_text"));
        p.act("tap:shuffleAllButton");
        // Reads the player service's static mediaPlayer directly, rather than anything shown on
        // screen.
        assertTrue(com.pelnotra.musicana.pro.views.MediaPlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void artistsSortSearchAndOpenTheirAlbumsAllTheirSongsAndOneAlbum() throws Exception {
        Phone p = start();
        tab(p, "Artists");
        p.act("menu:Sort");
        p.act("pick:Descending");
        // Under Descending, Bob must come before Ann.
        assertTrue(p.screen(), p.screen().indexOf("Bob") < p.screen().indexOf("Ann"));
        p.act("tap:mainSearch");
        // "an" matches Ann but not Bob.
        p.act("type:search_src_text=an");
        assertFalse(p.screen(), p.screen().contains("Bob"));
        p.act("tap:Ann");
        // Ann's songs share the one album First, so her screen reports 1 album.
        shows(p, "[activity ArtistSong]", "1 albums", "All Songs", "First");
        p.act("tap:All Songs");
        shows(p, "[activity ArtistSongAllSong]", "Alpha", "Bravo");
        assertFalse(p.screen().contains("Charlie"));
        // Back returns to Ann's artist screen, where the album First can be tapped.
        p.act("back");
        p.act("tap:First");
        // Alpha and Bravo are the two tracks of First.
        shows(p, "[activity ArtistSongAlbumSong]", "2 tracks", "Alpha", "Bravo");
    }

    @Test
    public void albumOpensItsSongsThatPlay() throws Exception {
        Phone p = start();
        tab(p, "Albums");
        shows(p, "First", "Second");
        p.act("tap:Second");
        shows(p, "[activity AlbumsSong]", "by Bob", "Charlie");
        p.act("tap:Charlie");
        assertTrue(com.pelnotra.musicana.pro.views.MediaPlayerService.mediaPlayer.isPlaying());
    }

    /** Long presses a, b and a again and plays the selection: b alone. */
    public static void longPressesLeaveSelected(Phone p, String a, String b) throws Exception {
        // The third long press on a toggles it off again, so only b remains selected.
        for (String t : new String[]{a, b, a}) p.act("longpress:" + t);
        openMenu(p);
        p.act("tap:playSelected");
        assertEquals(b, SongMenuOptionsTest.queue());
    }

    /** Plays Alpha, then long presses Alpha, Bravo and Alpha again: Bravo alone is selected. */
    private static void longPressesLeaveBravoSelected(Phone p) throws Exception {
        // Tapping Alpha plays it. backTo, given the current screen's own name, then presses back
        // only while the player panel is expanded, so the same list stays open for the long
        // presses.
        p.act("tap:Alpha");
        backTo(p, p.top().getClass().getSimpleName());
        longPressesLeaveSelected(p, "Alpha", "Bravo");
    }

    /** Back to the screen, with the player lowered. */
    public static void backTo(Phone p, String screen) throws Exception {
        // Presses back until the top activity has the given simple name and the sliding player
        // panel is not expanded.
        while (!p.top().getClass().getSimpleName().equals(screen)
                || ((BaseActivity) p.top()).slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) p.act("back");
    }

    @Test
    public void aLongPressDuringASelectionTogglesTheRowAsATapDoes() throws Exception {
        // Runs the same toggle check on four song lists: an album's songs, an artist's All Songs,
        // an artist's album and the Songs tab.
        Phone p = start();
        tab(p, "Albums");
        p.act("tap:First");
        shows(p, "[activity AlbumsSong]");
        longPressesLeaveBravoSelected(p);
        // The test must return to MainActivity before it can switch to another tab.
        backTo(p, "MainActivity");
        tab(p, "Artists");
        p.act("tap:Ann");
        p.act("tap:All Songs");
        longPressesLeaveBravoSelected(p);
        // Goes back to Ann's artist screen to open her album First.
        backTo(p, "ArtistSong");
        p.act("tap:First");
        shows(p, "[activity ArtistSongAlbumSong]");
        longPressesLeaveBravoSelected(p);
        backTo(p, "MainActivity");
        tab(p, "Songs");
        longPressesLeaveBravoSelected(p);
    }

    @Test
    public void genresSortSearchAndOpenTheirAlbums() throws Exception {
        Phone p = start();
        tab(p, "Genres");
        p.act("menu:Sort");
        p.act("pick:Descending");
        // Under Descending, Rock must come before Jazz.
        assertTrue(p.screen(), p.screen().indexOf("Rock") < p.screen().indexOf("Jazz"));
        p.act("tap:mainSearch");
        // "ro" matches Rock but not Jazz.
        p.act("type:search_src_text=ro");
        assertFalse(p.screen(), p.screen().contains("Jazz"));
        p.act("tap:Rock");
        // Only the album First carries the Rock genre.
        shows(p, "[activity GenresSong]", "First");
        assertFalse(p.screen().contains("Second"));
    }

    @Test
    public void foldersSearchAndListTheirSongsAndBackShowsTheFolders() throws Exception {
        Phone p = start();
        tab(p, "Folders");
        p.act("tap:mainSearch");
        p.act("type:search_src_text=ro");
        // Folder names are the lower-case rock and jazz that music() created.
        assertFalse(p.screen(), p.screen().contains("jazz"));
        p.act("tap:rock");
        shows(p, "rock", "Alpha", "Bravo");
        assertFalse(p.screen().contains("Charlie"));
        // The first back closes the search, the second leaves the folder.
        p.act("back");
        p.act("back");
        // The folder list is back, not the songs of rock.
        shows(p, "jazz", "rock");
        assertFalse(p.screen().contains("Alpha"));
    }

    @Test
    public void longPressStartsMultiSelectThatSaysWhenNoneIsSelectedAndPlaysTheSelected() throws Exception {
        Phone p = start();
        // The long press starts multi-select with Alpha selected, and the tap on Alpha then
        // deselects it, so playSelected finds nothing and shows the toast.
        p.act("longpress:Alpha");
        p.act("tap:Alpha");
        openMenu(p);
        p.act("tap:playSelected");
        shows(p, "[toast] No songs to play");
        // While multi-select is still active, a tap selects Charlie instead of playing it.
        p.act("tap:Charlie");
        openMenu(p);
        p.act("tap:playSelected");
        assertTrue(com.pelnotra.musicana.pro.views.MediaPlayerService.mediaPlayer.isPlaying());
        shows(p, "Charlie  #fullSongName");
    }
}
