package com.pelvara.design.widget.chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Shows axis values, amounts that may pass the int range, as whole numbers without decimals.
 */
public class LongValueFormatter implements YAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return String.valueOf((long) Math.floor(value + 0.5f));
    }
}
