// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.buffer.BarBuffer), not served: the rectangles (left, top, right, bottom) of a bar data set's bars and stack segments, in values.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer extends AbstractBuffer<IBarDataSet> {

    protected float mBarSpace = 0f;

    protected float mGroupSpace = 0f;

    protected int mDataSetIndex = 0;

    protected int mDataSetCount = 1;

    protected boolean mContainsStacks = false;

    protected boolean mInverted = false;

    public BarBuffer(int size, float groupspace, int dataSetCount, boolean containsStacks) {
        super(size);
        mGroupSpace = groupspace;
        mDataSetCount = dataSetCount;
        mContainsStacks = containsStacks;
    }

    public void setBarSpace(float barspace) {
        mBarSpace = barspace;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    protected void addBar(float left, float top, float right, float bottom) {
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    /**
     * Bars of data set i at x index x sit at x * (count + groupspace) + i + groupspace / 2, each
     * one unit wide less the bar space. A stacked entry gives one rectangle per stack value:
     * positive values pile up from 0, negative ones down from 0.
     */
    @Override
    public void feed(IBarDataSet data) {
        reset();
        float size = data.getEntryCount() * phaseX;
        float barSpaceHalf = mBarSpace / 2f;

        for (int i = 0; i < size; i++) {
            BarEntry e = data.getEntryForIndex(i);
            if (e == null) {
                continue;
            }
            float x = e.getXIndex() + e.getXIndex() * (mDataSetCount - 1) + mDataSetIndex
                    + mGroupSpace * e.getXIndex() + mGroupSpace / 2f;
            float left = x - 0.5f + barSpaceHalf;
            float right = x + 0.5f - barSpaceHalf;
            float[] vals = e.getVals();

            if (!mContainsStacks || vals == null) {
                float y = e.getVal();
                float top;
                float bottom;
                if (mInverted) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }
                if (top > 0) {
                    top *= phaseY;
                } else {
                    bottom *= phaseY;
                }
                addBar(left, top, right, bottom);
            } else {
                float posY = 0f;
                float negY = -e.getNegativeSum();
                for (float value : vals) {
                    float yStart;
                    float yEnd;
                    if (value >= 0f) {
                        yStart = posY;
                        yEnd = posY + value;
                        posY = yEnd;
                    } else {
                        yStart = negY;
                        yEnd = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }
                    float top;
                    float bottom;
                    if (mInverted) {
                        bottom = Math.max(yStart, yEnd);
                        top = Math.min(yStart, yEnd);
                    } else {
                        top = Math.max(yStart, yEnd);
                        bottom = Math.min(yStart, yEnd);
                    }
                    addBar(left, top * phaseY, right, bottom * phaseY);
                }
            }
        }
        reset();
    }
}
