// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.interfaces.dataprovider.ChartInterface), not served: what renderers read from a chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import android.graphics.PointF;
import android.graphics.RectF;

public interface ChartInterface {

    float getXChartMin();

    float getXChartMax();

    int getXValCount();

    int getWidth();

    int getHeight();

    PointF getCenterOffsets();

    RectF getContentRect();
}
