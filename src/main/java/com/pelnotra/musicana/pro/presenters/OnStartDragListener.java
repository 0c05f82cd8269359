/*
 * Callback that starts dragging a song row, passing its view holder along with its SongInfoModel.
 */
package com.pelnotra.musicana.pro.presenters;

import android.support.v7.widget.RecyclerView;

import com.pelnotra.musicana.pro.models.SongInfoModel;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder, SongInfoModel songInfoModel);
}
