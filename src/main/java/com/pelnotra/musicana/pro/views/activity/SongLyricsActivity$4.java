package com.pelnotra.musicana.pro.views.activity;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.thisisdjmcee.player.pro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the song-name-only search, the last attempt. The first candidate is downloaded, and no
 * candidates shows the not-found text.
 */
class SongLyricsActivity$4 implements Response.Listener<JSONObject> {
    private SongLyricsActivity activity;

    SongLyricsActivity$4(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONArray array = response.getJSONArray("candidates");
            if (array != null && array.length() != 0) {
                JSONObject hashObj = array.getJSONObject(0);
                String id = hashObj.getString("id");
                String accessKey = hashObj.getString("accesskey");
                Log.e("id and accessKey: ", id + ": " + accessKey);
                this.activity.displayLyrics(id, accessKey);
            } else {
                // The loading text is hidden here because readLyricsFile, which normally hides it,
                // will not run.
                this.activity.findViewById(R.id.loadingText).setVisibility(View.GONE);
                this.activity.songMetaDataTextView.setText(R.string.lyrics_not_found);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
