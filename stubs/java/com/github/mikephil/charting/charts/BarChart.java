// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.charts.BarChart), not served: bars, grouped per x index when there are several data sets.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {

    private boolean mDrawHighlightArrow = false;

    private boolean mDrawValueAboveBar = true;

    private boolean mDrawBarShadow = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // The library's bar chart also installs its own bar-chart x-axis renderer here; this stub
        // keeps the x-axis renderer that the base chart set up.
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        // Bars are one unit wide and centred on their x position.
        mXAxis.mAxisMinimum = -0.5f;
    }

    /**
     * Each x index holds one bar per data set plus the group space, so the x axis spans
     * xValCount * (dataSetCount + groupSpace) units from -0.5.
     */
    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        int xValCount = mData.getXValCount();
        mXAxis.mAxisRange = xValCount * (mData.getDataSetCount() + mData.getGroupSpace());
        // The library sets the maximum to the range minus the axis minimum, which is one unit
        // higher than here. With 3 x values, 2 data sets and a group space of 0.8, both get a
        // range of 3 * 2.8 = 8.4, but the maximum is 8.9 in the library and 7.9 in this stub.
        mXAxis.mAxisMaximum = mXAxis.mAxisMinimum + mXAxis.mAxisRange;
    }

    /**
     * The x position (in values) of the middle of the bar of data set dataSetIndex at xIndex.
     */
    protected float getBarX(int xIndex, int dataSetIndex) {
        float groupSpace = mData.getGroupSpace();
        return xIndex * (mData.getDataSetCount() + groupSpace) + dataSetIndex + groupSpace / 2f;
    }

    /**
     * The bar's rectangle on screen, in pixels.
     */
    public RectF getBarBounds(BarEntry e) {
        IBarDataSet set = mData == null ? null : mData.getDataSetForEntry(e);
        if (set == null) {
            return new RectF(Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
        }
        float spaceHalf = set.getBarSpace() / 2f;
        float x = getBarX(e.getXIndex(), mData.getIndexOfDataSet(set));
        float y = e.getVal();
        RectF bounds = new RectF(x - 0.5f + spaceHalf, y >= 0 ? y : 0, x + 0.5f - spaceHalf, y <= 0 ? y : 0);
        getTransformer(set.getAxisDependency()).rectValueToPixel(bounds);
        return bounds;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        IBarDataSet set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        float x = getBarX(e.getXIndex(), highlight.getDataSetIndex());
        float y = e.getVal();
        if (highlight.getStackIndex() >= 0 && highlight.getRange() != null) {
            y = highlight.getRange().to;
        }
        float[] pts = new float[]{x, y * mAnimator.getPhaseY()};
        getTransformer(set == null ? mAxisLeft.getAxisDependency() : set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    /**
     * The bar under the touch; on a stacked bar also the stack segment (and its value range)
     * the touch is on.
     */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getXValCount() == 0 || mData.getDataSetCount() == 0) {
            return null;
        }
        float[] pts = new float[]{x, y};
        getTransformer(mAxisLeft.getAxisDependency()).pixelsToValue(pts);
        int setCount = mData.getDataSetCount();
        float groupSpace = mData.getGroupSpace();
        float step = setCount + groupSpace;
        float base = pts[0] + 0.5f - groupSpace / 2f;
        int xIndex = (int) Math.floor(base / step);
        if (xIndex < 0 || xIndex >= mData.getXValCount()) {
            return null;
        }
        int dataSetIndex = (int) Math.floor(base - xIndex * step);
        dataSetIndex = Math.max(0, Math.min(setCount - 1, dataSetIndex));
        IBarDataSet set = mData.getDataSetByIndex(dataSetIndex);
        if (!set.isStacked()) {
            return new Highlight(xIndex, dataSetIndex);
        }
        BarEntry entry = set.getEntryForXIndex(xIndex);
        if (entry == null || entry.getXIndex() != xIndex || entry.getVals() == null) {
            return new Highlight(xIndex, dataSetIndex);
        }
        float[] yPts = new float[]{x, y};
        getTransformer(set.getAxisDependency()).pixelsToValue(yPts);
        Range[] ranges = stackRanges(entry);
        // The segment that contains the value, else the nearest one.
        int stackIndex = 0;
        float nearest = Float.MAX_VALUE;
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].contains(yPts[1])) {
                stackIndex = i;
                break;
            }
            float distance = Math.min(Math.abs(yPts[1] - ranges[i].from), Math.abs(yPts[1] - ranges[i].to));
            if (distance < nearest) {
                nearest = distance;
                stackIndex = i;
            }
        }
        return new Highlight(xIndex, dataSetIndex, stackIndex, ranges[stackIndex]);
    }

    /**
     * The value range of each stack segment: positive values pile up from 0, negative ones
     * down from 0.
     */
    private static Range[] stackRanges(BarEntry entry) {
        float[] vals = entry.getVals();
        Range[] ranges = new Range[vals.length];
        float negRemain = -entry.getNegativeSum();
        float posRemain = 0f;
        for (int i = 0; i < vals.length; i++) {
            float value = vals[i];
            if (value < 0) {
                ranges[i] = new Range(negRemain, negRemain + Math.abs(value));
                negRemain += Math.abs(value);
            } else {
                ranges[i] = new Range(posRemain, posRemain + value);
                posRemain += value;
            }
        }
        return ranges;
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    @Override
    public boolean isDrawHighlightArrowEnabled() {
        return mDrawHighlightArrow;
    }
}
