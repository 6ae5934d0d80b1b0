/*
 * Package-private callback that reports one loaded element for a level and position.
 */
package com.pelvara.app.oa.approval.view.cascade;

interface ElementLoadCallback {
    public void onElementLoaded(int level, int position, String dataId, CascadeData data);
}
