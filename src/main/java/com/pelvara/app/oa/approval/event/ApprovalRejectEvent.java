/*
 * Event naming an approval id and whether it was approved or rejected; the factories are the only
 * way to set the private type, which is 0 on a bare new instance.
 */
package com.pelvara.app.oa.approval.event;

/**
 * Desc:  审批打回重新的事件
 **/
public class ApprovalRejectEvent {
    /**
     * Values returned by getType; 0 means the event came from the plain constructor.
     */
    public static final int TYPE_APPROVAL = 1;
    public static final int TYPE_REJECT = 2;
    public String id;
    private int _type;

    public int getType() {
        return _type;
    }

    public static ApprovalRejectEvent buildApprovalEvent(String id){
        ApprovalRejectEvent event = new ApprovalRejectEvent();
        event.id = id;
        event._type = TYPE_APPROVAL;
        return event;
    }

    public static ApprovalRejectEvent buildRejectEvent(String id){
        ApprovalRejectEvent event = new ApprovalRejectEvent();
        event.id = id;
        event._type = TYPE_REJECT;
        return event;
    }
}
