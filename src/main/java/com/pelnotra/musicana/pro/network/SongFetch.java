/*
 * Sends GET requests for JSON to a caller-given URL and reports back through a ResultInterface.
 * fetchSong expects a JSON array and calls Success, and fetchSongOnline expects a JSON object and
 * calls OnlineSuccess. Both send failures to Error. Each request is only queued here, so the
 * method returns at once and the callbacks run later.
 */
package com.pelnotra.musicana.pro.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelnotra.musicana.pro.presenters.ResultInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongFetch {

    public static void fetchSong(final Context context, final ResultInterface resultInterface, String url) {
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An exception thrown inside the Success callback is printed and dropped
                        // here, so it never reaches Error.
                        try {
                            resultInterface.Success(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultInterface.Error(error);
            }
        });
        // A timeout of 100000 ms with 0 retries and multiplier 1.0 gives a single attempt that can
        // wait up to 100 seconds before Error gets a timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                0,
                1.0f));
        VolleySingleton.getInstance(context).getRequestQueue().add(req);
    }

    /**
     * Works like fetchSong, but the response must parse as a JSON object, so an array body ends up
     * in Error as a parse failure.
     */
    public static void fetchSongOnline(final Context context, final ResultInterface resultInterface, String url) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            resultInterface.OnlineSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultInterface.Error(error);
            }
        });
        // Uses the same single 100-second attempt as fetchSong.
        req.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                0,
                1.0f));
        VolleySingleton.getInstance(context).getRequestQueue().add(req);
    }
}
