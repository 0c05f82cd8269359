package com.pelnotra.musicana.pro.views.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Lyrics download failure. It only logs; nothing is saved or shown.
 */
class SongLyricsActivity$7 implements Response.ErrorListener {
    private SongLyricsActivity activity;

    SongLyricsActivity$7(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
