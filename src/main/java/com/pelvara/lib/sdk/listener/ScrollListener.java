/*
 * Turns list scroll callbacks into an up-or-down signal and passes it to the callback given at
 * construction. It does this by comparing each first visible position with the one seen on the
 * previous call.
 */
package com.pelvara.lib.sdk.listener;

import android.widget.AbsListView;

public class ScrollListener implements AbsListView.OnScrollListener {

    private int previousFirstVisibleItem;
    private ScrollCallback callback;

    public interface ScrollCallback {
        void onScrollDirection(AbsListView absListView, boolean down);
    }

    public ScrollListener(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The stored position starts at 0, so the first call always reports down. Equal positions
        // also report down.
        if (previousFirstVisibleItem <= firstVisibleItem) {
            if (callback != null) {
                callback.onScrollDirection(absListView, true);
            }
        } else {
            if (callback != null) {
                callback.onScrollDirection(absListView, false);
            }
        }
        previousFirstVisibleItem = firstVisibleItem;
    }
}
