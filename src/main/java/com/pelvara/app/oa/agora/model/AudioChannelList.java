/*
 * Serializable record for one audio channel entry: its id, an incoming flag, talk duration in
 * seconds, type and status codes, participant ids, creation time, an optional detail object and
 * the creator id. Its fields are public, and most of them also have getter and setter pairs;
 * detail and createdById are reachable only as fields.
 */
package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioChannelList implements Serializable {

    private static final long serialVersionUID = 8775116370667687956L;

    public String channelId;
    public int incoming;
    public int talkSeconds;
    public int type;
    public int status;
    /**
     * Starts as an empty list, so getPrincipals returns a non-null value until setPrincipals or a
     * direct assignment replaces it.
     */
    public List<Long> principals = new ArrayList<>();
    public long createdAt;
    public AudioChannelInfo detail;

    public long createdById;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getIncoming() {
        return incoming;
    }

    public void setIncoming(int incoming) {
        this.incoming = incoming;
    }

    public List<Long> getPrincipals() {
        return principals;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show up here.
     */
    public void setPrincipals(List<Long> principals) {
        this.principals = principals;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTalkSeconds() {
        return talkSeconds;
    }

    public void setTalkSeconds(int talkSeconds) {
        this.talkSeconds = talkSeconds;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

}
