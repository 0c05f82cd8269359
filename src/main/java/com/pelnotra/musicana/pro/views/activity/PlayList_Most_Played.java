/*
 * An Android screen that lists the most played songs from the local database in a fast-scrolling
 * list and lets the user play them or act on them. A tap plays from the tapped row. A long click
 * starts a multi-select session, which shows a floating menu that can play, add to a playlist,
 * delete, or close the selection. Per-song menu actions go to SongMenuOptions after refusing songs
 * whose data path starts with "http". A local broadcast collapses the inherited player panel while
 * the screen is in the foreground.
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
import android.view.animation.LayoutAnimationController;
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

/**
 * The class is both the adapter's click callback and a panel slide listener, so row taps, long
 * clicks and song menu actions from SongAdapter all arrive here.
 */
public class PlayList_Most_Played extends BaseActivity implements SongClickListener,SlidingUpPanelLayout.PanelSlideListener {

    private FastScrollRecyclerView recyclerView_most_played;
    private ImageView backButton;
    private Toolbar playlist_toolbar;
    private TextView playlist_text;
    private MyDBHandler dbHandler;
    ArrayList<SongInfoModel> MostPlayedList=new ArrayList<>();
    private StorageUtil storageUtil;
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    SongMenuOptions songMenuOptions;
    /**
     * True only during a multi-select session. It decides whether onClick plays a song or toggles
     * its selection, and every menu action resets it before clearing the highlights.
     */
    boolean isSelectInit=false;
    /**
     * These three lists hold the selected songs, their adapter positions and their row layouts for
     * the current session.
     */
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<Integer> layoutPositions;
    ArrayList<LinearLayout> selectedLinearLayouts;
    SongAdapter adapter;
    FloatingActionMenu arcMenu;
    private FloatingActionButton closeMultiSelImage,addSelectedToPlaylist,deletedSelected,playSelected;
    /**
     * Set in onPause and cleared in onResume, so broadcasts that arrive while the screen is hidden
     * leave the panel alone.
     */
    boolean isPaused=false;


