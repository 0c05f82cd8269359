/*
 * Shows one song's lyrics over its blurred album art. onCreate reads the song from the intent and
 * loads the art with Glide; once the art or a placeholder is set, iniStepForLyrics either reads a
 * saved .lrc file from the Lyrics folder under external storage, or, when online and enabled, runs
 * a two-step Volley lookup. That lookup searches for candidates, song plus artist first and then
 * song alone, and downloads the first candidate's Base64 content, which is decoded, saved to disk
 * and read back for display. Each callback is a static nested class that holds the activity and
 * calls back into its package-private methods. A manual search dialog fetches an HTML page with
 * Jsoup on a new thread and passes the extracted text back to the UI thread through shared
 * one-element arrays.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.thisisdjmcee.player.pro.R;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SongLyricsActivity extends AppCompatActivity {
    private static final String TAG = SongLyricsActivity.class.getName();
    /**
     * readLyricsFile appends every raw line here, time tags included; the shown code only adds to
     * it, so each read grows the list.
     */
    private ArrayList<String> lyricsList = new ArrayList<>();
    private StorageUtil storageUtil;
    private RequestQueue mQueue;
    /**
     * onDestroy removes any pending posts of runnable from this handler.
     */
    private Handler handler = new Handler();
    /**
     * Computed once when the activity is created; saved lyrics live in its Lyrics subfolder.
     */
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private Runnable runnable;

    /**
     * The model's duration as text, copied into the search URLs as it is.
     */
    private String duration;
    /**
     * With song, this forms the saved file name song + id + ".lrc"; for example, song "Intro" with
     * id 42 gives "Intro42.lrc".
     */
    private long id;
    private String song, artist;

    ImageView lyricsBackground;
    TextView songMetaDataTextView;

    /**
     * Only the first entry that listFiles returns for the Musicana folder is compared with song +
     * ".lrc"; any other file of that name leaves the result false.
     */
    private boolean checkIfLyricsFileExists(String song) {
        boolean status = false;
        String fileName = song + ".lrc";
        String dir = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
        File fileDir = new File(dir);
        File f[] = fileDir.listFiles();
        if (f.length > 0) {
            if ((f[0].getName()).equals(fileName)) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test, and the added separator stops
     * a sibling such as "Lyrics2" from passing as inside "Lyrics". A path that cannot be resolved
     * counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean checkIfMusicanaFolderExists() {
        boolean status = false;
        String musicanaPath = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
        File file = new File(musicanaPath);
        // exists() is also true for a plain file named Musicana, not only for a folder.
        if (file.exists()) {
            status = true;
        }
        return status;
    }

    /**
     * Saves downloaded lyrics under the song's file name, then displays them from disk. If the
     * Lyrics folder is missing, it creates the folders and, once they exist, retries through the
     * branch above.
     */
    final void createLyricsFile(String lyrics) {
        String path = Environment.getExternalStorageDirectory() + File.separator + "Musicana" + "/Lyrics";
        if (new File(path).exists()) {
            Log.e("Path exists", path);
            // Same name that iniStepForLyrics looks for, so a later visit to the same song reads
            // this copy instead of going online.
            File lyricsFile = new File(path, song + String.valueOf(id) + ".lrc");
            // A song name holding separators or ".." could resolve outside the folder; then the
            // method returns without writing or showing anything.
            if (!isInsideFolder(new File(path), lyricsFile)) {
                Log.e("Exception", "File write failed: path outside lyrics folder");
                return;
            }
            try {
                // If the file already exists, createNewFile leaves it, and the FileOutputStream
                // below truncates it, so a new download replaces the old copy.
                lyricsFile.createNewFile();
                try (FileOutputStream fOut = new FileOutputStream(lyricsFile);
                     OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
                    myOutWriter.append(lyrics);
                    myOutWriter.close();
                    fOut.flush();
                    fOut.close();
                }
                String location = lyricsFile.getAbsolutePath();
                // The saved text is shown by reading the file back, so a fresh download and a
                // cached copy go through the same tag stripping.
                readLyricsFile(location);
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        } else {
            File lyrics_dir = new File(musicanaRoot);
            // mkdirs also creates any missing parents of the Musicana folder.
            lyrics_dir.mkdirs();
            if (lyrics_dir.exists()) {
                // File with a parent treats the leading slash of the child as a separator, so this
                // names Musicana/Lyrics.
                File dir_lyrics = new File(lyrics_dir, "/Lyrics");
                dir_lyrics.mkdirs();
                Log.e("Path doesnt exist", dir_lyrics.getAbsolutePath());
                // A folder that cannot be made (e.g. no write access) saves nothing, as a failed write.
                if (dir_lyrics.exists()) {
                    // On this call the Lyrics folder exists, so the first branch runs and the
                    // recursion stops after one level.
                    createLyricsFile(lyrics);
                }
            }
        }
    }

    /**
     * Second step of the online lookup. It downloads the candidate chosen by id and access key as
     * LRC, and the response is handled in LyricsDownloadListener.
     */
    final void displayLyrics(String id, String accessKey) {
        // The response must be a JSON object, since JsonObjectRequest parses it; its content field
        // carries the lyrics.
        String url = storageUtil.getLyricsSearchUrl() + "/download?ver=1&client=pc&id=" + id + "&accesskey=" + accessKey + "&fmt=lrc&charset=utf8";
        Log.e("Lyrics url: ", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new LyricsDownloadListener(this), new LyricsDownloadErrorListener(this));
        mQueue.add(request);
    }

    /**
     * Package-private so SongAndArtistSearchListener and its error listener can fall back to it.
     * With a null song no request is queued, so no listener runs.
     */
    final void getHashForAudioWithSong() {
        if (song != null) {
            // The keyword is the trimmed song name alone and the hash parameter is left empty.
            String url = storageUtil.getLyricsSearchUrl() + "/search?ver=1&man=yes&client=pc&keyword=" + song.trim() + "&duration=" + duration + "&hash=";
            Log.e("Song search url: ", url);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new SongSearchListener(this), new SongSearchErrorListener(this));
            mQueue.add(request);
        }
    }

    /**
     * First search of the online lookup. A null song or artist queues nothing, and then the
     * song-only search is not tried either.
     */
    private void getHashForAudioWithSongAndArtist() {
        if (song != null && artist != null) {
            // The keyword joins both names with a dash; song "Intro" by "Band" gives keyword
            // "Intro-Band".
            String url = storageUtil.getLyricsSearchUrl() + "/search?ver=1&man=yes&client=pc&keyword=" + song.trim() + "-" + artist.trim() + "&duration=" + duration + "&hash=";
            Log.e("Song search url: ", url);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new SongAndArtistSearchListener(this), new SongAndArtistSearchErrorListener(this));
            mQueue.add(request);
        }
    }

    /**
     * Logic for displaying lyrics file
     */
    final void iniStepForLyrics() {
        // Three cases: Musicana and Lyrics both exist; Musicana exists but Lyrics must be made
        // first; or Musicana is missing, so there is no saved file and only the online lookup can
        // run.
        if (checkIfMusicanaFolderExists()) {
            if (new File(musicanaRoot, "/Lyrics").exists()) {
                // Check if file exists
                String filename = song + String.valueOf(id) + ".lrc";
                File f = new File(musicanaRoot + "/Lyrics", filename);
                // A file name that resolves outside the Lyrics folder is treated as missing, so
                // the lookup goes online, and createLyricsFile then refuses to write it.
                if (!f.exists() || !isInsideFolder(new File(musicanaRoot, "/Lyrics"), f)) {
                    // If lyrics file not found, get the d/l link and download the lyrics file and then read the lyrics
                    if (isNetworkConnected()) {
                        // Only a stored setting of 0 starts the online search; any other value
                        // replaces the loading text with a message.
                        if (storageUtil.getLyricsSupport() == 0) {
                            getHashForAudioWithSongAndArtist();
                        } else {
                            findViewById(R.id.loadingText).setVisibility(View.GONE);
                            songMetaDataTextView.setText("Lyrics not downloaded\nEnable online lyrics support.");
                        }
                    } else {
                        // Offline, only a toast is shown and the loading text stays visible.
                        Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    readLyricsFile(musicanaRoot + "/Lyrics/" + song + String.valueOf(id) + ".lrc");
                }
            } else {
                // If lyrics directory doesnt exist, create it, then read lyrics file
                boolean flag = new File(musicanaRoot, "/Lyrics").mkdirs();
                if (flag) {
                    // Check if file exists
                    String filename = song + String.valueOf(id) + ".lrc";
                    File f = new File(musicanaRoot + "/Lyrics", filename);
                    if (!f.exists() || !isInsideFolder(new File(musicanaRoot, "/Lyrics"), f)) {
                        // If lyrics file not found, get the d/l link and download the lyrics file and then read the lyrics
                        if (isNetworkConnected()) {
                            if (storageUtil.getLyricsSupport() == 0) {
                                getHashForAudioWithSongAndArtist();
                            } else {
                                findViewById(R.id.loadingText).setVisibility(View.GONE);
                                songMetaDataTextView.setText("Lyrics not downloaded.\nEnable online lyrics support.");
                            }
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        readLyricsFile(musicanaRoot + "/Lyrics/" + song + String.valueOf(id) + ".lrc");
                    }
                }
            }
        } else {
            // With no Musicana folder there is no saved file to read; createLyricsFile makes the
            // folders once a download arrives.
            if (isNetworkConnected()) {
                if (storageUtil.getLyricsSupport() == 0) {
                    getHashForAudioWithSongAndArtist();
                } else {
                    findViewById(R.id.loadingText).setVisibility(View.GONE);
                    songMetaDataTextView.setText("Lyrics not downloaded\nEnable online lyrics support.");
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads an .lrc file line by line and shows its text without the bracketed tags.
     */
    private void readLyricsFile(String location) {
        File songLyricsFile = new File(location);
        Log.e("Lyrics path: ", songLyricsFile.getAbsolutePath());
        StringBuilder lyricsString = new StringBuilder();
        // Hidden before the read, so the loading text goes away even when the file cannot be
        // opened.
        findViewById(R.id.loadingText).setVisibility(View.GONE);
        try (BufferedReader br = new BufferedReader(new FileReader(songLyricsFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                lyricsString.append(line);
                lyricsString.append('\n');
                lyricsList.add(line);
            }
            br.close();
        } catch (IOException e) {
            // Ignored: whatever was read so far is shown
        }
        // Strip the LRC time tags
        String parsedLyricsString = lyricsString.toString().replaceAll("\\[.*\\]", "");
        songMetaDataTextView.setText(parsedLyricsString);
    }

    /**
     * Takes a View so it can be used as a click handler, and behaves like the system back press.
     */
    public void goBAckImageView(View v) {
        onBackPressed();
    }

    /**
     * Opens the manual search dialog, where the user types a song and an artist to look up on the
     * lyrics page site.
     */
    public void advanceLyricsSearch(View view) {
        final EditText songNameField, artistNameField;
        ImageView cancelImgView, saveImgView;
        final AlertDialog dialog;
        View mView;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(SongLyricsActivity.this);
        mView = LayoutInflater.from(SongLyricsActivity.this).inflate(R.layout.dialoglyricssearch, null);
        songNameField = mView.findViewById(R.id.searchSongName);
        artistNameField = mView.findViewById(R.id.searchArtistName);
        cancelImgView = mView.findViewById(R.id.cancelImageview);
        saveImgView = mView.findViewById(R.id.saveImageview);
        mBuilder.setView(mView);
        dialog = mBuilder.create();
        // The transparent window background lets only the inflated layout show, and the width
        // spans the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // One-element arrays give the click listener, the fetch thread and the result task shared
        // slots that the background thread fills and the UI thread reads.
        final Document[] doc = new Document[1];
        final String[] lyricsResult = new String[1];

        saveImgView.setOnClickListener(new ManualSearchClickListener(this, songNameField, artistNameField, dialog, doc, lyricsResult));

        cancelImgView.setOnClickListener(new ManualSearchCancelListener(this, dialog));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is first wrapped for the stored language, then the Calligraphy wrapper
        // goes outermost so it can supply fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    /**
     * True for an active Wi-Fi or mobile data connection.
     */
    public boolean isNetworkConnected() {
        // Other network types, such as Ethernet, count as not connected here.
        boolean status = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null && connMgr.getActiveNetworkInfo() != null
                && (connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
                || connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)) {
            status = true;
        }
        return status;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout is inflated.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_display_lyrics);
        lyricsBackground = findViewById(R.id.lyricsBackground);

        songMetaDataTextView = findViewById(R.id.songMetaDataTextView);
        // A single space keeps the view's text non-empty until lyrics or a message arrive.
        songMetaDataTextView.setText(" ");
        mQueue = Volley.newRequestQueue(this);
        storageUtil = new StorageUtil(this);

        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // setStatusBarColor only exists from API level 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

        // Without a model, no art is loaded, and because only the Glide callbacks start
        // iniStepForLyrics, no lyrics lookup runs either.
        if ((getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj")) != null) {
            SongInfoModel model = (SongInfoModel) getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj");
            // Stored as text because it is only ever concatenated into the search URLs.
            duration = String.valueOf(model.getDuration());
            id = model.getSongID();
            song = model.getSongName();
            artist = model.getArtistName();
            // Loads blurred album art. ArtLoadListener sets it and then starts the lyrics
            // lookup, falling back to a placeholder.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(model.getAlbumIDArtwork())
                    .apply(RequestOptions
                            .bitmapTransform(new BlurTransformation(50)))
                    .listener(new ArtLoadListener(this))
                    .submit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    /**
     * Glide callbacks for the album art. Both the success path and the placeholder path set the
     * background and then start iniStepForLyrics, so the lookup runs once per art load.
     */
    static class ArtLoadListener implements RequestListener<Bitmap> {
        final SongLyricsActivity activity;

        ArtLoadListener(SongLyricsActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // The placeholder gets the same blur of 50 as the album art, so both backgrounds look
            // alike.
            Glide.with(activity.getApplicationContext()).asBitmap().load(R.drawable.placeholder)
                    .apply(RequestOptions
                            .bitmapTransform(new BlurTransformation(50))).into(new PlaceholderTarget(this));
            // Returning false lets Glide go on with its own failure handling; the placeholder load
            // above runs on its own.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            activity.lyricsBackground.setImageBitmap(resource);
            activity.iniStepForLyrics();
            // Returning true tells Glide the listener has used the bitmap.
            return true;
        }
    }

    /**
     * Target for the placeholder bitmap; it reaches the activity through the owning
     * ArtLoadListener.
     */
    static class PlaceholderTarget extends SimpleTarget<Bitmap> {
        private ArtLoadListener owner;

        PlaceholderTarget(ArtLoadListener owner) {
            this.owner = owner;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            this.owner.activity.lyricsBackground.setImageBitmap(resource);
            this.owner.activity.iniStepForLyrics();
        }
    }

    /**
     * Reply to the song-and-artist search. Only the first candidate is used; an empty list falls
     * back to the song-only search.
     */
    static class SongAndArtistSearchListener implements Response.Listener<JSONObject> {
        private SongLyricsActivity activity;

        SongAndArtistSearchListener(SongLyricsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                // A reply with no candidates key throws here; the exception is only printed, so
                // neither a download nor the fallback search starts.
                JSONArray array = response.getJSONArray("candidates");
                if (array != null && array.length() != 0) {
                    JSONObject hashObj = array.getJSONObject(0);
                    String id = hashObj.getString("id");
                    // Both values come back as strings and are passed unchanged into the download
                    // URL.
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

    /**
     * Song-and-artist search failure. Like an empty result, it falls back to the search by song name.
     */
    static class SongAndArtistSearchErrorListener implements Response.ErrorListener {
        private SongLyricsActivity activity;

        SongAndArtistSearchErrorListener(SongLyricsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            activity.getHashForAudioWithSong();
        }
    }

    /**
     * Reply to the song-only search, the last search step: the first candidate is downloaded, and
     * an empty list shows the not-found text.
     */
    static class SongSearchListener implements Response.Listener<JSONObject> {
        private SongLyricsActivity activity;

        SongSearchListener(SongLyricsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                // As in the first search, a missing candidates key ends the lookup with only a
                // printed stack trace.
                JSONArray array = response.getJSONArray("candidates");
                if (array != null && array.length() != 0) {
                    JSONObject hashObj = array.getJSONObject(0);
                    String id = hashObj.getString("id");
                    String accessKey = hashObj.getString("accesskey");
                    Log.e("id and accessKey: ", id + ": " + accessKey);
                    this.activity.displayLyrics(id, accessKey);
                } else {
                    this.activity.findViewById(R.id.loadingText).setVisibility(View.GONE);
                    this.activity.songMetaDataTextView.setText(R.string.lyrics_not_found);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Song-name search failure. Like an empty result, it shows the not-found text.
     */
    static class SongSearchErrorListener implements Response.ErrorListener {
        private SongLyricsActivity activity;

        SongSearchErrorListener(SongLyricsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            this.activity.findViewById(R.id.loadingText).setVisibility(View.GONE);
            this.activity.songMetaDataTextView.setText(R.string.lyrics_not_found);
        }
    }

    /**
     * Handles the download reply: the Base64 content field is decoded as UTF-8, which matches the
     * charset=utf8 asked for in the URL, and is then saved and shown.
     */
    static class LyricsDownloadListener implements Response.Listener<JSONObject> {
        final SongLyricsActivity activity;

        LyricsDownloadListener(SongLyricsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                String encodedLyrics = response.getString("content");
                byte[] data = Base64.decode(encodedLyrics, Base64.DEFAULT);
                // Java always supports UTF-8, but this String constructor still declares the
                // checked exception caught below.
                String finalLyrics = new String(data, "UTF-8");
                // Volley delivers responses on the main thread by default, and runOnUiThread then
                // runs the task at once.
                this.activity.runOnUiThread(new SaveLyricsTask(this, finalLyrics));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries the decoded lyrics into createLyricsFile, which saves them and shows them.
     */
    static class SaveLyricsTask implements Runnable {
        private LyricsDownloadListener owner;
        private String finalLyrics;

        SaveLyricsTask(LyricsDownloadListener owner, String finalLyrics) {
            this.owner = owner;
            this.finalLyrics = finalLyrics;
        }

        @Override
        public void run() {
            this.owner.activity.createLyricsFile(this.finalLyrics);
        }
    }

    /**
     * Lyrics download failure. Nothing is saved; the not-found text is shown.
     */
    static class LyricsDownloadErrorListener implements Response.ErrorListener {
        private SongLyricsActivity activity;

        LyricsDownloadErrorListener(SongLyricsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            this.activity.findViewById(R.id.loadingText).setVisibility(View.GONE);
            this.activity.songMetaDataTextView.setText(R.string.lyrics_not_found);
        }
    }

    /**
     * Save button of the manual search dialog; the one-element arrays it holds are shared with the
     * fetch and result tasks.
     */
    static class ManualSearchClickListener implements View.OnClickListener {
        final SongLyricsActivity activity;
        final EditText songNameField;
        final EditText artistNameField;
        private AlertDialog dialog;
        final Document[] documents;
        final String[] lyricsResult;

        ManualSearchClickListener(SongLyricsActivity activity, EditText songNameField, EditText artistNameField, AlertDialog dialog, Document[] documents, String[] lyricsResult) {
            this.activity = activity;
            this.songNameField = songNameField;
            this.artistNameField = artistNameField;
            this.dialog = dialog;
            this.documents = documents;
            this.lyricsResult = lyricsResult;
        }

        @Override
        public void onClick(View view) {
            // Both fields must hold text; otherwise a toast asks for both and the dialog stays
            // open.
            if (!this.songNameField.getText().toString().isEmpty() && !this.artistNameField.getText().toString().isEmpty()) {
                this.dialog.dismiss();
                this.activity.songMetaDataTextView.setText("Loading..");
                // The page fetch runs on a new thread. ManualSearchResultTask posts the result back
                // to the UI thread.
                Thread thread = new Thread(new ManualSearchFetchTask(this));
                thread.start();
            } else {
                Toast.makeText(this.activity, "Fill both fields", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Fetches and parses the lyrics page off the UI thread, since Jsoup's get() blocks on the
     * network.
     */
    static class ManualSearchFetchTask implements Runnable {
        final ManualSearchClickListener owner;

        ManualSearchFetchTask(ManualSearchClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Only spaces are removed before lowercasing; song "My Song" by "The Band" gives the
            // path "/lyrics/theband/mysong.html".
            String songName = this.owner.songNameField.getText().toString().replace(" ", "").toLowerCase();
            String artistName = this.owner.artistNameField.getText().toString().replace(" ", "").toLowerCase();

            try {
                // A new StorageUtil is made here to read the base URL of the lyrics page.
                this.owner.documents[0] = Jsoup.connect(new StorageUtil(this.owner.activity).getLyricsPageUrl() + "/lyrics/" + artistName + "/" + songName + ".html").get();
                // Each step matches the exact class attribute value, so a div with the same
                // classes in another order does not match.
                Elements divs = this.owner.documents[0].select("div[class=container main-page]").select("div[class=row]").select("div[class=col-xs-12 col-lg-8 text-center]");
                // Selecting from these elements also matches the matched divs themselves, along
                // with every nested div.
                Elements innerDivs = divs.select("div");
                // The eighth div (index 7) is taken as the lyrics; fewer than eight throws
                // IndexOutOfBoundsException, caught below. Html.fromHtml turns the markup into
                // text with line breaks.
                this.owner.lyricsResult[0] = String.valueOf(Html.fromHtml(innerDivs.get(7).toString()));
                this.owner.activity.runOnUiThread(new ManualSearchResultTask(this));
            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                // No page, or no lyrics on it: the empty result shows the not-found text.
                this.owner.lyricsResult[0] = "";
                this.owner.activity.runOnUiThread(new ManualSearchResultTask(this));
            }

        }
    }

    /**
     * Runs on the UI thread and shows the manual search result, or a not-found message when the
     * result is empty.
     */
    static class ManualSearchResultTask implements Runnable {
        private ManualSearchFetchTask owner;

        ManualSearchResultTask(ManualSearchFetchTask owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (!this.owner.owner.lyricsResult[0].isEmpty()) {
                this.owner.owner.activity.songMetaDataTextView.setText(this.owner.owner.lyricsResult[0].replace("<br>", "\n"));
                Log.e("Lyrics: ", this.owner.owner.lyricsResult[0].replace("<br>", "\n"));
            } else {
                // Reached when the selected element had no text, or no page or element was found.
                this.owner.owner.activity.songMetaDataTextView.setText("No lyrics found");
            }

        }
    }

    /**
     * Cancel button of the manual search dialog: it only closes the dialog and leaves the shown
     * text as it was.
     */
    static class ManualSearchCancelListener implements View.OnClickListener {
        private SongLyricsActivity activity;
        private AlertDialog dialog;

        ManualSearchCancelListener(SongLyricsActivity activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            this.dialog.dismiss();
        }
    }
} //class end
