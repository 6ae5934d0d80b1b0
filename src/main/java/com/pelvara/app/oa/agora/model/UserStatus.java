/*
 * Describes a user's state in a channel together with the device; status is intended to hold one
 * of the four constants below.
 */
package com.pelvara.app.oa.agora.model;

public class UserStatus {
    public static final int STATUS_ACCEPTABLE = 0;
    public static final int STATUS_PUSHING = 1;
    public static final int STATUS_RINGING = 2;
    public static final int STATUS_CALLING = 3;

    public String channelId;
    public long userId;
    public int status;
    public String device;
}
