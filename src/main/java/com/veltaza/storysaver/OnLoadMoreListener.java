/*
 * Single no-argument callback that implementers run when more items are requested.
 */
package com.veltaza.storysaver;

public interface OnLoadMoreListener {
    void onLoadMore();
}
