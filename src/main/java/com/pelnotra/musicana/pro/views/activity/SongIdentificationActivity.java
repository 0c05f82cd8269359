/*
 * Records a short microphone clip and asks a remote recognition service which song it is.
 * listenOnClick checks the network and the microphone permission, disables the button and starts a
 * worker thread. On the worker, record() fills a sample buffer and identify() posts it through the
 * shared Volley queue. Every outcome ends in showResult, which re-enables the button. When the
 * permission is missing, the grant callback runs listenOnClick again.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.network.VolleySingleton;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Identifies the song playing around the phone: records a few seconds from the microphone and
 * posts them, as 16-bit little-endian mono PCM, to the song-recognition service whose address
 * StorageUtil keeps. The service answers {"title":..,"artist":..}, or {} when nothing matched.
 */
public class SongIdentificationActivity extends AppCompatActivity {

    /**
     * Samples per second; also sent to the service as the rate parameter, so the recording and the
     * request must agree.
     */
    private static final int SAMPLE_RATE = 8000;
    /**
     * Recording length: SAMPLE_RATE * SECONDS gives 40000 samples, at most 80000 bytes.
     */
    private static final int SECONDS = 5;

    private TextView resultTextView;
    private Button listenButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_identification);
        resultTextView = findViewById(R.id.identifyResultTextView);
        listenButton = findViewById(R.id.identifyListenButton);
    }

    public void goBackIdentify(View view) {
        onBackPressed();
    }

    public void listenOnClick(View view) {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no network.
        NetworkInfo networkInfo = connMgr == null ? null : connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            resultTextView.setText(R.string.no_internet);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult comes back here once the user allows it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // Stays disabled until showResult, so a second tap cannot start another recording
        // alongside the first.
        listenButton.setEnabled(false);
        resultTextView.setText(R.string.identify_listening);
        // Recording blocks for seconds, so the recording and the queuing of the request both
        // happen on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                identify(record());
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Repeats the original tap now that the microphone may be used; the network check runs
            // again too.
            listenOnClick(listenButton);
        }
    }

    /**
     * Up to SECONDS of the microphone as little-endian 16-bit mono PCM; null when nothing could be
     * read. Runs off the main thread, as read() blocks while it records.
     */
    private byte[] record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer holds at least one second of 16-bit samples (8000 × 2 = 16000 bytes), or the
        // device minimum if that is larger. A negative error code from getMinBufferSize also ends
        // up at 16000.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, SAMPLE_RATE * 2));
        short[] samples = new short[SAMPLE_RATE * SECONDS];
        int read = 0;
        // A recorder that did not initialise records nothing, so read stays 0 and null is
        // returned.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
            int n;
            // Reads in chunks until the array is full; a return of zero or less stops early and
            // keeps what was already read.
            while (read < samples.length && (n = audioRecord.read(samples, read, samples.length - read)) > 0) {
                read += n;
            }
            audioRecord.stop();
        }
        // Released on both paths, whether the recorder initialised or not.
        audioRecord.release();
        if (read == 0) {
            return null;
        }
        // Each short becomes two bytes, low byte first, so read samples give read * 2 bytes; a
        // full recording of 40000 samples gives 80000.
        ByteBuffer pcm = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN);
        pcm.asShortBuffer().put(samples, 0, read);
        return pcm.array();
    }

    private void identify(final byte[] pcm) {
        // No recording means no request. The message is posted to the UI thread because this
        // method runs on the worker.
        if (pcm == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResult(getString(R.string.identify_no_microphone));
                }
            });
            return;
        }
        // The sample rate travels as a query parameter because the body is raw PCM with no header.
        String url = new StorageUtil(this).getIdentifyServiceUrl() + "?rate=" + SAMPLE_RATE;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives an empty string for a missing title, so an answer of {} shows
                // the no-match text.
                String title = response.optString("title");
                showResult(title.isEmpty() ? getString(R.string.identify_no_match) : title + "\n" + response.optString("artist"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showResult(getString(R.string.identify_failed));
            }
        }) {
            // Replaces the JSON body with the raw samples and labels them as plain bytes.
            @Override
            public byte[] getBody() {
                return pcm;
            }

            @Override
            public String getBodyContentType() {
                return "application/octet-stream";
            }
        };
        // Matching takes longer than Volley's 2.5 s default, and a retry would send the recording again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Volley runs the request on its own threads and delivers both callbacks on the main
        // thread.
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    private void showResult(String text) {
        // Runs on the main thread: Volley delivers its callbacks there, and the null case posts
        // through runOnUiThread.
        resultTextView.setText(text);
        listenButton.setEnabled(true);
    }
}
