/*
 * Pie chart that draws through a StrokedPieRenderer, lets callers swap its touch listener, and
 * reports a value as a percentage of the data's y-value sum.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.PieRadarChartTouchListener;

public class CrmPieChart extends PieChart {

    public CrmPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new StrokedPieRenderer(this, mAnimator, this.mViewPortHandler);
    }

    /**
     * Replaces the chart's touch listener.
     *
     * @param touchListener
     */
    public void resetChartTouchListener(PieRadarChartTouchListener touchListener) {
        // Touch events after this call go to the given listener in place of the one the base chart
        // created.
        mChartTouchListener = touchListener;
    }

    public float getPercentOfTotal(float val) {
        // Needs chart data to be set; for example 25 out of a sum of 200 returns 12.5.
        return val / mData.getYValueSum() * 100f;
    }

    /**
     * Enables or disables highlighting for all data sets of the chart data.
     */
    public void setHighlightEnabled(boolean enabled) {
        if (mData != null)
            mData.setHighlightEnabled(enabled);
    }
}
