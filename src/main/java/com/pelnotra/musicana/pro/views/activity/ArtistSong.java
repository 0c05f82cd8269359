/*
 * Artist detail screen showing the album and track counts, the artist name and a two-column grid.
 * The grid's first cell opens all of the artist's songs, and each other cell opens one album. The
 * artist id, name and counts come from the launching intent or, when there are no extras, from the
 * "MyPref" preferences. They are then written back, so a later launch without extras shows the
 * same artist. Albums are read once in onCreate from the MediaStore artist-albums table. A local
 * broadcast receiver, registered from onCreate to onDestroy, collapses the inherited sliding panel
 * on a slide-down action only while isPaused is false.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.pro.models.ArtistSongModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.ArtistSongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class ArtistSong extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener {

    private static final String TAG = "ArtistSong";
    private TextView NumOfAlbums, NumOfTracks, parallaxText;
    /**
     * The counts stay strings from the extras or preferences and go straight into formatted string
     * resources.
     */
    private String NumAlbums, NumTracks, ArtistName, AlbumArtistName;
    /**
     * Overwritten for each album row; after the loop it holds the last album's art, which feeds
     * the header image.
     */
    private Uri albumArtUri;
    private Long AlbumID;
    private ArtistSongAdapter artistSongAdapter;
    private FastScrollRecyclerView recyclerView_artistSong;
    private AppBarLayout app_bar;
    private CollapsingToolbarLayout collapse_toolbar;
    private ArrayList<ArtistSongModel> ArtistSongList = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    /**
     * MediaStore artist id kept as a string; it is parsed to a long to build the albums query URI.
     */
    String ArtistId;

    ImageView backToArtist2;
    private StorageUtil storageUtil;
    private ImageView backToArtist;
    /**
     * Set in onPause and cleared in onResume, so the receiver leaves the panel alone while the
     * screen is not in front.
     */
    boolean isPaused = false;

    /**
     * Both actions are registered with LocalBroadcastManager, so only broadcasts sent within this
     * app arrive here; the matching unregister is in onDestroy.
     */
    private void registerartistSongReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(artistSongReceiver, intentFilter);
    }

    private BroadcastReceiver artistSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")){
            }
            else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")) {
                // A slide-down that arrives while paused is dropped, not queued, so the panel
                // keeps its state.
                if (!isPaused){
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back collapses an expanded panel and stays on this screen; in any other panel state it
        // leaves the activity.
        SlidingUpPanelLayout.PanelState state = slidingUpPanelLayout.getPanelState();
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout container = findViewById(R.id.container);
        // The screen layout is inflated into the container view instead of being set with
        // setContentView, and the later findViewById calls look up views inside it.
        final View contentView = inflater.inflate(R.layout.activity_artistsong, null, false);
        container.addView(contentView);

        registerartistSongReceiver();

        NumOfAlbums = findViewById(R.id.NumAlbums);
        NumOfTracks = findViewById(R.id.NumTracks);

        parallaxText = findViewById(R.id.parallaxText);
        ImageView parallaxImage = findViewById(R.id.parallaxImage);

        recyclerView_artistSong = findViewById(R.id.recyclerView_artistSong);

        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        collapse_toolbar = findViewById(R.id.collapse_toolbar);

        storageUtil = new StorageUtil(getApplicationContext());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView_artistSong.setLayoutManager(gridLayoutManager);
        recyclerView_artistSong.setHasFixedSize(true);
        recyclerView_artistSong.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(ArtistSong.this, R.anim.layout_animation_from_bottom));

        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Without extras, the last stored artist is reused, and each key falls back to an empty
        // string.
        if (getIntent().getExtras() == null) {
            ArtistId = sharedPreferences.getString("ArtistId", "");
            NumAlbums = sharedPreferences.getString("NumAlbums", "");
            NumTracks = sharedPreferences.getString("NumTracks", "");
            ArtistName = sharedPreferences.getString("ArtistName", "");
        } else {
            // With extras, a missing key leaves null in that field, because Bundle.getString
            // returns null for absent keys.
            try {
                ArtistId = getIntent().getExtras().getString("artist_id");
                NumAlbums = getIntent().getExtras().getString("artist_albums");
                NumTracks = getIntent().getExtras().getString("artist_tracks");
                ArtistName = getIntent().getExtras().getString("artist_name");
            } catch (Exception e) {
            }
        }

        // All four values are written back, even when they came from preferences, so the stored
        // artist matches the one shown. commit writes them synchronously before the query below
        // runs.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("NumAlbums", NumAlbums);
        editor.putString("NumTracks", NumTracks);
        editor.putString("ArtistName", ArtistName);
        editor.putString("ArtistId", ArtistId);

        editor.commit();

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and falls to minus the total
                // scroll range when it is collapsed. With a range of 300, the second back button
                // shows only at offset -300.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange())
                    backToArtist2.setVisibility(View.VISIBLE);
                else
                    backToArtist2.setVisibility(View.INVISIBLE);
            }
        });

        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // First Item is "All Songs"
        ArtistSongModel artistSongModel = new ArtistSongModel(getString(R.string.All_Songs));
        // Index 0 is kept for the "All Songs" entry, which the click handler detects by position.
        ArtistSongList.add(0, artistSongModel);

        // Builds the per-artist albums URI on external storage from the numeric id; for example,
        // id "12" gives the albums of artist 12.
        Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", Long.parseLong(ArtistId));

        String[] projection = {"album",
                "artist",
                "_id",
                "numsongs"};
        // No selection and no sort order are given, so rows come in the provider's default order.
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String AlbumName = cursor.getString(cursor.getColumnIndex("album"));
                    AlbumArtistName = cursor.getString(cursor.getColumnIndex("artist"));
                    AlbumID = cursor.getLong(cursor.getColumnIndex("_id"));
                    albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), AlbumID);
                    String TotSongs = cursor.getString(cursor.getColumnIndex("numsongs"));

                    // One model per album row after the header item, so the first cursor row
                    // appears at grid position 1.
                    ArtistSongModel albumModel = new ArtistSongModel(AlbumArtistName, AlbumName, AlbumID, albumArtUri, TotSongs);
                    ArtistSongList.add(albumModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // NumAlbums and NumTracks fill the format arguments of the albums and tracks strings.
        NumOfAlbums.setText(getResources().getString(R.string.albums, NumAlbums));
        NumOfTracks.setText(getResources().getString(R.string.tracks, NumTracks));
        parallaxText.setText(ArtistName);

        // Uses the art URI left by the loop's last row; when the cursor had no rows, the URI
        // passed here is null.
        Glide.with(this)
                .asBitmap()
                .load(albumArtUri)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder))
                .into(parallaxImage);

        artistSongAdapter = new ArtistSongAdapter(ArtistSongList, this, new ArtistSongAdapter.itemClickListener() {
            @Override
            public void onClick(ArtistSongModel artistSongModel, int Position, ImageView AlbumImageView) {
                // Position 0 opens the artist-wide song list, passing the artist id under
                // "ArtistIDs". Every other position opens that album's songs, passing
                // "artist_song" as true.
                if (Position == 0) {
                    Intent intent = new Intent(ArtistSong.this, ArtistSongAllSong.class);
                    intent.putExtra("ArtistIDs", ArtistId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ArtistSong.this, ArtistSongAlbumSong.class);
                    intent.putExtra("album_id", artistSongModel.getAlbumId());
                    intent.putExtra("total_songs", artistSongModel.getTotSongs());
                    intent.putExtra("album_name", artistSongModel.getAlbumName());
                    intent.putExtra("artist_song", true);
                    startActivity(intent);
                }
                // Runs after either startActivity call, so both targets get the same right-in and
                // left-out transition.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        recyclerView_artistSong.setAdapter(artistSongAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerartistSongReceiver in onCreate, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(artistSongReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }
}
