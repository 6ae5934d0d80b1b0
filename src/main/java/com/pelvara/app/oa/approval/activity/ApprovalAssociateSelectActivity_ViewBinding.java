/*
 * Butter Knife binding for ApprovalAssociateSelectActivity. The constructor looks up eight views
 * in source by id and assigns them to the activity's fields, and unbind() sets those fields back
 * to null. findRequiredViewAsType throws if a view is missing or has the wrong type, and its
 * message includes the quoted field name. unbind() works once; a second call throws
 * IllegalStateException.
 */
package com.pelvara.app.oa.approval.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ApprovalAssociateSelectActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(). Its null state also marks the binding as cleared.
     */
    private ApprovalAssociateSelectActivity target;

    @UiThread
    public ApprovalAssociateSelectActivity_ViewBinding(ApprovalAssociateSelectActivity target, View source) {
        this.target = target;

        // Each lookup fails fast if the inflated layout lacks the id, so a layout change without a
        // matching field change fails when the binding is created.
        target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshView'", CustomSwipeRefreshView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mListView'", RecyclerView.class);
        target.sumSelect = Utils.findRequiredViewAsType(source, R.id.sum_select, "field 'sumSelect'", TextView.class);
        target.sumLayout = Utils.findRequiredViewAsType(source, R.id.sum_layout, "field 'sumLayout'", RelativeLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
        target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", ImageView.class);
        target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'emptyTitle'", TextView.class);
        target.emptyHint = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'emptyHint'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is read into a local and cleared before the views are nulled, so any later
        // call hits the exception above.
        ApprovalAssociateSelectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from holding views after unbinding.
        target.swipeRefreshView = null;
        target.mListView = null;
        target.sumSelect = null;
        target.sumLayout = null;
        target.emptyView = null;
        target.emptyImage = null;
        target.emptyTitle = null;
        target.emptyHint = null;
    }
}
