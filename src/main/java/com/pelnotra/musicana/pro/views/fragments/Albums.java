/*
 * Builds the Albums tab's grid. onCreateView sets up the StorageUtil and a grid layout sized by
 * the saved option. onActivityCreated then starts a background MediaStore query that fills
 * albumList and sorts it by the saved order. Only after that does the query attach an adapter on
 * the main thread. The options menu re-sorts the same list in place, changes the column count, or
 * opens the equalizer, song identification or settings. searchAlbums swaps in an adapter over a
 * filtered copy. storageUtil and recyclerView must exist before the query starts, which the
 * fragment lifecycle order ensures.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.AlbumsSong;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.AlbumsAdapter;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the device's albums from MediaStore in a grid sorted and sized by the saved album options,
 * and opens AlbumsSong when one is tapped. Grid option n shows n + 1 columns.
 */
public class Albums extends Fragment implements AlbumsAdapter.AlbumClickListener {
    /**
     * Written on the background thread and read by the adapter only after onPostExecute hands it
     * over. The same instance is given to every unfiltered adapter, so sorting it in place
     * reorders what is shown.
     */
    public ArrayList<AlbumsModel> albumList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Null until the first query completes; the search and sort code check this to know whether
     * the list is ready.
     */
    private AlbumsAdapter albumsAdapter;
    private StorageUtil storageUtil;

