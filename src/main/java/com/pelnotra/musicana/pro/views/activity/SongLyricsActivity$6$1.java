package com.pelnotra.musicana.pro.views.activity;

/**
 * Saves and shows downloaded lyrics. It runs on the UI thread because createLyricsFile ends by
 * updating views.
 */
class SongLyricsActivity$6$1 implements Runnable {
    private SongLyricsActivity$6 owner;
    private String finalLyrics;

    SongLyricsActivity$6$1(SongLyricsActivity$6 owner, String finalLyrics) {
        this.owner = owner;
        this.finalLyrics = finalLyrics;
    }

    @Override
    public void run() {
        this.owner.activity.createLyricsFile(this.finalLyrics);
    }
}
