// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.BarData), not served: bar data sets and the space between bar groups.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    /** Space between groups of bars, as a fraction of one bar's slot. */
    private float mGroupSpace = 0.8f;

    public BarData() {
        super();
    }

    public BarData(List<String> xVals) {
        super(xVals);
    }

    public BarData(String[] xVals) {
        super(xVals);
    }

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public BarData(String[] xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public BarData(List<String> xVals, IBarDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }

    public float getGroupSpace() {
        // A single data set has no groups, so no space between them.
        if (mDataSets.size() <= 1) {
            return 0f;
        }
        return mGroupSpace;
    }

    public void setGroupSpace(float percent) {
        mGroupSpace = percent / 100f;
    }

    public boolean isGrouped() {
        return mDataSets.size() > 1;
    }
}
