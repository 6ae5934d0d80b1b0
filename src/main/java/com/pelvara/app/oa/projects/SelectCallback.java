/*
 * Callback with one no-argument method, onSelect, for selection events.
 */
package com.pelvara.app.oa.projects;

public interface SelectCallback {
    void onSelect();
}
