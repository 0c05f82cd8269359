package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.pelnotra.musicana.pro.models.ArtistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen2;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen3;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen4;
import com.pelnotra.musicana.pro.views.fragments.SlidingUpPanelFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of every screen with the now-playing panel. Subclasses add their own layout into
 * R.id.container after super.onCreate; the panel hosts the now-playing screen picked in settings
 * and gets the player service's broadcasts.
 */
public class BaseActivity extends AppCompatActivity implements SlidingUpPanelLayout.PanelSlideListener {

    /**
     * True once an activity is bound to the running service; the service clears it when it dies.
     */
    public static boolean serviceBound = false;
    public SlidingUpPanelLayout slidingUpPanelLayout;
    private StorageUtil storage;
    private Fragment nowPlaying;
    private int shownScreen = -1;
    private boolean bindRequested = false;

    private static final int PLAYED = 0, PAUSED = 1, HANDLER = 2, SONG = 3, SLIDE = 4, SHUFFLE_OFF = 5;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.pelnotra.musicana.pro.Played":
                    toPanel(PLAYED, null, 0);
                    break;
                case "com.pelnotra.musicana.pro.Paused":
                    toPanel(PAUSED, null, 0);
                    break;
                case "com.pelnotra.musicana.pro.Handler":
                    toPanel(HANDLER, null, 0);
                    break;
                case "com.pelnotra.musicana.pro.SONG_DEPENDENCIES":
                    Bundle bundle = intent.getBundleExtra("SongDetails");
                    if (bundle != null && bundle.getSerializable("SongInfoModelObj") != null) {
                        toPanel(SONG, (SongInfoModel) bundle.getSerializable("SongInfoModelObj"), 0);
                    }
                    break;
                case "com.pelnotra.musicana.pro.ACTION_SLIDE_UP":
                    // Sent once, when the very first song starts: the player opens to show it.
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // These screens draw their own headers; MainActivity shows the action bar again.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        storage = new StorageUtil(this);
        slidingUpPanelLayout = findViewById(R.id.slidingUpPanel);
        slidingUpPanelLayout.addPanelSlideListener(this);
        // With nothing ever queued the panel would be empty, so it stays hidden until playAudio.
        ArrayList<SongInfoModel> queue = storage.loadAudio();
        if (queue == null || queue.isEmpty()) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        if (storage.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.Played");
        filter.addAction("com.pelnotra.musicana.pro.Paused");
        filter.addAction("com.pelnotra.musicana.pro.Handler");
        filter.addAction("com.pelnotra.musicana.pro.SONG_DEPENDENCIES");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, filter);
    }

    /**
     * Puts the chosen now-playing screen in the panel, again whenever the choice has changed. A
     * subclass that replaced the whole content view (QueuePlaylist) has no panel to fill.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int screen = storage.getSelectScreen();
        if (screen != shownScreen && findViewById(R.id.nowPlayingPanel) != null) {
            shownScreen = screen;
            if (screen == 1) {
                nowPlaying = NowPlayingScreen2.newInstance();
            } else if (screen == 2) {
                nowPlaying = NowPlayingScreen3.newInstance();
            } else if (screen == 3) {
                nowPlaying = NowPlayingScreen4.newInstance();
            } else {
                nowPlaying = SlidingUpPanelFragment.newInstance();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.nowPlayingPanel, nowPlaying).commitNow();
            // A new screen starts drawn collapsed; after a restart the panel may be open.
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                toPanel(SLIDE, null, 1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        if (bindRequested) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Stores the queue and index, then starts the service on them, or tells the running service
     * to play the stored song. newList is true for a list the user has just picked; that list
     * plays in its own order, so shuffle is switched off.
     */
    public void playAudio(int audioIndex, ArrayList<SongInfoModel> songList, SongInfoModel song, boolean newList) {
        storage.storeAudio(songList);
        storage.storeAudioIndex(audioIndex);
        if (newList) {
            storage.setShuffleStatus(false);
            toPanel(SHUFFLE_OFF, null, 0);
        }
        if (song != null) {
            toPanel(SONG, song, 0);
        }

        if (!serviceBound) {
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            playerIntent.setAction("com.pelnotra.musicana.pro.PlayNewAudio");
            startService(playerIntent);
            // Flag 0: the binding does not keep the service alive once it stops itself.
            bindRequested = bindService(playerIntent, serviceConnection, 0);
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.PlayNewAudio"));
        }

        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Ends multi-select: the songs are unmarked, their rows cleared and the menu hidden. The lists
     * themselves are left as they are for the caller.
     */
    public void deSelectLayouts(ArrayList<LinearLayout> selectedLayouts, ArrayList<SongInfoModel> selectedSongs, FloatingActionMenu menu) {
        if (selectedSongs != null) {
            for (SongInfoModel songInfoModel : selectedSongs) {
                songInfoModel.setSelected(false);
            }
        }
        if (selectedLayouts != null) {
            for (LinearLayout linearLayout : selectedLayouts) {
                linearLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        menu.close(false);
        menu.setVisibility(View.GONE);
    }

    /**
     * Returns the artist with exactly this name, or null when there is none.
     */
    public ArtistsModel getArtistDetails(String artistName) {
        ArtistsModel artistsModel = null;
        String[] projection = {"artist", "_id", "number_of_albums", "number_of_tracks"};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projection, "artist=?", new String[]{artistName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                artistsModel = new ArtistsModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }
            cursor.close();
        }
        return artistsModel;
    }

    /**
     * Returns the album with exactly this title.
     *
     * @throws IllegalArgumentException when there is no such album
     */
    public AlbumsModel getAlbumDetails(String albumName) {
        AlbumsModel albumsModel = null;
        String[] projection = {"_id", "album", "artist", "numsongs"};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection, "album=?", new String[]{albumName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long albumId = cursor.getLong(0);
                albumsModel = new AlbumsModel(albumId, cursor.getString(1),
                        "content://media/external/audio/albumart/" + albumId, cursor.getString(3), cursor.getString(2));
            }
            cursor.close();
        }
        if (albumsModel == null) {
            throw new IllegalArgumentException("No album " + albumName);
        }
        return albumsModel;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        toPanel(SLIDE, null, slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
    }

    /**
     * The four now-playing screens share their method names but no type, so each is called by its
     * own class.
     */
    private void toPanel(int what, SongInfoModel song, float offset) {
        if (nowPlaying == null || !nowPlaying.isAdded() || nowPlaying.getView() == null) {
            return;
        }
        if (nowPlaying instanceof SlidingUpPanelFragment) {
            SlidingUpPanelFragment f = (SlidingUpPanelFragment) nowPlaying;
            if (what == PLAYED) f.ButtonPause();
            else if (what == PAUSED) f.ButtonPlay();
            else if (what == HANDLER) f.Handler(MediaPlayerService.mediaPlayer);
            else if (what == SONG) f.setsongText(song);
            else if (what == SLIDE) f.onPanelSlideUp(offset);
            else f.setShuffle();
        } else if (nowPlaying instanceof NowPlayingScreen2) {
            NowPlayingScreen2 f = (NowPlayingScreen2) nowPlaying;
            if (what == PLAYED) f.ButtonPause();
            else if (what == PAUSED) f.ButtonPlay();
            else if (what == HANDLER) f.Handler(MediaPlayerService.mediaPlayer);
            else if (what == SONG) f.setsongText(song);
            else if (what == SLIDE) f.onPanelSlideUp(offset);
            else f.setShuffle();
        } else if (nowPlaying instanceof NowPlayingScreen3) {
            NowPlayingScreen3 f = (NowPlayingScreen3) nowPlaying;
            if (what == PLAYED) f.ButtonPause();
            else if (what == PAUSED) f.ButtonPlay();
            else if (what == HANDLER) f.Handler(MediaPlayerService.mediaPlayer);
            else if (what == SONG) f.setsongText(song);
            else if (what == SLIDE) f.onPanelSlideUp(offset);
            else f.setShuffle();
        } else if (nowPlaying instanceof NowPlayingScreen4) {
            NowPlayingScreen4 f = (NowPlayingScreen4) nowPlaying;
            if (what == PLAYED) f.ButtonPause();
            else if (what == PAUSED) f.ButtonPlay();
            else if (what == HANDLER) f.Handler(MediaPlayerService.mediaPlayer);
            else if (what == SONG) f.setsongText(song);
            else if (what == SLIDE) f.onPanelSlideUp(offset);
            else f.setShuffle();
        }
    }
}
