// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.BarEntry), not served: a bar value, or a stack of values whose sum is the bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] mVals;

    private float mPositiveSum;

    private float mNegativeSum;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        mVals = vals;
        calcSums();
    }

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    public float[] getVals() {
        return mVals;
    }

    /**
     * Sum of the positive stack values (the bar's value when it is not stacked and positive).
     */
    public float getPositiveSum() {
        return mVals == null ? Math.max(getVal(), 0f) : mPositiveSum;
    }

    /**
     * Sum of the absolute negative stack values.
     */
    public float getNegativeSum() {
        return mVals == null ? Math.max(-getVal(), 0f) : mNegativeSum;
    }

    private void calcSums() {
        mPositiveSum = 0f;
        mNegativeSum = 0f;
        if (mVals == null) {
            return;
        }
        for (float v : mVals) {
            if (v <= 0f) {
                mNegativeSum += Math.abs(v);
            } else {
                mPositiveSum += v;
            }
        }
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        if (vals != null) {
            for (float v : vals) {
                sum += v;
            }
        }
        return sum;
    }
}
