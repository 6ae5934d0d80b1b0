/*
 * Holds one call participant's state: a user id, the contact looked up from that id, a status
 * code, the join time, mute, speaker and hand-up flags, a speaking flag derived from volume, and a
 * video surface. Status codes are plain ints, and two static helpers sort a status into guest or
 * audience groups. Equality and hashing use only userId, so sets and lists treat two instances
 * with the same id as the same participant whatever their other state. build() and clone() each
 * produce a copy of an instance.
 */
package com.pelvara.app.oa.agora.model;

import android.view.SurfaceView;

import com.lanritor.contact.Contact;

import java.io.Serializable;

public class AgoraUser implements Serializable, Cloneable {
    /**
     * These are the values meant for status; setStatus stores any int without checking it against
     * this range.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_MISSED = 1;
    public static final int STATUS_REFUSE = 2;
    public static final int STATUS_CALLING = 3;
    public static final int STATUS_HANG_UP = 4;
    public static final int STATUS_FORCE_HANG_UP = 5;
    public static final int STATUS_OFF_LINE = 6;
    public static final int STATUS_KICK_OUT = 7;
    public static final int STATUS_TIME_OUT = 8;
    public static final int STATUS_APPLYING = 9;
    private static final long serialVersionUID = -4667093659339680100L;
    private long userId;
    private Contact contact;
    private long joinTime;
    private int status;
    /**
     * Stays 0 only until construction finishes, because both constructors go through the
     * two-argument one, which sets it to 60.
     */
    private int time = 0;
    private int volume = 0;
    private boolean isMuteAudio = false;
    private boolean isMuteVideo = false;
    private boolean isSpeaker = false;
    private boolean isHandUp = false;
    private boolean isSpeaking = false;
    private SurfaceView surfaceView;

    /**
     * The contact is fetched once through Contact.fromId and never refreshed afterwards; joinTime
     * is wall-clock milliseconds taken when the object is created.
     */
    public AgoraUser(long userId, int status) {
        this.setStatus(status);
        this.userId = userId;
        this.contact = Contact.fromId(userId);
        this.time = 60;
        joinTime = System.currentTimeMillis();
    }

    public AgoraUser(long userId) {
        this(userId, STATUS_NONE);
    }

    public long getUserId() {
        return userId;
    }

    public Contact getContact() {
        return contact;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isMuteAudio() {
        return isMuteAudio;
    }

    public void setMuteAudio(boolean muteAudio) {
        isMuteAudio = muteAudio;
    }

    public boolean isMuteVideo() {
        return isMuteVideo;
    }

    public void setMuteVideo(boolean muteVideo) {
        isMuteVideo = muteVideo;
    }

    public boolean isSpeaker() {
        return isSpeaker;
    }

    public void setSpeaker(boolean speaker) {
        isSpeaker = speaker;
    }

    public boolean isHandUp() {
        return isHandUp;
    }

    public void setHandUp(boolean handUp) {
        isHandUp = handUp;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    /**
     * Boxes the int field into an Integer.
     */
    public Integer getTime() {
        return time;
    }

    /**
     * The Integer is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public void setTime(Integer time) {
        this.time = time;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    /**
     * isSpeaking is recomputed on every call, with a threshold of 100: a volume of 99 gives false
     * and 100 gives true. volume itself has no getter and is read only by build().
     */
    public void setVolume(int volume) {
        this.volume = volume;
        isSpeaking = (volume >= 100);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * True for codes 1, 2, 3, 6 and 8 (missed, refuse, calling, offline, time-out); false for 0,
     * 4, 5, 7 and 9.
     */
    public static boolean isGuestInChannel(int status) {
        return (status == STATUS_MISSED
                || status == STATUS_REFUSE
                || status == STATUS_CALLING
                || status == STATUS_OFF_LINE
                || status == STATUS_TIME_OUT);
    }

    /**
     * A narrower set than the guest check: only missed, calling and offline (codes 1, 3 and 6)
     * return true.
     */
    public static boolean isAudienceInChannel(int status) {
        return (status == STATUS_MISSED
                || status == STATUS_CALLING
                || status == STATUS_OFF_LINE);
    }

    /**
     * The copy goes through the one-argument constructor, so its contact is looked up again and
     * its joinTime and status are first set fresh and then overwritten. setVolume recomputes
     * isSpeaking from the copied volume, and the SurfaceView reference is shared rather than
     * duplicated.
     */
    public AgoraUser build() {
        AgoraUser user = new AgoraUser(userId);
        user.setStatus(status);
        user.setJoinTime(joinTime);
        user.setTime(time);
        user.setVolume(volume);
        user.setMuteAudio(isMuteAudio);
        user.setMuteVideo(isMuteVideo);
        user.setSpeaker(isSpeaker);
        user.setHandUp(isHandUp);
        user.setSurfaceView(surfaceView);
        return user;
    }

    /**
     * Object.clone makes a shallow field copy, so contact and surfaceView are shared with the
     * original; null is returned only if the catch branch runs.
     */
    @Override
    public Object clone() {

        AgoraUser o = null;
        try {
            o = (AgoraUser) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgoraUser that = (AgoraUser) o;

        return userId == that.userId;

    }

    /**
     * Folds the 64-bit id into an int by XOR-ing its high and low halves, the same way
     * Long.hashCode does, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }
}
