/*
 * Connects CustomerDistributionActivity's annotated fields to views found under a given root view
 * and releases them again. The constructor looks up each id and casts it to the field's type;
 * unbind clears every field and may be called only once.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.iconview.IconCompoundText;

public class CustomerDistributionActivity_ViewBinding implements Unbinder {
  private CustomerDistributionActivity target;

  @UiThread
  public CustomerDistributionActivity_ViewBinding(CustomerDistributionActivity target, View source) {
    this.target = target;

    target.mTvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'mTvCountry'", TextView.class);
    target.mTvProvince = Utils.findRequiredViewAsType(source, R.id.tv_province, "field 'mTvProvince'", TextView.class);
    target.mTvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'mTvCity'", TextView.class);
    target.mDepartmentBtn = Utils.findRequiredViewAsType(source, R.id.condition_department, "field 'mDepartmentBtn'", IconCompoundText.class);
    target.mTvRegionName = Utils.findRequiredViewAsType(source, R.id.tv_region_name, "field 'mTvRegionName'", TextView.class);
    target.mTvCustomerCount = Utils.findRequiredViewAsType(source, R.id.tv_customer_count, "field 'mTvCustomerCount'", TextView.class);
    target.layoutChart = Utils.findRequiredView(source, R.id.layout_chart, "field 'layoutChart'");
    target.layoutTop = Utils.findRequiredView(source, R.id.layout_top, "field 'layoutTop'");
    target.mBarChart = Utils.findRequiredViewAsType(source, R.id.chart_bar, "field 'mBarChart'", CrmHorizontalBarChart.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerDistributionActivity target = this.target;
    // A second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.mTvCountry = null;
    target.mTvProvince = null;
    target.mTvCity = null;
    target.mDepartmentBtn = null;
    target.mTvRegionName = null;
    target.mTvCustomerCount = null;
    target.layoutChart = null;
    target.layoutTop = null;
    target.mBarChart = null;
    target.mEmptyView = null;
  }
}
