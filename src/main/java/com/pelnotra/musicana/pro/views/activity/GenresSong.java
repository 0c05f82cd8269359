/*
 * Shows the albums of one media-store genre as a two-column grid, with the genre name and the
 * first album's artwork in a collapsing header. onCreate gets the genre id and name from the
 * launching intent or, failing that, from the "Genre" preferences, and saves them back. It then
 * queries the genre's members and builds one SongInfoModel per returned row, sorted by album;
 * tapping a grid item opens ArtistSongAlbumSong for that album. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, collapses the sliding panel on slide-down
 * broadcasts, but only while the activity is resumed, as tracked by isPaused.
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
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.views.adapters.GenresSongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GenresSong extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener {
    private SharedPreferences preferences;
    private FastScrollRecyclerView recyclerView_artistSongAllSong;
    private GenresSongAdapter genresSongAdapter;
    private String albumArtUri;
    private long id;
    private String name;
    private long genreID;
    private String GenreName;
    private AppBarLayout app_bar;
    private ImageView backToArtist, parallaxImage;
    ImageView backToArtist2;
    private TextView parallaxText;
    private ArrayList<SongInfoModel> GenreSongList = new ArrayList<>();
    /**
     * Set in onPause and cleared in onResume; the receiver stays registered while paused, so this
     * flag is what keeps a slide-down broadcast from changing the panel of an activity that is not
     * in front.
     */
    boolean isPaused = false;

    private void registergenreSongReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(genreSongReceiver, filter);
    }

    private BroadcastReceiver genreSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")) {
                // sliding up needs no handling here
            } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")){
                // Skipped while paused, so only a resumed instance reacts to a slide-down
                // broadcast.
                if (!isPaused)
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; only a press made while the panel is not
        // expanded leaves the activity.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.container);
        // The genre layout is inflated into the shared container, and the arc menu is hidden for
        // this screen.
        View childView = LayoutInflater.from(this).inflate(R.layout.activity_artistsongallsongorigin, null);
        frameLayout.addView(childView);
        findViewById(R.id.arcMenu).setVisibility(View.GONE);

        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        registergenreSongReceiver();

        parallaxText = findViewById(R.id.parallaxText);
        parallaxImage = findViewById(R.id.parallaxImage);

        recyclerView_artistSongAllSong = findViewById(R.id.recyclerView_artistSongAllSong);
        GridLayoutManager gridLayoutManager_songMainList = new GridLayoutManager(this, 2);
        recyclerView_artistSongAllSong.setLayoutManager(gridLayoutManager_songMainList);
        recyclerView_artistSongAllSong.setHasFixedSize(true);
        recyclerView_artistSongAllSong.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(GenresSong.this, R.anim.layout_animation_from_bottom));

        preferences = getSharedPreferences("Genre", Context.MODE_PRIVATE);
        // Without extras the last genre saved below is reused; if nothing was ever saved, the id
        // is -1 and the name is empty.
        if (getIntent().getExtras() == null) {
            GenreName = preferences.getString("genre_name", "");
            genreID = preferences.getLong("genre_ID", -1);
        } else {
            genreID = getIntent().getExtras().getLong("genre_ID");
            GenreName = getIntent().getExtras().getString("genre_name");
        }

        // Whatever was resolved is written back synchronously with commit, so a later launch
        // without extras reopens this same genre.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("genre_ID", genreID);
        editor.putString("genre_name", GenreName);
        editor.commit();
        Uri GenreUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreID);
        // Prefixing the first column with DISTINCT folds the per-track member rows into one row
        // per combination of album id, album and artist.
        String[] projection = new String[]{"DISTINCT "+ MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST};
        Cursor cursor = getApplicationContext().getContentResolver().query(GenreUri, projection, null, null, null);
        // A null cursor leaves the list empty, which later sends the placeholder to the header
        // image.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id).toString();
                    // name, id and albumArtUri are fields but are overwritten on each row, so
                    // after the loop they hold the last album's values.
                    SongInfoModel model = new SongInfoModel(id, name, albumArtUri, artist);
                    GenreSongList.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
            Collections.sort(GenreSongList, new Comparator<SongInfoModel>() {
                @Override
                public int compare(SongInfoModel o1, SongInfoModel o2) {
                    return o1.getAlbum().compareTo(o2.getAlbum());
                }
            });
        }

        parallaxText.setText(GenreName);
        // The header shows the first album after sorting, or the placeholder when the genre
        // returned no albums.
        Glide.with(this)
                .asBitmap()
                .load(GenreSongList != null && !GenreSongList.isEmpty() ? GenreSongList.get(0).getAlbumIDArtwork() : R.drawable.placeholder)
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(parallaxImage);

        // A tapped item passes its album id and name to the album screen, which opens with a
        // right-in, left-out slide.
        genresSongAdapter = new GenresSongAdapter(GenresSong.this, GenreSongList, new GenresSongAdapter.itemClickListener() {
            @Override
            public void onClick(SongInfoModel artistModel, int position, ImageView imageViewHolder, TextView textViewHolder) {
                Intent intent = new Intent(GenresSong.this, ArtistSongAlbumSong.class);
                intent.putExtra("album_id", artistModel.getAlbumID());
                intent.putExtra("album_name", artistModel.getAlbum());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        recyclerView_artistSongAllSong.setAdapter(genresSongAdapter);
        genresSongAdapter.notifyDataSetChanged();

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The small back button appears only when the header is fully collapsed: with a
                // scroll range of 300 px, only an offset of -300 shows it.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()){
                    backToArtist2.setVisibility(View.VISIBLE);
                } else {
                    backToArtist2.setVisibility(View.INVISIBLE);
                }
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy ();
        // Unregistered here rather than in onPause, to match registration in onCreate; isPaused
        // covers the time in between.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(genreSongReceiver);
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
