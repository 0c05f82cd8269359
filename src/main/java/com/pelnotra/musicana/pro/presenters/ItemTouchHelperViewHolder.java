/*
 * Hooks a list row implements for when it is selected during touch handling and when that state is
 * cleared.
 */
package com.pelnotra.musicana.pro.presenters;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();

}
