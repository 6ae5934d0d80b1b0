/*
 * Callback for grid edits within one section (group id): an item dragged from one position to
 * another, or an item removed.
 */
package com.pelvara.app.oa.work.listener;

public interface OnGridItemPositionListener {
    void moveItem(int from, int to, String groupId);

    void removeItem(int position, String groupId);
}
