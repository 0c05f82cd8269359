/*
 * Lists the device's music artists from MediaStore in a fast-scroll list, sorted by name in the
 * direction stored in StorageUtil, and opens an artist's song screen on click. onCreateView must
 * run first, because it sets up storageUtil, the list view and the click listener.
 * onActivityCreated then starts a background query that fills ArtistList and, back on the main
 * thread, wraps it in a new adapter. The options menu reorders the same list in place through the
 * two sort methods, which also store the chosen direction. It also opens an equalizer, song
 * identification or settings.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.pelnotra.musicana.pro.models.ArtistsModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.ArtistSong;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.ArtistsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Artists extends Fragment implements ArtistsAdapter.RecyclerItemClickListener {
    private static final String TAG = "Artists";
    /**
     * Holds the sort option (0 ascending, 1 descending) and the equalizer choice.
     */
    StorageUtil storageUtil;
    /**
     * A field rather than a local, so it is overwritten with each cursor row's album count.
     */
    String NAlbums;
    /**
     * Filled by the background query, then handed to the adapter; sorting reorders it in place.
     */
    public ArrayList<ArtistsModel> ArtistList = new ArrayList<>();
    public ArtistsAdapter artistsAdapter;
    FastScrollRecyclerView recyclerView_artist;
    /**
     * Set to this fragment in onCreateView and passed to each new adapter.
     */
    ArtistsAdapter.RecyclerItemClickListener listener;
    private String[] sortItemList;

    /**
     * Runs the MediaStore query off the main thread. The adapter is built only in onPostExecute,
     * after ArtistList is filled anew.
     */
    private void queryforArtistsInBG() {
        // Cleared on the calling thread before the task starts, so a new query never adds to old
        // rows.
        ArtistList.clear();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // If the fragment is detached, nothing is queried and onPostExecute still builds
                // an adapter over the empty list.
                if (getActivity() != null && isAdded()) {
                    Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                    // A null projection returns every column; the four used are read by name, each
                    // as a string.
                    Cursor cursor = getActivity().getContentResolver().query(MEDIA_EXTERNAL_CONTENT_URI,
                            null,
                            null,
                            null,
                            null
                    );

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                String ArtistName = cursor.getString(cursor.getColumnIndex("artist"));
                                String id = cursor.getString(cursor.getColumnIndex("_id"));
                                NAlbums = cursor.getString(cursor.getColumnIndex("number_of_albums"));
                                String NTracks = cursor.getString(cursor.getColumnIndex("number_of_tracks"));

                                ArtistsModel artists = new ArtistsModel(ArtistName, id, NAlbums, NTracks);
                                ArtistList.add(artists);

                                // After each row is added, the list so far is sorted by the stored
                                // option, and the sort writes that option back. Any other stored
                                // value leaves cursor order. A failed sort is ignored and the row
                                // is kept.
                                try {
                                    if (storageUtil.getSortOptionArtistFrag() == 0)
                                        sortAscending(0);
                                    else if (storageUtil.getSortOptionArtistFrag() == 1)
                                        sortDescending(1);
                                } catch (Exception ignored) {

                                }

                            } while (cursor.moveToNext());
                        }

                        cursor.close();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, so the view can be changed here; each query replaces
                // the adapter.
                artistsAdapter = new ArtistsAdapter(getContext(), ArtistList, listener);
                recyclerView_artist.setAdapter(artistsAdapter);

                if (getView() != null) {
                    getView().findViewById(R.id.artistLoadingBar).setVisibility(View.GONE);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The loading bar is shown only when the view exists, and hidden again in
                // onPostExecute.
                if (getView() != null)  {
                    getView().findViewById(R.id.artistLoadingBar).setVisibility(View.VISIBLE);
                }
            }

        }.execute();
    }

    /**
     * Compares lowercased names, so case does not affect order: "beta" and "Alpha" give Alpha
     * first. A null model or name compares equal to anything. item is the option index stored
     * afterwards; if sorting throws, it is not stored.
     */
    final void sortAscending(final int item) {
        try {
            Collections.sort(ArtistList, new Comparator<ArtistsModel>() {
                @Override
                public int compare(ArtistsModel artists, ArtistsModel other) {
                    if (artists != null && other != null && artists.getArtistsName() != null && other.getArtistsName() != null) {
                        return (artists.getArtistsName().toLowerCase().compareTo(other.getArtistsName().toLowerCase()));
                    }
                    return 0;
                }
            });

            storageUtil.setSortOptionArtistFrag(item);

        } catch (Exception ignored) {

        }
    }

    /**
     * Same as the ascending sort with the operands swapped, so Z comes before A.
     */
    final void sortDescending(final int item) {
        try {
            Collections.sort(ArtistList, new Comparator<ArtistsModel>() {
                @Override
                public int compare(ArtistsModel artists, ArtistsModel other) {
                    if (artists != null && other != null && other.getArtistsName() != null && artists.getArtistsName() != null) {
                        return (other.getArtistsName().toLowerCase().compareTo(artists.getArtistsName().toLowerCase()));
                    }
                    return 0;
                }
            });

            storageUtil.setSortOptionArtistFrag(item);

        } catch (Exception ignored) {

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so storageUtil, the list view and the listener are already set.
        queryforArtistsInBG();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.artist_activity, container,false);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        listener = this;
        storageUtil = new StorageUtil(getContext());

        recyclerView_artist = view.findViewById(R.id.recyclerView_artist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView_artist.setLayoutManager(linearLayoutManager);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_artist_frag,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sortOrderOption) {
            sortItemList = new String[]{getString(R.string.Ascending), getString(R.string.Descending)};

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            // The stored option is preselected; which is the index picked, 0 ascending or 1
            // descending.
            dialog.setSingleChoiceItems(sortItemList, storageUtil.getSortOptionArtistFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Before the load has finished only the option is stored; the load sorts by it.
                    if (artistsAdapter == null) {
                        storageUtil.setSortOptionArtistFrag(which);
                    } else if (which == 0) {
                        sortAscending(which);
                        // This redraws the sorted list.
                        artistsAdapter.notifyDataSetChanged();
                    } else if (which == 1) {
                        sortDescending(which);
                        artistsAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            });
            dialog.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The dialog must be created before its window can get the translucent background.
            AlertDialog alertDialog = dialog.create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            alertDialog.show();
        }
        else if (item.getItemId() == R.id.equalizerOption) {
            // Choice 1 opens the app's own equalizer. Otherwise the system audio-effect panel
            // opens if some activity handles it; if none does, a toast says so.
            if (storageUtil.getEqualizerChoice() == 1) {
                Intent intent = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(intent);
            } else {
                Intent openIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if (openIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(openIntent, 12345);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (item.getItemId() == R.id.identifySongOption)
        {
            Intent identifyIntent = new Intent(getContext(), SongIdentificationActivity.class);
            startActivity(identifyIntent);
        }
        else if (item.getItemId() == R.id.settingsOption) {
            Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
            startActivity(settingsIntent);
        }

        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickListener(ArtistsModel artists, int position) {
        // The artist's id, name, album count and track count are passed as extras, and the screen
        // opens with a slide animation.
        Intent intent = new Intent(getContext(), ArtistSong.class);
        intent.putExtra("artist_id", artists.getArtistID());
        intent.putExtra("artist_name", artists.getArtistsName());
        intent.putExtra("artist_albums", artists.getArtistAlbums());
        intent.putExtra("artist_tracks", artists.getArtistTracks());

        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
