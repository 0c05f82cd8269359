/*
 * Robolectric tests that drive the app in a Phone sandbox through text actions ("tap:",
 * "longpress:", "type:"), then check the screen text, the shadowed media player and the media
 * store. The first test plays songs from the main screen and then checks the Recently added,
 * Recently played and Most played screens. The second test checks selection and deletion on those
 * screens. The third test builds the playlist Mix and checks that a handle drag and a
 * swipe-to-delete reach the store. The helpers plays, mix and drag are shared by these checks.
 */
package com.pelnotra.musicana.pro.views.activity;

import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.backTo;
import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.longPressesLeaveSelected;
import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.openMenu;
import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.shows;
import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.start;
import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.thisisdjmcee.player.pro.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import phone.Phone;

/** The built-in playlists and a user playlist's screen, from the app's start. */
public class PlaylistScreensTest extends Phone.Sandbox {

    /** The player plays the file at this path under the Music folder. */
    private static void plays(String path) {
        // Playing alone is not enough: the shadow must also hold the expected file. That file is
        // wrapped by DataSource.toDataSource so it compares equal to what the shadow recorded.
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(new File(Environment.getExternalStorageDirectory(), "Music/" + path).getPath()),
                shadowOf(MediaPlayerService.mediaPlayer).getDataSource());
    }

    @Test
    public void builtInPlaylistsOpenTheirScreensAndPlay() throws Exception {
        Phone p = start();
        // Bravo is played once here and again on the Recently played screen below, while Charlie
        // is played once. By the Most played check Bravo has two plays to Charlie's one.
        p.act("tap:Bravo");
        backTo(p, "MainActivity");
        tab(p, "Playlists");
        p.act("tap:Recently added");
        // The Recently added screen is checked only for Alpha and Charlie.
        shows(p, "[activity Playlist_Recently_Added]", "Alpha", "Charlie");
        p.act("tap:Charlie");
        // The Charlie row is expected to start the file jazz/b1.wav under Music.
        plays("jazz/b1.wav");
        backTo(p, "MainActivity");
        p.act("tap:Recently played");
        shows(p, "[activity Playlist_Recently_Played]", "Bravo", "Charlie");
        // Alpha was never played, so it must be missing from Recently played.
        assertFalse(p.screen().contains("Alpha"));
        p.act("tap:Bravo");
        plays("rock/a2.wav");
        backTo(p, "MainActivity");
        p.act("tap:Most played");
        String s = p.screen();
        // Bravo (2 plays) must come above Charlie (1 play); this is checked by their first
        // positions in the screen text.
        assertTrue(s, s.contains("[activity PlayList_Most_Played]") && s.indexOf("Bravo") < s.indexOf("Charlie"));
        p.act("tap:Charlie");
        plays("jazz/b1.wav");
    }

    @Test
    public void aLongPressDuringASelectionTogglesTheRowAndDeleteTakesTheSelectedRows() throws Exception {
        Phone p = start();
        p.act("tap:Bravo");
        backTo(p, "MainActivity");
        // Both Bravo and Charlie are played, so each history screen lists two rows for the
        // selection checks.
        p.act("tap:Charlie");
        backTo(p, "MainActivity");
        tab(p, "Playlists");
        p.act("tap:Recently played");
        longPressesLeaveSelected(p, "Charlie", "Bravo");
        backTo(p, "MainActivity");
        p.act("tap:Most played");
        longPressesLeaveSelected(p, "Bravo", "Charlie");
        backTo(p, "MainActivity");
        p.act("tap:Recently added");
        String s = p.screen();
        String[] rows = {"Alpha", "Bravo", "Charlie"};
        // The three titles are sorted by where they first appear on the Recently added screen, so
        // rows[0] is the top row and rows[2] the bottom row, whatever order the screen uses.
        java.util.Arrays.sort(rows, java.util.Comparator.comparingInt(s::indexOf));
        // The last row long pressed, the first tapped, both deleted: the middle one is left.
        p.act("longpress:" + rows[2]);
        // While a selection is open a tap adds the top row, so both the top and bottom rows are
        // selected.
        p.act("tap:" + rows[0]);
        openMenu(p);
        // The menu's delete item asks for confirmation, and #delete gives it.
        p.act("tap:deletedSelected");
        p.act("tap:#delete");
        s = p.screen();
        // The "  #SongName\n" suffix matches a title only as the text of a SongName view, not
        // where it appears in some other view.
        assertTrue(s, s.contains(rows[1] + "  #SongName\n"));
        assertFalse(s, s.contains(rows[0] + "  #SongName\n") || s.contains(rows[2] + "  #SongName\n"));
    }

    /** The titles of the playlist "Mix" in the media store's play order. */
    private static String mix() {
        StringBuilder sb = new StringBuilder();
        android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        // The playlist is looked up by name; if several are named Mix, the first row is used.
        try (Cursor pl = r.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "name=?", new String[]{"Mix"}, null)) {
            pl.moveToFirst();
            // The members are read in play_order, which is the order the user playlist screen
            // edits.
            try (Cursor c = r.query(MediaStore.Audio.Playlists.Members.getContentUri("external", pl.getLong(0)),
                    new String[]{"title"}, null, null, "play_order")) {
                while (c.moveToNext()) sb.append(c.getString(0)).append(' ');
            }
        }
        // Each title is followed by a space, and trim drops the last one, e.g. "Alpha Bravo
        // Charlie".
        return sb.toString().trim();
    }

    /** A finger on v from (x0, y0) to (x1, y1) in v's coordinates, moving in ten steps a frame apart. */
    private static void drag(Phone p, View v, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t, so the view sees one gesture; the coordinates are
        // local to v.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int k = 1; k <= 10; k++) {
            p.idle(50);
            // Step k is k/10 of the way, so k = 5 is the midpoint and k = 10 is the end point. The
            // 50 ms idle before each move gives the list time between frames.
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // One "wait:" action follows before the caller reads the results.
        p.act("wait:1");
    }

    @Test
    public void userPlaylistSavesADragAndLosesASwipedSong() throws Exception {
        Phone p = start();
        // The long press starts a selection, and the two taps add Bravo and Charlie in that order.
        p.act("longpress:Alpha");
        p.act("tap:Bravo");
        p.act("tap:Charlie");
        openMenu(p);
        p.act("tap:addSelectedToPlaylist");
        p.act("tap:Create new playlist");
        p.act("type:userInputDialog=Mix");
        p.act("tap:okImageButton");
        tab(p, "Playlists");
        p.act("tap:Mix");
        shows(p, "[activity PlayListUser]");
        assertEquals("Alpha Bravo Charlie", mix());

        // The first song's handle dragged two rows down.
        View rv = p.top().findViewById(R.id.recyclerView_recently_added);
        // The handle is looked up inside the recycler view's first child, the top row (Alpha).
        View row = ((android.view.ViewGroup) rv).getChildAt(0), handle = row.findViewById(R.id.expandArrow);
        int[] a = new int[2], b = new int[2];
        handle.getLocationInWindow(a);
        rv.getLocationInWindow(b);
        // Window positions are subtracted to put the handle's centre in rv's own coordinates,
        // since drag sends the events to rv.
        float x = a[0] - b[0] + handle.getWidth() / 2f, y = a[1] - b[1] + handle.getHeight() / 2f;
        // Moving 2.2 row heights takes Alpha past Bravo and Charlie, which gives "Bravo Charlie
        // Alpha".
        drag(p, rv, x, y, x, y + row.getHeight() * 2.2f);
        assertEquals("Bravo Charlie Alpha", mix());

        // The first row swiped right shows its delete button.
        drag(p, rv, 10, row.getHeight() / 2f, rv.getWidth() - 10, row.getHeight() / 2f);
        // The first row is now Bravo, so deleting it leaves "Charlie Alpha".
        p.act("tap:#deleteSongPlaylist");
        assertEquals("Charlie Alpha", mix());
        assertFalse(p.screen().contains("Bravo"));
    }
}
