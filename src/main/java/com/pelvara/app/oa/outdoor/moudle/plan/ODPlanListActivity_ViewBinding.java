/*
 * Assigns the activity's annotated view fields from views found by id under the given source view,
 * and clears them again on unbind. Each lookup is required, so a layout missing one of these ids
 * makes construction fail with the field name in the message.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ODPlanListActivity_ViewBinding implements Unbinder {
    private ODPlanListActivity target;

    @UiThread
    public ODPlanListActivity_ViewBinding(ODPlanListActivity target, View source) {
        // The target is kept so that unbind can clear its fields later.
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshView, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
        target.mDateView = Utils.findRequiredView(source, R.id.top_linear, "field 'mDateView'");
        target.mLeftDateView = Utils.findRequiredView(source, R.id.mLeftDateImg, "field 'mLeftDateView'");
        target.mRightDateView = Utils.findRequiredView(source, R.id.mRightDateImg, "field 'mRightDateView'");
        target.mDateTV = Utils.findRequiredViewAsType(source, R.id.mDateTV, "field 'mDateTV'", TextView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.mEmptyView, "field 'mEmptyView'", EmptyView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ODPlanListActivity target = this.target;
        // A second unbind is rejected. The target is cleared first, so the fields are released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to its views.
        target.mRecyclerView = null;
        target.mSwipeRefreshView = null;
        target.mDateView = null;
        target.mLeftDateView = null;
        target.mRightDateView = null;
        target.mDateTV = null;
        target.mEmptyView = null;
    }
}
