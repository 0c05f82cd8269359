package com.pelnotra.musicana.pro.views.activity;

import android.text.Html;

import com.pelnotra.musicana.pro.utils.StorageUtil;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Worker for the manual search. It fetches the lyrics page off the main thread because Jsoup's
 * get() blocks on the network.
 */
class SongLyricsActivity$8$1 implements Runnable {
    final SongLyricsActivity$8 owner;

    SongLyricsActivity$8$1(SongLyricsActivity$8 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Names become lowercase with spaces removed, so "Let It Be" turns into "letitbe" for the
        // page URL.
        String songName = this.owner.songNameField.getText().toString().replace(" ", "").toLowerCase();
        String artistName = this.owner.artistNameField.getText().toString().replace(" ", "").toLowerCase();

        try {
            this.owner.documents[0] = Jsoup.connect(new StorageUtil(this.owner.activity).getLyricsPageUrl() + "/lyrics/" + artistName + "/" + songName + ".html").get();
            Elements divs = this.owner.documents[0].select("div[class=container main-page]").select("div[class=row]").select("div[class=col-xs-12 col-lg-8 text-center]");
            Elements e2 = divs.select("div");
            // The lyrics are taken from the eighth div under the selected column, then converted
            // from HTML to plain text.
            this.owner.lyricsResult[0] = String.valueOf(Html.fromHtml(e2.get(7).toString()));
            this.owner.activity.runOnUiThread(new SongLyricsActivity$8$1$1(this));
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            // No page, or no lyrics on it: the empty result shows the not-found text.
            this.owner.lyricsResult[0] = "";
            this.owner.activity.runOnUiThread(new SongLyricsActivity$8$1$1(this));
        }

    }
}
