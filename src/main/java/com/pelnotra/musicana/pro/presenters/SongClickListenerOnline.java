/*
 * Callbacks for tap, add-to-playlist and play-now on an online song. Each one passes the chosen
 * SongInfoModel, its adapter position and a whole list of SongInfoModel.
 */
package com.pelnotra.musicana.pro.presenters;

import com.pelnotra.musicana.pro.models.SongInfoModel;

import java.util.ArrayList;

public interface SongClickListenerOnline {
    void onClick(SongInfoModel songInfoModel, int AdapterPosition, ArrayList<SongInfoModel> songInfoModelArrayList);

    void addToPlaylist(SongInfoModel songInfoModel, int AdapterPosition, ArrayList<SongInfoModel> songInfoModelArrayList);

    void playNow(SongInfoModel songInfoModel, int AdapterPosition, ArrayList<SongInfoModel> songInfoModelArrayList);
}
