/*
 * Shows the user's office apps in a vertical list driven by MoreAppAdapter, and shows or hides an
 * empty-state view based on the item lists reported through OnDataChangeListener. If the screen
 * pauses while the adapter is in its "showing more" mode, the arrangement the adapter builds is
 * saved through WorkbenchHelper and that mode is switched off.
 */
package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideLeftTopOutItemAnimator;
import com.pelvara.app.oa.work.WorkbenchHelper;
import com.pelvara.app.oa.work.adapter.MoreAppAdapter;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.List;

public class OfficeAppActivity extends BaseActivity implements MoreAppAdapter.OnDataChangeListener {
    MoreAppAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_app);
        initToolbar2();
        initViews();
    }

    private void initViews() {
        setTitle(R.string.app_more_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        adapter = new MoreAppAdapter(this);
        assert recyclerView != null;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Item动画
        RecyclerView.ItemAnimator mItemAnimator = new SlideLeftTopOutItemAnimator(recyclerView);
        mItemAnimator.setAddDuration(800);
        mItemAnimator.setRemoveDuration(800);
        recyclerView.setItemAnimator(mItemAnimator);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The adapter is wrapped for header and footer support, but the field keeps the inner
        // adapter, because onPause queries it directly.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving happens only in this mode, so leaving the screen without entering it writes
        // nothing. Switching the mode off afterwards means a later pause saves nothing unless the
        // mode is entered again.
        if (adapter.isShowingMore()) {
            WorkbenchHelper.saveWorkbench(adapter.buildWorkbench());
            adapter.setShowingMore(false);
        }
    }

    @Override
    public void onDataChange(List<OfficeAppItem> items) {
        // An empty list shows the empty view, and any list with at least one item hides it.
        if (items.size() <= 0) {
            showView(emptyView);
        } else {
            hideView(emptyView);
        }
    }
}
