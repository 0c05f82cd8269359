/*
 * Wraps a single song title for an album's song list. The title is its only state and can be
 * replaced.
 */
package com.pelnotra.musicana.pro.models;

public class AlbumsSongModel {

    private String SongName;

    public AlbumsSongModel(String songName) {
        SongName = songName;
    }

    public String getSongName() {
        return SongName;
    }

    public void setSongName(String songName) {
        SongName = songName;
    }
}
