/*
 * Serializable payload for an audio session event, carrying chat and session ids, a session type,
 * a device, target and user id lists, the inviter, timing values and an action code. The Long
 * fields are boxed, so any of them may be null.
 */
package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

public class AudioDataInfo implements Serializable {
    /**
     * Action codes are strings compared against the action field.
     */
    public static final String ACTION_CREATE = "0";
    public static final String ACTION_INVITE = "1";
    public static final String ACTION_REMOVE = "7";
    public static final String ACTION_OUTTIME = "8";

    private static final long serialVersionUID = -182140879338635236L;

    public String chatId;
    public String sessionId;

    public int sessionType;
    public String chatType;
    public String device;

    public List<Long> targetIds;

    public Long invitedById;
    public List<Long> userIds;
    public Long afterLast;
    public Long talkTime;
    public String action;

}
