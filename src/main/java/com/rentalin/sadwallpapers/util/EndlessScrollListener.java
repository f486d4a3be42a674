/*
 * Asks for the next page of a grid when the user scrolls near its end. onScrolled compares the
 * item count with the count seen at the last load: a rise ends the pending load, and a drop
 * restarts paging at 0. Near the bottom, with no load pending, it calls onLoadMore once and then
 * waits.
 */
package com.rentalin.sadwallpapers.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // how many items may be left below the screen before the next page is asked for
    private static final int VISIBLE_THRESHOLD = 5;

    private GridLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // After a shrink to zero items no load is started until items arrive; a shrink to a
            // non-empty list may ask for more at once.
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: 20 items with last visible 16 gives 21 > 20, so page 1 is asked for; nothing
        // further is asked until the count passes 20.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
