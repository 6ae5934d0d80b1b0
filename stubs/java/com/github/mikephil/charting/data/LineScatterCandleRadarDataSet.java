// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.data.LineScatterCandleRadarDataSet), not served: highlight line switches.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public abstract class LineScatterCandleRadarDataSet<T extends Entry> extends BarLineScatterCandleBubbleDataSet<T> {

    /**
     * No setter or getter for this flag here, unlike the library's
     * setDrawVerticalHighlightIndicator and isVerticalHighlightIndicatorEnabled.
     */
    protected boolean mDrawVerticalHighlightIndicator = true;

    protected boolean mDrawHorizontalHighlightIndicator = true;

    protected float mHighlightLineWidth = 0.5f;

    public LineScatterCandleRadarDataSet(List<T> yVals, String label) {
        super(yVals, label);
        mHighlightLineWidth = Utils.convertDpToPixel(0.5f);
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlightIndicator;
    }

    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = Utils.convertDpToPixel(width);
    }

    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }
}
