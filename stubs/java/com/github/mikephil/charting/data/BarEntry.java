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

    public BarEntry(float[] vals, int xIndex, String label) {
        super(sum(vals), xIndex, label);
        mVals = vals;
        calcSums();
    }

    public float[] getVals() {
        return mVals;
    }

    public void setVals(float[] vals) {
        setVal(sum(vals));
        mVals = vals;
        calcSums();
    }

    public boolean isStacked() {
        return mVals != null;
    }

    /**
     * Sum of the stack values above stackIndex (used to place a stack segment).
     */
    public float getBelowSum(int stackIndex) {
        if (mVals == null) {
            return 0;
        }
        float remainder = 0f;
        for (int i = mVals.length - 1; i > stackIndex && i >= 0; i--) {
            remainder += mVals[i];
        }
        return remainder;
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
