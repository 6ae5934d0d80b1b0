/*
 * A SwipeRefreshLayout that wraps its own RecyclerView with a LinearLayoutManager. A swipe and
 * refresh() both go through startRefresh, which resets hasMore and calls onRefresh. Scrolling down
 * to the last item calls onLoadMore, guarded by loadingMore until stopLoadMore clears it.
 * stopLoadMore(false) sets hasMore to false so no further loads start until the next refresh. Item
 * taps are found with a GestureDetector inside an item touch listener that never consumes events.
 */
package com.pelvara.app.oa.crm.view.RefreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.crm.callback.ItemClickListener;

/**
 * A vertical list with pull-to-refresh and load-more: pulling down asks the listener for
 * onRefresh, scrolling to the last item asks for onLoadMore, once at a time. The owner reports the
 * end of each load with stopRefresh and stopLoadMore; stopLoadMore(false) means there is nothing
 * more to load, until the next refresh.
 */
public class RefreshRecyclerView extends SwipeRefreshLayout {

    public interface RecyclerViewRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private RecyclerViewRefreshListener refreshListener;
    private ItemClickListener itemClickListener;
    /**
     * setCanRefresh also enables or disables the layout itself, which switches the swipe gesture.
     */
    private boolean canRefresh = true;
    private boolean canLoad = true;
    private boolean loadingMore;
    /**
     * Set back to true on every refresh.
     */
    private boolean hasMore = true;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The list is the layout's child and fills it, so the swipe gesture acts on the list.
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe has already shown the indicator, so only the listener needs to be told.
                startRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // This fires only while scrolling down, with loading allowed, more data available,
                // no load running, no refresh in progress and a listener set. With 20 items it
                // fires when position 19 is visible.
                if (dy > 0 && canLoad && hasMore && !loadingMore && !isRefreshing() && refreshListener != null
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    // The flag is set before the callback so further scroll events cannot start a
                    // second load. Only stopLoadMore clears it, so the owner must call it after
                    // every load, failed ones included, or no further loads start.
                    loadingMore = true;
                    refreshListener.onLoadMore();
                }
            }
        });
        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report true only for the up event of a single
                // tap, so scrolls and long presses are not treated as clicks.
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
                if (itemClickListener != null && tapDetector.onTouchEvent(e)) {
                    View child = view.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // NO_POSITION covers a child that no longer has an adapter position, such
                        // as one being removed.
                        int position = view.getChildAdapterPosition(child);
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(child, position);
                        }
                    }
                }
                // Returning false lets the list and the item views still receive every event, so
                // scrolling and the items' own click listeners keep working.
                return false;
            }
        });
    }

    public void setRefreshListener(RecyclerViewRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
        setEnabled(canRefresh);
    }

    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Shows the refresh indicator and asks the listener to reload from the first page.
     */
    public void refresh() {
        if (!canRefresh) {
            return;
        }
        // Setting the refreshing state from code does not notify the layout's OnRefreshListener,
        // so startRefresh is called directly.
        setRefreshing(true);
        startRefresh();
    }

    private void startRefresh() {
        hasMore = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        } else {
            // Without a listener, the indicator shown by refresh() or by a swipe is taken down at
            // once.
            setRefreshing(false);
        }
    }

    /**
     * Ends the refresh indicator; the flag tells whether the reload succeeded.
     */
    public void stopRefresh(boolean success) {
        setRefreshing(false);
    }

    /**
     * Ends a load-more; false says there is nothing more to load.
     */
    public void stopLoadMore(boolean hasMore) {
        // Clearing the guard lets the next scroll to the end start another load, if more data is
        // available.
        loadingMore = false;
        this.hasMore = hasMore;
    }
}
