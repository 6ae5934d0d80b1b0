/*
 * Connects the back icon, trend-analysis text, dashboard and reason list of
 * CustomerInsightFragment by id and clears them in unbind. A missing id or a wrong view class
 * makes the lookup fail with the quoted field name. A second unbind throws IllegalStateException.
 */
package com.pelvara.app.oa.crm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmDashBoardView;

public class CustomerInsightFragment_ViewBinding implements Unbinder {
  private CustomerInsightFragment target;

  @UiThread
  public CustomerInsightFragment_ViewBinding(CustomerInsightFragment target, View source) {
    this.target = target;

    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.tvTrendAnalysis = Utils.findRequiredViewAsType(source, R.id.tv_trend_analysis, "field 'tvTrendAnalysis'", TextView.class);
    target.mViewDashBoard = Utils.findRequiredViewAsType(source, R.id.view_dashboard, "field 'mViewDashBoard'", CrmDashBoardView.class);
    target.mRecycleViewReason = Utils.findRequiredViewAsType(source, R.id.rv_reason, "field 'mRecycleViewReason'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerInsightFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so later calls hit the check above.
    this.target = null;

    target.mIvBack = null;
    target.tvTrendAnalysis = null;
    target.mViewDashBoard = null;
    target.mRecycleViewReason = null;
  }
}
