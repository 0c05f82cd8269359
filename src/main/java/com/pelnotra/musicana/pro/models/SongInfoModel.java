/*
 * Carries one song's metadata (ID, title, artist, album, genre, duration, file path, date added,
 * year) plus a selection flag, and can be serialized as a whole. Three constructors fill different
 * subsets: a song with its artist ID, a song with album data and year, and an album-only entry
 * with no song ID. Equality depends on the song ID alone.
 */
package com.pelnotra.musicana.pro.models;

import java.io.Serializable;

public class SongInfoModel implements Serializable {

    private long songID;
    private long genreID;
    /**
     * These fields are public, so they can be set directly or through the setters. Both paths
     * write the same field.
     */
    public String SongUrl;
    public String Genre;
    public String ArtistName;
    public String SongName;
    public String artistID;
    public String albumIDArtwork;
    public long duration;
    public String data;
    public String date_added;
    public String Album;
    /**
     * No constructor sets count, so it stays 0 until setCount is called.
     */
    private int count;
    private long albumID;

    private int year;
    /**
     * Starts false and is serialized along with the metadata.
     */
    private boolean isSelected = false;


    public SongInfoModel(long songID, String songName, String artistID, String artistName, long duration, String data, String albumIDArtwork) {
        this.songID = songID;
        SongName = songName;
        ArtistName = artistName;
        this.duration = duration;
        this.data = data;
        this.albumIDArtwork = albumIDArtwork;
        this.artistID = artistID;
    }

    /**
     * year and albumID arrive boxed but are stored as primitives. Both must be non-null, or the
     * assignment throws NullPointerException on unboxing. Songs built here keep genreID at 0 and
     * artistID null.
     */
    public SongInfoModel(long songID, String songName, String artistName, String date_added, String album, Integer year, long duration, String data, Long albumID, String albumIDArtwork) {
        this.songID = songID;
        SongName = songName;
        ArtistName = artistName;
        this.date_added = date_added;
        Album = album;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.albumIDArtwork = albumIDArtwork;
        this.albumID = albumID;

    }

    /**
     * Album-only entry. songID stays 0, so under equals every instance made this way equals every
     * other one, and also equals any song whose ID is 0.
     */
    public SongInfoModel(long albumID, String album, String albumIDArtwork, String artistName) {
        this.albumID = albumID;
        Album = album;
        this.albumIDArtwork = albumIDArtwork;
        ArtistName = artistName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SongInfoModel)) {
            return false;
        }

        // Only songID is compared; title, path and selection are ignored. For example,
        // ArrayList.contains or indexOf finds a song with the same ID even when the stored copy
        // differs in every other field.
        return ((SongInfoModel)obj).getSongID() == getSongID();
    }

    public String getAlbum() {
        return Album;
    }

    /**
     * Boxes the primitive field, so the result is never null. A value of 0 means no album ID was
     * set.
     */
    public Long getAlbumID() {
        return albumID;
    }

    public String getAlbumIDArtwork() {
        return albumIDArtwork;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public int getCount() {
        return count;
    }

    public String getData() {
        return data;
    }

    public String getDate_added() {
        return date_added;
    }

    public long getDuration() {
        return duration;
    }

    public String getGenre() {
        return Genre;
    }

    public long getGenreID() {
        return genreID;
    }

    public long getSongID() {
        return songID;
    }

    public String getSongName() {
        return SongName;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public Integer getYear() {
        return year;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAlbum(String album) {
        Album = album;
    }

    public void setAlbumID(Long albumID) {
        this.albumID = albumID;
    }

    public void setAlbumIDArtwork(String albumIDArtwork) {
        this.albumIDArtwork = albumIDArtwork;
    }

    public void setArtistID(String artistID) {
        this.artistID = artistID;
    }

    public void setArtistName(String artistName) {
        ArtistName = artistName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        Genre = genre;
    }

    public void setGenreID(long genreID) {
        this.genreID = genreID;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSongID(long songID) {
        this.songID = songID;
    }

    public void setSongName(String songName) {
        SongName = songName;
    }

    public void setSongUrl(String songUrl) {
        SongUrl = songUrl;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
