/*
 * Checks the app's first and later starts on BrowseLibraryTest's library: the language picker
 * appears only on the first, followed by the main screen with its six tabs in a fixed order and
 * the songs Alpha, Bravo and Charlie, and a tapped song starts playing with its title shown in the
 * panel.
 */
package com.pelnotra.musicana.pro.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest;
import com.thisisdjmcee.player.pro.R;

import org.junit.Test;

import phone.Phone;

/** The app's start: language picker on the first start, then the main screen with its tabs and the songs. */
public class MainActivityTest extends Phone.Sandbox {

    @Test
    public void firstStartPicksALanguageThenShowsTheSixTabsAndTheSongs() throws Exception {
        Phone p = Phone.boot(BrowseLibraryTest.music());
        assertTrue(p.screen(), p.screen().contains("[activity LanguageSelectorActivity]"));
        p.act("tap:Continue");
        String s = p.screen();
        assertTrue(s, s.contains("[activity MainActivity]") && s.contains("Alpha") && s.contains("Bravo") && s.contains("Charlie"));
        // Tab names come from each tab's content description, read at positions 0 to 5.
        SmartTabLayout tabs = p.top().findViewById(R.id.viewPagerTab);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 6; i++) names.append(tabs.getTabAt(i).getContentDescription()).append(' ');
        assertEquals("Songs Artists Albums Genres Playlists Folders ", names.toString());
    }

    @Test
    public void laterStartSkipsThePicker() throws Exception {
        // Phone.run plays the actions in order and returns the last screen; after restart the
        // picker must not appear again.
        String s = Phone.run(BrowseLibraryTest.music(), "tap:Continue", "restart");
        assertTrue(s, s.contains("[activity MainActivity]") && s.contains("Alpha"));
        assertFalse(s, s.contains("LanguageSelectorActivity"));
    }

    @Test
    public void tappingASongPlaysItAndThePanelShowsItsTitle() throws Exception {
        Phone p = BrowseLibraryTest.start();
        p.act("tap:Bravo");
        // Checked right after the tap, with no wait, so playback must already have started.
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        assertTrue(p.screen(), p.screen().contains("Bravo  #fullSongName"));
    }
}
