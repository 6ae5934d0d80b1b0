package com.pelvara.app.oa.agora.event;

/**
 * Posted when this user left or refused the conference, so the open conference screens close.
 */
public class LeaveChannelEvent {
}
