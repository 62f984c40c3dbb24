/*
 * Subclasses supply the load action and the loading and last-page state. On each scroll it reads
 * positions from the layout manager, so a single load is triggered once the final item is on
 * screen.
 */
package com.veltaza.storysaver.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls loadMoreItems when the last rows come into view, unless a load is running or the last
 * page has been reached.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // firstVisibleItemPosition is -1 when nothing is laid out, so an empty list never loads.
        // Example: with 10 items, first visible 4 and 6 children, 4 + 6 >= 10 and it loads; with
        // first visible 3 the sum is 9 and it waits.
        if (!isLoading() && !isLastPage() && firstVisibleItemPosition >= 0
                && visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
