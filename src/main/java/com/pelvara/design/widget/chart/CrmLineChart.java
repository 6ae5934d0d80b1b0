package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Line chart that moves an optional TopIndicatorDivider under the first highlighted point after
 * every draw.
 */
public class CrmLineChart extends LineChart {

    private TopIndicatorDivider mIndicator;

    public CrmLineChart(Context context) {
        super(context);
    }

    public CrmLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndicator(TopIndicatorDivider divider) {
        mIndicator = divider;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator();
    }

    /**
     * Puts the indicator's arrow at the x position of the first highlighted point.
     */
    private void drawIndicator() {
        if (mIndicator == null || mData == null || !valuesToHighlight()
                || mIndicesToHighlight == null || mIndicesToHighlight.length == 0) {
            return;
        }
        Highlight h = mIndicesToHighlight[0];
        Entry e = mData.getEntryForHighlight(h);
        if (e == null) {
            return;
        }
        float[] position = new float[]{e.getXIndex(), e.getVal()};
        getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(position);
        mIndicator.updateIndicator(position[0]);
    }

    /**
     * Enables or disables highlighting for all data sets of the chart data.
     */
    public void setHighlightEnabled(boolean enabled) {
        if (mData != null)
            mData.setHighlightEnabled(enabled);
    }
}
