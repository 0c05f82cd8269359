/*
 * Holds one album entry for display: numeric ID, name, artwork string, artist name and song count.
 * The song count is kept as a String, so it has to be parsed before any arithmetic. The
 * constructor copies each argument into its field without checks, so null values are kept as they
 * are.
 */
package com.pelnotra.musicana.pro.models;

public class AlbumsModel {

    private long AlbumId;
    private String AlbumName, AlbumArt, totalSongs, artistname;


    public AlbumsModel(long albumId, String albumName, String albumArt, String totalSongs, String artistname) {
        AlbumId = albumId;
        AlbumName = albumName;
        AlbumArt = albumArt;
        this.totalSongs = totalSongs;
        this.artistname = artistname;
    }

    public String getAlbumArt() {
        return AlbumArt;
    }

    public long getAlbumId() {
        return AlbumId;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public String getArtistname() {
        return artistname;
    }

    public String getTotalSongs() {
        return totalSongs;
    }

    public void setAlbumArt(String albumArt) {
        AlbumArt = albumArt;
    }

    public void setAlbumId(long albumId) {
        AlbumId = albumId;
    }

    public void setAlbumName(String albumName) {
        AlbumName = albumName;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public void setTotalSongs(String totalSongs) {
        this.totalSongs = totalSongs;
    }
}
