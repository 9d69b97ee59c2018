package com.zenroro.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when a list is scrolled to its last rows: once for a given list length while
 * the end stays in view, and again after the list has grown or the end has left the view and come
 * back (so a page that failed is asked again); a new adapter, a new search's list, starts over.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int askedTotal;
    private RecyclerView.Adapter<?> adapter;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (view.getAdapter() != adapter) {
            adapter = view.getAdapter();
            askedTotal = 0;
        }
        int total = layoutManager.getItemCount();
        if (layoutManager.findLastVisibleItemPosition() < total - 1) {
            askedTotal = 0;
        } else if (total > askedTotal) {
            askedTotal = total;
            currentPage++;
            onLoadMore(currentPage, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
