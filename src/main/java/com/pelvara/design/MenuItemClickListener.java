/*
 * Debounces menu item clicks: only a click more than 600 ms after the last forwarded one reaches
 * onSingleMenuItemClick, whose result is returned; the zero starting timestamp lets the first
 * click through.
 */
package com.pelvara.design;

import android.view.MenuItem;

public abstract class MenuItemClickListener implements MenuItem.OnMenuItemClickListener{
    private final static long MIN_CLICK_DELTA_TIME = 600;
    private long lastClickTime;

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        long currentTime = System.currentTimeMillis();
        double duration = Math.abs(currentTime - lastClickTime);
        if (duration > MIN_CLICK_DELTA_TIME) {
            lastClickTime = currentTime;
            return onSingleMenuItemClick(item);
        }
        return true;//间隔过短的点击视为已处理
    }

    //已经处理了此次点击事件时return true,使得相关组件不再继续相应,如Activity的finish等
    //否则return false,表示没有处理,相关组件继续进行默认处理
    public abstract boolean onSingleMenuItemClick(MenuItem item);
}
