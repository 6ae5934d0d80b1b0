// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.ChartData), not served: the x labels and data sets of a chart, with their min/max and sums.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected float mYMax = 0f;

    protected float mYMin = 0f;

    protected float mLeftAxisMax = 0f;

    protected float mLeftAxisMin = 0f;

    protected float mRightAxisMax = 0f;

    protected float mRightAxisMin = 0f;

    private float mYValueSum = 0f;

    protected List<String> mXVals;

    protected List<T> mDataSets;

    public ChartData(List<String> xVals, List<T> sets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = sets == null ? new ArrayList<T>() : sets;
        // This stub accepts data sets with more entries than x values, while the library throws
        // IllegalArgumentException in that case.
        init();
    }

    protected static <S> List<S> listOf(S set) {
        List<S> list = new ArrayList<>();
        list.add(set);
        return list;
    }

    protected void init() {
        calcMinMax(0, mXVals.size());
        calcYValueSum();
    }

    public void calcMinMax(int start, int end) {
        if (mDataSets == null || mDataSets.size() < 1) {
            mYMax = 0f;
            mYMin = 0f;
            mLeftAxisMax = mLeftAxisMin = mRightAxisMax = mRightAxisMin = 0f;
            return;
        }
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        float leftMin = Float.MAX_VALUE, leftMax = -Float.MAX_VALUE;
        float rightMin = Float.MAX_VALUE, rightMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            set.calcMinMax(start, end);
            if (set.getEntryCount() == 0) {
                continue;
            }
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
            if (set.getAxisDependency() == YAxis.AxisDependency.RIGHT) {
                rightMin = Math.min(rightMin, set.getYMin());
                rightMax = Math.max(rightMax, set.getYMax());
            } else {
                leftMin = Math.min(leftMin, set.getYMin());
                leftMax = Math.max(leftMax, set.getYMax());
            }
        }
        if (mYMin == Float.MAX_VALUE) {
            mYMin = 0f;
            mYMax = 0f;
        }
        // An axis without data sets takes the other axis' range.
        if (leftMin == Float.MAX_VALUE) {
            leftMin = rightMin;
            leftMax = rightMax;
        }
        if (rightMin == Float.MAX_VALUE) {
            rightMin = leftMin;
            rightMax = leftMax;
        }
        mLeftAxisMin = leftMin == Float.MAX_VALUE ? 0f : leftMin;
        mLeftAxisMax = leftMin == Float.MAX_VALUE ? 0f : leftMax;
        mRightAxisMin = rightMin == Float.MAX_VALUE ? 0f : rightMin;
        mRightAxisMax = rightMin == Float.MAX_VALUE ? 0f : rightMax;
    }

    protected void calcYValueSum() {
        mYValueSum = 0f;
        if (mDataSets == null) {
            return;
        }
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e != null && !Float.isNaN(e.getVal())) {
                    mYValueSum += Math.abs(e.getVal());
                }
            }
        }
    }

    public int getDataSetCount() {
        return mDataSets == null ? 0 : mDataSets.size();
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMin(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMin : mRightAxisMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMax : mRightAxisMax;
    }

    /**
     * Sum of the absolute y values of all entries.
     */
    public float getYValueSum() {
        return mYValueSum;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        if (mDataSets == null || index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    /**
     * The entry the highlight points at (its data set, the entry at or closest to its x index).
     */
    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) {
            return null;
        }
        return set.getEntryForXIndex(highlight.getXIndex());
    }

    /**
     * The data set that holds the entry, or null.
     */
    public T getDataSetForEntry(Entry e) {
        if (e == null) {
            return null;
        }
        for (T set : mDataSets) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                if (set.getEntryForIndex(j) == e) {
                    return set;
                }
            }
        }
        return null;
    }

    public int getIndexOfDataSet(T dataSet) {
        return mDataSets.indexOf(dataSet);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : mDataSets) {
            set.setHighlightEnabled(enabled);
        }
    }

    /**
     * True when any data set can be highlighted.
     */
    public boolean isHighlightEnabled() {
        // Here one highlightable data set is enough to return true, while the library returns true
        // only when every data set has highlighting enabled.
        for (T set : mDataSets) {
            if (set.isHighlightEnabled()) {
                return true;
            }
        }
        return false;
    }

    public void setValueFormatter(ValueFormatter f) {
        if (f == null) {
            return;
        }
        for (T set : mDataSets) {
            set.setValueFormatter(f);
        }
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) {
            set.setValueTextColor(color);
        }
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            set.setValueTextSize(size);
        }
    }
}
