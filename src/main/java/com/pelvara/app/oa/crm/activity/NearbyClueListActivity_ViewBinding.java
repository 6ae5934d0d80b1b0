/*
 * Connects each @BindView field of NearbyClueListActivity to its view in the inflated layout and
 * clears those fields on unbind. The constructor looks up each id with findRequiredView or
 * findRequiredViewAsType; the string argument names the field in the error raised when a view is
 * missing or has the wrong type. unbind nulls every field and drops the target.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;

public class NearbyClueListActivity_ViewBinding implements Unbinder {
    private NearbyClueListActivity target;

    @UiThread
    public NearbyClueListActivity_ViewBinding(NearbyClueListActivity target, View source) {
        this.target = target;

        target.mLayoutScope = Utils.findRequiredView(source, R.id.layout_scope, "field 'mLayoutScope'");
        target.mTvScope = Utils.findRequiredViewAsType(source, R.id.tv_scope, "field 'mTvScope'", TextView.class);
        target.mLayoutIndustry = Utils.findRequiredView(source, R.id.layout_industry, "field 'mLayoutIndustry'");
        target.mTvIndustry = Utils.findRequiredViewAsType(source, R.id.tv_industry, "field 'mTvIndustry'", TextView.class);
        target.mLayoutLocation = Utils.findRequiredView(source, R.id.layout_location, "field 'mLayoutLocation'");
        target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_current_location, "field 'mTvLocation'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RefreshRecyclerView.class);
        target.mTvContactCount = Utils.findRequiredViewAsType(source, R.id.tv_contact_count, "field 'mTvContactCount'", TextView.class);
        target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
    }

    @CallSuper
    @Override
    public void unbind() {
        NearbyClueListActivity target = this.target;
        // target is cleared after the first unbind, so a second call throws instead of running
        // again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields releases the activity's references to its views.
        target.mLayoutScope = null;
        target.mTvScope = null;
        target.mLayoutIndustry = null;
        target.mTvIndustry = null;
        target.mLayoutLocation = null;
        target.mTvLocation = null;
        target.mRecyclerView = null;
        target.mTvContactCount = null;
        target.mCoverLayout = null;
    }
}
