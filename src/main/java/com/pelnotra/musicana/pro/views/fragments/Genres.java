/*
 * Lists the device's audio genres from MediaStore in a fast-scroll list, sorted by a stored
 * option, and opens a genre's songs when one is tapped. onCreateView sets the listener,
 * StorageUtil and list view, and onActivityCreated then starts the background load, which needs
 * all three. The load fills Genrelist, sorts it by the stored option and binds a new adapter over
 * that list. The sort dialog later re-sorts Genrelist in place, notifies the adapter and stores
 * the choice. The options menu also opens an equalizer, song identification or settings.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.musicana.pro.models.GenresModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.GenresSong;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.GenresAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Genres extends Fragment implements GenresAdapter.GenreItemClickListener {
    /**
     * Shared by the background load, the sort methods and the adapter; the adapter holds this same
     * list, so sorting it in place and then calling notifyDataSetChanged reorders the rows on
     * screen.
     */
    public ArrayList<GenresModel> Genrelist = new ArrayList<>();
    Cursor genrecursor;
    long genreId;
    /**
     * Set to this in onCreateView and handed to each adapter, so row taps come back to
     * onClickListener.
     */
    GenresAdapter.GenreItemClickListener listener;
    FastScrollRecyclerView recyclerView_genre;
    StorageUtil storageUtil;
    GenresAdapter genresAdapter;
    private static final String TAG = "Genres";
    /**
     * Index order matters: 0 is Ascending and 1 is Descending, the same values stored as the sort
     * option and passed to the sort methods.
     */
    private String[] sortItemList;

    /**
     * Loads the genres off the main thread, then binds a new adapter on the main thread. Each run
     * starts Genrelist anew, so a view made again lists each genre once.
     */
    private void queryforGenresInBG() {
        Genrelist.clear();
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> queryInBG = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // If the fragment is detached before the task runs, nothing is queried, Genrelist
                // stays empty and onPostExecute binds an adapter with no rows.
                if (getActivity() != null && isAdded()) {

                    Uri musicaned_content_uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
                    // A null projection returns every column; only "_id" and "name" are then read,
                    // looked up by column name.
                    genrecursor = getActivity().getContentResolver().query(
                            musicaned_content_uri,
                            null, // projection
                            null, // selection
                            null,
                            null);

                    if (genrecursor != null) {
                        // An empty cursor skips the loop, but the cursor is still closed.
                        if (genrecursor.moveToFirst()) {
                            do {
                                genreId = genrecursor.getLong(genrecursor.getColumnIndex("_id"));
                                String genreName = genrecursor.getString(genrecursor.getColumnIndex("name"));
                                GenresModel genre = new GenresModel(genreId, genreName);
                                Genrelist.add(genre);
                            } while (genrecursor.moveToNext());
                        }
                        genrecursor.close();
                    }

                    // A stored value other than 0 or 1 leaves the rows in the provider's order;
                    // each sort call stores the same value again.
                    if (storageUtil.getSortOptionGenreFrag()==0){
                        sortAscending(0);
                    }
                    else if (storageUtil.getSortOptionGenreFrag()==1){
                        sortDescending(1);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread once doInBackground returns, so the adapter is only
                // built after Genrelist is filled and sorted.
                genresAdapter = new GenresAdapter(getContext(),Genrelist,listener);
                recyclerView_genre.setAdapter(genresAdapter);

            }
        };
        queryInBG.execute();
    }

    /**
     * Sorts Genrelist by name, ignoring case, and stores option as the sort option; it matches the
     * dialog index, 0 here. For "rock", "Jazz", "blues" the order becomes blues, Jazz, rock. A
     * null model or null name compares as equal to anything.
     */
    final void sortAscending(final int option) {
        Collections.sort(Genrelist, new Comparator<GenresModel>() {
            public int compare(GenresModel o1, GenresModel o2) {
                if (o1!=null&&o2!=null&&o1.getGenreName()!=null&&o2.getGenreName()!=null) {
                    return o1.getGenreName().toLowerCase().compareTo(o2.getGenreName().toLowerCase());
                }
                return 0;
            }
        });
        storageUtil.setSortOptionGenreFrag(option);
    }

    /**
     * Uses the same comparison with the operands swapped, so "rock", "Jazz", "blues" becomes rock,
     * Jazz, blues. option, 1 here, is stored.
     */
    final void sortDescending(final int option) {

        Collections.sort(Genrelist, new Comparator<GenresModel>() {
            public int compare(GenresModel o1, GenresModel o2) {
                if (o1!=null&&o2!=null&&o1.getGenreName()!=null&&o2.getGenreName()!=null) {
                    return o2.getGenreName().toLowerCase().compareTo(o1.getGenreName().toLowerCase());
                }
                return 0;
            }
        });
        storageUtil.setSortOptionGenreFrag(option);
    }

    /**
     * Shows the given list instead of Genrelist, which stays unchanged; genresAdapter now refers
     * to this new adapter.
     */
    public void SearchedGenres(ArrayList<GenresModel> genresModelArrayList){
        genresAdapter = new GenresAdapter(getContext(),genresModelArrayList,this);
        recyclerView_genre.setAdapter(genresAdapter);
        genresAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here rather than in onCreateView's body, after storageUtil and
        // recyclerView_genre have been set.
        queryforGenresInBG();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.genres_activity, container, false);
        setHasOptionsMenu(true);
        listener = this;
        storageUtil = new StorageUtil(getContext());
        recyclerView_genre = view.findViewById(R.id.recyclerView_genre);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView_genre.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void onClickListener(GenresModel genresModel, int position, LinearLayout linearLayout) {
        Intent genreIntent = new Intent(getContext(), GenresSong.class);
        // Passes the tapped genre's id and name as extras under the keys "genre_ID" and
        // "genre_name".
        genreIntent.putExtra("genre_ID", genresModel.getGenreId());
        genreIntent.putExtra("genre_name", genresModel.getGenreName());
        startActivity(genreIntent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_genre_frag,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sortOrderOption){
            sortItemList = new String[]{getString(R.string.Ascending),
                    getString(R.string.Descending)};
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            // The checked item is the stored option, so the dialog opens with the current order
            // marked.
            alertDialogBuilder.setSingleChoiceItems(sortItemList, storageUtil.getSortOptionGenreFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Before the load has finished only the option is stored; the load sorts by it.
                    if (genresAdapter == null) {
                        storageUtil.setSortOptionGenreFrag(which);
                    } else if (which == 0) {
                        sortAscending(which);
                        genresAdapter.notifyDataSetChanged();

                    } else if (which == 1) {
                        sortDescending(which);
                        genresAdapter.notifyDataSetChanged();

                    }
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alertDialogBuilder.create();
            dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            dialog.show();
        }
        else if (item.getItemId() == R.id.equalizerOption) {
            // An equalizer choice of 1 opens the in-app MusicanaEqualizer; any other value tries
            // the system effect panel.
            if (storageUtil.getEqualizerChoice()!=1) {
                Intent audioEffectIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // Checking resolveActivity first avoids an ActivityNotFoundException on devices
                // with no equalizer; a toast is shown instead.
                if (audioEffectIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(audioEffectIntent, 12345);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Intent i = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(i);
            }

        }
        else if (item.getItemId() == R.id.identifySongOption) {
            Intent iden = new Intent(getContext(), SongIdentificationActivity.class);
            startActivity(iden);
        }
        else if (item.getItemId() == R.id.settingsOption){
            Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
            startActivity(settingsIntent);
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
}
