package com.pelnotra.musicana.pro.views.activity;

import android.util.Base64;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download result. The "content" field holds the LRC text as Base64, which is decoded as UTF-8,
 * saved, and shown.
 */
class SongLyricsActivity$6 implements Response.Listener<JSONObject> {
    final SongLyricsActivity activity;

    SongLyricsActivity$6(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            String encodedLyrics = response.getString("content");
            byte[] data = Base64.decode(encodedLyrics, Base64.DEFAULT);
            String finalLyrics = new String(data, "UTF-8");
            // Posted to the UI thread because saving ends in a text view update.
            this.activity.runOnUiThread(new SongLyricsActivity$6$1(this, finalLyrics));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
