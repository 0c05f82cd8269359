package com.pelnotra.musicana.pro.views.activity;

import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.thisisdjmcee.player.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import phone.Phone;

public class SongLyricsActivityTest extends Phone.Sandbox {
    private static final String LRC = "[ar:Nova]\n[00:01.00]Shine on me\n[00:03.50]Light the way\n";
    private static final String SHOWN = "Shine on me Light the way";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Phone p;
    // Where the app saves the song's lyrics: its title and its media store id, 1.
    private File saved;

    /**
     * Starts the app with one untagged song, Shine (artist <unknown>), the lyrics servers serving
     * the given .lrc files, and the now-playing layout given (1-4) picked in the settings.
     */
    private void start(int screen, String... lrcFiles) throws Exception {
        File music = tmp.newFolder("music"), lrc = tmp.newFolder("lrc");
        song(new File(music, "Shine.wav"), 1);
        for (String f : lrcFiles) Files.write(new File(lrc, f).toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        p = Phone.boot(music);
        saved = new File(Environment.getExternalStorageDirectory(), "Musicana/Lyrics/Shine1.lrc");
        act("lyrics:" + lrc, "tap:Continue");
        if (screen > 1) {
            act("menu:Settings", "tap:#settingsPersonalize", "tap:" + s(R.string.now_playing_screen),
                    "tap:#nowPlayingScreen" + screen, "back", "back", "back");
        }
    }

    private void act(String... actions) throws Exception {
        for (String a : actions) p.act(a);
    }

    private String s(int id) {
        return p.top().getString(id);
    }

    /** Plays Shine, opens Lyrics from the now-playing menu; the screen once it shows the text (or after 10 s). */
    private String lyrics(String text) throws Exception {
        act("tap:Shine", "tap:#overflow_menu", "pick:" + s(R.string.lyrics));
        return await(text);
    }

    private String await(String text) throws Exception {
        for (int k = 0; k < 40 && !p.screen().contains(text); k++) {
            Thread.sleep(250);
            p.idle(250);
        }
        return p.screen();
    }

    @Test
    public void savedLrcShowsWithoutTimeTags() throws Exception {
        start(1);
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        String screen = lyrics(SHOWN);
        assertTrue(screen, screen.contains(SHOWN + "  #songMetaDataTextView"));
    }

    @Test
    public void onlineLyricsAreFoundBySongAloneSavedAndShown() throws Exception {
        // The search by "Shine-<unknown>" finds nothing; the one by "Shine" finds Nova's song.
        start(2, "Nova - Shine.lrc");
        String screen = lyrics(SHOWN);
        assertTrue(screen, screen.contains(SHOWN + "  #songMetaDataTextView"));
        assertEquals(LRC, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void lyricsNotFoundThenManualSearchShowsThePage() throws Exception {
        start(3, "Nova - Glow.lrc");
        String screen = lyrics(s(R.string.lyrics_not_found));
        assertTrue(screen, screen.contains(s(R.string.lyrics_not_found)));
        // A page the server does not have says so too.
        act("tap:" + s(R.string.search_lyrics), "type:searchSongName=Dusk", "type:searchArtistName=Nova", "tap:#saveImageview");
        screen = await("No lyrics found");
        assertTrue(screen, screen.contains("No lyrics found  #songMetaDataTextView"));
        act("tap:" + s(R.string.search_lyrics), "type:searchSongName=Glow", "type:searchArtistName=Nova", "tap:#saveImageview");
        // The page's text keeps the spaces around its line breaks.
        screen = await("Light the way");
        assertTrue(screen, screen.matches("(?s).*\nShine on me +Light the way  #songMetaDataTextView\n.*"));
    }

    @Test
    public void onlineLyricsOffSaysSo() throws Exception {
        start(4, "Nova - Shine.lrc");
        act("menu:Settings", "tap:#settingsAudio", "tap:" + s(R.string.lyrics_support), "pick:" + s(R.string.Downloaded_offline),
                "back", "back");
        String screen = lyrics("Enable online lyrics support.");
        assertTrue(screen, screen.contains("Enable online lyrics support."));
        assertFalse(saved.exists());
    }

    @Test
    public void noNetworkSaysSo() throws Exception {
        start(1, "Nova - Shine.lrc");
        act("offline");
        String screen = lyrics(s(R.string.no_internet));
        assertTrue(screen, screen.contains("[toast] " + s(R.string.no_internet)));
    }
}
