/*
 * Gives a wheel the whole numbers from minValue to maxValue as texts, with item index 0 being
 * minValue.
 */
package com.pelvara.design.widget.wheel.adapters;

import android.content.Context;

import com.pelvara.design.widget.wheel.adapter.AbstractWheelTextAdapter;

/**
 * A wheel of the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // For example, 1 to 12 gives 12 items, and a maxValue below minValue gives 0.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index 3 with minValue 1 reads "4".
            return Integer.toString(minValue + index);
        }
        return null;
    }
}
