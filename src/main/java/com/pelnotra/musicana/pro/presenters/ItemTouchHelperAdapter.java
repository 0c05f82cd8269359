/*
 * Adapter callbacks for moving an item between positions, dismissing one, and finishing a drop.
 */
package com.pelnotra.musicana.pro.presenters;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onDrop();
}
