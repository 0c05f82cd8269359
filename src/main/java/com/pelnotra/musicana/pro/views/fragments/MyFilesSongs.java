package com.pelnotra.musicana.pro.views.fragments;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.thisisdjmcee.player.pro.R;

import java.io.File;

/**
 * The songs of one folder of the folders tab, with the song list's rows, clicks, multi-select and
 * shuffle (inherited from Songs). The folder's canonical path comes in the "parentPath" argument;
 * only files directly in it are listed, as the folders tab groups files by their parent folder.
 * Closing it shows the folder list again.
 */
public class MyFilesSongs extends Songs {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View songsView = super.onCreateView(inflater, container, savedInstanceState);
        // The folders tab keeps its own menu; the song list's would repeat its items.
        setHasOptionsMenu(false);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_my_files_songs, container, false);
        TextView header = root.findViewById(R.id.folderSongsHeader);
        header.setText("\u2039  " + new File(getParentPath()).getName());
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        root.addView(songsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the folders tab rebuilds its view, its list comes back visible under this one.
        My_Files.recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        My_Files.DisplayRecyclerView();
    }

    private String getParentPath() {
        return getArguments() != null && getArguments().getString("parentPath") != null
                ? getArguments().getString("parentPath") : "";
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void querySongs() {
        final String parentPath = getParentPath();
        // A rebuilt view queries again, so the last result is dropped first.
        SongList.clear();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().findViewById(R.id.querySongsProgressBar).setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (activity == null || !isAdded()) {
                    return null;
                }
                String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.YEAR};
                // The LIKE narrows the rows by folder name; the canonical parent decides, since
                // the stored path went through getCanonicalPath.
                Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Audio.Media.DATA + " like ?",
                        new String[]{"%/" + new File(parentPath).getName() + "/%"}, null);
                if (cursor == null) {
                    return null;
                }
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    try {
                        if (!new File(path).getParentFile().getCanonicalPath().equals(parentPath)) {
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    Uri albumUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                    SongList.add(new SongInfoModel(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                            path, albumId, String.valueOf(albumUri)));
                }
                cursor.close();
                // The song list's saved sort order applies here too.
                switch (storage.getSortOptionSongFrag()) {
                    case 1: sortDescending(1); break;
                    case 2: sortArtist(2); break;
                    case 3: sortAlbum(3); break;
                    case 4: sortDateAdded(4); break;
                    case 5: sortYear(5); break;
                    default: sortAscending(0); break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (getView() != null) {
                    getView().findViewById(R.id.querySongsProgressBar).setVisibility(View.GONE);
                }
                songAdapter = new SongAdapter(activity, SongList, listener);
                recyclerView.setAdapter(songAdapter);
            }
        }.execute();
    }
}
