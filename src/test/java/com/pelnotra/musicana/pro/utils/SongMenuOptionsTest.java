package com.pelnotra.musicana.pro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

/** Playlists made from a song's menu, as a user makes them from the app's start. */
public class SongMenuOptionsTest extends Phone.Sandbox {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A one-second silent WAV with title and artist tags. */
    private void wav(File f, String title, String artist) throws Exception {
        f.getParentFile().mkdirs();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeBytes("RIFF");
        o.writeInt(Integer.reverseBytes(36 + 8000));
        o.writeBytes("WAVEfmt ");
        o.write(new byte[]{16, 0, 0, 0, 1, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1, 0, 8, 0});
        o.writeBytes("data");
        o.writeInt(Integer.reverseBytes(8000));
        o.write(new byte[8000]);
        Files.write(f.toPath(), b.toByteArray());
        AudioFile af = AudioFileIO.read(f);
        Tag t = af.getTagOrCreateAndSetDefault();
        t.setField(FieldKey.TITLE, title);
        t.setField(FieldKey.ARTIST, artist);
        af.commit();
    }

    private Phone start() throws Exception {
        File music = tmp.newFolder("music");
        wav(new File(music, "a/a1.wav"), "Alpha", "Ann");
        wav(new File(music, "b/b1.wav"), "Charlie", "Bob");
        Phone p = Phone.boot(music);
        p.act("tap:Continue");
        return p;
    }

    /** Rows of a query on the media store, "name:count" of each playlist. */
    private static String playlists() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"}, null, null, "_id")) {
            while (c.moveToNext()) {
                try (Cursor m = RuntimeEnvironment.getApplication().getContentResolver().query(
                        MediaStore.Audio.Playlists.Members.getContentUri("external", c.getLong(0)), null, null, null, null)) {
                    sb.append(c.getString(1)).append(':').append(m.getCount()).append(' ');
                }
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void createOverwriteAndPlayAPlaylistFromASongsMenu() throws Exception {
        Phone p = start();
        p.act("tap:#expandArrow");
        p.act("tap:Add to playlist");
        p.act("tap:Create new playlist");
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
        p.act("tap:#delete");
        assertEquals("Mix:1", playlists());

        p.act("tap:Playlists");
        p.shot(tmp.newFile("tab.png"));
        String s = p.screen();
        for (String n : new String[]{"Recently added", "Recently played", "Most played", "Mix"}) assertTrue(s, s.contains(n));
        p.act("tap:Mix");
        assertTrue(p.screen(), p.screen().contains("[activity PlayListUser]") && p.screen().contains("Alpha"));
        p.act("tap:Alpha");
        p.act("wait:1");
        assertTrue(com.pelnotra.musicana.pro.views.MediaPlayerService.mediaPlayer.isPlaying());
    }
}
