package com.pelvara.design.widget.refreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull-to-refresh around a list that also loads more: when the list is scrolled to its last row,
 * the footer shows a spinner and {@link OnLoadListener#onLoad()} is called once. The screen then
 * reports the outcome with {@link #setState(LoadingFooter.State)}: Normal allows the next load,
 * TheEnd stops loading, NetWorkError shows a footer that retries on tap.
 */
public class CustomSwipeRefreshView extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    /** Lists shorter than this hold everything already and do not load more. */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private RecyclerView recyclerView;
    private OnLoadListener onLoadListener;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private LoadingFooter.State state = LoadingFooter.State.Normal;
    /** True from showLoading until dissmissLoading. */
    private boolean loadingShown;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && isAtLastRow()) {
                loadMore();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtLastRow()) {
                loadMore();
            }
        }
    };

    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startLoad();
        }
    };

    public CustomSwipeRefreshView(Context context) {
        super(context);
    }

    public CustomSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (recyclerView == null) {
            recyclerView = findRecyclerView(this);
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * The smallest row count at which the list loads more (10 unless set).
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Shows the outcome of a load in the footer; any state but Loading ends the load in progress.
     * The rows the load added to the list's data are shown too (several callers add them and only
     * report the state).
     */
    public void setState(LoadingFooter.State state) {
        this.state = state;
        if (recyclerView == null) {
            return;
        }
        if (state == LoadingFooter.State.NetWorkError) {
            RecyclerViewStateUtils.setFooterViewState(getContext(), recyclerView, pageSize, state, retryListener);
        } else {
            RecyclerViewStateUtils.setFooterViewState(recyclerView, state);
        }
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public LoadingFooter.State getState() {
        return state;
    }

    /**
     * Marks a load-more as running (footer spinner) or finished (footer back to idle).
     */
    public void setLoadMore(boolean loading) {
        if (loading) {
            this.state = LoadingFooter.State.Loading;
            RecyclerViewStateUtils.setFooterViewState(getContext(), recyclerView, pageSize, state, null);
        } else {
            setState(LoadingFooter.State.Normal);
        }
    }

    /**
     * With true the list counts as freshly filled: a load-more that was running or had reached
     * the end is reset, so the next scroll to the last row loads again.
     */
    public void setIsRefresh(boolean refresh) {
        if (refresh) {
            setState(LoadingFooter.State.Normal);
        }
    }

    /**
     * Shows the refresh spinner for a first load, also before the view has been laid out.
     */
    public void showLoading() {
        loadingShown = true;
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(loadingShown);
            }
        });
    }

    public void dissmissLoading() {
        loadingShown = false;
        setRefreshing(false);
    }

    private boolean isAtLastRow() {
        RecyclerView.LayoutManager layoutManager = recyclerView == null ? null : recyclerView.getLayoutManager();
        if (layoutManager == null || recyclerView.getAdapter() == null) {
            return false;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = -1;
            for (int position : last) {
                lastVisible = Math.max(lastVisible, position);
            }
        } else {
            return false;
        }
        // The last row of data: an idle footer below it takes no height and is never in sight.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int lastRow = adapter.getItemCount() - 1;
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) adapter;
            lastRow = wrapper.getHeaderViewsCount() + wrapper.getInnerItemCount() - 1;
        }
        return lastVisible >= 0 && lastVisible >= lastRow;
    }

    private int getRowCount() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            return ((HeaderAndFooterRecyclerViewAdapter) adapter).getInnerItemCount();
        }
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void loadMore() {
        if (onLoadListener == null || isRefreshing() || getRowCount() < pageSize
                || state == LoadingFooter.State.Loading || state == LoadingFooter.State.TheEnd
                || state == LoadingFooter.State.NetWorkError) {
            return;
        }
        startLoad();
    }

    private void startLoad() {
        state = LoadingFooter.State.Loading;
        RecyclerViewStateUtils.setFooterViewState(getContext(), recyclerView, pageSize, state, null);
        onLoadListener.onLoad();
    }
}
