/*
 * Puts a scroll listener on the ListView inside it and calls the load-more listener when scrolling
 * stops on the last row. loading blocks further calls until the owner resets it, and a running
 * pull refresh blocks load-more too.
 */
package com.bralera.edu.sleepstory.View;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull to refresh, plus load more: when its list is scrolled to the last row and holds at least
 * setItemCount rows, the LoadMoreListener is called once until setLoading(false).
 */
public class SwipeRefreshView extends SwipeRefreshLayout {
    private LoadMoreListener loadMoreListener = null;
    private boolean loading = false;
    /**
     * Minimum row count before load-more can fire; it stays 0 until setItemCount is called, which
     * lets any list trigger it.
     */
    private int itemCount = 0;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct ListView children get the listener, and only once after inflation; setting
        // another scroll listener on that ListView later replaces this one and turns load-more
        // off.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                ((ListView) getChildAt(i)).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // E.g. with itemCount 20, a list of 15 rows never loads more, while a list
                        // of 20 rows left at rest with row 19 visible does.
                        if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null && !loading && !isRefreshing()
                                && view.getCount() >= itemCount && view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Set before the callback, so another idle event during the query does
                            // not start a second load.
                            loading = true;
                            loadMoreListener.onLoadMore();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        }
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
