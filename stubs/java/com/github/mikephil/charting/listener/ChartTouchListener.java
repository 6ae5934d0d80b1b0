// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.listener.ChartTouchListener), not served: turns touches on a chart into highlights.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class ChartTouchListener<T extends Chart<?>> extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    protected T mChart;

    protected GestureDetector mGestureDetector;

    protected Highlight mLastHighlighted;

    public ChartTouchListener(T chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
    }

    /**
     * Highlights h; tapping the highlighted value again, or nothing, clears the highlight.
     */
    protected void performHighlight(Highlight h) {
        if (h == null || h.equalTo(mLastHighlighted)) {
            mChart.highlightTouch(null);
            mLastHighlighted = null;
        } else {
            mChart.highlightTouch(h);
            mLastHighlighted = h;
        }
    }
}
