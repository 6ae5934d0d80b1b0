// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.interfaces.datasets.IDataSet), not served: what every data set offers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface IDataSet<T extends Entry> {

    float getYMin();

    float getYMax();

    int getEntryCount();

    void calcMinMax(int start, int end);

    T getEntryForXIndex(int xIndex);

    T getEntryForIndex(int index);

    int getEntryIndex(Entry e);

    float getYValForXIndex(int xIndex);

    String getLabel();

    YAxis.AxisDependency getAxisDependency();

    void setAxisDependency(YAxis.AxisDependency dependency);

    List<Integer> getColors();

    int getColor();

    int getColor(int index);

    boolean isHighlightEnabled();

    void setHighlightEnabled(boolean enabled);

    void setValueFormatter(ValueFormatter f);

    void setValueTextColor(int color);

    void setValueTextSize(float size);

    void setDrawValues(boolean enabled);

    boolean isVisible();
}
