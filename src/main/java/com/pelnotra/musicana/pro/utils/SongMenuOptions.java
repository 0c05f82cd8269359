/*
 * Builds the dialogs behind a song's popup menu and carries out what the user picks in them:
 * queueing songs through StorageUtil, adding them to MediaStore playlists or to favourites,
 * deleting files, rewriting tags with jaudiotagger, setting the ringtone and sharing a file. A
 * caller fills a list with one of the getPlaylist methods, which put fixed action rows first and
 * every MediaStore playlist after them, and hands it to the matching addToPlaylist dialog. That
 * dialog's click handler branches on the clicked row index, and its dismiss listener clears the
 * list again. A new playlist is made through createPlaylistDialog, then CreatePlaylist, then
 * AddSongToPlaylist, and the shared dialog fields let later steps close the dialogs opened by
 * earlier ones. Several actions end with a local broadcast posted 200 ms later so that other
 * screens can refresh.
 */
package com.pelnotra.musicana.pro.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.views.adapters.ListPlayListAdapter;
import com.pelnotra.musicana.pro.views.adapters.PlaylistUserAdapter;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.thisisdjmcee.player.pro.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

/**
 * Popup menu options for a song, such as adding it to playlists, deleting it or editing its tags
 */

public class SongMenuOptions {
    /**
     * Used for every dialog, content resolver query, toast and broadcast in this class; it is set
     * once by the constructor.
     */
    Context context;
    /**
     * The list dialog most recently shown by one of the addToPlaylist methods. CreatePlaylist and
     * its overwrite buttons also close it, guarded by a null check because the name dialog can be
     * reached without it.
     */
    AlertDialog alertbox;
    /**
     * The tag editor opened by editTags; its Save and Cancel buttons both dismiss it.
     */
    AlertDialog editTagbox;
    /**
     * Replaced by each addToPlaylist method with an adapter over the rows of the dialog being
     * built.
     */
    private ListPlayListAdapter Playlistadapter;
    /**
     * Scratch reference reused for each row while a getPlaylist method fills Playlist.
     */
    private PlaylistsModel playlistmodel;
    /**
     * Shared list that the getPlaylist methods insert action rows into and append playlists to; it
     * is never cleared here except when it is the list handed to an addToPlaylist dialog, whose
     * dismiss listener empties it.
     */
    private ArrayList<PlaylistsModel> Playlist = new ArrayList<>();
    /**
     * Rows for the online-song dialogs; filled at the start of addToPlaylistForOnline and
     * addToPlaylistForOnlineNPS and emptied by their dismiss listeners, so each dialog starts from
     * only the rows it adds.
     */
    ArrayList<PlaylistsModel> PlaylistItemsForOnline = new ArrayList<>();
    /**
     * Holds either the overwrite confirmation from CreatePlaylist or the delete confirmation from
     * deleteFile, whichever was created last.
     */
    AlertDialog deleteSong;
    /**
     * The playlist-name input dialog. CreatePlaylist and its overwrite buttons dismiss it without
     * a null check, so they rely on createPlaylistDialog having built it first.
     */
    AlertDialog alertDialogAndroid;
    /**
     * Looked up again and given new listeners on each createPlaylistDialog call.
     */
    private ImageView okImageButton;
    private ImageView cancelImageButton;
    /**
     * Written by the delete dialog's buttons once the user answers.
     */
    boolean deleted = false;


    /**
     * Only stores the context; nothing is queried or shown until a method is called.
     */
    public SongMenuOptions(Context context) {
        this.context = context;
    }

    /**
     * Stores only the first song of mFavSong as an online favourite, toasts, logs the stored
     * favourites and posts the favourites refresh broadcast. An empty list throws inside the try,
     * which the catch swallows, so no toast or broadcast happens then.
     */
    final void AddSongToFavourites(ArrayList<SongInfoModel> mFavSong, Context context, StorageUtil storageUtil) {

        try {

            // Only index 0 is used; any further songs in the list are ignored.
            storageUtil.storeOnlineFavSongs(mFavSong.get(0));
            Toast.makeText(context, R.string.Song_added_to_fav, Toast.LENGTH_SHORT).show();
            String key = "Fav Songs: ";

            // loadOnlineFavSongs is called again for the bound and the element on every pass, so
            // the stored favourites are re-read each iteration while their names are logged.
            for (int i = 0; i < storageUtil.loadOnlineFavSongs().size(); i++) {

                Log.e(key, storageUtil.loadOnlineFavSongs().get(i).getSongName());
            }

            // Raise broadcast to update the Fav Library
            new Handler().postDelayed(new Runnable() {
                // new Handler() binds to the calling thread's Looper, so the broadcast runs there
                // 200 ms later, after the toast and the store call above have returned.
                @Override
                public void run() {


                    // Receivers registered for ACTION_UPDATE_FAV with LocalBroadcastManager are
                    // told to reload the favourites library.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_FAV"));

                }
            }, 200);

        } catch (Exception e) {

        }


    }

