package com.pelnotra.musicana.pro.views.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.thisisdjmcee.player.pro.R;

/**
 * Lyrics download failure. Nothing is saved; the not-found text is shown.
 */
class SongLyricsActivity$7 implements Response.ErrorListener {
    private SongLyricsActivity activity;

    SongLyricsActivity$7(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        this.activity.findViewById(R.id.loadingText).setVisibility(View.GONE);
        this.activity.songMetaDataTextView.setText(R.string.lyrics_not_found);
    }
}
