/*
 * Plain push record holding a channel id, a type code and a principal id.
 */
package com.pelvara.app.oa.agora.model;

public class AudioPushInfo {
    public String channelId;
    public int type;
    public long principalId;
}
