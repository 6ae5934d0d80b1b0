// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.renderer.BarChartRenderer), not served: draws bars from the bar buffers (plain: no value texts).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {

    protected BarDataProvider mChart;

    /** The rectangle of the last prepared highlight, in pixels. */
    protected RectF mBarRect = new RectF();

    protected BarBuffer[] mBarBuffers;

    protected Paint mShadowPaint;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setColor(Color.rgb(0, 0, 0));
        mHighlightPaint.setAlpha(120);
        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * One buffer per data set, four floats per bar or stack segment.
     */
    @Override
    public void initBuffers() {
        BarData barData = mChart.getBarData();
        if (barData == null) {
            mBarBuffers = new BarBuffer[0];
            return;
        }
        // Each buffer's size sums the value count of every stacked entry, whereas MPAndroidChart
        // allots entry count × 4 × stack size floats to a stacked set; the two agree only when
        // every entry holds stack-size values.
        mBarBuffers = new BarBuffer[barData.getDataSetCount()];
        for (int i = 0; i < mBarBuffers.length; i++) {
            IBarDataSet set = barData.getDataSetByIndex(i);
            int segments = 0;
            for (int j = 0; j < set.getEntryCount(); j++) {
                float[] vals = set.getEntryForIndex(j).getVals();
                segments += set.isStacked() && vals != null ? vals.length : 1;
            }
            mBarBuffers[i] = new BarBuffer(segments * 4, barData.getGroupSpace(), barData.getDataSetCount(), set.isStacked());
        }
    }

    @Override
    public void drawData(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData == null || mBarBuffers == null) {
            return;
        }
        for (int i = 0; i < barData.getDataSetCount() && i < mBarBuffers.length; i++) {
            IBarDataSet set = barData.getDataSetByIndex(i);
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set, i);
            }
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setBarSpace(dataSet.getBarSpace());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);

        // No bar shadows are drawn here, unlike MPAndroidChart, which fills a shadow behind each
        // bar when isDrawBarShadowEnabled is true.
        for (int j = 0; j < buffer.size(); j += 4) {
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                continue;
            }
            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                break;
            }
            mRenderPaint.setColor(dataSet.getColor(j / 4));
            c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);
        }
    }

    /**
     * Sets mBarRect to the bar at x between the values y1 and y2, in pixels.
     */
    protected void prepareBarHighlight(float x, float y1, float y2, float barspaceHalf, Transformer trans) {
        float barWidth = 0.5f;
        float left = x - barWidth + barspaceHalf;
        float right = x + barWidth - barspaceHalf;
        mBarRect.set(left, y1, right, y2);
        trans.rectValueToPixel(mBarRect, mAnimator.getPhaseY());
    }

    /**
     * Draws no value texts, unlike MPAndroidChart, whose bar renderer draws each bar's formatted
     * value when value drawing is enabled.
     */
    @Override
    public void drawValues(Canvas c) {
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData barData = mChart.getBarData();
        if (barData == null) {
            return;
        }
        int setCount = barData.getDataSetCount();
        for (Highlight high : indices) {
            int xIndex = high.getXIndex();
            IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            BarEntry e = set.getEntryForXIndex(xIndex);
            if (e == null || e.getXIndex() != xIndex) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            float groupspace = barData.getGroupSpace();
            float x = xIndex * setCount + high.getDataSetIndex() + groupspace / 2f + groupspace * xIndex;
            float top;
            float bottom;
            if (high.getStackIndex() >= 0 && high.getRange() != null) {
                top = high.getRange().from;
                bottom = high.getRange().to;
            } else {
                top = e.getVal();
                bottom = 0f;
            }
            prepareBarHighlight(x, top, bottom, set.getBarSpace() / 2f, trans);
            // Only the highlight rectangle is drawn, unlike MPAndroidChart, which also draws an
            // arrow above the highlighted bar when isDrawHighlightArrowEnabled is true.
            c.drawRect(mBarRect, mHighlightPaint);
        }
    }
}
