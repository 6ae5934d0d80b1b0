/*
 * Serializable payload for video channel events, carrying guest, audience, target and hand-up id
 * lists, hand-up user info, a principal, the creator and timing values. The Long fields are boxed,
 * so any of them may be null.
 */
package com.pelvara.app.oa.agora.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

public class VideoDataInfo implements Serializable {
    private static final long serialVersionUID = 5162972149462474342L;

    public String channelId;
    public List<Long> guestIds;
    public List<Long> audienceIds;
    public String device;
    public List<UserMeta> handUpIdInfo;
    public List<Long> targetIds;

    public List<Long> handUpList;

    public Long principalId;

    public Long afterLast;
    public Long channelCreator;
    public Long talkTime;

}
