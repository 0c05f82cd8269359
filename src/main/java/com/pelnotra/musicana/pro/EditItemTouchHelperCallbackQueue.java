package com.pelnotra.musicana.pro;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pelnotra.musicana.pro.presenters.ItemTouchHelperAdapter;

/**
 * The play queue's callback: drag from the handle to reorder (saved on drop), and swipe either
 * way to remove a song from the queue.
 */
public class EditItemTouchHelperCallbackQueue extends EditItemTouchHelperCallback {

    public EditItemTouchHelperCallbackQueue(ItemTouchHelperAdapter adapter) {
        super(adapter, null);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
