/*
 * Copies three views from an inflated layout into an HrmAlertActivity's list, refresh and
 * empty-view fields, and later clears them. Each lookup is by id and expected type, so a missing
 * or wrongly typed view fails when binding happens. unbind may run only once, and it drops the
 * target reference.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class HrmAlertActivity_ViewBinding implements Unbinder {
    private HrmAlertActivity target;

    @UiThread
    public HrmAlertActivity_ViewBinding(HrmAlertActivity hrmAlertActivity, View view) {
        this.target = hrmAlertActivity;
        hrmAlertActivity.recyclerView = Utils.findRequiredViewAsType(view, R.id.list, "field 'recyclerView'", RecyclerView.class);
        hrmAlertActivity.swipeRefreshView = Utils.findRequiredViewAsType(view, R.id.swipe_layout, "field 'swipeRefreshView'", CustomSwipeRefreshView.class);
        hrmAlertActivity.emptyView = Utils.findRequiredViewAsType(view, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HrmAlertActivity hrmAlertActivity = this.target;
        if (hrmAlertActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so a second unbind call hits the exception
        // above instead of touching the activity again.
        this.target = null;
        hrmAlertActivity.recyclerView = null;
        hrmAlertActivity.swipeRefreshView = null;
        hrmAlertActivity.emptyView = null;
    }
}
