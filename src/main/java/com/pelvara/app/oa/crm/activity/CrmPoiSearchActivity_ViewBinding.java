/*
 * Looks up the CrmPoiSearchActivity's views by id, assigns them to its fields, and clears those
 * fields again on unbind.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.text.ClearEditText;

public class CrmPoiSearchActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is how a second unbind is detected.
     */
    private CrmPoiSearchActivity target;

    @UiThread
    public CrmPoiSearchActivity_ViewBinding(CrmPoiSearchActivity target, View source) {
        this.target = target;

        // Each lookup throws if the view is missing or has the wrong type, and the message names
        // the field; mEmptyView only has to exist, with no type check.
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", ClearEditText.class);
        target.tvSearchResult = Utils.findRequiredViewAsType(source, R.id.tv_search_result, "field 'tvSearchResult'", TextView.class);
        target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshView'", CustomSwipeRefreshView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.poi_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CrmPoiSearchActivity target = this.target;
        // Unbinding twice is an error rather than a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity stop holding references to the views.
        target.etSearch = null;
        target.tvSearchResult = null;
        target.mRefreshView = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
    }
}
