// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.interfaces.datasets.ILineDataSet), not served.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    int getHighLightColor();

    boolean isHorizontalHighlightIndicatorEnabled();

    float getHighlightLineWidth();
}
