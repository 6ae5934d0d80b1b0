package com.pelvara.design;

import android.view.View;

/**
 * Treats a tap arriving within 300 ms of the previous one as a double click; the earlier tap has
 * already been reported as a single click.
 */
public abstract class DoubleClickListener implements View.OnClickListener{
    // The time in which the second tap should be done in order to qualify as
    // a double click

    private final static long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();

        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        // Updated on every tap, so three quick taps report single, double, double.
        lastClickTime = clickTime;
    }

    public void onSingleClick(View view) {

    }

    public abstract void onDoubleClick(View v);
}
