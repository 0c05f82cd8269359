package com.pelnotra.musicana.pro.views.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

/**
 * OK handler of the rename dialog. It writes the typed text to MediaStore as the playlist's new
 * name.
 */
class PlaylistsAdapter$2$1$1 implements View.OnClickListener {
    private PlaylistsAdapter$2$1 dialogListener;
    private EditText editText;

    PlaylistsAdapter$2$1$1(PlaylistsAdapter$2$1 dialogListener, EditText editText) {
        this.dialogListener = dialogListener;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // The text is stored exactly as typed. An empty field is written as an empty name.
        String editable = editText.getText().toString();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Audio.Playlists.NAME, editable);
        ContentResolver contentResolver = dialogListener.longClickListener.adapter.pContext.getContentResolver();
        contentResolver.update(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                contentValues,
                MediaStore.Audio.Playlists._ID + "=" + dialogListener.longClickListener.model.getPlaylistID(),
                null);
        // Receivers of this action learn that the name changed. This adapter's own list is not
        // updated here.
        LocalBroadcastManager.getInstance(dialogListener.longClickListener.adapter.pContext).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME"));
        dialogListener.longClickListener.adapter.alertDialogAndroid.dismiss();

    }
}
