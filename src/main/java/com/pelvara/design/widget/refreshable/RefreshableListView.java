/*
 * Supplies a plain ListView as the child of PullToRefreshBase and reports, through
 * isReadyForPullDown and isReadyForPullUp, whether the list is at its top or its bottom edge.
 */
package com.pelvara.design.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that is pulled down to refresh and up to load more.
 */
public class RefreshableListView extends PullToRefreshBase<ListView> {

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        // An empty list counts as being at both edges.
        if (listView.getCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        // Item 0 must be the first visible row and its top must not be above the top padding. With
        // paddingTop 8, a top of 8 is ready, but a top of 3 means the row is partly scrolled away.
        return listView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        int count = listView.getCount();
        if (count == 0) {
            return true;
        }
        // This is the last attached child, which is the last visible row.
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // The last adapter item must be visible and its bottom must lie inside the bottom padding.
        return listView.getLastVisiblePosition() == count - 1 && last != null
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
