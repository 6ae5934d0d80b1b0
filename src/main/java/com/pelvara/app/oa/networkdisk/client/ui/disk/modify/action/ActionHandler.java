/*
 * Single-method contract that every disk action implements to act on its target.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

public interface ActionHandler {
    void execute(Object target);
}
