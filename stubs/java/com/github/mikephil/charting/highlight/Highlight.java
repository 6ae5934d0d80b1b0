// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.highlight.Highlight), not served: which entry (x index, data set, stack segment) is highlighted.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private int mXIndex;

    private float mValue = Float.NaN;

    private int mDataIndex;

    private int mDataSetIndex;

    private int mStackIndex = -1;

    private Range mRange;

    public Highlight(int x, int dataSet) {
        mXIndex = x;
        mDataSetIndex = dataSet;
    }

    public Highlight(int x, int dataSet, int stackIndex) {
        this(x, dataSet);
        mStackIndex = stackIndex;
    }

    public Highlight(int x, int dataSet, int stackIndex, Range range) {
        this(x, dataSet, stackIndex);
        mRange = range;
    }

    public Highlight(int x, float value, int dataIndex, int dataSetIndex, int stackIndex, Range range) {
        this(x, dataSetIndex, stackIndex, range);
        mValue = value;
        mDataIndex = dataIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public float getValue() {
        return mValue;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /**
     * -1 when the highlight is not on a stack segment.
     */
    public int getStackIndex() {
        return mStackIndex;
    }

    public Range getRange() {
        return mRange;
    }

    /**
     * Same x index, data set and stack segment.
     */
    public boolean equalTo(Highlight h) {
        return h != null && mDataSetIndex == h.mDataSetIndex && mXIndex == h.mXIndex && mStackIndex == h.mStackIndex;
    }

    @Override
    public String toString() {
        return "Highlight, xIndex: " + mXIndex + ", dataSetIndex: " + mDataSetIndex + ", stackIndex (only stacked barentry): " + mStackIndex;
    }
}
