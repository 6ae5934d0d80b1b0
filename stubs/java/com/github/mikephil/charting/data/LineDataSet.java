// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.LineDataSet), not served: a line series with its circles.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends LineRadarDataSet<Entry> implements ILineDataSet {

    private List<Integer> mCircleColors = new ArrayList<>();

    /**
     * Radius and circle switch are only stored, with no getters here, unlike the library's
     * getCircleRadius and isDrawCirclesEnabled.
     */
    private float mCircleRadius = 8f;

    private boolean mDrawCircles = true;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    public void setCircleColor(int color) {
        mCircleColors = new ArrayList<>();
        mCircleColors.add(color);
    }

    /**
     * Radius in dp.
     */
    public void setCircleRadius(float radius) {
        mCircleRadius = Utils.convertDpToPixel(radius);
    }

    /**
     * Same as setCircleRadius.
     */
    public void setCircleSize(float size) {
        setCircleRadius(size);
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

}
