// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.formatter.ValueFormatter), not served: formats the value drawn at an entry.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
