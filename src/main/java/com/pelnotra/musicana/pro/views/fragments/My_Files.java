/*
 * Builds a list of the folders that hold audio by taking each MediaStore audio file's parent
 * directory, keeping one entry per folder name, and shows them in a fast-scroll list. onCreateView
 * sets the static recyclerView and starts the background load, whose onPostExecute binds the
 * deduplicated list. Tapping a folder hides the list and adds a MyFilesSongs child fragment given
 * the folder's path; the static DisplayRecyclerView shows the list again. The options menu opens
 * an equalizer, song identification or settings.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnotra.musicana.pro.models.FolderModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.MyFilesAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.thisisdjmcee.player.pro.R;

import java.io.File;
import java.util.ArrayList;

public class My_Files extends Fragment implements MyFilesAdapter.MyFilesItemClickListener {
    /**
     * Static so DisplayRecyclerView can reach it without an instance; it holds the view from the
     * most recent onCreateView.
     */
    static FastScrollRecyclerView recyclerView;
    MyFilesAdapter.MyFilesItemClickListener listener;
    public ArrayList<FolderModel> myFolder = new ArrayList<>();
    /**
     * One entry per readable audio file, so a folder repeats once for each of its files; myFolder
     * is the deduplicated list that is shown.
     */
    ArrayList<FolderModel> myFolderParentNameAndPath = new ArrayList<>();
    MyFilesAdapter myFilesAdapter;
    private static final String TAG = "My_Files";

    private void queryForFolderInBG() {
        // Both lists are cleared first so a view made again does not add entries to the old ones.
        myFolderParentNameAndPath.clear();
        myFolder.clear();
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> allfolders = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if (getContext() != null && isAdded()) {
                        // Only the file path column is read, sorted by path, so folders arrive in
                        // path order and the first file of each folder fixes its entry.
                        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Audio.Media.DATA},
                                null, null, MediaStore.Audio.Media.DATA);
                        if (cursor!=null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                    try {
                                        // For a path such as /storage/emulated/0/Music/a.mp3 the
                                        // name is "Music" and folderPath is the canonical form of
                                        // /storage/emulated/0/Music.
                                        String name = new File(path).getParentFile().getName();
                                        // A null path or parent, or getCanonicalPath's IOException,
                                        // skips the row. In a do-while, continue still goes on to
                                        // moveToNext.
                                        String folderPath = new File(path).getParentFile().getCanonicalPath();
                                        FolderModel folderModel = new FolderModel(name, folderPath);
                                        myFolderParentNameAndPath.add(folderModel);
                                    } catch (Exception e) {
                                        continue;
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                        //to remove duplicate value or name in an arraylist folder
                        for (FolderModel foldermodel : myFolderParentNameAndPath) {
                            boolean isFound = false;
                            for (FolderModel f : myFolder) {
                                if (f.getFolderName().equals(foldermodel.getFolderName())) {
                                    isFound = true;
                                }
                            }
                            if (!isFound) {
                                myFolder.add(foldermodel);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter gets myFolder itself, not a copy of it.
                myFilesAdapter = new MyFilesAdapter(getContext(), myFolder, listener);
                recyclerView.setAdapter(myFilesAdapter);
            }
        };
        allfolders.execute();
    }

    /**
     * Shows the given list instead of myFolder, which stays unchanged; myFilesAdapter now refers
     * to this new adapter.
     */
    public void Searchedfolders(ArrayList<FolderModel> folderModels) {
        myFilesAdapter = new MyFilesAdapter(getContext(), folderModels, this);
        recyclerView.setAdapter(myFilesAdapter);
        myFilesAdapter.notifyDataSetChanged();
    }

    public static void DisplayRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_files_activity, container, false);
        setHasOptionsMenu(true);
        listener = this;
        recyclerView = view.findViewById(R.id.recyclerView_files);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Started after recyclerView is set, since onPostExecute binds the adapter to it.
        queryForFolderInBG();
        return view;
    }

    @Override
    public void folderonclicklistener(FolderModel folderModel, int position) {
        // Hidden so the child fragment in R.id.container is what shows; DisplayRecyclerView makes
        // the list visible again.
        recyclerView.setVisibility(View.INVISIBLE);
        MyFilesSongs folderSongs = new MyFilesSongs();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The child receives the canonical folder path under the key "parentPath".
        bundle.putString("parentPath", folderModel.getFolderPath());
        folderSongs.setArguments(bundle);
        transaction.add(R.id.container, folderSongs);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Putting the transaction on the back stack lets Back remove the child fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_folder_frag,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.equalizerOption) {
            // A new StorageUtil is made on each selection here, as this fragment keeps none as a
            // field.
            StorageUtil storageUtil = new StorageUtil(getContext());
            // A choice of 1 opens the in-app MusicanaEqualizer; any other value tries the system
            // panel, with a toast when no activity handles it.
            if (storageUtil.getEqualizerChoice()!=1) {
                Intent audioEffectIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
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
        return super.onOptionsItemSelected(item);
    }
}
