/*
 * Looks up the four views the trend screen needs by id in the given root view and stores them in
 * the activity's fields; unbind drops those references.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.pelvara.app.oa.R;

public class TrendAnalysisActivity_ViewBinding implements Unbinder {

    private TrendAnalysisActivity target;

    @UiThread
    public TrendAnalysisActivity_ViewBinding(TrendAnalysisActivity target, View source) {

        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, so a
        // layout change fails at bind time.
        target.mTvMark = Utils.findRequiredViewAsType(source, R.id.tv_mark, "field 'mTvMark'", TextView.class);
        target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
        target.mTvSingleIndex = Utils.findRequiredViewAsType(source, R.id.tv_single_index, "field 'mTvSingleIndex'", TextView.class);
        target.mLineChart = Utils.findRequiredViewAsType(source, R.id.chart_line, "field 'mLineChart'", LineChart.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        TrendAnalysisActivity target = this.target;
        // A second unbind throws, because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvMark = null;
        target.mTvDate = null;
        target.mTvSingleIndex= null;
        target.mLineChart = null;
    }
}
