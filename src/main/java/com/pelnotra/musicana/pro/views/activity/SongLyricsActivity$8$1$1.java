package com.pelnotra.musicana.pro.views.activity;

import android.util.Log;

/**
 * UI-thread step of the manual search. It shows the scraped text with "<br>" turned into line
 * breaks.
 */
class SongLyricsActivity$8$1$1 implements Runnable {
    private SongLyricsActivity$8$1 owner;

    SongLyricsActivity$8$1$1(SongLyricsActivity$8$1 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!this.owner.owner.lyricsResult[0].isEmpty()) {
            this.owner.owner.activity.songMetaDataTextView.setText(this.owner.owner.lyricsResult[0].replace("<br>", "\n"));
            Log.e("Lyrics: ", this.owner.owner.lyricsResult[0].replace("<br>", "\n"));
        } else {
            // Reached when the selected element had no text, or no page or element was found.
            this.owner.owner.activity.songMetaDataTextView.setText("No lyrics found");
        }

    }
}
