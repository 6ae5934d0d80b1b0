package com.pelvara.design.widget.wheel;

/**
 * Told whenever the current item of a wheel changes, during a scroll as well.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
