// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.BarDataSet), not served: bar series with stacks; min/max use the stack sums.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends BarLineScatterCandleBubbleDataSet<BarEntry> implements IBarDataSet {

    /** Space between the bars, as a fraction of one bar's slot. */
    private float mBarSpace = 0.15f;

    private int mStackSize = 1;

    private int mBarShadowColor = Color.rgb(215, 215, 215);

    private int mHighLightAlpha = 120;

    private String[] mStackLabels = new String[]{"Stack"};

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
        mHighLightColor = Color.rgb(0, 0, 0);
        calcStackSize();
    }

    private void calcStackSize() {
        for (BarEntry e : mYVals) {
            float[] vals = e.getVals();
            if (vals != null && vals.length > mStackSize) {
                mStackSize = vals.length;
            }
        }
    }

    /**
     * Stacked entries count with their negative and positive sums.
     */
    @Override
    public void calcMinMax(int start, int end) {
        int count = mYVals == null ? 0 : mYVals.size();
        if (count == 0) {
            mYMin = 0f;
            mYMax = 0f;
            return;
        }
        int last = (end == 0 || end >= count) ? count - 1 : end;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (int i = Math.max(start, 0); i <= last; i++) {
            BarEntry e = mYVals.get(i);
            if (e == null || Float.isNaN(e.getVal())) {
                continue;
            }
            if (e.getVals() == null) {
                mYMin = Math.min(mYMin, e.getVal());
                mYMax = Math.max(mYMax, e.getVal());
            } else {
                mYMin = Math.min(mYMin, -e.getNegativeSum());
                mYMax = Math.max(mYMax, e.getPositiveSum());
            }
        }
        if (mYMin == Float.MAX_VALUE) {
            mYMin = 0f;
            mYMax = 0f;
        }
    }

    @Override
    public int getStackSize() {
        return mStackSize;
    }

    @Override
    public boolean isStacked() {
        return mStackSize > 1;
    }

    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    @Override
    public float getBarSpace() {
        return mBarSpace;
    }

    @Override
    public int getBarShadowColor() {
        return mBarShadowColor;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    @Override
    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }

    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }

    @Override
    public String[] getStackLabels() {
        return mStackLabels;
    }
}
