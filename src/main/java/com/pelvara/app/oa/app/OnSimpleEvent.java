/*
 * Wraps one int event type, set by the constructor; the three constants name the values 1, 2 and
 * 3.
 */
package com.pelvara.app.oa.app;

public class OnSimpleEvent {
    public static final int EVENT_PULLMSG_FINISH = 0x01;
    public static final int EVENT_NOTIFY_ANNOUNCE = 0x2;
    public static final int EVENT_NOTIFY_UNREAD_CHANGED = 0x3;
    
    public int nEventType;
    public OnSimpleEvent(int nEvent){
        nEventType = nEvent;
    }
}
