/*
 * Holds one group notice: its text, who created it, the target it belongs to, and create and
 * update times, with a nested user record for both the creator and the target. The constructor
 * fills every field with placeholders (ids of -1, empty strings, zero times), so getters do not
 * return null right after construction. The avatar and fullname accessors read and write through
 * the creator record instead of separate fields, so they need createUser to be non-null.
 */
package com.pelvara.app.oa.chat.model;

public class GroupNotice {
    private String id;
    private String content;
    private long createBy;
    private User createUser;
    private long targetId;
    private User targetUser;
    private long createTime;
    private long updateTime;

    /**
     * Ids start at -1 and times at 0. ChatPreferences.saveGroupNotice keys the stored notice by
     * targetId, so a notice saved before setTargetId is called lands under the key "-1".
     */
    public GroupNotice(){
        id = "";
        content = "";
        createBy = -1;
        createUser = new User();
        createUser.id = -1;
        createUser.avatar = "";
        createUser.fullname = "";
        createUser.status = 0;
        createUser.type = 0;
        targetUser = new User();
        targetUser.id = -1;
        targetUser.fullname = "";
        targetUser.avatar = "";
        targetUser.status = 0;
        targetUser.type = 0;
        targetId = -1;
        createTime = 0;
        updateTime = 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateBy() {
        return createBy;
    }

    public void setCreateBy(long createBy) {
        this.createBy = createBy;
    }

    public User getCreateUser() {
        return createUser;
    }

    public void setCreateUser(User createUser) {
        this.createUser = createUser;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public User getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Avatar and full name come from createUser, never from targetUser.
     */
    public String getAvatar(){
        return this.createUser.avatar;
    }

    public void setAvatar(String avatar){
        this.createUser.avatar = avatar;
    }

    public String getFullname(){
        return this.createUser.fullname;
    }

    public void setFullname(String fullname){
        this.createUser.fullname = fullname;
    }

    /**
     * An inner (non-static) class, so each User belongs to an enclosing GroupNotice; its
     * package-private fields are set directly by the constructor above.
     */
    class User {
        long id;
        String avatar;
        String fullname;
        int status;
        int type;
    }
}
