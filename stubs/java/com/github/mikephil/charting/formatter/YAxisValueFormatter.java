// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.formatter.YAxisValueFormatter), not served: formats a y axis label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
