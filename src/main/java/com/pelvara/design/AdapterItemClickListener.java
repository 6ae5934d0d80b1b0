/*
 * Debounces list item clicks: onSingleItemClick runs only for a click more than 600 ms after the
 * last forwarded one, and since lastClickTime starts at zero the first click always passes.
 */
package com.pelvara.design;

import android.view.View;
import android.widget.AdapterView;

public abstract class AdapterItemClickListener implements AdapterView.OnItemClickListener {

    private final static long MIN_CLICK_DELTA_TIME = 600;

    private long lastClickTime;

    public abstract void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        double duration = Math.abs(currentTime - lastClickTime);
        if (duration > MIN_CLICK_DELTA_TIME) {
            lastClickTime = currentTime;
            onSingleItemClick(parent, view, position, id);
        }
    }
}
