/*
 * Looks up the fragment's path TextView, RecyclerView and EmptyView by id in an inflated layout,
 * assigns them to its fields, and clears them again on unbind. findRequiredViewAsType throws if a
 * view is missing or has another type. After the first unbind the target is gone, so a second call
 * throws IllegalStateException.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class DownloadListFragment_ViewBinding implements Unbinder {
    private DownloadListFragment target;

    @UiThread
    public DownloadListFragment_ViewBinding(DownloadListFragment target, View source) {
        this.target = target;

        target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'mTextView'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields are nulled, so any later unbind call fails the null
        // check above.
        this.target = null;

        target.mTextView = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
    }
}
