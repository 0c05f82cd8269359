/*
 * Shows the device's playlists in a fast-scroll list and gives the screen an options menu.
 * onCreateView inflates the layout, gives the list a vertical LinearLayoutManager and turns on the
 * options menu. onActivityCreated then starts a background load: three fixed entries come first,
 * then every MediaStore playlist, and the result arrives through a new adapter. SearchedPlaylists
 * and updatePlaylist swap in other contents later. Because every path that sets an adapter uses
 * recyclerView_playlist, none of them may run before onCreateView has assigned it.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.PlaylistsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class Playlists extends Fragment{

    private static final String TAG = "Playlists";
    /**
     * Assigned only in onCreateView; every adapter swap below dereferences it.
     */
    FastScrollRecyclerView recyclerView_playlist;
    /**
     * Public and replaced rather than refilled on each load, so a reference to it taken before a
     * load keeps pointing at the older list.
     */
    public ArrayList<PlaylistsModel> playlists = new ArrayList<>();
    /**
     * Null until the first load or search finishes, then a new instance each time.
     */
    PlaylistsAdapter playlistsAdapter;

    /**
     * Fills a new list off the main thread, then hands it to playlists and a fresh adapter on the
     * main thread, so a shown list is never filled behind its adapter's back.
     */
    private void queryforPlaylistInBG(){
        new AsyncTask() {
            // Each call creates a new task, so each load builds its own list and no two loads
            // share it.
            ArrayList<PlaylistsModel> loaded = new ArrayList<>();

            @Override
            protected Object doInBackground(Object[] objects) {
                // When the fragment is detached, nothing is queried and loaded stays empty, yet
                // onPostExecute still runs.
                if (getActivity() != null && isAdded()) {
                    String Recently_added = getString(R.string.Recently_added);
                    String Recently_played = getString(R.string.Recently_played);
                    String Most_played= getString(R.string.Most_played);
                    // The fixed entries take ids 0, 1 and 2 ahead of the stored playlists; with
                    // two device playlists the list has five entries, the three fixed ones first.
                    PlaylistsModel  playlistsModel = new PlaylistsModel(Recently_added, 0);
                    loaded.add(playlistsModel);
                    playlistsModel = new PlaylistsModel(Recently_played, 1);
                    loaded.add(playlistsModel);
                    playlistsModel = new PlaylistsModel(Most_played, 2);
                    loaded.add(playlistsModel);
                    Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                    // A null projection, selection and sort order ask for every column of every
                    // playlist, in the order the provider chooses.
                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        // On an empty cursor moveToFirst returns false, so the loop is skipped but
                        // the cursor is still closed below.
                        if (cursor.moveToFirst()) {
                            do {
                                long playlist_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                                String playlist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                                playlistsModel = new PlaylistsModel(playlist_name, playlist_id);
                                loaded.add(playlistsModel);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result){
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the field and the adapter change
                // there, never during the background query.
                playlists = loaded;
                playlistsAdapter = new PlaylistsAdapter(getContext(), playlists);
                recyclerView_playlist.setAdapter(playlistsAdapter);
            }
        }.execute();
    }
    /**
     * Shows the given list through a new adapter without storing it in playlists, so the next load
     * replaces these results with the full list.
     */
    public void SearchedPlaylists(ArrayList<PlaylistsModel> playlists){
        playlistsAdapter=new PlaylistsAdapter(getContext(),playlists);
        recyclerView_playlist.setAdapter(playlistsAdapter);
        playlistsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This callback follows onCreateView, so recyclerView_playlist is set before the load can
        // finish.
        queryforPlaylistInBG();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_playlist_frag,  menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.playlist_activity, container, false);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
        recyclerView_playlist = rootView.findViewById(R.id.recyclerView_playlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView_playlist.setLayoutManager(linearLayoutManager);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if(item.getItemId()==R.id.equalizerOption) {
            // Any choice other than 1 opens the system audio-effect panel; 1 opens the in-app
            // equalizer. resolveActivity returns null when no app handles that action, and a toast
            // is shown instead of starting the panel.
            if(new StorageUtil(getContext()).getEqualizerChoice()!=1) {
                Intent openInEqualizer = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if (openInEqualizer.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(openInEqualizer, 12345);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                intent = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(intent);
            }
        }
        else if(item.getItemId()==R.id.identifySongOption){
            intent = new Intent(getContext(), SongIdentificationActivity.class);
                startActivity(intent);
        }
        else if(item.getItemId()==R.id.settingsOption){
            intent = new Intent(getContext(), SettingsActivity.class);
            startActivity(intent);
        }
        // Every item, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing and notifying empties the shown list at once; the reloaded list only appears when
     * the background task installs its new adapter.
     */
    public void updatePlaylist(){
        if (getActivity() != null && isAdded()) {
            playlists.clear();
            queryforPlaylistInBG();
            playlistsAdapter.notifyDataSetChanged();
        }
    }

}
