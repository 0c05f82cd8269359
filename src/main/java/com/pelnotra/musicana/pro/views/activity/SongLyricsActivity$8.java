package com.pelnotra.musicana.pro.views.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.jsoup.nodes.Document;

/**
 * Search button of the manual lyrics dialog. It needs both names before starting the background
 * fetch.
 */
class SongLyricsActivity$8 implements View.OnClickListener {
    final SongLyricsActivity activity;
    final EditText songNameField;
    final EditText artistNameField;
    private AlertDialog dialog;
    final Document[] documents;
    final String[] lyricsResult;

    SongLyricsActivity$8(SongLyricsActivity activity, EditText songNameField, EditText artistNameField, AlertDialog dialog, Document[] documents, String[] lyricsResult) {
        this.activity = activity;
        this.songNameField = songNameField;
        this.artistNameField = artistNameField;
        this.dialog = dialog;
        this.documents = documents;
        this.lyricsResult = lyricsResult;
    }

    @Override
    public void onClick(View view) {
        // If either field is empty, the dialog stays open and only a toast is shown.
        if (!this.songNameField.getText().toString().isEmpty() && !this.artistNameField.getText().toString().isEmpty()) {
            this.dialog.dismiss();
            this.activity.songMetaDataTextView.setText("Loading..");
            // The page fetch runs on a new thread. SongLyricsActivity$8$1$1 posts the result back
            // to the UI thread.
            Thread thread = new Thread(new SongLyricsActivity$8$1(this));
            thread.start();
        } else {
            Toast.makeText(this.activity, "Fill both fields", Toast.LENGTH_SHORT).show();
        }

    }
}
