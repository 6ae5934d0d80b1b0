/*
 * Callback reporting only whether a grid item's new position was saved.
 */
package com.pelvara.app.oa.work.listener;

public interface OnGridItemPositionChangedListener {
    void onResult(boolean isSaved);
}
