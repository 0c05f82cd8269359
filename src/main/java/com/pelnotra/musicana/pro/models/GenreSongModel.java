/*
 * Wraps a single song title for a genre's song list. The title is its only state and can be
 * replaced.
 */
package com.pelnotra.musicana.pro.models;

public class GenreSongModel {

    private String SongName;

    public GenreSongModel(String songName) {
        SongName = songName;
    }

    public String getSongName() {
        return SongName;
    }

    public void setSongName(String songName) {
        SongName = songName;
    }
}
