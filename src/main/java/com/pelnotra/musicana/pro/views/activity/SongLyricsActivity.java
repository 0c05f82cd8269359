package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.jsoup.nodes.Document;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen that shows lyrics for one song. Local files live in Musicana/Lyrics under external
 * storage, named song name + song id + ".lrc". Without a local file, the lyrics are fetched online
 * and then saved there.
 */
public class SongLyricsActivity extends AppCompatActivity {
    private static final String TAG = SongLyricsActivity.class.getName();
    private ArrayList<String> lyricsList = new ArrayList<>();
    private StorageUtil storageUtil;
    private RequestQueue mQueue;
    private Handler handler = new Handler();
    /**
     * The Musicana root folder. The Lyrics subfolder under it holds every saved .lrc file.
     */
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private Runnable runnable;

    private String duration;
    private long id;
    private String song, artist;

    ImageView lyricsBackground;
    TextView songMetaDataTextView;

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
     * True only if file resolves to a path under base. Canonical paths resolve "..", so a song
     * name such as "../x" that escapes the folder yields false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            // The trailing separator stops a sibling such as "Lyrics2" from passing as inside
            // "Lyrics".
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // If the path cannot be resolved, the file counts as outside, so callers skip it.
            return false;
        }
    }

    private boolean checkIfMusicanaFolderExists() {
        boolean status = false;
        String musica = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
        File file = new File(musica);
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
            // For example, song "Intro" with id 42 gives "Intro42.lrc". iniStepForLyrics must
            // build the same name or saved files are never found.
            File lyricsFile = new File(path, song + String.valueOf(id) + ".lrc");
            if (!isInsideFolder(new File(path), lyricsFile)) {
                Log.e("Exception", "File write failed: path outside lyrics folder");
                return;
            }
            try {
                // FileOutputStream truncates any existing file, so a repeat download replaces the
                // old lyrics. OutputStreamWriter uses the platform default charset, which is UTF-8
                // on Android.
                lyricsFile.createNewFile();
                try (FileOutputStream fOut = new FileOutputStream(lyricsFile);
                     OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
                    myOutWriter.append(lyrics);
                    myOutWriter.close();
                    fOut.flush();
                    fOut.close();
                }
                String location = lyricsFile.getAbsolutePath();
                // Display always goes through the saved file, so the shown text matches what a
                // later visit reads.
                readLyricsFile(location);
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        } else {
            // Lyrics folder absent: create it and its parent, then write through the
            // existing-folder branch.
            File lyrics_dir = new File(musicanaRoot);
            lyrics_dir.mkdirs();
            if (lyrics_dir.exists()) {
                File dir_lyrics = new File(lyrics_dir, "/Lyrics");
                dir_lyrics.mkdirs();
                Log.e("Path doesnt exist", dir_lyrics.getAbsolutePath());
                // A folder that cannot be made (e.g. no write access) saves nothing, as a failed write.
                if (dir_lyrics.exists()) {
                    createLyricsFile(lyrics);
                }
            }
        }
    }

    /**
     * Second step of the online lookup. It downloads the candidate chosen by id and access key as
     * LRC, and the response is handled in SongLyricsActivity$6.
     */
    final void displayLyrics(String id, String accessKey) {
        String url = storageUtil.getLyricsSearchUrl() + "/download?ver=1&client=pc&id=" + id + "&accesskey=" + accessKey + "&fmt=lrc&charset=utf8";
        Log.e("Lyrics url: ", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new SongLyricsActivity$6(this), new SongLyricsActivity$7(this));
        mQueue.add(request);
    }

    /**
     * Fallback search by song name only. It runs when the song-and-artist search returns no
     * candidates.
     */
    final void getHashForAudioWithSong() {
        if (song != null) {
            String url = storageUtil.getLyricsSearchUrl() + "/search?ver=1&man=yes&client=pc&keyword=" + song.trim() + "&duration=" + duration + "&hash=";
            Log.e("Song search url: ", url);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new SongLyricsActivity$4(this), new SongLyricsActivity$5(this));
            mQueue.add(request);
        }
    }

    /**
     * First search, with "song-artist" as the keyword and the track duration. Empty results fall
     * back to getHashForAudioWithSong.
     */
    private void getHashForAudioWithSongAndArtist() {
        if (song != null && artist != null) {
            String url = storageUtil.getLyricsSearchUrl() + "/search?ver=1&man=yes&client=pc&keyword=" + song.trim() + "-" + artist.trim() + "&duration=" + duration + "&hash=";
            Log.e("Song search url: ", url);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new SongLyricsActivity$2(this), new SongLyricsActivity$3(this));
            mQueue.add(request);
        }
    }

    /**
     * Logic for displaying lyrics file
     */
    final void iniStepForLyrics() {
        // Called only from the artwork callbacks, after the background image is set.
        if (checkIfMusicanaFolderExists()) {
            if (new File(musicanaRoot, "/Lyrics").exists()) {
                // Check if file exists
                String filename = song + String.valueOf(id) + ".lrc";
                File f = new File(musicanaRoot + "/Lyrics", filename);
                // A missing file, or a name that resolves outside the Lyrics folder, goes to the
                // online lookup instead.
                if (!f.exists() || !isInsideFolder(new File(musicanaRoot, "/Lyrics"), f)) {
                    // If lyrics file not found, get the d/l link and download the lyrics file and then read the lyrics
                    if (isWifiConnected()) {
                        // A value of 0 allows online lookup; any other value only shows a hint.
                        if (storageUtil.getLyricsSupport() == 0) {
                            getHashForAudioWithSongAndArtist();
                        } else {
                            findViewById(R.id.loadingText).setVisibility(View.GONE);
                            songMetaDataTextView.setText("Lyrics not downloaded\nEnable online lyrics support.");
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    readLyricsFile(musicanaRoot + "/Lyrics/" + song + String.valueOf(id) + ".lrc");
                }
            } else {
                // If lyrics directory doesnt exist, create it, then read lyrics file
                boolean flag = new File(musicanaRoot, "/Lyrics").mkdirs();
                // If the folder cannot be created, nothing is shown and the loading text stays.
                if (flag) {
                    // Check if file exists
                    String filename = song + String.valueOf(id) + ".lrc";
                    File f = new File(musicanaRoot + "/Lyrics", filename);
                    if (!f.exists() || !isInsideFolder(new File(musicanaRoot, "/Lyrics"), f)) {
                        // If lyrics file not found, get the d/l link and download the lyrics file and then read the lyrics
                        if (isWifiConnected()) {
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
            // With no Musicana folder, createLyricsFile creates it after a successful download.
            if (isWifiConnected()) {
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
     * Reads an LRC file and shows it with the time tags removed. The loading text is hidden before
     * reading, so a failed read shows whatever was read.
     */
    private void readLyricsFile(String location) {
        File songLyricsFile = new File(location);
        Log.e("Lyrics path: ", songLyricsFile.getAbsolutePath());
        StringBuilder lyricsString = new StringBuilder();
        findViewById(R.id.loadingText).setVisibility(View.GONE);
        try (BufferedReader br = new BufferedReader(new FileReader(songLyricsFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                lyricsString.append(line);
                lyricsString.append('\n');
                // lyricsList is appended to and never cleared, so each read adds to it.
                lyricsList.add(line);
            }
            br.close();
        } catch (IOException e) {
            // Ignored: whatever was read so far is shown
        }
        // Strip the LRC time tags
        String parsedLyricsString = lyricsString.toString().replaceAll("\\[.*\\]", "");
        // The match is greedy and per line, so "[00:12.34]Hello" becomes "Hello". Any text between
        // two bracket groups on one line is dropped too.
        songMetaDataTextView.setText(parsedLyricsString);
    }

    public void goBAckImageView(View v) {
        onBackPressed();
    }

    /**
     * Opens the manual search dialog for song and artist names. The result replaces the text
     * view's contents but is not saved to disk.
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
        // A transparent window background lets the dialog layout's own shape show. The width fills
        // the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Single-element arrays let the click listener and its worker thread store the fetched
        // page and text.
        final Document[] doc = new Document[1];
        final String[] lyricsResult = new String[1];

        saveImgView.setOnClickListener(new SongLyricsActivity$8(this, songNameField, artistNameField, dialog, doc, lyricsResult));

        cancelImgView.setOnClickListener(new SongLyricsActivity$9(this, dialog));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Language wrapping is applied first, and the font wrapper wraps the result.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    /**
     * True for an active Wi-Fi or mobile data connection, not Wi-Fi alone.
     */
    public boolean isWifiConnected() {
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
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_display_lyrics);
        lyricsBackground = findViewById(R.id.lyricsBackground);

        songMetaDataTextView = findViewById(R.id.songMetaDataTextView);
        songMetaDataTextView.setText(" ");
        mQueue = Volley.newRequestQueue(this);
        storageUtil = new StorageUtil(this);

        // FLAG_LAYOUT_NO_LIMITS is cleared before going fullscreen. Otherwise the status bar is
        // black, and setStatusBarColor needs API 21.
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0xFF000000);
            }
        }

        // Song fields are set only when a SongInfoModel was passed. Lyrics loading starts from the
        // Glide callbacks below, not directly here.
        if ((getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj")) != null) {
            SongInfoModel model = (SongInfoModel) getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj");
            duration = String.valueOf(model.getDuration());
            id = model.getSongID();
            song = model.getSongName();
            artist = model.getArtistName();
            // Loads blurred album art. SongLyricsActivity$1 sets it and then starts the lyrics
            // lookup, falling back to a placeholder.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(model.getAlbumIDArtwork())
                    .apply(RequestOptions
                            .bitmapTransform(new BlurTransformation(50)))
                    .listener(new SongLyricsActivity$1(this))
                    .submit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }
} //class end
