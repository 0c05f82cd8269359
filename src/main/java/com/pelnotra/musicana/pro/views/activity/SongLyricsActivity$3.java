package com.pelnotra.musicana.pro.views.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Song-and-artist search failure. Like an empty result, it falls back to the search by song name.
 */
class SongLyricsActivity$3 implements Response.ErrorListener {
    private SongLyricsActivity activity;

    SongLyricsActivity$3(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        activity.getHashForAudioWithSong();
    }
}
