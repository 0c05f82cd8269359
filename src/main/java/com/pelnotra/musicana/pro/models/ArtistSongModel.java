/*
 * Describes one album of an artist: artist and album names, album ID, artwork as a Uri, and the
 * song count as text. The class has two unrelated shapes. The five-argument constructor fills the
 * album fields and leaves byDefault null. The one-argument constructor sets only byDefault.
 */
package com.pelnotra.musicana.pro.models;

import android.net.Uri;

public class ArtistSongModel {

    private String ArtistName;
    private String AlbumName;
    private long AlbumId;
    private String totSongs;
    private Uri AlbumArt;
    private String byDefault;

    /**
     * Everything else keeps its default here: getAlbumId returns 0, and the name, count and
     * artwork getters return null.
     */
    public ArtistSongModel(String byDefault) {
        this.byDefault = byDefault;
    }

    /**
     * The argument order differs from the field order. albumArt, a Uri, comes before totSongs.
     */
    public ArtistSongModel(String artistName, String albumName, long albumId, Uri albumArt, String totSongs) {
        ArtistName = artistName;
        AlbumArt = albumArt;
        AlbumName = albumName;
        AlbumId = albumId;
        this.totSongs = totSongs;
    }


    public Uri getAlbumArt() {
        return AlbumArt;
    }

    public long getAlbumId() {
        return AlbumId;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public String getByDefault() {
        return byDefault;
    }

    public String getTotSongs() {
        return totSongs;
    }

    public void setAlbumArt(Uri albumArt) {
        AlbumArt = albumArt;
    }

    public void setAlbumId(long albumId) {
        AlbumId = albumId;
    }

    public void setAlbumName(String albumName) {
        AlbumName = albumName;
    }

    public void setArtistName(String artistName) {
        ArtistName = artistName;
    }

    public void setByDefault(String byDefault) {
        this.byDefault = byDefault;
    }

    public void setTotSongs(String totSongs) {
        this.totSongs = totSongs;
    }
}
