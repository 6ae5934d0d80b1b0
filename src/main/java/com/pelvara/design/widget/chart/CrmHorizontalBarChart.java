/*
 * Horizontal bar chart that installs a RoundedBarRenderer and adds the same highlight toggle and
 * power-of-two y-axis scaling as CrmBarChart, without that class's touch and indicator handling.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.YAxis;

public class CrmHorizontalBarChart extends HorizontalBarChart {

    public CrmHorizontalBarChart(Context context) {
        super(context);
    }

    public CrmHorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmHorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Set after the base init so it replaces the library renderer; the two corner setters
        // below cast mRenderer and rely on this.
        mRenderer = new RoundedBarRenderer(this, mAnimator, mViewPortHandler);
    }

    public void drawRoundCorner(boolean enable) {
        ((RoundedBarRenderer) mRenderer).setRoundedCorners(enable);
    }

    public void setRoundCornerRadius(float radiusX, float radiusY) {
        ((RoundedBarRenderer) mRenderer).setCornerRadius(radiusX, radiusY);
    }

    /**
     * Enables or disables highlighting for all data sets of the chart data.
     */
    public void setHighlightEnabled(boolean enabled) {
        if (mData != null)
            mData.setHighlightEnabled(enabled);
    }

    /**
     * Rounds the y-axis maximum up to a multiple of a power-of-two interval,
     * using at most about six intervals, and sets the label count to match.
     */
    public void configureChartYAxisLabels(YAxis.AxisDependency dependency) {
        if (mData != null) {
            YAxis valueYAxis = getAxis(dependency);
            float intervalValue = 0.5f;
            int number;
            int labelCount;
            // Intervals double from 1 until the maximum fits in six or fewer steps; a maximum of
            // 30 stops at interval 8 with 4 steps, giving an axis maximum of 32 and 5 labels.
            do {
                intervalValue *= 2;
                number = (int) Math.ceil(getYMax() / intervalValue);
            } while (number > 6);
            // An exact fit such as 32 adds a step, giving 40 and six labels, so the largest value
            // sits below the axis maximum.
            if (getYMax() == number * intervalValue) {
                number = number + 1;
            }
            float axisMaxValue = intervalValue * number;
            valueYAxis.setAxisMaxValue(axisMaxValue);
            labelCount = number + 1;
            valueYAxis.setLabelCount(labelCount, true);
        }
    }

}
