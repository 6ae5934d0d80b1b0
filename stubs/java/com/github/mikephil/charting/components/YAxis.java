// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.components.YAxis), not served: a y axis, its range, label count and label format.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    protected YAxisValueFormatter mYAxisValueFormatter;

    /** The label values, computed from the range. */
    public float[] mEntries = new float[]{};

    public int mEntryCount;

    private int mLabelCount = 6;

    private boolean mForceLabels = false;

    protected boolean mStartAtZero = true;

    protected boolean mInverted = false;

    protected float mSpacePercentTop = 10f;

    protected float mSpacePercentBottom = 10f;

    private AxisDependency mAxisDependency;

    public YAxis(AxisDependency position) {
        super();
        mAxisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /**
     * Number of labels, kept between 2 and 25; with force the labels are spread evenly from the
     * minimum to the maximum.
     */
    public void setLabelCount(int count, boolean force) {
        if (count > 25) {
            count = 25;
        }
        if (count < 2) {
            count = 2;
        }
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    public boolean isInverted() {
        return mInverted;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        mYAxisValueFormatter = f;
    }

    /**
     * The text of the label at this index; empty when there is none.
     */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) {
            return "";
        }
        if (mYAxisValueFormatter != null) {
            return mYAxisValueFormatter.getFormattedValue(mEntries[index], this);
        }
        // Without a formatter, this stub prints the plain number (5 as "5", 2.5 as "2.5"), while
        // the library falls back to its default y-axis formatter.
        float v = mEntries[index];
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * Sets the axis range from the data range: the custom minimum/maximum where set, zero as the
     * bottom when the axis starts at zero, and the top/bottom space. Then computes the labels.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max = max + 1f;
            if (!mStartAtZero) {
                min = min - 1f;
            }
            range = Math.abs(max - min);
        }
        float bottomSpace = range / 100f * mSpacePercentBottom;
        float topSpace = range / 100f * mSpacePercentTop;
        if (mStartAtZero) {
            if (min < 0f && max < 0f) {
                mAxisMinimum = Math.min(0f, mCustomAxisMin ? mAxisMinimum : min - bottomSpace);
                mAxisMaximum = 0f;
            } else if (min >= 0f) {
                mAxisMinimum = 0f;
                mAxisMaximum = mCustomAxisMax ? mAxisMaximum : max + topSpace;
            } else {
                mAxisMinimum = mCustomAxisMin ? mAxisMinimum : min - bottomSpace;
                mAxisMaximum = mCustomAxisMax ? mAxisMaximum : max + topSpace;
            }
        } else {
            mAxisMinimum = mCustomAxisMin ? mAxisMinimum : min - bottomSpace;
            mAxisMaximum = mCustomAxisMax ? mAxisMaximum : max + topSpace;
        }
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
        computeEntries();
    }

    private void computeEntries() {
        int count = mLabelCount;
        if (mAxisRange <= 0f || count < 2) {
            mEntries = new float[]{};
            mEntryCount = 0;
            return;
        }
        if (mForceLabels) {
            float step = mAxisRange / (count - 1);
            mEntries = new float[count];
            for (int i = 0; i < count; i++) {
                mEntries[i] = mAxisMinimum + step * i;
            }
        } else {
            double rawInterval = mAxisRange / (count - 1);
            double magnitude = Math.pow(10, Math.floor(Math.log10(rawInterval)));
            // The library picks the label step differently: it rounds the step to a significant
            // digit and jumps to the next power of ten when the leading digit is above 5. The
            // values here can therefore differ from the library's labels.
            double interval = Math.ceil(rawInterval / magnitude) * magnitude;
            double first = Math.ceil(mAxisMinimum / interval) * interval;
            int n = 0;
            for (double f = first; f <= mAxisMaximum + interval / 1e6; f += interval) {
                n++;
            }
            mEntries = new float[n];
            double f = first;
            for (int i = 0; i < n; i++, f += interval) {
                mEntries[i] = (float) f;
            }
        }
        mEntryCount = mEntries.length;
    }
}
