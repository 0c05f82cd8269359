package com.pelnotra.musicana.pro.views.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.thisisdjmcee.player.pro.R;

/**
 * Song-name search failure. Like an empty result, it shows the not-found text.
 */
class SongLyricsActivity$5 implements Response.ErrorListener {
    private SongLyricsActivity activity;

    SongLyricsActivity$5(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        this.activity.findViewById(R.id.loadingText).setVisibility(View.GONE);
        this.activity.songMetaDataTextView.setText(R.string.lyrics_not_found);
    }
}
