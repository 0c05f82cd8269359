/*
 * Pairs a playlist label with its numeric ID. The one-argument constructor leaves the ID at 0, so
 * such an entry cannot be told apart by ID from a playlist whose ID really is 0.
 */
package com.pelnotra.musicana.pro.models;

public class PlaylistsModel {

    private String PlaylistTypes;
    private long PlaylistID;

    public PlaylistsModel(String playlistTypes) {
        PlaylistTypes = playlistTypes;
    }

    public PlaylistsModel(String playlistTypes, long playlistID) {
        PlaylistTypes = playlistTypes;
        PlaylistID = playlistID;
    }

    public long getPlaylistID() {
        return PlaylistID;
    }

    public String getPlaylistTypes() {
        return PlaylistTypes;
    }

    public void setPlaylistID(long playlistID) {
        PlaylistID = playlistID;
    }

    public void setPlaylistTypes(String playlistTypes) {
        PlaylistTypes = playlistTypes;
    }
}
