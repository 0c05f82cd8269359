/*
 * Robolectric tests for song identification in a Phone sandbox. The phone boots with two tagged 60
 * s songs and opens the Identify song screen. The "hear:" action and IdentifyServer.feedMicrophone
 * set what the phone hears, and the test then checks the result text, the no-match message and the
 * offline message.
 */
package com.pelnotra.musicana.pro.views.activity;

import static com.pelnotra.musicana.pro.views.fragments.BrowseLibraryTest.song;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import phone.IdentifyServer;
import phone.Phone;

/** The song playing near the phone, named by the recognition service. */
public class SongIdentificationActivityTest extends Phone.Sandbox {

    /**
     * Two tagged songs, Xray and Yankee, make up the library the recognition tests run against.
     */
    private static Phone start() throws Exception {
        File music = Files.createTempDirectory("music").toFile();
        song(new File(music, "Pop/Xray.wav"), 60, "Xray", "Xena", "X", "Pop", "2001");
        song(new File(music, "Pop/Yankee.wav"), 60, "Yankee", "Yuri", "Y", "Pop", "2002");
        Phone p = Phone.boot(music);
        p.act("tap:Continue");
        p.act("menu:Identify song");
        return p;
    }

    @Test
    public void namesTheSongThePhoneHears() throws Exception {
        Phone p = start();
        p.act("hear:Yankee.wav");
        p.act("tap:Listen");
        p.act("wait:3");
        assertTrue(p.screen(), p.screen().contains("Yankee Yuri  #identifyResultTextView"));
    }

    @Test
    public void saysWhenNothingMatchesOrThereIsNoNetwork() throws Exception {
        Phone p = start();
        p.act("hear:Yankee.wav");
        // Zulu is written to a separate temporary folder, so it is not in the booted library. It
        // is fed to the microphone after Yankee, and the result is "No match".
        IdentifyServer.feedMicrophone(song(new File(Files.createTempDirectory("other").toFile(), "Zulu.wav"), 60, "Zulu", "Zed", "Z", "Pop", "2003"), 1000, 5000);
        p.act("tap:Listen");
        p.act("wait:3");
        assertTrue(p.screen(), p.screen().contains("No match"));
        p.act("offline");
        // Offline, the "No internet" message must show without the three-second wait.
        p.act("tap:Listen");
        assertTrue(p.screen(), p.screen().contains("No internet"));
    }
}
