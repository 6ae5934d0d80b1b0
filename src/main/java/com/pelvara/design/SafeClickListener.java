/*
 * Debounces view clicks: onClick is final and forwards to onSingleClick only when over 600 ms have
 * passed since the last forwarded click, so subclasses cannot bypass the check.
 */
package com.pelvara.design;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {

    private final static long MIN_CLICK_DELTA_TIME = 600;

    private long mClickTimeRecord;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        double duration = Math.abs(currentTime - mClickTimeRecord);
        if (duration > MIN_CLICK_DELTA_TIME) {
            mClickTimeRecord = currentTime;
            onSingleClick(v);
        }
    }

}
