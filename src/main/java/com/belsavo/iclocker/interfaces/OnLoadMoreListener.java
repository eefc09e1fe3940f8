/*
 * Callback invoked with no arguments to ask a list for its next batch of items.
 */
package com.belsavo.iclocker.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