    private void queryforAlbumsInBG() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> queryInBG = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Skips the query when the fragment is no longer attached, because getActivity()
                // would give no content resolver.
                if (getActivity() != null && isAdded()) {
                    // The cursor is read by position, so indexes 0 to 3 are id, album, artist and
                    // numsongs in this order.
                    String[] projection = {"_id", "album", "artist", "numsongs"};
                    Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            projection, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                long albumId = cursor.getLong(0);
                                albumList.add(new AlbumsModel(albumId, cursor.getString(1),
                                        "content://media/external/audio/albumart/" + albumId, cursor.getString(3), cursor.getString(2)));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    // Sorting here, still off the main thread, means the first grid the user sees
                    // is already in the saved order.
                    sortAlbums(storageUtil.getSortOptionAlbumFrag());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter is created only here, after the list is full, so the main thread
                // never reads the list while it is still being filled.
                albumsAdapter = new AlbumsAdapter(albumList, Albums.this);
                recyclerView.setAdapter(albumsAdapter);
            }
        };
        queryInBG.execute();
    }

    /**
     * 0 sorts by title A to Z, 1 Z to A, ignoring case; the choice is saved.
     */
    final void sortAlbums(final int option) {
        // Collections.sort is stable, so albums whose names compare equal keep their query order.
        Collections.sort(albumList, new Comparator<AlbumsModel>() {
            @Override
            public int compare(AlbumsModel a, AlbumsModel b) {
                // If either name is null the pair counts as equal, so albums without a name do not
                // move relative to the other album in each comparison.
                if (a.getAlbumName() == null || b.getAlbumName() == null) {
                    return 0;
                }
                int order = a.getAlbumName().compareToIgnoreCase(b.getAlbumName());
                // Any option other than 1 sorts ascending. For example, "abba" and "Beatles"
                // compare as negative ignoring case, so option 0 puts abba first and option 1 puts
                // it after Beatles.
                return option == 1 ? -order : order;
            }
        });
        // Saved even when called during the initial query, which only writes back the value it
        // just read.
        storageUtil.setSortOptionAlbumFrag(option);
    }

    /**
     * Shows the albums whose title contains text (lower case); an empty text shows them all.
     */
    public void searchAlbums(String text) {
        // Until the query has finished the list is still being filled off the main thread.
        if (albumsAdapter == null) {
            return;
        }
        // A new list is used so albumList stays whole for the next search. A null name never
        // matches.
        ArrayList<AlbumsModel> found = new ArrayList<>();
        for (AlbumsModel album : albumList) {
            // Only the album names are lowercased here, so the caller must pass text already in
            // lower case or capital letters never match.
            if (album.getAlbumName() != null && album.getAlbumName().toLowerCase().contains(text)) {
                found.add(album);
            }
        }
        // Empty text goes back to albumList itself, so later in-place sorts again show up in the
        // grid.
        albumsAdapter = new AlbumsAdapter(text.isEmpty() ? albumList : found, this);
        recyclerView.setAdapter(albumsAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreateView, so recyclerView and storageUtil are already
        // assigned when the task uses them.
        queryforAlbumsInBG();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.albums_tab, container, false);
        // Without this the fragment's menu items are never offered to the activity's menu.
        setHasOptionsMenu(true);
        storageUtil = new StorageUtil(getContext());
        recyclerView = view.findViewById(R.id.albumsRecyclerView);
        // The stored option runs from 0 to 2, which gives 1 to 3 columns; a saved 2 gives three
        // columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), storageUtil.getGridOptionAlbumFrag() + 1));
        return view;
    }

    @Override
    public void onAlbumClick(AlbumsModel album) {
        Intent intent = new Intent(getContext(), AlbumsSong.class);
        // AlbumsSong reads these keys; the album art is passed as the same URI string the grid
        // uses.
        intent.putExtra("album_id", album.getAlbumId());
        intent.putExtra("total_songs", album.getTotalSongs());
        intent.putExtra("artist_name", album.getArtistname());
        intent.putExtra("album_name", album.getAlbumName());
        intent.putExtra("album_art", album.getAlbumArt());
        startActivity(intent);
        // Must follow startActivity to apply the slide-in and slide-out animation to this
        // transition.
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_album_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows a single-choice list with the current option preselected. The item listener must
     * dismiss the dialog itself, while the neutral Cancel button closes it with no change.
     */
    private void showChoices(String[] items, int checked, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setSingleChoiceItems(items, checked, listener);
        builder.setNeutralButton(getString(R.string.Cancel), null);
        AlertDialog dialog = builder.create();
        // Must run before show(), because it changes the window background of the dialog just
        // created.
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sortOrderOption) {
            // The choice index matches the stored sort option: 0 ascending, 1 descending.
            showChoices(new String[]{getString(R.string.Ascending), getString(R.string.Descending)},
                    storageUtil.getSortOptionAlbumFrag(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortAlbums(which);
                            // The adapter may still be null when the query has not finished. In
                            // that case the list is sorted now and shown sorted once onPostExecute
                            // attaches it.
                            if (albumsAdapter != null) {
                                // A full refresh is needed because the in-place sort moves every
                                // cell.
                                albumsAdapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        }
                    });
        } else if (item.getItemId() == R.id.albumGridOption) {
            // The choice index 0 to 2 is saved as is and shown as that many columns plus one.
            showChoices(new String[]{"1", "2", "3"}, storageUtil.getGridOptionAlbumFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    storageUtil.setGridOptionAlbumFrag(which);
                    // A new layout manager is set because the span count is fixed at construction
                    // here.
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), which + 1));
                    dialog.dismiss();
                }
            });
        } else if (item.getItemId() == R.id.equalizerOption) {
            // Choice 1 is the in-app equalizer; otherwise the system panel, when there is one.
            if (storageUtil.getEqualizerChoice() == 1) {
                startActivity(new Intent(getActivity(), MusicanaEqualizer.class));
            } else {
                Intent audioEffectIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // Checking for a handler first prevents the ActivityNotFoundException that
                // startActivityForResult would throw on devices without an equalizer panel.
                if (audioEffectIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(audioEffectIntent, 12345);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (item.getItemId() == R.id.identifySongOption) {
            startActivity(new Intent(getContext(), SongIdentificationActivity.class));
        } else if (item.getItemId() == R.id.settingsOption) {
            startActivity(new Intent(getContext(), SettingsActivity.class));
        }
        // Every item falls through to the superclass result, including the items handled above.
        return super.onOptionsItemSelected(item);
    }
}
