package com.pelnotra.musicana.pro.models;

/**
 * One folder that holds songs: its own name and its full path.
 */
public class FolderModel {

    private String folderName, folderPath;

    public FolderModel(String folderName, String folderPath) {
        this.folderName = folderName;
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }
}
