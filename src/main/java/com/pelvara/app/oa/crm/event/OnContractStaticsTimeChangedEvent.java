/*
 * Carries a selected statistics year together with a time value, both set by the constructor.
 */
package com.pelvara.app.oa.crm.event;

/**
 * Description：  合同统计时间改变事件
 */

public class OnContractStaticsTimeChangedEvent {
    public int mYear;
    public long mTime;

    public OnContractStaticsTimeChangedEvent(int mYear, long mTime) {
        this.mYear = mYear;
        this.mTime = mTime;
    }
}