    /**
     * The receiver is registered in onCreate and unregistered in onDestroy, so it also receives
     * broadcasts while the activity is stopped.
     */
    private BroadcastReceiver playlistMPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the slide-down action changes the panel: it collapses the inherited
            // slidingUpPanelLayout, and only when the activity is not paused.
            if(intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")){
                if(!isPaused)
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

        }
    };

    private void registerplaylistMPReceiver() {
        //Register slide panel receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process, not
        // system-wide intents.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistMPReceiver, filter);
    }

    /**
     * Starts a new multi-select session and replaces any earlier selection lists. The three lists
     * are kept parallel: each selected song, its row layout and its adapter position are added and
     * removed together. They stay null until the first long click. That is acceptable because the
     * arc menu stays hidden until now, and onClick only reaches them once isSelectInit is true.
     * During a session a long click toggles the row as a tap does.
     */
    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        if(isSelectInit){
            onClick(songInfoModel, position, linearLayout);
            return;
        }
        longClickSelectedList=new ArrayList<>();
        selectedLinearLayouts=new ArrayList<>();
        layoutPositions=new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit=true;
        songInfoModel.setSelected(!songInfoModel.isSelected());
        // A deselected row turns transparent, so it loses its highlight.
        linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2):Color.TRANSPARENT);
        // The first long-clicked song opens the new lists. A later long click goes through
        // onClick, which adds or removes the song depending on its toggled state.
        longClickSelectedList.add(songInfoModel);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);

    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        // A data path starting with "http" marks an online song. Online songs cannot go into
        // playlists, so the method stops after the toast.
        if(songInfoModel.getData().startsWith("http")){
            Toast.makeText(PlayList_Most_Played.this,R.string.Cannot_add_online_songs_to_playlist,Toast.LENGTH_SHORT).show();
            return;
        }
        // The single song is wrapped in a list because SongMenuOptions.addToPlaylist takes a list
        // of songs.
        ArrayList<SongInfoModel> songs=new ArrayList<>();
        songs.add(songInfoModel);
        // The playlists are fetched again on every call, so the choice shown reflects the database
        // at that moment.
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songs,playlistfull,Boolean.FALSE);
    }

    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        if(songInfoModel.getData().startsWith("http")){
            Toast.makeText(PlayList_Most_Played.this,R.string.Cannot_delete_online_songs,Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Integer> positions=new ArrayList<>();
        ArrayList<SongInfoModel> songs=new ArrayList<>();
        songs.add(songInfoModel);
        positions.add(position);
        // The list passed here is MostPlayedList, which is also the list handed to the adapter,
        // together with the one-element position list. Passing null as the last argument matches
        // the multi-delete call below.
        songMenuOptions.deleteFile(PlayList_Most_Played.this,songInfoModel,positions,songs,MostPlayedList,adapter,null);
    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        if(songInfoModel.getData().startsWith("http")){
            Toast.makeText(PlayList_Most_Played.this,R.string.Cannot_edit_tags_of_online_songs,Toast.LENGTH_SHORT).show();
            return;
        }
        songMenuOptions.editTags(PlayList_Most_Played.this,songInfoModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one setRingtone uses when it opens the write-settings screen. Only
        // a toast is shown here, and setRingtone is not called again, so the user has to choose
        // the option once more.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onBackButtonClicked(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel. Only a second press, with the panel no
        // longer expanded, leaves the screen.
        if(slidingUpPanelLayout.getPanelState()== SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int position,LinearLayout linearLayout) {
        if(!isSelectInit){
            // Outside a session, a tap plays the whole most-played list starting at the tapped
            // position.
            playAudio(position,MostPlayedList,songInfoModel,true);
        }
        else{
            songInfoModel.setSelected(!songInfoModel.isSelected());
            linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2):Color.TRANSPARENT);

            if(songInfoModel.isSelected()){
                longClickSelectedList.add(songInfoModel);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            }
            else{
                longClickSelectedList.remove(songInfoModel);
                selectedLinearLayouts.remove(linearLayout);
                // The cast to Integer picks List.remove(Object), which removes the value rather
                // than an index. For example, with positions [2, 5], tapping row 5 removes the
                // value 5, whereas remove(int) would try index 5 and throw.
                layoutPositions.remove((Integer)position);
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the container frame that BaseActivity provides, so the
        // inherited player panel surrounds this content.
        View contentView = LayoutInflater.from(PlayList_Most_Played.this).inflate(R.layout.activity_most_played, null);
        FrameLayout contentFrameLayout = findViewById(R.id.container);
        contentFrameLayout.addView(contentView);

        arcMenu=findViewById(R.id.arcMenu);
        // The floating menu stays hidden until OnLongClick starts a session.
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage=findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist=findViewById(R.id.addSelectedToPlaylist);
        deletedSelected=findViewById(R.id.deletedSelected);
        playSelected=findViewById(R.id.playSelected);

        playlist_toolbar = findViewById(R.id.playlist_toolbar);
        backButton=findViewById(R.id.backButton);
        playlist_text=findViewById(R.id.playlist_text);
        // The receiver is registered before the list is filled, so a slide-down broadcast is
        // handled from creation onward.
        registerplaylistMPReceiver();
        playlist_text.setText(getString(R.string.Most_played));
        recyclerView_most_played=findViewById(R.id.recyclerView_most_played);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView_most_played.setLayoutManager(linearLayoutManager);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(PlayList_Most_Played.this
                , R.anim.layout_animation_from_bottom);
        recyclerView_most_played.setLayoutAnimation(animationController);
        dbHandler=new MyDBHandler(getApplicationContext());
        songMenuOptions=new SongMenuOptions(PlayList_Most_Played.this);
        storageUtil=new StorageUtil(PlayList_Most_Played.this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int Width= displayMetrics.widthPixels;
        int Height = displayMetrics.heightPixels;

        // MostPlayedList is replaced with the database result. This same reference then goes to
        // the adapter, to playAudio and to deleteFile.
        MostPlayedList=dbHandler.getMostPlayed();
        adapter =new SongAdapter(PlayList_Most_Played.this, MostPlayedList,PlayList_Most_Played.this);
        recyclerView_most_played.setAdapter(adapter);

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session flag is cleared before deSelectLayouts, so the next tap plays a song
                // again instead of toggling a selection.
                isSelectInit=false;

                deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
            }
        });
        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!longClickSelectedList.isEmpty()) {
                    // Playback starts at index 0 of the selection, which keeps the order in which
                    // the rows were selected.
                    playAudio(0,longClickSelectedList,longClickSelectedList.get(0),true);
                    isSelectInit=false;

                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                }
                else{
                    Toast.makeText(getApplicationContext(),getString(R.string.No_songs_to_play),Toast.LENGTH_SHORT).show();
                }
            }
        });
        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!longClickSelectedList.isEmpty()) {
                    // The multi-select variants of the playlist calls are used here, with the
                    // whole selection passed at once.
                    playlistfull=songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList,playlistfull,Boolean.FALSE);
                    isSelectInit=false;

                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                }
                else{
                    Toast.makeText(getApplicationContext(),getString(R.string.No_songs_to_add),Toast.LENGTH_SHORT).show();
                }
            }
        });
        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!longClickSelectedList.isEmpty()) {
                    // The song argument is null because several songs are deleted. layoutPositions
                    // gives the adapter positions in the same order as longClickSelectedList.
                    songMenuOptions.deleteFile(PlayList_Most_Played.this,null,layoutPositions,longClickSelectedList,MostPlayedList,adapter,null);
                    isSelectInit=false;

                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                }
                else{
                    Toast.makeText(getApplicationContext(),getString(R.string.No_songs_to_delete),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the receiver is not left
        // attached after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistMPReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: while this is true the broadcast receiver skips collapsing the
        // panel.
        isPaused=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused=false;
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {
        playAudio(position,MostPlayedList,songInfoModel,true);
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {

        if(songInfoModel.getData().startsWith("http")){
            Toast.makeText(PlayList_Most_Played.this,R.string.Cannot_set_online_songs_ringtone,Toast.LENGTH_SHORT).show();
            return;
        }
        // From Android M on, setting a ringtone needs the write-settings permission. Without it,
        // the system settings page for this package opens with request code 2. Earlier versions
        // set the ringtone directly and show no toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(songInfoModel);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else
            songMenuOptions.setRingtone(songInfoModel);

    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        // Like the other menu actions, sharing refuses online songs before delegating to
        // SongMenuOptions.
        if(songInfoModel.getData().startsWith("http")){
            Toast.makeText(PlayList_Most_Played.this,R.string.Cannot_share_online_songs,Toast.LENGTH_SHORT).show();
            return;
        }
        songMenuOptions.shareSong(songInfoModel);
    }

}
