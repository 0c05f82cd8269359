/*
 * Shows the recently played songs from MyDBHandler in a fast-scroll list that is added into the
 * base activity's container. A tap plays a song, and a long press starts a multi-select mode. That
 * mode keeps three parallel lists (songs, their row layouts and their adapter positions) plus the
 * isSelectInit flag. The floating menu buttons then play, add to a playlist or delete the picked
 * songs, and each ends the mode through deSelectLayouts. Single-song menu actions go to
 * SongMenuOptions and are refused with a toast for songs whose data starts with "http". A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, collapses the sliding
 * panel on slide-down while the activity is not paused.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.MyDBHandler;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class Playlist_Recently_Played extends BaseActivity implements SongClickListener, PanelSlideListener {
    private static final String TAG = "Playlist_Recently_Play";
    /**
     * Holds the multi-select buttons; it is hidden in onCreate and made visible only by
     * OnLongClick, so its buttons cannot be reached before the selection lists exist.
     */
    FloatingActionMenu arcMenu;
    /**
     * LongClick
     **/

    ArrayList<SongInfoModel> longClickSelectedList;
    /**
     * Row views whose background was tinted for the current selection, kept in step with
     * longClickSelectedList so deSelectLayouts can clear them.
     */
    ArrayList<LinearLayout> selectedLinearLayouts;
    /**
     * Adapter positions of the selected rows, handed to deleteFile; entries are removed by value,
     * not by index, in onClick.
     */
    ArrayList<Integer> layoutPositions;
    /**
     * One time bool in longclick
     **/
    boolean isSelectInit = false;
    private Toolbar playlist_toolbar;
    private ImageView backButton;
    private TextView playlist_text;
    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, deletedSelected,
            playSelected;
    private FastScrollRecyclerView recyclerView_recently_played;
    private MyDBHandler dbHandler;
    private StorageUtil storageUtil;
    /**
     * Replaced in onCreate by the database result; the adapter, playAudio calls and deleteFile all
     * work on that same list.
     */
    ArrayList<SongInfoModel> RecentlyPlayedList = new ArrayList<>();
    SongAdapter adapter;
    SongMenuOptions songMenuOptions;
    /**
     * Reloaded from SongMenuOptions just before each add-to-playlist call, so it is never stale
     * when used.
     */
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    /**
     * Lets the broadcast receiver skip panel changes while the activity is in the background.
     */
    boolean isPaused = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is not part of this activity's own layout; the recently-played layout is
        // inflated and added into it.
        FrameLayout container = findViewById(R.id.container);
        View v = LayoutInflater.from(this)
                .inflate(R.layout.activity_recently_played,
                        null);
        container.addView(v);
        arcMenu = findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);
        playlist_toolbar = findViewById(R.id.playlist_toolbar);
        backButton = findViewById(R.id.backButton);
        playlist_text = findViewById(R.id.playlist_text);
        songMenuOptions = new SongMenuOptions(Playlist_Recently_Played.this);
        storageUtil = new StorageUtil(Playlist_Recently_Played.this);
        //Register playlistRPReceiver
        registerplaylistRPReceiver();
        playlist_text.setText(getString(R.string.Recently_played));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        recyclerView_recently_played = findViewById(R.id.recyclerView_recently_played);
        //INITIATING THE RECYCLERVIEW MANAGER
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_recently_played.setLayoutManager(mLayoutManager);
        //SETTING THE LAYOUT ANIMATION FOR OUR RECYCLERVIEW
        recyclerView_recently_played.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(Playlist_Recently_Played.this, R.anim.layout_animation_from_bottom));
        //INITIATING DBHANDLER
        dbHandler = new MyDBHandler(Playlist_Recently_Played.this);
        //GETTING THE SONG LIST FROM THE DATABASE
        RecentlyPlayedList = dbHandler.getRecentlyPlayed();
        // The adapter and the deleteFile calls share RecentlyPlayedList, so a deletion shows
        // through adapter.
        adapter = new SongAdapter(Playlist_Recently_Played.this, RecentlyPlayedList,Playlist_Recently_Played.this);
        //SETTING THE RECYCLERVIEW ADAPTER
        recyclerView_recently_played.setAdapter(adapter);
        // Ends the selection without acting on the picked songs.
        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });
        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the picked songs as the queue, starting at the first one picked, since the
                // list is kept in selection order.
                if (!longClickSelectedList.isEmpty()) {
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });
        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // The playlist list is fetched afresh so playlists created since the last call
                    // are offered.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
                }
            }
        });
        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // The model argument is null here because several songs go in; the positions
                    // and the shared list with its adapter let deleteFile drop the rows.
                    songMenuOptions.deleteFile(
                            Playlist_Recently_Played.this,
                            null,
                            layoutPositions,
                            longClickSelectedList,
                            RecentlyPlayedList,
                            adapter,
                            null
                    );
                    // Each action ends the selection whether or not the delete goes ahead.
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(Playlist_Recently_Played.this).unregisterReceiver(playlistRPReceiver);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from setRingtone when it sends the user to the write-settings
        // screen; the ringtone is not set again here, the user is only told to retry.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Listens only for the two panel slide actions sent over LocalBroadcastManager.
     */
    private void registerplaylistRPReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(Playlist_Recently_Played.this).registerReceiver(playlistRPReceiver, filter);
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an expanded player panel, and only a later press leaves
        // the activity.
        if (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    private BroadcastReceiver playlistRPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")) {
                // nothing to do on slide up
            } else if (action.equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")) {
                // A slide-down arriving while paused is ignored, so the panel is not changed
                // behind another screen.
                if (!isPaused) {
                    slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
                }
            }
        }
    };

    @Override
    public void onClick(SongInfoModel songModel, int position, LinearLayout linearLayout) {
        // Outside selection mode the whole recently played list becomes the queue, starting at the
        // tapped position.
        if (!isSelectInit) {
            playAudio(position, RecentlyPlayedList, songModel, true);
        } else {
            // Inside selection mode a tap toggles the row: it is tinted and added to all three
            // lists, or cleared and removed from them.
            songModel.setSelected(!songModel.isSelected());
            linearLayout.setBackgroundColor(songModel.isSelected()
                    ? getResources().getColor(R.color.translucent_black2)
                    : Color.TRANSPARENT);
            if (songModel.isSelected()) {
                longClickSelectedList.add(songModel);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            } else {
                longClickSelectedList.remove(songModel);
                selectedLinearLayouts.remove(linearLayout);
                // The cast makes remove(Object) run instead of remove(int): for position 3 it
                // removes the value 3, not the element at index 3, which could be out of range or
                // the wrong entry.
                layoutPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public void OnLongClick(SongInfoModel songModel, int position, LinearLayout linearLayout) {
        // A long click starts a fresh selection and replaces any lists from before; during a
        // selection it toggles the row as a tap does.
        if (isSelectInit) {
            onClick(songModel, position, linearLayout);
            return;
        }
        // Fresh lists are made here, so deSelectLayouts' work on the old ones cannot affect the
        // new selection.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        songModel.setSelected(!songModel.isSelected());
        linearLayout.setBackgroundColor(songModel.isSelected()
                ? getResources().getColor(R.color.translucent_black2)
                : Color.TRANSPARENT);
        longClickSelectedList.add(songModel);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void playNow(SongInfoModel model, int position) {
        playAudio(position, RecentlyPlayedList, model, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel model) {
        // Online songs, whose data starts with "http", cannot go into a playlist; the rest are
        // wrapped in a one-song list for the shared playlist call.
        if (model.getData().startsWith("http"))
            Toast.makeText(this, getString(R.string.Cannot_add_online_songs_to_playlist), Toast.LENGTH_SHORT).show();
        else {
            ArrayList<SongInfoModel> songToAdd = new ArrayList<>();
            songToAdd.add(model);
            playlistfull = songMenuOptions.getPlaylist();
            songMenuOptions.addToPlaylist(songToAdd, playlistfull, false);
        }
    }

    @Override
    public void deleteSong(SongInfoModel model, int position) {
        if (model.getData().startsWith("http"))
            Toast.makeText(this, getString(R.string.Cannot_delete_online_songs), Toast.LENGTH_SHORT).show();
        else {
            // Builds one-element lists so a single delete uses the same deleteFile path as
            // multi-select, this time also passing the model.
            ArrayList<Integer> positions = new ArrayList<>();
            ArrayList<SongInfoModel> songs = new ArrayList<>();
            songs.add(model);
            positions.add(position);
            songMenuOptions.deleteFile(Playlist_Recently_Played.this, model, positions, songs, RecentlyPlayedList, adapter, null);
        }
    }

    @Override
    public void shareSong(SongInfoModel song) {
        if (song.getData().startsWith("http"))
            Toast.makeText(this, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
        else
            songMenuOptions.shareSong(song);
    }

    @Override
    public void setRingtone(SongInfoModel song) {
        if (song.getData().startsWith("http"))
            Toast.makeText(this, getString(R.string.Cannot_set_online_songs_ringtone), Toast.LENGTH_SHORT).show();
        else {
            // From Android M on, setting a ringtone needs the write-system-settings grant; without
            // it the settings screen for this package opens with request code 2, and
            // onActivityResult reports the outcome.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    songMenuOptions.setRingtone(song);
                    Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2);
                }
            } else {
                // Before M no grant is asked for, and no "ringtone set" toast is shown.
                songMenuOptions.setRingtone(song);
            }
        }
    }

    @Override
    public void editTags(SongInfoModel song) {
        if (song.getData().startsWith("http"))
            Toast.makeText(this, getString(R.string.Cannot_edit_tags_of_online_songs), Toast.LENGTH_SHORT).show();
        else
            songMenuOptions.editTags(this, song);
    }
}
