/*
 * Carries a sync status flag, fixed when the event is built.
 */
package com.pelvara.app.oa.crm.event;

/**
 * 同步数据事件
 *
 */

public class OnSyncAllDataEvent {

    // 同步状态
    public int flag;

    public OnSyncAllDataEvent(int flag) {
        this.flag = flag;
    }
}
