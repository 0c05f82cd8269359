/*
 * Lists playlists in a RecyclerView and handles taps and long presses on each row. A tap compares
 * the row's name, ignoring case, with three built-in playlist names from string resources and
 * opens the matching activity; any other row opens PlayListUser with the playlist id and name. A
 * long press on a user playlist opens a Rename/Delete menu, and the dialog it then builds is
 * stored on the adapter so that its button listeners can dismiss it. The listeners form a chain:
 * each holds the one that created it, and through PlaylistMenuListener and
 * PlaylistLongClickListener it reaches the adapter, the model and the row position. Rename updates
 * the MediaStore row and sends a local broadcast; delete removes the MediaStore row and the list
 * entry.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.views.activity.PlayListUser;
import com.pelnotra.musicana.pro.views.activity.PlayList_Most_Played;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Added;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Played;
import com.thisisdjmcee.player.pro.R;

import java.util.ArrayList;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.PlaylistsHolder> {
    Context pContext;
    ArrayList<PlaylistsModel> playlistsArray = new ArrayList<>();
    /**
     * Set by PlaylistMenuListener when a dialog is built and read by the confirm and cancel
     * listeners. Only the most recent dialog of each kind is held.
     */
    AlertDialog deleteDialog;
    AlertDialog renameDialog;

    public PlaylistsAdapter(Context context, ArrayList<PlaylistsModel> playlistsArray) {
        pContext = context;
        this.playlistsArray = playlistsArray;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (playlistsArray == null) ? 0 : playlistsArray.size();
    }

    @Override
    public void onBindViewHolder(
            @NonNull PlaylistsHolder holder, int position) {
        PlaylistsModel singlePlayList = playlistsArray.get(position);
        holder.playlistText.setText(singlePlayList.getPlaylistTypes());

        // New listeners are made on every bind, so each one captures that bind's model and
        // position; the long-click listener keeps the position so that delete removes the right
        // entry.
        holder.playlistRow.setOnClickListener(new PlaylistClickListener(this, singlePlayList));
        holder.playlistRow.setOnLongClickListener(new PlaylistLongClickListener(this, singlePlayList, position));
    }

    @NonNull
    @Override
    public PlaylistsHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(pContext).inflate(R.layout.row_playlist, parent, false);
        return new PlaylistsHolder(this, view);
    }

    public static class PlaylistsHolder extends RecyclerView.ViewHolder {

        TextView playlistText;
        LinearLayout playlistRow;
        private PlaylistsAdapter adapter;

        public PlaylistsHolder(PlaylistsAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            playlistText = itemView.findViewById(R.id.playlistText);

            playlistRow = itemView.findViewById(R.id.playlist_row);
        }
    }

    /**
     * The nested listeners are static and hold the adapter explicitly to reach pContext and the
     * shared dialog fields.
     */
    static class PlaylistClickListener implements View.OnClickListener {
        private PlaylistsAdapter adapter;
        private PlaylistsModel model;

        PlaylistClickListener(PlaylistsAdapter adapter, PlaylistsModel model) {
            this.adapter = adapter;
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            // Built-in playlists are recognised only by name. For example, a user playlist whose
            // name matches the Recently_added string, in any case, opens the built-in screen
            // instead of PlayListUser.
            if (model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Recently_added))) {
                intent = new Intent(adapter.pContext, Playlist_Recently_Added.class);
                adapter.pContext.startActivity(intent);
            } else if (model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Recently_played))) {
                intent = new Intent(adapter.pContext, Playlist_Recently_Played.class);
                adapter.pContext.startActivity(intent);
            } else if (model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Most_played))) {
                intent = new Intent(adapter.pContext, PlayList_Most_Played.class);
                adapter.pContext.startActivity(intent);
            } else {
                intent = new Intent(adapter.pContext, PlayListUser.class);
                // Only user playlists get extras: the MediaStore playlist id and the displayed
                // name, under these exact keys.
                intent.putExtra("playListID", model.getPlaylistID());
                intent.putExtra("playlistName", model.getPlaylistTypes());
                adapter.pContext.startActivity(intent);
            }
            ((Activity) adapter.pContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    static class PlaylistLongClickListener implements View.OnLongClickListener {
        final PlaylistsAdapter adapter;
        final PlaylistsModel model;
        final int position;

        /**
         * Create an instance to listen for LongClick events on a playlist.
         * Provides functionality for Renaming and Deleting Playlists
         */

        PlaylistLongClickListener(PlaylistsAdapter adapter, PlaylistsModel model, int position) {
            this.adapter = adapter;
            this.model = model;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {

            // Built-in playlists get no menu, but the long press still returns true, so it is
            // consumed and no ordinary click follows.
            if (!model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Recently_added)) && !model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Recently_played)) && !model.getPlaylistTypes().equalsIgnoreCase(adapter.pContext.getString(R.string.Most_played))) {

                final AlertDialog.Builder pDialogBuilder = new AlertDialog.Builder(adapter.pContext, R.style.AlertDialogStyle);
                // The item index follows this array order: 0 is Rename and 1 is Delete, matching
                // the switch cases in PlaylistMenuListener.
                final String[] options = {"Rename", "Delete"};
                pDialogBuilder.setItems(options, new PlaylistMenuListener(this));
                AlertDialog menu = pDialogBuilder.create();
                menu.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
                menu.show();
            } else {
                return true;

            }
            return true;
        }
    }

    /**
     * Receives the chosen menu index and builds the matching dialog. Its longClickListener is the
     * route by which the later button listeners reach the model, the position and the adapter.
     */
    static class PlaylistMenuListener implements DialogInterface.OnClickListener {
        final PlaylistLongClickListener longClickListener;

        PlaylistMenuListener(PlaylistLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0: {

                    LayoutInflater inflater = LayoutInflater.from(longClickListener.adapter.pContext);
                    // The layout is inflated with a null root because the dialog, not a view
                    // group, hosts it.
                    View view = inflater.inflate(R.layout.playlist_name_input_dialogbox, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(longClickListener.adapter.pContext);
                    builder.setView(view);
                    final EditText editText = view.findViewById(R.id.userInputDialog);
                    ImageView okButton = view.findViewById(R.id.okImageButton);
                    ImageView cancelButton = view.findViewById(R.id.cancelImageButton);
                    // The OK listener gets the EditText itself and reads its text only when it is
                    // tapped.
                    okButton.setOnClickListener(new RenameOkListener(this, editText));

                    cancelButton.setOnClickListener(new RenameCancelListener(this));
                    // Stored on the adapter so RenameOkListener and RenameCancelListener can
                    // dismiss it. A new rename dialog replaces the previous reference.
                    longClickListener.adapter.renameDialog = builder.create();
                    longClickListener.adapter.renameDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    longClickListener.adapter.renameDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
                    longClickListener.adapter.renameDialog.show();
                    // Set after show() so the keyboard appears at once, and the window pans rather
                    // than resizes to keep the input visible.
                    longClickListener.adapter.renameDialog.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                }

                case 1: {

                    AlertDialog.Builder builder = new AlertDialog.Builder(longClickListener.adapter.pContext);
                    LayoutInflater inflater = LayoutInflater.from(longClickListener.adapter.pContext);
                    View dialogView = inflater.inflate(R.layout.deletedialog, null);
                    ImageView deletePlaylist = dialogView.findViewById(R.id.delete);
                    ImageView cancelButton = dialogView.findViewById(R.id.cancel);
                    TextView textView = dialogView.findViewById(R.id.deleteQuestion);
                    // R.string.Delete is a format string, and the playlist name fills its
                    // placeholder.
                    textView.setText(longClickListener.adapter.pContext.getResources().getString(R.string.Delete, longClickListener.model.getPlaylistTypes()));
                    builder.setView(dialogView);
                    // Stored for DeleteConfirmListener and DeleteCancelListener, which dismiss it.
                    longClickListener.adapter.deleteDialog = builder.create();
                    longClickListener.adapter.deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    longClickListener.adapter.deleteDialog.show();
                    deletePlaylist.setOnClickListener(new DeleteConfirmListener(this));

                    cancelButton.setOnClickListener(new DeleteCancelListener(this));
                    break;
                }
            }
            // Closes only the Rename/Delete menu; the dialog opened above stays on screen.
            dialog.dismiss();
        }
    }

    static class RenameOkListener implements View.OnClickListener {
        private PlaylistMenuListener dialogListener;
        private EditText editText;

        RenameOkListener(PlaylistMenuListener dialogListener, EditText editText) {
            this.dialogListener = dialogListener;
            this.editText = editText;
        }

        @Override
        public void onClick(View v) {
            // The name is written as typed, with no trimming or empty-text check in this method.
            String name = editText.getText().toString();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Audio.Playlists.NAME, name);
            ContentResolver contentResolver = dialogListener.longClickListener.adapter.pContext.getContentResolver();
            // The where clause matches the row by playlist id. The adapter's list is not changed
            // here; the broadcast below is the only signal sent about the rename.
            contentResolver.update(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    contentValues,
                    MediaStore.Audio.Playlists._ID + "=" + dialogListener.longClickListener.model.getPlaylistID(),
                    null);
            // A local broadcast is delivered only to receivers registered within this app's
            // process.
            LocalBroadcastManager.getInstance(dialogListener.longClickListener.adapter.pContext).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME"));
            dialogListener.longClickListener.adapter.renameDialog.dismiss();

        }
    }

    static class RenameCancelListener implements View.OnClickListener {
        private PlaylistMenuListener dialogListener;

        RenameCancelListener(PlaylistMenuListener dialogListener) {
            this.dialogListener = dialogListener;
        }

        @Override
        public void onClick(View v) {
            dialogListener.longClickListener.adapter.renameDialog.dismiss();
        }
    }

    static class DeleteConfirmListener implements View.OnClickListener {
        private PlaylistMenuListener dialogListener;

        DeleteConfirmListener(PlaylistMenuListener dialogListener) {
            this.dialogListener = dialogListener;
        }

        @Override
        public void onClick(View v) {
            ContentResolver contentResolver = dialogListener.longClickListener.adapter.pContext.getContentResolver();
            // The id fills the "=?" placeholder as a selection argument instead of being joined
            // into the clause.
            String[] selectionArgs = {String.valueOf(dialogListener.longClickListener.model.getPlaylistID())};
            contentResolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists._ID + "=?", selectionArgs);
            // Removes by the position captured at bind time; for example, long-pressing row 2
            // removes index 2 from playlistsArray before the RecyclerView is notified.
            dialogListener.longClickListener.adapter.playlistsArray.remove(dialogListener.longClickListener.position);
            dialogListener.longClickListener.adapter.notifyItemRemoved(dialogListener.longClickListener.position);
            dialogListener.longClickListener.adapter.notifyDataSetChanged();

            // Closes the confirmation dialog through the shared field once the deletion is done.
            dialogListener.longClickListener.adapter.deleteDialog.dismiss();
        }
    }

    static class DeleteCancelListener implements View.OnClickListener {
        private PlaylistMenuListener dialogListener;

        DeleteCancelListener(PlaylistMenuListener dialogListener) {
            this.dialogListener = dialogListener;
        }

        @Override
        public void onClick(View v) {
            // Closes the dialog without touching MediaStore or the list.
            dialogListener.longClickListener.adapter.deleteDialog.dismiss();
        }
    }
}
