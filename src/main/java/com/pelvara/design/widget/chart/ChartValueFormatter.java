package com.pelvara.design.widget.chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Shows amounts on an axis: below 10,000 as they are, from 10,000 in 万 (ten thousands) with up
 * to two decimals, e.g. 125000 reads "12.5万".
 */
public class ChartValueFormatter implements YAxisValueFormatter {

    private final DecimalFormat format = new DecimalFormat("#.##");

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        if (Math.abs(value) < 10000f) {
            return format.format(value);
        }
        return format.format(value / 10000f) + "万";
    }
}
