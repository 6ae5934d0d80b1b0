/*
 * Turns chart values into whole-number text for data labels and axis labels alike. Both
 * getFormattedValue overloads route through the one static helper, so the two places read the
 * same.
 */
package com.pelvara.design.widget.chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Shows counts as whole numbers, rounded: 2.6 reads "3".
 */
public class IntegerValueFormatter implements ValueFormatter, YAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format(value);
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return format(value);
    }

    private static String format(float value) {
        // Math.round on a float rounds halves up, so 2.5 gives 3 and -2.5 gives -2; values beyond
        // the int range clamp to its limits.
        return String.valueOf(Math.round(value));
    }
}
