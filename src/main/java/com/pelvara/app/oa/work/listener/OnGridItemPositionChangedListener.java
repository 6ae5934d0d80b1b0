/*
 * Callback reporting that the order of the grid's items changed, so it has to be saved.
 */
package com.pelvara.app.oa.work.listener;

public interface OnGridItemPositionChangedListener {
    void setDirtyFlag(boolean dirty);
}
