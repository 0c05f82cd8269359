package com.pelnotra.musicana.pro.models;

/**
 * One genre row from MediaStore: its _id and name.
 */
public class GenresModel {

    private long genreId;
    private String genreName;

    public GenresModel(long genreId, String genreName) {
        this.genreId = genreId;
        this.genreName = genreName;
    }

    public long getGenreId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }
}
