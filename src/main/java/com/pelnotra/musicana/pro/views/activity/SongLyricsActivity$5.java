package com.pelnotra.musicana.pro.views.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Song-name search failure. It only logs; the loading text stays and no message is shown.
 */
class SongLyricsActivity$5 implements Response.ErrorListener {
    private SongLyricsActivity activity;

    SongLyricsActivity$5(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
