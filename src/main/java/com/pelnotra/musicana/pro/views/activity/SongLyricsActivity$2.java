package com.pelnotra.musicana.pro.views.activity;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the song-and-artist search. It takes the first candidate, or retries with the song
 * name alone when there are none.
 */
class SongLyricsActivity$2 implements Response.Listener<JSONObject> {
    private SongLyricsActivity activity;

    SongLyricsActivity$2(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // A missing "candidates" key throws JSONException, which is only logged; no fallback
            // search runs.
            JSONArray array = response.getJSONArray("candidates");
            if (array != null && array.length() != 0) {
                JSONObject hashObj = array.getJSONObject(0);
                String id = hashObj.getString("id");
                String accessKey = hashObj.getString("accesskey");
                Log.e("id and accessKey: ", id + ": " + accessKey);
                activity.displayLyrics(id, accessKey);
            } else {
                activity.getHashForAudioWithSong();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
