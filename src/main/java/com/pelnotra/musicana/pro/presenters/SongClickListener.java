/*
 * Callbacks from a song row: tap and long press, which pass the row's top layout, plus per-song
 * actions for adding to a playlist, playing now, setting a ringtone, deleting, sharing and editing
 * tags. Only playNow and deleteSong also carry the adapter position.
 */
package com.pelnotra.musicana.pro.presenters;

import android.widget.LinearLayout;

import com.pelnotra.musicana.pro.models.SongInfoModel;

public interface SongClickListener {
    void onClick(SongInfoModel songInfoModel, int AdapterPosition, LinearLayout topLayout);

    void OnLongClick(SongInfoModel songInfoModel, int AdapterPosition, final LinearLayout topLayout);

    void addToPlaylist(SongInfoModel songInfoModel);
    void playNow(SongInfoModel songInfoModel, int AdapterPosition);
    void setRingtone(SongInfoModel songInfoModel);
    void deleteSong(SongInfoModel songInfoModel, int AdapterPosition);
    void shareSong(SongInfoModel songInfoModel);
    void editTags(SongInfoModel songInfoModel);
}
