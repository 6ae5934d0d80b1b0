// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.Entry), not served: a y value at an x index.
package com.github.mikephil.charting.data;

public class Entry {

    private float mVal = 0f;

    private int mXIndex = 0;

    private Object mData = null;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public float getVal() {
        return mVal;
    }

    public void setVal(float val) {
        mVal = val;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + mXIndex + " val (sum): " + getVal();
    }
}
