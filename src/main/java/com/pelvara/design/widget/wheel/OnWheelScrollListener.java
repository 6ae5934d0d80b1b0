package com.pelvara.design.widget.wheel;

/**
 * Told when a wheel starts scrolling and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
