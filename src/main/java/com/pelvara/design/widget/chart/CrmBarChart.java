/*
 * Extends the bar chart so bars are drawn by a RoundCornerBarRenderer and a touched stack segment
 * is highlighted as a single range. After every draw, the centre x of the first highlighted bar is
 * passed to an optional TopIndicatorDivider so its arrow can follow the selection. Helpers switch
 * rounded corners on the renderer, toggle highlighting on the data, and pick a power-of-two y-axis
 * scale from the data maximum.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;

public class CrmBarChart extends BarChart {

    private TopIndicatorDivider mIndicator;

    public CrmBarChart(Context context) {
        super(context);
    }

    public CrmBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndicator(TopIndicatorDivider divider) {
        mIndicator = divider;
    }

    @Override
    protected void init() {
        super.init();
        // Set after the base init so it replaces the library renderer; the casts in
        // drawRoundCorner and setRoundCornerRadius rely on mRenderer still being this type.
        mRenderer = new RoundCornerBarRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the chart itself is drawn, so the highlight array and bar bounds are current
        // for this frame.
        drawIndicator();
    }

    private void drawIndicator() {
        if (valuesToHighlight() && mIndicesToHighlight != null && mIndicesToHighlight.length != 0) {
            Highlight h = mIndicesToHighlight[0];
            BarEntry e = (BarEntry) mData.getEntryForHighlight(h);
            if (e != null) {
                RectF bounds = getBarBounds(e);
                float centerX = (bounds.left + bounds.right) / 2;
                if (mIndicator != null) {
                    mIndicator.updateIndicator(centerX);
                }
            }
        }
    }

    public void drawRoundCorner(boolean enable) {
        ((RoundCornerBarRenderer) mRenderer).setRoundedCorners(enable);
    }

    public void setRoundCornerRadius(float radiusX, float radiusY) {
        ((RoundCornerBarRenderer) mRenderer).setCornerRadius(radiusX, radiusY);
    }

    @Override
    public void highlightTouch(Highlight high) {
        // h may be replaced below, while entry keeps the entry resolved from the touched highlight
        // and is what the listener receives.
        Highlight h = high;
        Entry entry = null;
        if (h == null) {
            mIndicesToHighlight = null;
        } else {
            if (mLogEnabled) {
                Log.i(LOG_TAG, "Highlighted: " + h.toString());
            }

            entry = mData.getEntryForHighlight(h);
            // A touch that resolves to no entry, or to one at a different x index, clears the
            // selection instead of highlighting that entry.
            if (entry == null || entry.getXIndex() != h.getXIndex()) {
                mIndicesToHighlight = null;
                h = null;
            } else {
                // Stacked highlights are reduced to the first stack value of the first entry
                BarEntry e = (BarEntry) getEntriesAtIndex(h.getXIndex()).get(0);
                if (h.getStackIndex() >= 0) {
                    h = new Highlight(h.getXIndex(), h.getValue(), 0, 0, 0, new Range(0, e.getVals()[0]));
                }
                mIndicesToHighlight = new Highlight[]{h};
            }
        }

        invalidate();

        if (mSelectionListener != null) {
            // A null touch and a rejected one both leave mIndicesToHighlight null, so both end in
            // onNothingSelected.
            if (!valuesToHighlight())
                mSelectionListener.onNothingSelected();
            else {
                int dataSetIndex = h != null ? h.getDataSetIndex() : 0;
                mSelectionListener.onValueSelected(entry, dataSetIndex, h);
            }
        }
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
            // Intervals run 1, 2, 4, 8 and so on, because 0.5 is doubled before first use. For a
            // maximum of 13, interval 1 needs 13 steps, 2 needs 7 and 4 needs 4, so the axis ends
            // at 16 with 5 labels.
            do {
                intervalValue *= 2;
                number = (int) Math.ceil(getYMax() / intervalValue);
            } while (number > 6);
            // An exact fit gets one more step: a maximum of 12 stops at interval 2 with 6 steps,
            // becomes 7, and the axis ends at 14 with 8 labels. A maximum of 0 ends at 1 with 2
            // labels.
            if (getYMax() == number * intervalValue) {
                number = number + 1;
            }
            float axisMaxValue = intervalValue * number;
            valueYAxis.setAxisMaxValue(axisMaxValue);
            // One label per gridline including both ends, forced so the axis shows exactly this
            // count.
            labelCount = number + 1;
            valueYAxis.setLabelCount(labelCount, true);
        }
    }

}
