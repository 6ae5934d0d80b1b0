package com.pelvara.design.widget.wheel.adapters;

import android.content.Context;

/**
 * {@link com.pelvara.design.widget.wheel.adapter.ArrayWheelAdapter} under the package some
 * pickers import it from.
 */
public class ArrayWheelAdapter<T> extends com.pelvara.design.widget.wheel.adapter.ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, items);
    }
}
