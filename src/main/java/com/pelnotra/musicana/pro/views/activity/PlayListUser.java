/*
 * Lists the members of one MediaStore playlist, whose id arrives in the "playListID" extra and is
 * kept in the static pID. onCreate inflates the list layout into the inherited container,
 * registers a local broadcast receiver and starts queryForPlayListInBG. That task reads the
 * playlist members into SongList on a background thread, then builds the adapter and drag helper
 * on the main thread. Row events come back through the listener interfaces this activity
 * implements: taps play songs, drags reach trackMoved, and swipe-delete removes the MediaStore
 * entry and the row. Menu actions are handed to SongMenuOptions.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.EditItemTouchHelperCallback;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.OnStartDragListener;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.PlaylistUserAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class PlayListUser extends BaseActivity implements OnStartDragListener, SongClickListener, PlaylistUserAdapter.swipeToDelete {

    /**
     * Shared with the adapter, which receives this same list, so row positions are indexes into
     * it. deleteSong relies on that when it removes by position.
     */
    ArrayList<SongInfoModel> SongList = new ArrayList<>();
    ItemTouchHelper mItemTouchHelper;
    PlaylistUserAdapter adapter;
    FastScrollRecyclerView recyclerView_recently_added;
    boolean isPaused = false;
    /**
     * Static so that the static trackMoved can reach it. It holds the id of the playlist opened
     * most recently, or -1 when the extra is missing.
     */
    static Long pID;
    private String playListName;
    private TextView playlist_text;
    private Toolbar playlist_toolbar;
    private ImageView backButton;
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    private StorageUtil storageUtil;
    private SongMenuOptions songMenuOptions;
    /**
     * Only SLIDE_DOWN passes the test below, because an action that equals SLIDE_DOWN can never
     * equal SLIDE_UP. SLIDE_UP broadcasts are received but ignored.
     */
    private BroadcastReceiver playlistUReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // slide panel down
            if (!intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")
                    && intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")) {
                // The panel collapses only while the activity is in the foreground, as tracked by
                // onPause and onResume.
                if (!isPaused) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

    /**
     * doInBackground runs the query off the main thread. onPostExecute then builds the views on
     * the main thread, so the adapter never sees the list while it is still being filled.
     */
    private void queryForPlayListInBG() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pID);

                // The selection drops entries that are not music, and DEFAULT_SORT_ORDER returns
                // the members in playlist order.
                Cursor cursor = getContentResolver().query(uri, null, MediaStore.Audio.Media.IS_MUSIC + " != 0 ", null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // get data
                            long songID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            String songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            String songArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            String songPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            Long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            String dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                            Integer year = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));

                            SongInfoModel currentSong = new SongInfoModel(songID, songTitle, songArtist, dateAdded,
                                    null, year, duration.longValue(), songPath, albumId, ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString());

                            // add song to list
                            SongList.add(currentSong);
                        } while (cursor.moveToNext());
                    }
                    // A null cursor leaves SongList empty, yet onPostExecute still builds an
                    // adapter over that empty list.
                    cursor.close();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // animation
                recyclerView_recently_added.setLayoutAnimation(
                        AnimationUtils.loadLayoutAnimation(PlayListUser.this, R.anim.layout_animation_from_bottom));
                // The activity is passed in several listener roles, so row clicks, drags and
                // swipes call back into this class.
                adapter = new PlaylistUserAdapter(PlayListUser.this, SongList, PlayListUser.this, PlayListUser.this, PlayListUser.this);

                // mItemTouchHelper stays null until this point. Drags can only start from adapter
                // rows, and those exist only after this block runs.
                EditItemTouchHelperCallback callback = new EditItemTouchHelperCallback(adapter, PlayListUser.this);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recyclerView_recently_added);

                recyclerView_recently_added.setAdapter(adapter);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Both slide actions are registered, though the receiver acts on SLIDE_DOWN only. onDestroy
     * unregisters the receiver.
     */
    private void registerplaylistUReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");

        LocalBroadcastManager.getInstance(this).registerReceiver(playlistUReceiver, intentFilter);
    }

    /**
     * Moves a member by updating it through a URI ending in /members/<id>?move=true, with
     * PLAY_ORDER set to the new position. For pID 5, id 7 and newPosition 2, the update goes to
     * .../playlists/5/members/7?move=true with play_order 2.
     */
    public static void trackMoved(int id, int newPosition, ContentResolver contentResolver, ArrayList<SongInfoModel> SongList) {

        final Uri playListUri = MediaStore.Audio.Playlists.Members.getContentUri("external", pID);

        Uri uri = playListUri.buildUpon().appendEncodedPath(String.valueOf(id)).appendQueryParameter("move", "true").build();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, newPosition);

        contentResolver.update(uri, values, null, null);
    }

    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout layout) {

    }

    /**
     * The playlist list is reloaded from SongMenuOptions on each call, so newly created playlists
     * are offered.
     */
    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        ArrayList<SongInfoModel> current = new ArrayList<>();
        current.add(songInfoModel);

        // get saved playlist
        playlistfull = songMenuOptions.getPlaylist();

        songMenuOptions.addToPlaylist(current, playlistfull, false);

    }

    /**
     * Deletes the song's file through SongMenuOptions, using one-element lists for the song and
     * its position. SongList and the adapter are passed along so the row can be removed too.
     */
    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        ArrayList<Integer> positionToDeleteSong = new ArrayList<>();
        ArrayList<SongInfoModel> listContainingSong = new ArrayList<>();

        listContainingSong.add(songInfoModel);
        positionToDeleteSong.add(position);

        songMenuOptions.deleteFile(PlayListUser.this, songInfoModel, positionToDeleteSong, listContainingSong, SongList, null, adapter);
    }

    /**
     * Removes the entry from this playlist only, leaving the audio file in place. position must
     * still be the row's index in SongList.
     */
    @Override
    public void deleteSong(SongInfoModel songInfoModel, SwipeLayout swipeLayout, int position) {
        final Uri playListUri = MediaStore.Audio.Playlists.Members.getContentUri("external", pID);

        String where = MediaStore.Audio.Playlists.Members._ID + "=?";
        String[] whereVal = {String.valueOf(songInfoModel.getSongID())};

        getContentResolver().delete(playListUri, where, whereVal);

        SongList.remove(position);

        adapter.notifyItemRemoved(position);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        songMenuOptions.editTags(this, songInfoModel);
    }

    /**
     * Request code 2 is the write-settings screen opened by setRingtone. After it returns, the
     * ringtone has not been set yet, hence the toast asking the user to set it again.
     */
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

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * An expanded panel is collapsed first, and only a second back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hands the whole SongList and the tapped position to playAudio. playNow does the same.
     */
    @Override
    public void onClick(SongInfoModel songInfoModel, int position, LinearLayout topLayout) {
        playAudio(position, SongList, songInfoModel, true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base layout supplies the container, and this screen puts the activity_recently_added
        // list layout into it.
        FrameLayout frameLayout = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);

        // inflate secondary layout
        frameLayout.addView(inflater.inflate(R.layout.activity_recently_added, null));

        final FloatingActionMenu controller = findViewById(R.id.arcMenu);
        controller.setVisibility(View.GONE);

        playlist_toolbar = findViewById(R.id.playlist_toolbar);

        backButton = findViewById(R.id.backButton);
        playlist_text = findViewById(R.id.playlist_text);

        songMenuOptions = new SongMenuOptions(this);

        storageUtil = new StorageUtil(this);
        // RecyclerView

        recyclerView_recently_added = findViewById(R.id.recyclerView_recently_added);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_recently_added.setLayoutManager(layoutManager);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // pID is set before queryForPlayListInBG runs, because the query builds its URI from pID.
        pID = getIntent().getLongExtra("playListID", -1L);
        playListName = getIntent().getExtras().getString("playlistName");

        registerplaylistUReceiver();

        playlist_text.setText(playListName);

        queryForPlayListInBG();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistUReceiver);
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
    public void onStartDrag(RecyclerView.ViewHolder holder, SongInfoModel songInfoModel) {
        mItemTouchHelper.startDrag(holder);
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {
        playAudio(position, SongList, songInfoModel, true);
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {
        // From Android M on, setting a ringtone needs write-settings access. Without it the system
        // settings screen opens under request code 2, and this call sets nothing. Below M the
        // ringtone is set directly, with no toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(songInfoModel);

                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();

            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            songMenuOptions.setRingtone(songInfoModel);
        }
    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        songMenuOptions.shareSong(songInfoModel);
    }

    /**
     * The row stops taking clicks while a swipe opens and takes them again on release, so a swipe
     * is not also handled as a tap.
     */
    @Override
    public void swipeTodelete(final LinearLayout topLayout, final int position, SwipeLayout swipeLayout) {
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                topLayout.setClickable(false);
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                topLayout.setClickable(true);
            }
        });
    }
}
