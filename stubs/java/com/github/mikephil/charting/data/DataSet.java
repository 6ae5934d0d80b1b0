// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.DataSet), not served: the entries of one series, their min/max and lookup by x index.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {

    protected List<T> mYVals;

    protected float mYMax = 0f;

    protected float mYMin = 0f;

    public DataSet(List<T> yVals, String label) {
        super(label);
        mYVals = yVals == null ? new ArrayList<T>() : yVals;
        calcMinMax(0, mYVals.size());
    }

    @Override
    public void calcMinMax(int start, int end) {
        int count = mYVals.size();
        if (count == 0) {
            mYMin = 0f;
            mYMax = 0f;
            return;
        }
        int last = (end == 0 || end >= count) ? count - 1 : end;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (int i = Math.max(start, 0); i <= last; i++) {
            T e = mYVals.get(i);
            if (e == null || Float.isNaN(e.getVal())) {
                continue;
            }
            if (e.getVal() < mYMin) {
                mYMin = e.getVal();
            }
            if (e.getVal() > mYMax) {
                mYMax = e.getVal();
            }
        }
        if (mYMin == Float.MAX_VALUE) {
            mYMin = 0f;
            mYMax = 0f;
        }
    }

    public List<T> getYVals() {
        return mYVals;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    /**
     * The entry at the given x index; when there is none, the entry whose x index is closest
     * (callers compare the x index of the result). Null for an empty set.
     */
    @Override
    public T getEntryForXIndex(int xIndex) {
        int index = getEntryIndex(xIndex);
        return index < 0 ? null : mYVals.get(index);
    }

    /**
     * Position in the entry list of the entry at xIndex, or of the closest one; -1 when empty.
     */
    public int getEntryIndex(int xIndex) {
        int closest = -1;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < mYVals.size(); i++) {
            int distance = Math.abs(mYVals.get(i).getXIndex() - xIndex);
            if (distance < closestDistance) {
                closest = i;
                closestDistance = distance;
                if (distance == 0) {
                    break;
                }
            }
        }
        return closest;
    }

    @Override
    public int getEntryIndex(Entry e) {
        return mYVals.indexOf(e);
    }

    /**
     * The y value at exactly this x index, NaN when there is none.
     */
    @Override
    public float getYValForXIndex(int xIndex) {
        T e = getEntryForXIndex(xIndex);
        if (e != null && e.getXIndex() == xIndex) {
            return e.getVal();
        }
        return Float.NaN;
    }

    @Override
    public String toString() {
        return "DataSet, label: " + (getLabel() == null ? "" : getLabel()) + ", entries: " + mYVals.size();
    }
}
