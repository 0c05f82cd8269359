/*
 * Holds an artist's name, ID, artwork, album count and track count, all as Strings, and can be
 * passed between Android components as a Parcelable. Three constructors fill different subsets of
 * the fields. Only the name, track count and ID go through a Parcel. Artwork and album count are
 * not written, so a copy rebuilt from a Parcel has both as null.
 */
package com.pelnotra.musicana.pro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistsModel implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<ArtistsModel> CREATOR = new Creator<ArtistsModel>() {
        @Override
        public ArtistsModel createFromParcel(Parcel in) {
            return new ArtistsModel(in);
        }

        @Override
        public ArtistsModel[] newArray(int size) {
            return new ArtistsModel[size];
        }
    };
    private String ArtistsName;
    private String artistArtwork;
    private String ArtistTracks;
    private String ArtistAlbums;
    private String ArtistID;

    public ArtistsModel(String artistsName, String artistID) {
        ArtistsName = artistsName;
        ArtistID = artistID;
    }

    /**
     * Takes the ID first, while the two- and four-argument constructors take the name first.
     * Because all the arguments are Strings, swapping them still compiles and silently stores each
     * value in the wrong field.
     */
    public ArtistsModel(String artistID, String artistsName, String artistArtwork) {
        ArtistsName = artistsName;
        this.artistArtwork = artistArtwork;
        ArtistID = artistID;
    }

    public ArtistsModel(String artistsName, String artistID, String artistAlbums, String artistTracks) {
        ArtistsName = artistsName;
        ArtistID = artistID;
        ArtistAlbums = artistAlbums;
        ArtistTracks = artistTracks;

    }

    /**
     * Reads in the same order that writeToParcel writes: name, tracks, ID. Changing one order
     * without the other mixes up the fields.
     */
    protected ArtistsModel(Parcel in) {
        ArtistsName = in.readString();
        ArtistTracks = in.readString();
        ArtistID = in.readString();

    }

    public String getArtistAlbums() {
        return ArtistAlbums;
    }

    public String getArtistArtwork() {
        return artistArtwork;
    }

    public String getArtistID() {
        return ArtistID;
    }

    public String getArtistTracks() {
        return ArtistTracks;
    }

    public String getArtistsName() {
        return ArtistsName;
    }

    public void setArtistAlbums(String artistAlbums) {
        ArtistAlbums = artistAlbums;
    }

    public void setArtistArtwork(String artistArtwork) {
        this.artistArtwork = artistArtwork;
    }

    public void setArtistID(String artistID) {
        ArtistID = artistID;
    }

    public void setArtistTracks(String artistTracks) {
        ArtistTracks = artistTracks;
    }

    public void setArtistsName(String artistsName) {
        ArtistsName = artistsName;
    }

    @Override
    public int describeContents() {
        // Nothing such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ArtistsName);
        dest.writeString(ArtistTracks);
        dest.writeString(ArtistID);
    }
}
