/*
 * Lists the songs of one artist, whose ID comes from the "ArtistIDs" extra, by reading the whole
 * media store in onCreate and keeping rows with a matching artist ID. A tap plays a song, and a
 * long press starts multi-select mode, tracked by isSelectInit and three lists that grow and
 * shrink together. The floating menu's listeners read those lists to play, add, delete or close,
 * and each one ends the mode. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, collapses the sliding panel, and isPaused gates it.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class ArtistSongAllSong extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Hidden in onCreate and made visible by the first long press of a selection.
     */
    FloatingActionMenu arcMenu;
    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist,
            deletedSelected, playSelected;
    SongMenuOptions songMenuOptions;
    CoordinatorLayout coordinatorLayout;
    /**
     * Filled once in onCreate in ascending track order. The same list object is given to the
     * adapter, to playAudio and to deleteFile.
     */
    ArrayList<SongInfoModel> AllSongsList = new ArrayList<>();
    private FastScrollRecyclerView recyclerView_artistSongAllSong;
    SongAdapter artistSongAllSongAdapter;
    private TextView NumOfTracks;
    ImageView backToArtist2;
    private ImageView backToArtist;
    private TextView parallaxText;
    private AppBarLayout app_bar;
    /**
     * Overwritten each time songs are added to a playlist, from a single row or from a
     * multi-selection.
     */
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    /**
     * Created fresh on each new selection and null before the first long press. A row's song,
     * layout and position are added in the same call, so the three lists stay in step.
     */
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<LinearLayout> selectedLinearLayouts;
    ArrayList<Integer> layoutPositions;
    /**
     * True from the long press that starts a selection until a menu action or close ends it;
     * onClick uses it to choose between playing a song and toggling the row.
     */
    boolean isSelectInit = false;

    /**
     * Listens only for the slide-up and slide-down actions, and only through the local broadcast
     * manager, so broadcasts from other apps never arrive here.
     */
    private void registerartistSongAllSongReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(artistSongAllSongReceiver, intentFilter);
    }

    /**
     * Built when the field is initialised, before onCreate, and keeps a reference to this activity
     * so it can read isPaused and reach the panel.
     */
    private BroadcastReceiver artistSongAllSongReceiver = new ArtistSongReceiver(this);

    @Override
    public void playNow(SongInfoModel model, int position) {
        // Passes the whole artist list together with the tapped position, not just the single
        // song.
        playAudio(position, AllSongsList, model, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel model) {
        ArrayList<SongInfoModel> songToAdd = new ArrayList<>();
        songToAdd.add(model);
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songToAdd, playlistfull, false);
    }

    @Override
    public void deleteSong(SongInfoModel model, int position) {
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> songInfo = new ArrayList<>();
        songInfo.add(model);
        positions.add(position);

        songMenuOptions.deleteFile(this, model, positions, songInfo, AllSongsList, artistSongAllSongAdapter, null);
    }

    @Override
    public void shareSong(SongInfoModel model) {
        songMenuOptions.shareSong(model);
    }

    @Override
    public void setRingtone(SongInfoModel model) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {

                songMenuOptions.setRingtone(model);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();

            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {

            songMenuOptions.setRingtone(model);

        }

    }

    @Override
    public void editTags(SongInfoModel model) {
        songMenuOptions.editTags(this, model);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void OnLongClick(SongInfoModel model, int position, LinearLayout linearLayout) {

        // A long press starts a new selection, and the pressed row becomes its first entry; during
        // a selection it toggles the row as a tap does.
        if (isSelectInit) {
            onClick(model, position, linearLayout);
            return;
        }
        // New lists drop any earlier selection, so the pressed row becomes the only entry.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        model.setSelected(!model.isSelected());
        // The highlight colour mirrors the model's selected flag, which the adapter's row state
        // also relies on.
        linearLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        longClickSelectedList.add(model);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);

    }

    @Override
    public void onClick(SongInfoModel model, int position, LinearLayout linearLayout) {
        if (!isSelectInit) {
            playAudio(position, AllSongsList, model, true);
        } else {
            model.setSelected(!model.isSelected());
            linearLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);

            if (model.isSelected()) {
                longClickSelectedList.add(model);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);

            } else {
                longClickSelectedList.remove(model);
                selectedLinearLayouts.remove(linearLayout);
                // Boxing with Integer.valueOf calls remove(Object), which removes by value.
                // Passing a plain int would remove by index instead, so position 3 would drop the
                // fourth entry.
                layoutPositions.remove(Integer.valueOf(position));

            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate, so the receiver no longer holds this activity
        // after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(artistSongAllSongReceiver);

    }


    /**
     * Read by ArtistSongReceiver, which skips collapsing the panel while this activity is in the
     * background.
     */
    boolean isPaused = false;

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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentView = findViewById(R.id.container);
        View inflatedView = LayoutInflater.from(this).inflate(R.layout.activity_artistsongallsongorigin, null);
        contentView.addView(inflatedView);

         /*Find views*/
        arcMenu = findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);
        recyclerView_artistSongAllSong = findViewById(R.id.recyclerView_artistSongAllSong);
        NumOfTracks = findViewById(R.id.NumTracks);
        ImageView parallaxImage = findViewById(R.id.parallaxImage);
        parallaxText = findViewById(R.id.parallaxText);
        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        registerartistSongAllSongReceiver();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_artistSongAllSong.setLayoutManager(layoutManager);
        recyclerView_artistSongAllSong.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom));


        songMenuOptions = new SongMenuOptions(this);
        Bundle extras = getIntent().getExtras();
        // Assumes the launching intent carries extras with this key; the value is compared as a
        // string against each row's artist ID.
        String requestedArtistId = extras.getString("ArtistIDs");

        ContentResolver musicResolver = getApplicationContext().getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Queries every music row, sorted by track number, and filters by artist in the loop below
        // instead of in the query.
        Cursor musicCursor = musicResolver.query(musicUri, null, MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TRACK + " ASC");

        if (musicCursor != null) {
            if (musicCursor.moveToFirst()) {
                do {
                    long thisId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String thisTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String thisArtist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String thisArtistID = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    String thisPath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    Long thisDuration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    // Reads the artist ID column a second time; this copy is the one compared with
                    // the requested ID.
                    String artistID = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    Long thisAlbumId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // The artwork address is the album-art content URI with the album ID appended,
                    // stored as a string in the model.
                    final Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri albumArt = ContentUris.withAppendedId(artworkUri, thisAlbumId);
                    String albumArtString = albumArt.toString();

                    // Rows by other artists are read and then discarded; only matching ones become
                    // models.
                    if (artistID.equals(requestedArtistId)) {
                        SongInfoModel songInfoModel = new SongInfoModel(thisId, thisTitle, thisArtistID, thisArtist, thisDuration, thisPath, albumArtString);
                        AllSongsList.add(songInfoModel);

                    }
                } while (musicCursor.moveToNext());
            }

            // Closed once the loop ends, whether or not any row matched.
            musicCursor.close();
        }


        app_bar.addOnOffsetChangedListener(new AppBarOffsetListener(this));

        // Loads the first song's album art, or the placeholder when the artist has no songs.
        // submit() has no target view, so ArtworkLoadListener places the bitmap itself and colours
        // the background.
        Glide.with(this)
                .asBitmap()
                .load(AllSongsList == null || AllSongsList.isEmpty() ? R.drawable.placeholder : AllSongsList.get(0).getAlbumIDArtwork())
                .listener(new ArtworkLoadListener(this, parallaxImage))
                .submit();

        // Passes this activity as the SongClickListener, so row taps and long presses come back to
        // onClick and OnLongClick.
        artistSongAllSongAdapter = new SongAdapter(this, AllSongsList, this);
        recyclerView_artistSongAllSong.setAdapter(artistSongAllSongAdapter);

        backToArtist2.setOnClickListener(new BackToArtist2ClickListener(this));
        backToArtist.setOnClickListener(new BackToArtistClickListener(this));

        closeMultiSelImage.setOnClickListener(new CloseMultiSelClickListener(this));

        playSelected.setOnClickListener(new PlaySelectedClickListener(this));

        addSelectedToPlaylist.setOnClickListener(new AddSelectedClickListener(this));

        deletedSelected.setOnClickListener(new DeleteSelectedClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed first, and only a second back press leaves the screen;
        // both back buttons also come through here.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
