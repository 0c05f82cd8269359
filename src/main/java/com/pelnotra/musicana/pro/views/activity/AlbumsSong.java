/*
 * Shows the tracks of one album and lets the user play, add, delete, share or tag them. onCreate
 * puts the album_details layout into the base container and reads the album id, name, artist and
 * cover extras. It loads the cover with Glide, may tint the background from it, and queries
 * MediaStore for that album's rows in track order into SongList, which backs a SongAdapter. Row
 * taps, long presses and row menu actions come back through the SongClickListener methods. A long
 * press starts a multi-select mode whose three parallel lists drive the floating menu's buttons,
 * while a local broadcast receiver and onBackPressed manage the sliding panel.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

/**
 * Acts as the adapter's click listener and as a panel slide listener.
 */
public class AlbumsSong extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private FastScrollRecyclerView recycler_albumSong ;
    SongAdapter albumsSongAdapter ;
    CoordinatorLayout coordinatorLayout ;

    /**
     * Holds this album's rows in track order; the adapter, tap playback and the delete calls all
     * get this same list.
     */
    ArrayList<SongInfoModel>    SongList   = new ArrayList<>() ;
    private String AlbumName ;
    private String ArtistName ;
    private String AlbumArt ;
    private String totalSongs ;
    ImageView parallaxImage ;
    private TextView AlbumNameTextView ;
    private TextView TotalSongsTextView ;
    private TextView ArtistNameTextView ;
    /**
     * Boxed so it can stay null when the extras are missing.
     */
    private Long albumid ;
    SongMenuOptions songMenuOptions ;
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();

    FloatingActionMenu arcMenu ;
    private FloatingActionButton closeMultiSelImage;
    /**
     * The three selection lists are parallel, one entry per selected row, and are created only by
     * the first long press, so they are null until then.
     */
    ArrayList<SongInfoModel> longClickSelectedList ;
    ArrayList<LinearLayout> selectedLinearLayouts ;
    ArrayList<Integer> layoutPositions ;
    private FloatingActionButton addSelectedToPlaylist;
    private FloatingActionButton playSelected ;
    private FloatingActionButton deletedSelected;
    /**
     * True while multi-select mode is on; taps then toggle rows instead of playing them.
     */
    boolean isSelectInit = false ;
    /**
     * Set in onPause and cleared in onResume, so broadcasts that arrive while the screen is not in
     * front leave the panel alone.
     */
    boolean isPaused = false ;

    private AppBarLayout app_bar ;
    ImageView backToArtist2;
    private ImageView backToArtist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated without a parent and added to the base activity's container
        // frame.
        View view = LayoutInflater.from(this).inflate(R.layout.album_details, null) ;
        FrameLayout frameLayout = findViewById(R.id.container) ;
        frameLayout.addView(view);

        // The enter transition waits for the cover; both Glide listener branches restart it, so it
        // does not stall whether the load works or fails.
        supportPostponeEnterTransition();
        arcMenu = findViewById(R.id.arcMenu) ;
        // The menu stays hidden until a long press creates the selection lists its buttons use.
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage = findViewById(R.id.closeMultiSelImage) ;
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist) ;
        deletedSelected = findViewById(R.id.deletedSelected) ;
        playSelected = findViewById(R.id.playSelected) ;

        app_bar = findViewById(R.id.app_bar);


        //Back Buttons
        backToArtist2 = findViewById(R.id.backToArtist2) ;
        backToArtist = findViewById(R.id.backToArtist) ;


        AlbumNameTextView = findViewById(R.id.parallaxText) ;
        TotalSongsTextView = findViewById(R.id.NumTracks) ;
        ArtistNameTextView = findViewById(R.id.artistName) ;
        parallaxImage = findViewById(R.id.parallaxImage) ;
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        songMenuOptions = new SongMenuOptions(this) ;

        try{
            // A missing extras bundle throws here, before any field is set, and the catch leaves
            // every extra field null.
            albumid = getIntent().getExtras().getLong("album_id") ;
            totalSongs = getIntent().getExtras().getString("total_songs") ;
            ArtistName = getIntent().getExtras().getString("artist_name") ;
            AlbumName = getIntent().getExtras().getString("album_name") ;
            AlbumArt = getIntent().getExtras().getString("album_art") ;
        }catch (Exception ignored){
        }
        recycler_albumSong = findViewById(R.id.albumsDetails_reyclerView) ;

        AlbumNameTextView.setText(AlbumName);
        // The artist name is formatted into a string resource rather than shown bare.
        ArtistNameTextView.setText(getResources().getString(R.string.ArtistName, ArtistName));

        // submit() gives Glide no view target, so the listener itself has to put the bitmap or the
        // placeholder into parallaxImage.
        Glide.with(this).asBitmap().load(AlbumArt).apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        // On a failed load the transition is still released and the header falls
                        // back to the placeholder drawable.
                        supportStartPostponedEnterTransition();

                        Glide.with(AlbumsSong.this).asBitmap().load(R.drawable.placeholder).apply(new RequestOptions().placeholder(R.drawable.placeholder))
                                .into(parallaxImage);

                        // Returning false leaves Glide's own handling of the failure in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        supportStartPostponedEnterTransition();
                        parallaxImage.setImageBitmap(resource);
                        // Background tinting happens only when the stored adaptive setting is on.
                        if (new StorageUtil(AlbumsSong.this).getAlbumArtistAdaptiveSwitch()) {
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                public void onGenerated(@NonNull Palette palette) {
                                    // Use generated instance
                                    Palette.Swatch vibrant = palette.getDarkVibrantSwatch();
                                    Palette.Swatch dominant = palette.getDominantSwatch();
                                    // The dark vibrant swatch wins; the dominant swatch is used
                                    // only when it is missing, and with neither the background is
                                    // left unchanged.
                                    if (vibrant == null) {
                                        if (dominant != null) {
                                            coordinatorLayout.setBackgroundColor(dominant.getRgb());
                                        }
                                    } else {
                                        coordinatorLayout.setBackgroundColor(vibrant.getRgb());
                                    }

                                }
                            });
                        }

                        // Returning false, as in the failure branch, lets Glide finish its normal
                        // handling.
                        return false;
                    }
                }).submit();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext()) ;
        recycler_albumSong.setLayoutManager(mLayoutManager);
        //Animation
        recycler_albumSong.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom));

        //Querying Album Details
        ContentResolver contentResolver = getApplicationContext().getContentResolver() ;
        Uri uri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ;
        // Rows are matched on the album_id extra, so another album with the same title is left
        // out.
        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?" ;
        String[] selectionArgs = {String.valueOf(albumid)} ;
        // Rows come back in ascending track-number order, so list position follows the album's
        // track order.
        String sortBy = MediaStore.Audio.Media.TRACK +" ASC";
        // A null projection returns every column, and each one used below is looked up by name.
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortBy) ;
        if (cursor != null) {
            if(cursor.moveToFirst()){
                do{
                    Long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)) ;
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));


                    String date_added = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) ;
                    Integer year = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)) ;

                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    String art = ContentUris.withAppendedId(sArtworkUri, albumId).toString();

                    // The constructor gets null in its fifth argument.
                    SongInfoModel song = new SongInfoModel(id, title, artist, date_added , null, year , duration, data, albumId, art);
                    // Save to songList
                    SongList.add(song);

                }while (cursor.moveToNext());
            }
            cursor.close();
            // The track count shown is the number of rows actually loaded, and it is set only when
            // the query returned a cursor.
            TotalSongsTextView.setText(getResources().getString(R.string.tracks, String.valueOf(SongList.size())));
        }

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The second back button shows only when the app bar is fully collapsed; with a
                // scroll range of 600, an offset of -600 shows it and -599 hides it.
                backToArtist2.setVisibility(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange() ? View.VISIBLE : View.GONE);
            }
        });

        // The adapter gets this activity as its listener, which routes row events to the methods
        // below.
        albumsSongAdapter = new SongAdapter(this, SongList, this) ;
        recycler_albumSong.setAdapter(albumsSongAdapter);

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

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode flag is cleared before the rows are deselected, so later taps play
                // songs again.
                isSelectInit = false ;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!longClickSelectedList.isEmpty()) {
                    // The selection plays from its first entry, in the order the rows were picked.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!longClickSelectedList.isEmpty()){
                    // The playlist list is fetched fresh on each use, so playlists made elsewhere
                    // are offered too.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false ;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!longClickSelectedList.isEmpty()){
                    // deleteFile gets the selected positions and songs together with the full list
                    // and the adapter, and a null single song because several songs are being
                    // deleted.
                    songMenuOptions.deleteFile(AlbumsSong.this, null, layoutPositions, longClickSelectedList, SongList, albumsSongAdapter, null);
                    isSelectInit = false ;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The receiver registered here is unregistered in onDestroy.
        registeralbumSongReceiver();

    }

    private BroadcastReceiver albumSongReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the slide-down action is acted on; while paused it is ignored.
            if (action.equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")) {
                    if (!isPaused)
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    };

    private void registeralbumSongReceiver() {
        //Register the panel slide receiver
        IntentFilter filter = new IntentFilter();
        // Slide-up is registered too, but onReceive does nothing for it.
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(albumSongReceiver, filter);

    }

    @Override
    public void onClick(SongInfoModel currentSong, int position, LinearLayout linearLayout) {
        if(!isSelectInit) {
            // Outside selection mode a tap plays from the tapped position within the whole album
            // list.
            playAudio(position, SongList, currentSong, true);
        }else{
            // A tap in selection mode flips the song's flag and the row highlight, then adds or
            // removes the row in all three lists so they stay parallel.
            currentSong.setSelected(!currentSong.isSelected());
            // Transparent clears the highlight.
            linearLayout.setBackgroundColor(currentSong.isSelected()?getResources().getColor(R.color.translucent_black2):Color.TRANSPARENT);
            if(currentSong.isSelected()){
                longClickSelectedList.add(currentSong);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            }else{
                longClickSelectedList.remove(currentSong);
                selectedLinearLayouts.remove(linearLayout);
                // The Integer cast calls remove(Object) rather than remove(int); for position 3 it
                // removes the value 3 wherever it sits, not the entry at index 3.
                layoutPositions.remove((Integer)position);
            }
        }
    }

    @Override
    public void OnLongClick(SongInfoModel currentSong, int position, LinearLayout linearLayout) {
        // A long press starts a new selection and replaces any previous lists; during a selection
        // it toggles the row as a tap does.
        if (isSelectInit) {
            onClick(currentSong, position, linearLayout);
            return;
        }
        // A new selection starts with fresh lists, so rows from an earlier selection are not
        // carried over.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true ;
        // The first row is marked and added to the lists in the same way onClick does it during a
        // selection.
        currentSong.setSelected(!currentSong.isSelected());
        linearLayout.setBackgroundColor(currentSong.isSelected()?getResources().getColor(R.color.translucent_black2):Color.TRANSPARENT);
        longClickSelectedList.add(currentSong);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }


    @Override
    public void playNow(SongInfoModel song_object, int position) {
        // Plays from the chosen row in the context of the whole album.
        playAudio(position, SongList, song_object, true);

    }

    @Override
    public void addToPlaylist(SongInfoModel song_object) {
        // The single song is wrapped in a list because addToPlaylist takes a list.
        ArrayList<SongInfoModel> songfull = new ArrayList<>();
        songfull.add(song_object);
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songfull,playlistfull, false);
    }

    @Override
    public void deleteSong(SongInfoModel song_object, int position) {
        // The song and its position go in one-entry lists to fit the list-based deleteFile.
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> songsList = new ArrayList<>();
        songsList.add(song_object);
        positions.add(position);
        songMenuOptions.deleteFile(AlbumsSong.this, song_object, positions, songsList, SongList, albumsSongAdapter, null);
    }

    @Override
    public void shareSong(SongInfoModel song_object) {
        songMenuOptions.shareSong(song_object);
    }

    @Override
    public void setRingtone(SongInfoModel song_object) {
        // From API 23 on, writing system settings needs the user's grant, so canWrite is checked
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6 (API 23) and above
            if (Settings.System.canWrite(AlbumsSong.this)) {
                songMenuOptions.setRingtone(song_object);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            } else {
                // Without the grant, the settings screen for this package is opened with request
                // code 2, and the ringtone is not set on this path.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            //Below Android 6 (API 23)
            songMenuOptions.setRingtone(song_object);
        }
    }

    @Override
    public void editTags(SongInfoModel song_object) {
        songMenuOptions.editTags(AlbumsSong.this, song_object);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 matches the settings request started in setRingtone; either result only shows a
        // message, so the user has to set the ringtone again.
        if(requestCode ==2){
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            if(resultCode == RESULT_CANCELED){
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister receiver here
        LocalBroadcastManager.getInstance(this).unregisterReceiver(albumSongReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause() ;
        // Read by the broadcast receiver to skip changing the panel while the screen is in the
        // background.
        isPaused = true ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded panel and leaves the activity only when the panel is
        // not expanded.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

}
