// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.LineRadarDataSet), not served: the line width.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public abstract class LineRadarDataSet<T extends Entry> extends LineScatterCandleRadarDataSet<T> {

    private float mLineWidth = 2.5f;

    public LineRadarDataSet(List<T> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Width in dp, kept between 0.2 and 10.
     */
    public void setLineWidth(float width) {
        if (width < 0.2f) {
            width = 0.2f;
        }
        if (width > 10.0f) {
            width = 10.0f;
        }
        mLineWidth = Utils.convertDpToPixel(width);
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
