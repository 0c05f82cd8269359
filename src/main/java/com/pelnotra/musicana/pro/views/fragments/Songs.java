/*
 * Loads the device's audio files from MediaStore into a fast-scroll RecyclerView, optionally
 * limited to folders the user picked and to a minimum duration, and sorts them by a saved sort
 * choice. querySongs builds the SQL selection and arguments, then an AsyncTask runs the query off
 * the UI thread, fills SongList, sorts it and installs a new SongAdapter. The fragment is its own
 * SongClickListener: a tap plays a song through the host MainActivity, while a long press starts a
 * multi-select mode whose floating buttons play, add to a playlist or delete the chosen rows. The
 * options menu offers sort order, equalizer, song identification and settings, and every playback
 * path casts the host activity to MainActivity.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Lifecycle order matters here: onAttach stores the host activity, onCreateView builds StorageUtil
 * and SongMenuOptions from it and wires the buttons, and onActivityCreated sets the layout manager
 * and starts the first load.
 */
public class Songs extends Fragment implements SongClickListener {
    private static final String TAG = "Songs";
    /**
     * The same list object is handed to the adapter, so the sort methods reorder it in place and a
     * notifyDataSetChanged is enough to show the new order.
     */
    public ArrayList<SongInfoModel> SongList = new ArrayList<>();
    /**
     * Stays null until the first load reaches onPostExecute; the sort dialog checks for null
     * before it touches the adapter.
     */
    public SongAdapter songAdapter;
    public FastScrollRecyclerView recyclerView;
    /**
     * Holds whatever playlist list SongMenuOptions last returned, and is replaced on each
     * add-to-playlist action.
     */
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    FloatingActionMenu arcMenu;
    AppCompatActivity activity;
    /**
     * These three lists stay null until the first long press creates them. Each selected row adds
     * one entry to each list, and deselecting removes the matching value from each, so they always
     * describe the same set of rows.
     */
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<LinearLayout> selectedLinearLayouts;
    ArrayList<Integer> layoutPositions;
    SongMenuOptions songMenuOptions;
    StorageUtil storage;
    /**
     * Set to this fragment in onCreateView and passed to every new SongAdapter, so row taps come
     * back to onClick and OnLongClick here.
     */
    SongClickListener listener;
    private String[] sortItemList;
    private String[] folderPaths;
    private Button shuffleSongAtOnce;
    private FloatingActionButton closeMultiSelImage, playSelected, addSelectedToPlaylist, deletedSelected;
    /**
     * True from a long press until close, play, add or delete ends the selection; while true, a
     * tap toggles a row instead of playing it.
     */
    boolean isSelectInit = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.songs_activity, container, false);
        // Without this call the host never invokes onCreateOptionsMenu or onOptionsItemSelected on
        // this fragment.
        setHasOptionsMenu(true);
        shuffleSongAtOnce = rootView.findViewById(R.id.shuffleAllButton);
        shuffleSongAtOnce.setText(R.string.Shuffle_all);
        arcMenu = rootView.findViewById(R.id.arcMenu);
        // The multi-select buttons sit inside arcMenu, so they cannot be pressed until OnLongClick
        // makes it visible and creates the selection lists.
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage = rootView.findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = rootView.findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = rootView.findViewById(R.id.deletedSelected);
        playSelected = rootView.findViewById(R.id.playSelected);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        listener = this;

        // Relies on onAttach having already run and set activity.
        storage = new StorageUtil(activity);
        songMenuOptions = new SongMenuOptions(activity);

        shuffleSongAtOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(activity, R.string.Shuffled_Toast, Toast.LENGTH_SHORT).show();
                    Random rn = new Random();
                    // With an empty SongList, nextInt(0) throws IllegalArgumentException, which
                    // the catch below swallows. The toast has already been shown by then, but
                    // nothing plays.
                    int shuffledPosition = rn.nextInt(SongList.size());

                    ((MainActivity) activity).playAudio(shuffledPosition, SongList, SongList.get(shuffledPosition), false);
                    // The Handler is created on the main thread, so the runnable runs there 200 ms
                    // after playAudio returns. The activity check skips the broadcast if the
                    // fragment has been detached in the meantime.
                    android.os.Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                // Listeners registered for this local action get ShuffleStatus set
                                // to on, and the shuffle state is also saved in storage so it
                                // persists.
                                Intent broadcastIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
                                broadcastIntent.putExtra("ShuffleStatus", "on");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                                storage.setShuffleStatus(true);
                            }
                        }
                    }, 200);
                }
                catch (Exception ignored) {
                }
            }
        });

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared first so the next tap plays again, and the host activity
                // then resets the highlighted rows, the selection list and arcMenu.
                isSelectInit = false;
                ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is non-null here because this button can only be reached after
                // OnLongClick has created it.
                if (!longClickSelectedList.isEmpty()) {
                    ((MainActivity) activity).playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

                    android.os.Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs 200 ms after playback starts. If the host is gone or the
                                // pager is missing, the exception is swallowed and the refresh is
                                // skipped.
                                if (((MainActivity) activity).slidingUpViewpager.getAdapter() != null) {
                                    ((MainActivity) activity).slidingUpViewpager.getAdapter().notifyDataSetChanged();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 200);
                }
                else {
                    Toast.makeText(activity, R.string.No_songs_to_play, Toast.LENGTH_SHORT).show();
                }
            }

        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // Uses the multi-select variants of the playlist calls, passing the whole
                    // selection in one call.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, true);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }
                else {
                    Toast.makeText(activity, R.string.No_songs_to_add, Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // Gets the positions of the selected rows, SongList and the adapter, so
                    // deleteFile can remove the rows from the shown list. The single-song argument
                    // is null because several songs may be deleted.
                    songMenuOptions.deleteFile(activity, null, layoutPositions, longClickSelectedList, SongList, songAdapter, null);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }
                else {
                    Toast.makeText(activity, R.string.No_songs_to_delete, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Vertical and not reversed, so SongList index 0 is the top row.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // The layout manager is set before the query starts, so the adapter that onPostExecute
            // installs later lands on a configured RecyclerView.
            querySongs();
        }

        @Override
        public void onAttach (Context context){
            super.onAttach(context);
            // If the host is not an AppCompatActivity, activity stays null, and every later use of
            // it, including the MainActivity casts, depends on this.
            if (context instanceof AppCompatActivity) {
                activity = (AppCompatActivity) context;
            }
        }

        @Override
        public void onClick (SongInfoModel clickedSong,int position, LinearLayout songLinearLayout){
            // Outside selection mode a tap plays the song; a null song is ignored in that case.
            if (!isSelectInit) {
                if (clickedSong != null) {

                    // While the adapter is filtering a search, position indexes the adapter's own
                    // filtered list, so that list, not SongList, becomes the play queue.
                    if (!songAdapter.isSearch) {
                        ((MainActivity) activity).playAudio(position, SongList, clickedSong, true);
                    } else {
                        ((MainActivity) activity).playAudio(position, songAdapter.SongList, clickedSong, true);
                    }
                }
            }
            else {
                // In selection mode the tap flips the song's selected flag and shades the row with
                // translucent_black2 when it becomes selected, or makes it transparent when it is
                // cleared.
                clickedSong.setSelected(!clickedSong.isSelected());
                int bgColor = (clickedSong.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
                songLinearLayout.setBackgroundColor(bgColor);
                if (clickedSong.isSelected()) {
                    longClickSelectedList.add(clickedSong);
                    selectedLinearLayouts.add(songLinearLayout);
                    layoutPositions.add(position);
                }
                else {
                    longClickSelectedList.remove(clickedSong);
                    selectedLinearLayouts.remove(songLinearLayout);
                    // Integer.valueOf forces remove(Object), so the stored position value is
                    // removed; a plain int would remove the element at that index instead.
                    layoutPositions.remove(Integer.valueOf(position));
                }
            }

        }

        @Override
        public void OnLongClick (SongInfoModel clickedSong,int position, LinearLayout songLinearLayout){
            // A long press starts a fresh selection. Earlier lists are dropped and new ones are
            // created here. The multi-select buttons read these lists, and they stay hidden in
            // arcMenu until this runs. During a selection it toggles the row as a tap does.
            if (isSelectInit) {
                onClick(clickedSong, position, songLinearLayout);
                return;
            }
            longClickSelectedList = new ArrayList<>();
            selectedLinearLayouts = new ArrayList<>();
            layoutPositions = new ArrayList<Integer>();

            arcMenu.setVisibility(View.VISIBLE);

            isSelectInit = true;

            clickedSong.setSelected(!clickedSong.isSelected());
            int bgColor = (clickedSong.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
            songLinearLayout.setBackgroundColor(bgColor);
            longClickSelectedList.add(clickedSong);
            selectedLinearLayouts.add(songLinearLayout);
            layoutPositions.add(position);
        }

        @Override
        public void shareSong (SongInfoModel clickedSong){
            songMenuOptions.shareSong(clickedSong);
        }

        @Override
        public void setRingtone (SongInfoModel clickedSong){
            // From API 23 on, setting a ringtone needs the write-settings permission, which must
            // be checked with Settings.System.canWrite.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(activity)) {
                    songMenuOptions.setRingtone(clickedSong);
                    Toast.makeText(activity, R.string.Ringtone_set, Toast.LENGTH_SHORT).show();
                } else {
                    // Opens the system screen where the user grants this package the
                    // write-settings permission. Request code 2 is what onActivityResult matches
                    // to show the result toast, and the ringtone itself is not set on this path.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    startActivityForResult(intent, 2);
                }
            } else {
                // Below API 23 no runtime check applies, and no toast is shown on this path.
                songMenuOptions.setRingtone(clickedSong);
            }
        }

        @Override
        public void addToPlaylist (SongInfoModel clickedSong){
            try {
                // The single song is wrapped in a list because the playlist helper takes lists;
                // the false flag differs from the true that the multi-select path passes.
                ArrayList<SongInfoModel> itemToAdd = new ArrayList();
                itemToAdd.add(clickedSong);
                playlistfull = songMenuOptions.getPlaylist();

                songMenuOptions.addToPlaylist(itemToAdd, playlistfull, false);

            }
            catch (Exception e) {
                // Any exception thrown while loading playlists or adding the song ends in this
                // same toast.
                Toast.makeText(activity, R.string.No_playing_queue_available, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void editTags (SongInfoModel clickedSong){
            songMenuOptions.editTags(activity, clickedSong);
        }

        @Override
        public void deleteSong (SongInfoModel clickedSong,int position){
            // Builds one-element lists so a single delete goes through the same deleteFile call as
            // a multi-select delete. Unlike that path, the song itself is also passed instead of
            // null.
            ArrayList<Integer> layoutPosition = new ArrayList<Integer>();
            ArrayList<SongInfoModel> singleSongsToDeleteList = new ArrayList<SongInfoModel>();
            singleSongsToDeleteList.add(clickedSong);
            layoutPosition.add(position);
            songMenuOptions.deleteFile(activity, clickedSong, layoutPosition, singleSongsToDeleteList, SongList, songAdapter, null);

        }

        @Override
        public void playNow (SongInfoModel clickedSong ,int position){
            // Same queue choice as a tap: the filtered adapter list during a search, SongList
            // otherwise.
            if (!songAdapter.isSearch) {
                ((MainActivity) activity).playAudio(position, SongList, clickedSong, true);
            } else {
                ((MainActivity) activity).playAudio(position, songAdapter.SongList, clickedSong, true);
            }
        }

        private String makePlaceholders ( int len){
            // builds len + 1 "_data like ?" conditions joined with OR
            StringBuilder sb = new StringBuilder(len);
            for (int i = 0; i < len; i++) {
                sb.append(" _data " + " like ? " + " OR  ");
            }
            sb.append(" _data " + " like ? ");
            return sb.toString();
        }

        @SuppressLint("LongLogTag")
        public void querySongs () {
            // load the folder paths selected by the user
            folderPaths = null;
            // folderPaths is left null unless the folder filter switch is on and at least one path
            // is saved. The saved list is loaded again on each call here.
            if (storage.getfolderFilterSwitchStatus() && storage.loadFolderPaths() != null) {
                if (!storage.loadFolderPaths().isEmpty()) {
                    folderPaths = storage.loadFolderPaths().toArray(new String[storage.loadFolderPaths().size()]);
                }
            }

            // one extra slot for the duration argument,
            // the loop below fills the folder paths from index 1
            String[] selectionArgs = new String[folderPaths == null ? 0 : folderPaths.length + 1];

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection;

            // With neither filter active, both selection and args are null, so the query returns
            // every row of the external audio table.
            if (folderPaths == null && storage
                    .getDurationFilter() <= 0) {
                selectionArgs = null;
                selection = null;

            }
            else {

                // MediaStore durations are in milliseconds and the stored filter is in seconds.
                // For example, a filter of 30 gives minDuration = 30000.
                int minDuration = 1000 * storage.getDurationFilter();

                // Exactly one filter is active here. With no folder list, only the duration
                // condition is used; otherwise only the folder conditions are.
                if (folderPaths == null || storage.getDurationFilter() <= 0) {
                    if (!storage.getfolderFilterSwitchStatus() || folderPaths == null) {
                        if (storage.getDurationFilter() > 0) {
                            selection = "duration >=  ? ";
                            selectionArgs = new String[]{String.valueOf(minDuration)};
                        }
                        else {
                            selection = "_data like ? ";
                            selectionArgs = new String[]{"%" + "0" + "%"};
                        }
                    }
                    else {
                        // Folder-only case: n saved paths produce n LIKE conditions via
                        // makePlaceholders(n - 1), and the path array itself serves as the
                        // arguments.
                        selection = makePlaceholders(folderPaths.length - 1);
                        selectionArgs = folderPaths;
                    }
                }
                else {

                    // Both filters are active. For example, with two folders and a filter of 30,
                    // the selection is "( duration >= ? ) AND ( _data like ? OR _data like ? ) "
                    // and the args are ["30000", path1, path2], in that order.
                    selection = "( duration >=  ?  ) AND ( " + makePlaceholders(folderPaths.length - 1) + " ) ";

                    // Slot 0 matches the duration placeholder, which comes first in the selection.
                    // The array was sized to folderPaths.length + 1 above for this.
                    selectionArgs[0] = String.valueOf(minDuration);

                    for (int a = 1; a <= folderPaths.length; a++) {
                        selectionArgs[a] = folderPaths[a - 1];
                    }
                }
            }
            // This returns before any rows are loaded; the list and adapter are only ready when
            // onPostExecute runs.
            queryForSongsInTheBg(uri, selection, selectionArgs);
        }

        private void queryForSongsInTheBg (Uri uri, String
                selection, String[] whereVal){
            // The task is a local class, so it reads uri, selection and whereVal from this call
            // and works on the fragment's SongList field.
            class GetInfoFromData extends AsyncTask<Void, Void, Void> {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the UI thread. getView is null once the view has been
                    // destroyed, and in that case the progress bar is skipped.
                    if (getView() != null)
                        getView().findViewById(R.id.querySongsProgressBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    // If the fragment has been detached, no query runs and the list stays as it
                    // is, but onPostExecute still builds an adapter.
                    if (activity != null && isAdded()) {
                        String[] projection = {
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.DATE_ADDED,
                                MediaStore.Audio.Media.YEAR
                        };

                        // No sort order is passed to the provider; the saved sort choice is
                        // applied in memory after the loop.
                        Cursor cursor = activity.getContentResolver().query(uri, projection, selection, whereVal, null);
                        if (cursor != null) {
                            // An empty result skips the loop, so SongList gets no new rows. Rows
                            // are appended, never cleared, which is why updateSongs starts a fresh
                            // list before re-querying.
                            if (cursor.moveToFirst()) {
                                do {
                                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                                    Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                    Long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                    String date_added = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                                    Integer year = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));

                                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                    Uri albumUri = ContentUris.withAppendedId(sArtworkUri, album_id);
                                    String uri = String.valueOf(albumUri);

                                    // Save to audio list
                                    SongList.add(new SongInfoModel(id, title, artistName, date_added, albumName, year, duration, path, album_id, uri));

                                } while (cursor.moveToNext());
                            }
                            // The cursor is closed only after every row has been read.
                            cursor.close();
                        }

                        // apply the saved sort option
                        if (storage.getSortOptionSongFrag() == 0)
                            sortAscending(0);
                        else if (storage.getSortOptionSongFrag() == 1)
                            sortDescending(1);
                        else if (storage.getSortOptionSongFrag() == 2)
                            sortArtist(2);
                        else if (storage.getSortOptionSongFrag() == 3)
                            sortAlbum(3);
                        else if (storage.getSortOptionSongFrag() == 4)
                            sortDateAdded(4);
                        else if (storage.getSortOptionSongFrag() == 5)
                            sortYear(5);

                    }

                    // The result is unused: onPostExecute reads SongList directly.
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    if (getView() != null)
                        getView().findViewById(R.id.querySongsProgressBar).setVisibility(View.GONE);

                    // initializing the audio list view with an adapter
                    songAdapter = new SongAdapter(activity, SongList, listener);
                    // Each load installs a new adapter over the current SongList, replacing the
                    // previous one and its search state.
                    recyclerView.setAdapter(songAdapter);
                }
            }
            // Each call creates and runs a new task instance, since an AsyncTask can only be
            // executed once.
            new GetInfoFromData().execute();
        }

        // to update the song frag recyclerView
        public void updateSongs () {
            // Nothing happens once the fragment is detached. SongList starts as a new list right
            // away, which the re-query fills 200 ms later, while the shown adapter keeps the old
            // one until the re-query hands it a new adapter.
            if (activity == null || !isAdded())
                return;
            SongList = new ArrayList<>();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    querySongs();
                }
            }, 200);
        }

        /**
         * Sorts by song name without regard to case. Pairs where either side or its name is null
         * compare as equal. The index is saved again, so both the load and the dialog keep the
         * stored choice in sync.
         */
        final void sortAscending ( int selectedSortPrefence){
            // ascending by song name
            Collections.sort(SongList, new Comparator<SongInfoModel>() {
                // Compare song name
                public int compare(SongInfoModel a, SongInfoModel b) {

                    if (a != null && b != null && a.getSongName() != null && b.getSongName() != null)
                        return a.getSongName().toLowerCase().compareTo(b.getSongName().toLowerCase());
                    else
                        return 0;
                }
            });
            storage.setSortOptionSongFrag(selectedSortPrefence);
        }

        /**
         * Swapping the operands of the same case-insensitive name comparison gives Z-to-A order.
         */
        final void sortDescending ( int selectedSortPrefence){
            // descending by song name
            Collections.sort(SongList, new Comparator<SongInfoModel>() {
                // Compare song name
                public int compare(SongInfoModel a, SongInfoModel b) {

                    if (b != null && a != null && b.getSongName() != null && a.getSongName() != null)
                        return b.getSongName().toLowerCase().compareTo(a.getSongName().toLowerCase());
                    else
                        return 0;
                }
            });
            storage.setSortOptionSongFrag(selectedSortPrefence);
        }

        // artist
        final void sortArtist ( int selectedSortPrefence){
            // Orders by artist name without regard to case, with the same null handling as the
            // name sorts.
            Collections.sort(SongList, new Comparator<SongInfoModel>() {
                public int compare(SongInfoModel a, SongInfoModel b) {

                    if (a != null && b != null && a.getArtistName() != null && b.getArtistName() != null)
                        return a.getArtistName().toLowerCase().compareTo(b.getArtistName().toLowerCase());
                    else
                        return 0;
                }
            });
            storage.setSortOptionSongFrag(selectedSortPrefence);
        }

        // album
        final void sortAlbum ( int selectedSortPrefence){
            // Orders by album name without regard to case; null albums compare as equal to
            // anything.
            Collections.sort(SongList, new Comparator<SongInfoModel>() {
                @Override
                public int compare(SongInfoModel a, SongInfoModel b) {

                    if (a != null && b != null && a.getAlbum() != null && b.getAlbum() != null)
                        return a.getAlbum().toLowerCase().compareTo(b.getAlbum().toLowerCase());
                    else
                        return 0;
                }
            });
            storage.setSortOptionSongFrag(selectedSortPrefence);
        }

        // date added
        final void sortDateAdded ( int selectedSortPrefence){
            // Compares the date_added strings with b first, so the larger string comes first.
            Collections.sort(SongList, new Comparator<SongInfoModel>() {
                @Override
                public int compare(SongInfoModel a, SongInfoModel b) {

                    if (b != null && a != null && b.getDate_added() != null && a.getDate_added() != null) {
                        return b.getDate_added().compareTo(a.getDate_added());
                    }
                    else
                        return 0;

                }
            });
            storage.setSortOptionSongFrag(selectedSortPrefence);
        }


        // Year
        final void sortYear ( int selectedSortPrefence){
            // Compares the Integer years with b first, so later years come first; null years
            // compare as equal.
            Collections.sort(SongList, new Comparator<SongInfoModel>() {
                // Compare year, newest first
                public int compare(SongInfoModel a, SongInfoModel b) {

                    if (b != null && a != null && b.getYear() != null && a.getYear() != null) {
                        return b.getYear().compareTo(a.getYear());
                    }
                    else
                        return 0;

                }
            });
            storage.setSortOptionSongFrag(selectedSortPrefence);
        }


        @Override
        public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
            // The menu is inflated before calling super, so these items appear together with any
            // the superclass adds.
            inflater.inflate(R.menu.menu_item_song_frag, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            if (item.getItemId() == R.id.sortOrderOption) {
                sortItemList = new String[]{getString(R.string.Ascending), getString(R.string.Descending),
                        getString(R.string.Artists_heading), getString(R.string.Albums_heading), getString(R.string.Date_added), getString(R.string.Year)};

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                // The dialog opens with the saved choice checked. Indexes 0 to 5 follow the order
                // of sortItemList and match the values sortAscending through sortYear store.
                mBuilder.setSingleChoiceItems(sortItemList, storage.getSortOptionSongFrag(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int i) {
                        // Before the first load has finished only the option is stored; the load
                        // sorts by it.
                        if (songAdapter == null) {
                            // Before the first load finishes there is no adapter to refresh, so
                            // only the choice is stored; the load then sorts by it.
                            storage.setSortOptionSongFrag(i);
                        }
                        else if (i == 0) {
                            sortAscending(i);
                            // The sort reorders SongList in place, which is the adapter's list, so
                            // a full refresh is enough to redraw it.
                            songAdapter.notifyDataSetChanged();
                        }
                        else if (i == 1) {
                            sortDescending(i);
                            songAdapter.notifyDataSetChanged();
                        }
                        else if (i == 2) {
                            sortArtist(i);
                            songAdapter.notifyDataSetChanged();
                        }
                        else if (i == 3) {
                            sortAlbum(i);
                            songAdapter.notifyDataSetChanged();
                        }
                        else if (i == 4) {
                            sortDateAdded(i);
                            songAdapter.notifyDataSetChanged();
                        }
                        else if (i == 5) {
                            sortYear(i);
                            songAdapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                });
                mBuilder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog mDialog = mBuilder.create();
                // The window background is set on the created dialog before show, so it is applied
                // when the dialog first appears.
                mDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
                mDialog.show();

            }
            else if (item.getItemId() == R.id.equalizerOption) {
                // Any choice other than 1 opens the system audio-effect panel if an activity can
                // handle it; choice 1 opens the in-app equalizer.
                if (storage.getEqualizerChoice() != 1) {
                    Intent eqIntent = new Intent(android.media.audiofx.AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    if (eqIntent.resolveActivity(activity.getPackageManager()) != null) {
                        // Request code 12345 is not matched in onActivityResult, so nothing runs
                        // when this panel returns.
                        startActivityForResult(eqIntent, 12345);
                    }
                    else {
                        Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Intent intent = new Intent(activity, MusicanaEqualizer.class);
                    startActivity(intent);
                }
            }
            else if (item.getItemId() == R.id.identifySongOption) {
                Intent intent = new Intent(activity, SongIdentificationActivity.class);
                startActivity(intent);
            }
            else if (item.getItemId() == R.id.settingsOption) {
                Intent intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);
            }
            // Every item, handled here or not, still returns the superclass result.
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);

            // Only request 2, the write-settings screen opened by setRingtone, is handled; it
            // shows a toast for OK or for cancel.
            if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(activity, R.string.Done, Toast.LENGTH_SHORT).show();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(activity, R.string.Set_ringtone_again, Toast.LENGTH_SHORT).show();
                }
            }
        }


    }