    /**
     * Method is used to add song in to user playlist
     */
    public void AddSongToPlaylist(ArrayList<SongInfoModel> audioList, long playlistId, Context context) {
        // Appends every song in audioList to the playlist with this id: the current member count
        // becomes the first play order and each song takes the next one, all written in one
        // bulkInsert.
        Uri playlistIDURI = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // extract the content resolve
        ContentResolver resolver = context.getContentResolver();
        // create an array of type contentResolver to store the values
        ContentValues values[] = new ContentValues[audioList.size()];
        // query the cursor and  store the count
        Cursor cur = resolver.query(playlistIDURI, new String[]{"count(*)"}, null, null, null);
        // move the cursor one step forward
        cur.moveToFirst();
        // store the cursor count to base play order
        int base = cur.getInt(0);
        // close the cursor
        cur.close();

        for (int i = 0; i < audioList.size(); i++) {
            //values is array, so we have to create new instance of that object
            values[i] = new ContentValues();
            // New songs follow the existing ones. With 4 members already present and 2 songs
            // added, the new rows get play orders 4 and 5.
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
            // AUDIO_ID links each member row to the MediaStore audio row that has the song's id.
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioList.get(i).getSongID());
        }
        // insert the song list to given URI (user playlist URI)
        resolver.bulkInsert(playlistIDURI, values);
        //show a message as successful.
        Toast.makeText(context, R.string.Song_added, Toast.LENGTH_SHORT).show();
        // Raise broadcast to update the playlist and its song count
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Listeners for ACTION_UPDATE_PLAYLIST_NAME refresh playlist names and song counts
                // once the insert above has been done.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new
                        Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME"));

            }
        }, 200);
    }

    /**
     * Method is used to create user playlists
     */
    public void CreatePlaylist(final String playlistName, final ArrayList<SongInfoModel> audioList, final Boolean isSongAddActivity) {
        // define values
        Uri insertURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Declared final because the overwrite button's listener fills and inserts these same
        // values later. When the name is free the playlist row is inserted, its new id is looked
        // up by name through getPlayListId and the songs are added to it.
        final ContentValues values = new ContentValues();

        // check if a playlist name already available or not
        // if its not available create a new playlist
        if (!checkPlaylistName(playlistName)) {
            // insert playlist name to its values
            values.put(MediaStore.Audio.Playlists.NAME, playlistName);
            // insert created date to playlist data modified
            values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
            //show a message as playlist create successfully
            Toast.makeText(context, R.string.Playlist_added, Toast.LENGTH_SHORT).show();
            // insert value with its URI
            context.getContentResolver().insert(insertURI, values);
            // Add song to the created playlist
            AddSongToPlaylist(audioList, Long.parseLong(getPlayListId(playlistName)), context);
            // Reached only after the insert above, so the id lookup by name finds the new row. The
            // list dialog is closed too when one was shown.
            if (alertbox != null) {
                alertbox.dismiss();
            }
            // Dismissed without a null check, so this path expects the name dialog from
            // createPlaylistDialog to be showing.
            alertDialogAndroid.dismiss();

            // if playlist name is already available in library
            // ask whether to overwrite it
        } else {

            // The name is taken: a confirmation dialog asks whether the existing playlist should
            // be replaced.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final View inflatedLayout = LayoutInflater.from(context).inflate(R.layout.overwriteplaylist_dialog, null);
            final ImageView delete = inflatedLayout.findViewById(R.id.delete);
            final ImageView cancel = inflatedLayout.findViewById(R.id.cancel);
            builder.setView(inflatedLayout);
            deleteSong = builder.create();
            // The transparent window background lets the inflated layout draw its own frame.
            deleteSong.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteSong.getWindow().getAttributes().gravity = Gravity.CENTER;
            deleteSong.show();
            // ADJUST_PAN makes the window pan instead of resize if the keyboard from the name
            // dialog is still up.
            deleteSong.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Deletes the existing playlist row by its id and then builds a new one with the same
            // name holding audioList, so the old members are gone.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Get playlist ID
                    String playlistId = getPlayListId(playlistName);
                    // Matching on _ID removes only the playlist looked up by this name.
                    String whereClause = MediaStore.Audio.Playlists._ID + "=?";
                    String[] whereArgs = new String[]{playlistId};
                    context.getContentResolver().delete(insertURI, whereClause, whereArgs);
                    // Both branches end with a fresh playlist holding audioList; the true branch
                    // inserts it directly, while the false branch goes back through
                    // CreatePlaylist.
                    if (isSongAddActivity) {
                        // insert playlist name to its values
                        values.put(MediaStore.Audio.Playlists.NAME, playlistName);
                        // insert created date to playlist data modified
                        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
                        //show a message as playlist create successfully
                        Toast.makeText(context, R.string.Playlist_added, Toast.LENGTH_SHORT).show();
                        // insert value with its URI
                        context.getContentResolver().insert(insertURI, values);
                        // Add song to the created playlist
                        AddSongToPlaylist(audioList, Long.parseLong(getPlayListId(playlistName)), context);

                    } else {
                        // With the old row deleted, checkPlaylistName reports the name as free, so
                        // this call takes the inserting branch and also dismisses the dialogs
                        // itself.
                        CreatePlaylist(playlistName, audioList, isSongAddActivity);
                    }


                    // Closing the confirmation, the list dialog and the name dialog returns the
                    // user to the screen the menu was opened from.
                    deleteSong.dismiss();
                    if (alertbox != null) {
                        alertbox.dismiss();

                    }
                    alertDialogAndroid.dismiss();
                }
            });
            // Leaves the existing playlist untouched and closes all three dialogs, so the name the
            // user typed is discarded.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSong.dismiss();
                    if (alertbox != null) {
                        alertbox.dismiss();

                    }
                    alertDialogAndroid.dismiss();
                }
            });
        }
    }

    /**
     * Method is used to add song to the created playlist
     */
    public void addToPlaylist(final ArrayList<SongInfoModel> audioList, final ArrayList<PlaylistsModel> list, final Boolean isSongAddActivity) {
        // Shows the rows of list in a dialog and runs the clicked action. The index branches match
        // the rows getPlaylist puts first: 0 play next, 1 add to queue, 2 create a playlist, and
        // from 3 on the user's playlists.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflatedLayout = LayoutInflater.from(context).inflate(R.layout.list_playlist, null);
        builder.setView(inflatedLayout);
        RecyclerView recyclerView = inflatedLayout.findViewById(R.id.recyclerView_list_playlist);
        // The list's size does not change while the dialog is showing, so setHasFixedSize lets the
        // RecyclerView skip relayout passes caused by item changes.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        Playlistadapter = new ListPlayListAdapter(list, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel item, int index) {
                // Play next: each song is handed to storePlaylistNext in list order. Any
                // exception, for example when StorageUtil has no queue, shows the no-queue toast
                // instead.
                if (index == 0) {
                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int j = 0; j < audioList.size(); j++) {
                            SongInfoModel mediaFiles = audioList.get(j);
                            storage.storePlaylistNext(mediaFiles);

                        }
                        Toast.makeText(context, R.string.song_added_play_next, Toast.LENGTH_SHORT).show();


                    } catch (Exception e) {
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();

                    }


                } else if (index == 1) {
                    // Add to queue: each song goes to the end of the stored queue through
                    // storePlaylistQueue; a failure shows the no-queue toast.
                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int j = 0; j < audioList.size(); j++) {
                            SongInfoModel mediaFiles = audioList.get(j);
                            storage.storePlaylistQueue(mediaFiles);

                        }
                        alertbox.dismiss();

                        Toast.makeText(context, R.string.song_added_playing_queue, Toast.LENGTH_SHORT).show();


                    } catch (Exception e) {
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();

                    }


                } else if (index == 2) {

                    // Create a new playlist: opens the name dialog. The songs are only added once
                    // a name is confirmed there.
                    createPlaylistDialog(audioList, isSongAddActivity);

                } else {

                    // Rows from index 3 on carry the MediaStore id that getPlaylist read for them.
                    AddSongToPlaylist(audioList, item.getPlaylistID(), context);

                }
                // Every branch ends here, which fires the dismiss listener below and empties list.
                alertbox.dismiss();
            }
        }, 1);
        recyclerView.setAdapter(Playlistadapter);
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        // When the caller passed the Playlist field from getPlaylist, clearing it here stops the
        // next getPlaylist call from stacking a second set of action rows and playlists onto the
        // old ones.
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                list.clear();
            }
        });

    }

    /**
     * Method is used to add song to the created playlist in multiselect songs activity
     */
    public void addToPlaylistForMultiSelect(final ArrayList<SongInfoModel> audioList, final ArrayList<PlaylistsModel> list, final Boolean isSongAddActivity) {
        // Same dialog as addToPlaylist, but without play next, matching getPlaylistForMultiSelect:
        // 0 adds to the queue, 1 creates a playlist, and later rows are user playlists.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflatedLayout = LayoutInflater.from(context).inflate(R.layout.list_playlist, null);
        builder.setView(inflatedLayout);
        RecyclerView recyclerView = inflatedLayout.findViewById(R.id.recyclerView_list_playlist);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        Playlistadapter = new ListPlayListAdapter(list, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel item, int index) {
                if (index == 0) {

                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int j = 0; j < audioList.size(); j++) {
                            SongInfoModel mediaFiles = audioList.get(j);
                            // Songs are appended to the queue in the order they were selected; the
                            // name of each is logged.
                            storage.storePlaylistQueue(mediaFiles);
                            Log.i("Queue Playlist : ", mediaFiles.getSongName());

                        }

                    } catch (Exception e) {
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();

                    }
                    // Only this branch dismisses inside itself; the common dismiss below also runs
                    // for it.
                    alertbox.dismiss();


                } else if (index == 1) {

                    // Index 1 opens the name dialog so the selected songs can go into a new
                    // playlist.
                    createPlaylistDialog(audioList, isSongAddActivity);

                } else {

                    // Any other row is a user playlist and receives every selected song.
                    AddSongToPlaylist(audioList, item.getPlaylistID(), context);

                }
                alertbox.dismiss();
            }
        }, 1);
        recyclerView.setAdapter(Playlistadapter);
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                list.clear();
            }
        });

    }

    /**
     * Method is used to add song to the created playlist in NPSdialog
     */
    public void addToPlaylistForNPS(final ArrayList<SongInfoModel> audioList, final ArrayList<PlaylistsModel> list, final Boolean isSongAddActivity) {
        // Variant with no queue actions, matching getPlaylistForNPS: row 0 creates a playlist and
        // every later row is a user playlist.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflatedLayout = LayoutInflater.from(context).inflate(R.layout.list_playlist, null);
        builder.setView(inflatedLayout);
        RecyclerView recyclerView = inflatedLayout.findViewById(R.id.recyclerView_list_playlist);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        Playlistadapter = new ListPlayListAdapter(list, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel item, int index) {
                if (index == 0) {
                    // Opens the name input; the songs reach the new playlist through
                    // CreatePlaylist.
                    createPlaylistDialog(audioList, isSongAddActivity);
                } else {
                    AddSongToPlaylist(audioList, item.getPlaylistID(), context);
                }
                alertbox.dismiss();
            }
        }, 1);
        recyclerView.setAdapter(Playlistadapter);
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                list.clear();
            }
        });

    }

    /**
     * Method is used to add online song to the created playlist
     */
    public void addToPlaylistForOnline(final ArrayList<SongInfoModel> mFavSong, final StorageUtil storageUtil) {
        // Offers play next, add to queue and add to favourites for songs that are not on the
        // device; no MediaStore playlists are listed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflatedLayout = LayoutInflater.from(context).inflate(R.layout.list_playlist, null);
        builder.setView(inflatedLayout);
        RecyclerView recyclerView = inflatedLayout.findViewById(R.id.recyclerView_list_playlist);
        recyclerView.setHasFixedSize(true);
        // The three rows are added to the shared field, which the dismiss listener clears, so
        // indices 0, 1 and 2 always mean these rows.
        PlaylistItemsForOnline.add(new PlaylistsModel(context.getString(R.string.Play_next)));
        PlaylistItemsForOnline.add(new PlaylistsModel(context.getString(R.string.Add_to_queue)));
        PlaylistItemsForOnline.add(new PlaylistsModel(context.getString(R.string.Add_to_fav)));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        Playlistadapter = new ListPlayListAdapter(PlaylistItemsForOnline, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel item, int index) {
                // Play next: songs are stored one by one through storePlaylistNext; an exception
                // shows the no-queue toast.
                if (index == 0) {
                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int j = 0; j < mFavSong.size(); j++) {
                            SongInfoModel mediaFiles = mFavSong.get(j);
                            storage.storePlaylistNext(mediaFiles);

                        }
                        Toast.makeText(context, R.string.song_added_play_next, Toast.LENGTH_SHORT).show();


                    } catch (Exception e) {
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();

                    }


                } else if (index == 1) {
                    // Add to queue: each song is appended through storePlaylistQueue and logged by
                    // name.
                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int j = 0; j < mFavSong.size(); j++) {
                            SongInfoModel mediaFiles = mFavSong.get(j);
                            storage.storePlaylistQueue(mediaFiles);
                            Log.i("Queue Playlist : ", mediaFiles.getSongName());

                        }
                        alertbox.dismiss();

                        Toast.makeText(context, R.string.song_added_playing_queue, Toast.LENGTH_SHORT).show();


                    } catch (Exception e) {
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();

                    }


                } else {

                    // The only remaining row, index 2, adds the first song of mFavSong to
                    // favourites.
                    AddSongToFavourites(mFavSong, context, storageUtil);

                }
                alertbox.dismiss();
            }
        }, 2);
        recyclerView.setAdapter(Playlistadapter);
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Emptying the rows keeps the next call to an online dialog from showing them
                // twice.
                PlaylistItemsForOnline.clear();
            }
        });

    }

    /**
     * Method is used to add online song to the created playlist in NPS
     */
    public void addToPlaylistForOnlineNPS(final ArrayList<SongInfoModel> mFavSong, final StorageUtil storageUtil) {
        // Single-row dialog that only offers adding the song to favourites.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflatedLayout = LayoutInflater.from(context).inflate(R.layout.list_playlist, null);
        builder.setView(inflatedLayout);
        RecyclerView recyclerView = inflatedLayout.findViewById(R.id.recyclerView_list_playlist);
        recyclerView.setHasFixedSize(true);
        // This dialog's one row sits at index 0.
        PlaylistItemsForOnline.add(new PlaylistsModel(context.getString(R.string.Add_to_fav)));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        Playlistadapter = new ListPlayListAdapter(PlaylistItemsForOnline, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel item, int index) {
                // Index 0 is the only row, so every click lands here; it adds the song to
                // favourites and closes the dialog.
                if (index == 0) {
                    AddSongToFavourites(mFavSong, context, storageUtil);
                    alertbox.dismiss();
                }


            }
        }, 2);
        recyclerView.setAdapter(Playlistadapter);
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlaylistItemsForOnline.clear();
            }
        });

    }

    /**
     * Method is used to check whether a playlist with the given name exists
     */
    public boolean checkPlaylistName(String playlistname) {
        // Scans every MediaStore playlist and reports whether one has exactly this name. A null or
        // empty name, or a null cursor, gives false without a match.
        boolean exist = false;
        if (playlistname != null && !playlistname.isEmpty()) {
            Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

            String[] proj = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(playlists, proj, null, null, null);
            if (cursor != null) {
                // An empty playlist table leaves moveToFirst false, so the loop is skipped and the
                // answer stays false.
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                        // equals is case-sensitive, so "Rock" and "rock" count as different names.
                        if (name != null && name.equals(playlistname)) {
                            exist = true;
                            // Stops at the first match; the cursor is still closed below.
                            break;
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        return exist;
    }

    /**
     * Method is used to get Input from user for the playlist name
     */
    public void createPlaylistDialog(final ArrayList<SongInfoModel> audioList, final Boolean isSongAddActivity) {

        // Shows the name input dialog. OK passes a non-empty name on to CreatePlaylist, and Cancel
        // closes the dialog and hides the keyboard.
        View inflatedLayout = LayoutInflater.from(context).inflate(R.layout.playlist_name_input_dialogbox, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(inflatedLayout);



        final EditText editText = inflatedLayout.findViewById(R.id.userInputDialog);

        // Kept in fields, though only the listeners below use them.
        okImageButton = inflatedLayout.findViewById(R.id.okImageButton);
        cancelImageButton = inflatedLayout.findViewById(R.id.cancelImageButton);
        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playlistname = editText.getText().toString();
                // isEmpty checks length only, so a name made of spaces is accepted and becomes a
                // playlist name.
                if (playlistname.isEmpty()) {
                    Toast.makeText(context, "Can't be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is left open here because CreatePlaylist dismisses it, at once
                    // for a new name or after the overwrite dialog is answered.
                    CreatePlaylist(playlistname, audioList, isSongAddActivity);
                    // The keyboard was forced open by the soft input mode set below, so it has to
                    // be hidden explicitly.
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }


            }
        });
        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogAndroid.dismiss();
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        // create an alert dialog
        alertDialogAndroid = alertDialogBuilder.create();
        // Gravity is set through the window attributes before show so the dialog opens centred.
        alertDialogAndroid.getWindow().getAttributes().gravity = Gravity.CENTER;
        // translucent_black replaces the default dialog frame as the window background.
        alertDialogAndroid.getWindow().setBackgroundDrawableResource(R.color.translucent_black);

        alertDialogAndroid.show();
        // Set after show, when the window exists: the keyboard opens at once for typing the name,
        // and the window pans to keep the field visible.
        alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


    }

    /**
     * Shows a delete confirmation and returns straight away. On Delete each file in mSelected is
     * removed from disk, each path is rescanned, its MediaStore row is deleted, the rows at
     * selectedPositions are removed from mediaFiles and its adapter is told, and the songs are
     * dropped from the stored audio list.
     */
    public boolean deleteFile(final Activity activity, SongInfoModel currentSong, final ArrayList<Integer> selectedPositions,
                              final ArrayList<SongInfoModel> mSelected, ArrayList<SongInfoModel> mediaFiles,
                              SongAdapter adapter, PlaylistUserAdapter playlistAdapter) {
        final StorageUtil storage = new StorageUtil(context);
        // Loaded when the dialog opens, then saved back after the selected songs are removed from
        // it.
        final ArrayList<SongInfoModel> audioList = storage.loadAudio();
        String deleteMessage;
        ArrayList<File> audioFiles = new ArrayList<>();

        // mSelected supplies the files to delete and selectedPositions the rows to remove from
        // mediaFiles, so both need to describe the same songs.
        String[] paths = new String[mSelected.size()];
        for (int i = 0; i < mSelected.size(); i++) {
            paths[i] = mSelected.get(i).getData();
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflatedLayout = LayoutInflater.from(context).inflate(R.layout.deletedialog, null);
        final ImageView delete = inflatedLayout.findViewById(R.id.delete);
        final ImageView cancel = inflatedLayout.findViewById(R.id.cancel);
        final TextView info = inflatedLayout.findViewById(R.id.deleteQuestion);

        // One song's name is shown when currentSong is given; otherwise the count is shown. With 3
        // selected songs the text is the question string, " 3 ", then the songs string.
        if (currentSong != null) {
            deleteMessage = context.getResources().getString(R.string.Delete, currentSong.getSongName());
        } else
            deleteMessage = context.getString(R.string.are_you_sure_to_delete) + " " + mSelected.size() + " " + context.getString(R.string.songs_delete);
        info.setText(deleteMessage);

        builder.setView(inflatedLayout);
        deleteSong = builder.create();
        deleteSong.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteSong.show();
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each file is deleted and then rescanned; File.delete's result is not checked, so
                // the scan runs either way.
                for (int j = 0; j < paths.length; j++) {
                    File file = new File(paths[j]);
                    file.delete();
                    // The scan callback gets a uri for the path. A non-null uri has its MediaStore
                    // row deleted, and one refresh broadcast goes out per scanned path.
                    MediaScannerConnection.scanFile(context, new String[]{paths[j]}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    if (uri != null)
                                        context.getContentResolver().delete(uri, null, null);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.UPDATE_MAINACTIVITY_VIEWPAGER"));
                                }
                            });

                }


                // Positions are removed from the highest index down so each removal leaves the
                // lower indices still valid, so they are sorted first: they come in the order the
                // rows were selected. With positions [5, 2], index 5 goes first and then index 2;
                // removing 2 first would shift the item at 5 down to 4, and the second removal
                // would take the wrong row.
                ArrayList<Integer> ascending = new ArrayList<>(selectedPositions);
                Collections.sort(ascending);
                for (int i = ascending.size() - 1; i >= 0; i--) {
                    int index = ascending.get(i);
                    // index is an int, so List.remove(int) removes by position rather than looking
                    // for an equal Integer object.
                    mediaFiles.remove(index);
                    // Only one adapter is notified; a non-null SongAdapter takes precedence over
                    // the playlist adapter.
                    if (adapter != null)
                        adapter.notifyItemRemoved(index);
                    else if (playlistAdapter != null)
                        playlistAdapter.notifyItemRemoved(index);

                }
                try {
                    for (int i = 0; i < mSelected.size(); i++) {
                        // contains and remove depend on SongInfoModel's equals, and storeAudio
                        // writes the whole list again after each removal, so N matches mean N
                        // writes.
                        if (audioList.contains(mSelected.get(i))) {
                            {
                                audioList.remove(mSelected.get(i));
                                storage.storeAudio(audioList);
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // deleted records the answer only after this method has already returned.
                deleteSong.dismiss();
                deleted = true;


            }
        });
        // Cancel keeps every file and list unchanged.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSong.dismiss();
                deleted = false;
            }
        });
        // The dialog does not block, so nothing is deleted yet when this returns: false, not the
        // answer to an earlier dialog on this instance.
        deleted = false;
        return deleted;

    }


    /**
     * Opens a tag editor for the song's file, fills six fields from the current tag, and on Save
     * writes them back, asks the system to rescan the file and posts a tag-update broadcast.
     */
    public void editTags(Activity activity, final SongInfoModel mediafile) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflatedLayout = LayoutInflater.from(context).inflate(R.layout.dialog_edittags, null);
        builder.setView(inflatedLayout);

        editTagbox = builder.create();
        editTagbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editTagbox.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editTagbox.show();

        final EditText title = inflatedLayout.findViewById(R.id.SongTitle);
        final EditText artist = inflatedLayout.findViewById(R.id.Artist);
        final EditText album = inflatedLayout.findViewById(R.id.Album);
        final EditText genre = inflatedLayout.findViewById(R.id.Genre);
        final EditText year = inflatedLayout.findViewById(R.id.Year);
        final EditText track = inflatedLayout.findViewById(R.id.TrackNo);

        ImageView save = inflatedLayout.findViewById(R.id.Save);
        ImageView cancel = inflatedLayout.findViewById(R.id.Cancel);


        // Both the prefill and the Save handler work on this same path.
        final File file = new File(mediafile.getData());

        try

        {
            // A file without a tag makes getTag return null, so the getFirst call throws a
            // NullPointerException that the last catch swallows, leaving the fields empty.
            AudioFile audioFile = AudioFileIO.read(file);
            Tag tag = audioFile.getTag();
            final String sArtist = tag.getFirst(FieldKey.ARTIST);
            String sAlbum = tag.getFirst(FieldKey.ALBUM);
            final String sTitle = tag.getFirst(FieldKey.TITLE);
            final String sGenre = tag.getFirst(FieldKey.GENRE);
            final String sYear = tag.getFirst(FieldKey.YEAR);
            final String sTrack = tag.getFirst(FieldKey.TRACK);
            final String sDisc = tag.getFirst(FieldKey.DISC_NO);
            final String sComposer = tag.getFirst(FieldKey.COMPOSER);
            final String sAlbumArtist = tag.getFirst(FieldKey.ARTIST_SORT);


            // Missing fields come back from getFirst as empty strings, so the boxes show blank
            // text.
            title.setText(sTitle);
            artist.setText(sArtist);
            album.setText(sAlbum);
            genre.setText(sGenre);
            year.setText(sYear);
            track.setText(sTrack);
        } catch (
                CannotReadException e
                )

        {
            e.printStackTrace();
        } catch (
                IOException e
                )

        {
            e.printStackTrace();
        } catch (
                TagException e
                )

        {
            e.printStackTrace();
        } catch (
                ReadOnlyFileException e
                )

        {
            e.printStackTrace();
        } catch (
                InvalidAudioFrameException e
                )

        {
            e.printStackTrace();
        } catch (
                Exception e
                )

        {

        }

        // Save re-reads the file instead of reusing the AudioFile from the prefill, so it starts
        // from the tag as it is on disk now.
        save.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {


                AudioFile audioFile = null;
                Tag tag = null;

                try {
                    audioFile = AudioFileIO.read(file);
                } catch (CannotReadException | IOException | TagException | InvalidAudioFrameException | ReadOnlyFileException e) {
                    // A read failure leaves audioFile null: no field is set and nothing is
                    // committed, but the rescan and broadcasts below still run.
                    e.printStackTrace();
                }
                if (audioFile != null) {
                    tag = audioFile.getTag();
                }
                if (tag != null) {
                    // Fields are set in order and the first invalid value stops the rest, though
                    // commit still writes those set so far. If YEAR is rejected, title, artist,
                    // album and genre are saved and the track number is not.
                    try {
                        tag.setField(FieldKey.TITLE, title.getText().toString());
                        tag.setField(FieldKey.ARTIST, artist.getText().toString());
                        tag.setField(FieldKey.ALBUM, album.getText().toString());
                        tag.setField(FieldKey.GENRE, genre.getText().toString());
                        tag.setField(FieldKey.YEAR, year.getText().toString());
                        tag.setField(FieldKey.TRACK, track.getText().toString());
                    } catch (FieldDataInvalidException e) {
                        e.printStackTrace();
                    }
                }
                if (audioFile != null) {
                    try {
                        // commit writes the changed tag into the audio file on disk.
                        audioFile.commit();
                    } catch (CannotWriteException e) {
                        e.printStackTrace();
                    }
                }
                // ACTION_MEDIA_SCANNER_SCAN_FILE with the file uri asks the media scanner to
                // re-read the file so that MediaStore picks up the new tags.
                Uri uri = Uri.fromFile(new File(mediafile.getData()));
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                activity.sendBroadcast(scanFileIntent);
                editTagbox.dismiss();


                // The 200 ms delay gives the scan request a head start before receivers reload
                // song tags.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_TAGS"));

                    }
                }, 200);
            }
        });
        // Cancel leaves the file unchanged.
        cancel.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                editTagbox.dismiss();
            }

        });


    }

    /**
     * Method is used to get playlist Id
     */

    public String getPlayListId(String name) {

        // Looks up the playlist whose NAME equals name and returns the _ID of the first match as a
        // string, or an empty string when none matches. Callers pass the result to Long.parseLong,
        // so they call this only after the row exists.
        String whereVal = name;
        Uri playLISTuRI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        String[] whereVal3 = {whereVal};
        String whereClause3 = MediaStore.Audio.Playlists.NAME + "=?";

        String[] playlistVal4 = {MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME};
        Cursor playListCursor4 = context.getContentResolver().query(playLISTuRI, playlistVal4, whereClause3, whereVal3, null);
        // A count of 0 means no playlist has this name.
        int recordCount4 = playListCursor4.getCount();

        String playlistId = "";

        if (recordCount4 > 0) {
            playListCursor4.moveToFirst();

            playlistId = (playListCursor4.getString(playListCursor4.getColumnIndex(MediaStore.Audio.Playlists._ID)));

        }
        // Closed on both paths, after the id has been read as a string.
        playListCursor4.close();
        return playlistId;

    }

    /**
     * Get all user playlist
     */
    public ArrayList<PlaylistsModel> getPlaylist() {


        // Rows 0 to 2 are the fixed actions that addToPlaylist branches on by index; each
        // MediaStore playlist follows with its name and id, in the order the resolver returns
        // them.
        String playNext = context.getString(R.string.Play_next);
        String addToQueue = context.getString(R.string.Add_to_queue);
        String listName = context.getString(R.string.Create_new_playlist);
        //next play option
        playlistmodel = new PlaylistsModel(playNext);
        Playlist.add(0, playlistmodel);
        // add to queue option
        playlistmodel = new PlaylistsModel(addToQueue);
        Playlist.add(1, playlistmodel);
        //creating new play list option
        playlistmodel = new PlaylistsModel(listName);
        Playlist.add(2, playlistmodel);
        Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        // A null projection returns every column, and a null sort order leaves the order to the
        // provider.
        Cursor playlistcursor = context.getContentResolver().query(playlistsUri, null, null, null, null);
        if (playlistcursor != null) {
            if (playlistcursor.moveToFirst())
                do {
                    // The id is kept on the model so that a click on this row can pass it to
                    // AddSongToPlaylist.
                    long playlisId = playlistcursor.getLong(playlistcursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    String playlisName = playlistcursor.getString(playlistcursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                    playlistmodel = new PlaylistsModel(playlisName, playlisId);

                    Playlist.add(playlistmodel);


                } while (playlistcursor.moveToNext());

            playlistcursor.close();
        }
        return Playlist;
    }

    /**
     * Get all user playlist
     */
    public ArrayList<PlaylistsModel> getPlaylistForMultiSelect() {


        //add song to queue option
        String addToQueue = context.getString(R.string.Add_to_queue);
        // Builds two fixed rows, add to queue and create a playlist, matching the indices
        // addToPlaylistForMultiSelect checks, then appends every playlist.
        String listName = context.getString(R.string.Create_new_playlist);
        // add to queue option
        playlistmodel = new PlaylistsModel(addToQueue);
        Playlist.add(0, playlistmodel);

        //creating new play list option
        playlistmodel = new PlaylistsModel(listName);
        Playlist.add(1, playlistmodel);
        Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        Cursor playlistcursor = context.getContentResolver().query(playlistsUri, null, null, null, null);
        if (playlistcursor != null) {
            if (playlistcursor.moveToFirst())
                do {
                    long playlisId = playlistcursor.getLong(playlistcursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    String playlisName = playlistcursor.getString(playlistcursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                    playlistmodel = new PlaylistsModel(playlisName, playlisId);

                    Playlist.add(playlistmodel);


                } while (playlistcursor.moveToNext());

            playlistcursor.close();
        }
        return Playlist;
    }

    /**
     * Get all user playlist in NPS
     */
    public ArrayList<PlaylistsModel> getPlaylistForNPS() {


        // Builds one fixed row, create a playlist, at index 0 for addToPlaylistForNPS, then
        // appends every playlist.
        String listName = context.getString(R.string.Create_new_playlist);
        //creating new play list option
        playlistmodel = new PlaylistsModel(listName);
        Playlist.add(0, playlistmodel);
        Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        Cursor playlistcursor = context.getContentResolver().query(playlistsUri, null, null, null, null);
        if (playlistcursor != null) {
            if (playlistcursor.moveToFirst())
                do {
                    long playlisId = playlistcursor.getLong(playlistcursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    String playlisName = playlistcursor.getString(playlistcursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                    playlistmodel = new PlaylistsModel(playlisName, playlisId);

                    Playlist.add(playlistmodel);


                } while (playlistcursor.moveToNext());

            playlistcursor.close();
        }
        return Playlist;
    }

    /**
     * Set an audio as a ringtone
     */
    public void setRingtone(SongInfoModel mItem) {
        // A null song does nothing.
        if (mItem != null) {
            File file = new File(mItem.getData());// path is path of the file which you want
            ContentValues values = new ContentValues();
            // The row is matched and written by the file's absolute path.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, mItem.getSongName());
            // The MIME type is written as audio/mp3 whatever the file's real format is.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, mItem.getArtistName());
            values.put(MediaStore.Audio.Media.ALBUM, mItem.getAlbum());
            values.put(MediaStore.Audio.Media.DURATION, mItem.getDuration());
            // The flags mark the entry as a ringtone, not as a notification or alarm; it stays a
            // music track.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);

            // getContentUriForPath picks the internal or external audio table depending on where
            // the path lies.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // An existing MediaStore row for this path is updated in place, so the song keeps its id
            // in the library and its playlists; only a file with no row gets one inserted.
            Uri newUri = context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}) > 0
                    ? ContentUris.withAppendedId(uri, mItem.getSongID()) : context.getContentResolver().insert(uri, values);

            // That row becomes the default phone ringtone. If the insert returned null, null is
            // passed on here.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        }

    }

    /**
     * Method to share a song with the others via sharing app
     */
    public void shareSong(final SongInfoModel selectedSong) {

        // Local files are shared through the FileProvider; paths starting with "http" are refused
        // with a toast. getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths, and that, like a null song, ends in the empty catch without
        // a chooser.
        try {
            if (!selectedSong.getData().startsWith("http")) {
                Uri result = Uri.parse("");
                File file = new File(selectedSong.getData());
                if (context != null) {
                    // The authority has to match the provider declared in the manifest, otherwise
                    // getUriForFile fails.
                    result = FileProvider.getUriForFile(context, "com.pelnotra.musicana.pro.provider", file);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, result);
                shareIntent.setDataAndType(result, "audio/*");
                // The read grant lets the app picked in the chooser open the content uri without
                // holding storage permission itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (context != null) {
                    // The chooser lets the user pick an app each time instead of a stored default.
                    context.startActivity(Intent.createChooser(shareIntent, "Share audio File"));
                }
            } else {
                // An http path points to a stream, not a local file, so there is nothing for
                // FileProvider to hand over.
                Toast.makeText(context, "Cannot share online songs", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }

    }
}
