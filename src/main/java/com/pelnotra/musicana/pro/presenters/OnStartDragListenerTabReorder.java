/*
 * Tab-row counterpart of OnStartDragListener, passing the row's view holder and its
 * TabsReorderModel.
 */
package com.pelnotra.musicana.pro.presenters;

import android.support.v7.widget.RecyclerView;

import com.pelnotra.musicana.pro.models.TabsReorderModel;

public interface OnStartDragListenerTabReorder {
    void onStartDrag(RecyclerView.ViewHolder viewHolder, TabsReorderModel tabsReorderModel);
}
