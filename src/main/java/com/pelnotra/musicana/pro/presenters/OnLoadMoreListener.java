/*
 * A single callback asking the implementer to load more items.
 */
package com.pelnotra.musicana.pro.presenters;

public interface OnLoadMoreListener {
    void onLoadMore();
}
