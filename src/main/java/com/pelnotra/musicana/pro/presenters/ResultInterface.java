/*
 * Receives SongFetch results: OnlineSuccess gets object responses, Success gets array responses,
 * and Error gets any Volley failure.
 */
package com.pelnotra.musicana.pro.presenters;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ResultInterface {
    void OnlineSuccess(JSONObject jsonObject);

    void Success(JSONArray jsonArray);
    void Error(VolleyError volleyError);
}
