package com.pelvara.design.widget.wheel;

/**
 * {@link OnWheelScrollListener} under the name some pickers use.
 */
public interface OnWheelScrollingListener extends OnWheelScrollListener {
}
