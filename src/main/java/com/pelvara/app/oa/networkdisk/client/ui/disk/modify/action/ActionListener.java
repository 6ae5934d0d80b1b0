/*
 * Callbacks through which the delete and top-mark actions hand their target back.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

public interface ActionListener {
    void onDelete(final Object target);

    void onTop(final Object target);
}
