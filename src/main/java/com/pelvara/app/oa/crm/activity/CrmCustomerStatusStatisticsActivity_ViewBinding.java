/*
 * Wires the status-statistics activity's chart containers, chart widgets, filter controls and
 * status labels to their views by id, and nulls them all in unbind(). The constructor copies each
 * found view into the activity's fields, and unbind() clears the same fields after detaching, so
 * it can succeed only once. Both steps must run on the main thread, with the constructor called
 * after the layout is inflated.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.iconview.IconCompoundText;

public class CrmCustomerStatusStatisticsActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind(); null means the bindings are already cleared.
     */
    private CrmCustomerStatusStatisticsActivity target;

    /**
     * Every lookup below is required, so a missing id or a view of the wrong class throws
     * IllegalStateException during construction.
     */
    @UiThread
    public CrmCustomerStatusStatisticsActivity_ViewBinding(CrmCustomerStatusStatisticsActivity target,
                                                           View source) {
        this.target = target;

        // The three chart containers use the untyped findRequiredView, so they arrive as plain
        // View and only View methods are available on them without a cast.
        target.mLayoutBar = Utils.findRequiredView(source, R.id.layout_chart_bar, "field 'mLayoutBar'");
        target.mLayoutPie = Utils.findRequiredView(source, R.id.layout_chart_pie, "field 'mLayoutPie'");
        target.mLayoutFunnel = Utils.findRequiredView(source, R.id.layout_chart_funnel, "field 'mLayoutFunnel'");
        // The bar and pie charts come from the design module's chart package, and the layout must
        // declare exactly these classes for the typed lookups to pass.
        target.mBarChart = Utils.findRequiredViewAsType(source, R.id.chart_bar, "field 'mBarChart'", CrmHorizontalBarChart.class);
        target.mTvStatusName = Utils.findRequiredViewAsType(source, R.id.tv_status_name, "field 'mTvStatusName'", TextView.class);
        target.mTvStatusCount = Utils.findRequiredViewAsType(source, R.id.tv_status_count, "field 'mTvStatusCount'", TextView.class);
        // IconCompoundText is used for both the department condition and the chart-type control.
        target.mDepartmentBtn = Utils.findRequiredViewAsType(source, R.id.condition_department, "field 'mDepartmentBtn'", IconCompoundText.class);
        target.mChartType = Utils.findRequiredViewAsType(source, R.id.chart_type, "field 'mChartType'", IconCompoundText.class);
        // The name/count pairs ending in 2 and 3 are separate views from the first pair, and only
        // the second group has a percent label.
        target.mTvStatusName2 = Utils.findRequiredViewAsType(source, R.id.tv_status_name2, "field 'mTvStatusName2'", TextView.class);
        target.mTvStatusCount2 = Utils.findRequiredViewAsType(source, R.id.tv_status_count2, "field 'mTvStatusCount2'", TextView.class);
        target.mTvStatusPercent = Utils.findRequiredViewAsType(source, R.id.tv_status_percent, "field 'mTvStatusPercent'", TextView.class);
        target.mPieChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mPieChart'", CrmPieChart.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.status_indicator, "field 'mIndicator'", TopIndicatorDivider.class);
        target.mFunnelView = Utils.findRequiredViewAsType(source, R.id.layout_funnel, "field 'mFunnelView'", FunnelView.class);
        target.mTvStatusName3 = Utils.findRequiredViewAsType(source, R.id.tv_status_name3, "field 'mTvStatusName3'", TextView.class);
        target.mTvStatusCount3 = Utils.findRequiredViewAsType(source, R.id.tv_status_count3, "field 'mTvStatusCount3'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CrmCustomerStatusStatisticsActivity target = this.target;
        // A repeated unbind() throws instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The activity reference is dropped before its fields are cleared.
        this.target = null;

        // Nulls exactly the fields assigned in the constructor, in the same order.
        target.mLayoutBar = null;
        target.mLayoutPie = null;
        target.mLayoutFunnel = null;
        target.mBarChart = null;
        target.mTvStatusName = null;
        target.mTvStatusCount = null;
        target.mDepartmentBtn = null;
        target.mChartType = null;
        target.mTvStatusName2 = null;
        target.mTvStatusCount2 = null;
        target.mTvStatusPercent = null;
        target.mPieChart = null;
        target.mIndicator = null;
        target.mFunnelView = null;
        target.mTvStatusName3 = null;
        target.mTvStatusCount3 = null;
    }
}
