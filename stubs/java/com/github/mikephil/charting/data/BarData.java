// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.BarData), not served: bar data sets and the space between bar groups.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    /** Space between groups of bars, as a fraction of one bar's slot. */
    private float mGroupSpace = 0.8f;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public float getGroupSpace() {
        // A single data set has no groups, so no space between them.
        if (mDataSets.size() <= 1) {
            return 0f;
        }
        return mGroupSpace;
    }

}
