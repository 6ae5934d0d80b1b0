/*
 * Connects ClueListActivity's annotated view fields to the views of its inflated layout and clears
 * them again. The constructor looks each view up by id in source and assigns it, casting where the
 * field type is narrower than View. unbind nulls every field and forgets the target, so it can run
 * only once.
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

public class ClueListActivity_ViewBinding implements Unbinder {
  private ClueListActivity target;

  @UiThread
  public ClueListActivity_ViewBinding(ClueListActivity target, View source) {
    this.target = target;

    // Each lookup is required: if the id is absent, an exception naming the quoted field is
    // thrown. A layout that drops one of these ids therefore fails at binding time rather than
    // later.
    target.mLayoutNearby = Utils.findRequiredView(source, R.id.layout_nearby, "field 'mLayoutNearby'");
    target.mTvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'mTvCity'", TextView.class);
    target.mTvIndustry = Utils.findRequiredViewAsType(source, R.id.tv_industry, "field 'mTvIndustry'", TextView.class);
    target.mLayoutCity = Utils.findRequiredView(source, R.id.layout_city, "field 'mLayoutCity'");
    target.mLayoutIndustry = Utils.findRequiredView(source, R.id.layout_industry, "field 'mLayoutIndustry'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RefreshRecyclerView.class);
    target.mTvContactCount = Utils.findRequiredViewAsType(source, R.id.tv_contact_count, "field 'mTvContactCount'", TextView.class);
    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClueListActivity target = this.target;
    // A second unbind throws instead of passing silently. The target reference is dropped before
    // its fields are cleared through the local copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutNearby = null;
    target.mTvCity = null;
    target.mTvIndustry = null;
    target.mLayoutCity = null;
    target.mLayoutIndustry = null;
    target.mRecyclerView = null;
    target.mTvContactCount = null;
    target.mCoverLayout = null;
  }
}
