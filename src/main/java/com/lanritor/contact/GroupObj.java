/*
 * A contact that stands for a group and holds its member ids in userIds, with the first entry read
 * as manager or owner. targetType is "1" after initWithData and "11" after initWithDepart. For
 * "11" the members come from the matching DepartObj instead of userIds. Lookups by id go through
 * ContactManager.
 */
package com.lanritor.contact;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupObj extends Contact {
    /**
     * 1: decline
     * 2: accept
     * 0:waiting for confirm
     */
    public static final String STATUS_DEFAULT = "0";
    public static final String STATUS_REFUSED = "1";
    public static final String STATUS_ACCEPTED = "2";
    private static final long serialVersionUID = 2604962870222192135L;
    /**
     * Order matters: index 0 is read as the manager by getManagerId and swapped by transferOwner.
     */
    protected ArrayList<Long> userIds;
    protected String status;
    protected String targetType;
    protected String notify;
    protected String unread;
    protected String pinned;
    protected String updatedAt;

    @Override
    public Object clone() {
        GroupObj obj = (GroupObj) super.clone();
        if (obj != null) {
            // The clone gets its own list holding the same ids, so changing one group's members
            // leaves the other's list as it was.
            obj.userIds = new ArrayList<Long>();
            if (this.userIds != null) {
                obj.userIds.addAll(this.userIds);
            }
        }
        return obj;
    }

    public static boolean isValidGroup(Contact group) {
        // Requires a GroupObj with a non-zero id; null gives false.
        return group != null && (group instanceof GroupObj) && group.id != 0;
    }

    public static GroupObj fromGroupId(long groupId) {
        return ContactManager.getInstance().getGroup(groupId);
    }

    public static GroupObj fromGroupId(String groupId) {
        // A null id becomes "0" and is looked up as group 0.
        groupId = groupId == null ? "0" : groupId;
        long groupId2 = StringUtils.toLong(groupId);
        return fromGroupId(groupId2);
    }

    @Override
    public void initWithData(AddressBookModel data) {
        super.initWithData(data);
        // Missing status becomes "", and userIds is always rebuilt as a fresh list. Every group
        // built from data gets type "1" and unread "0".
        this.status = TextUtils.isEmpty(data.status) ? "" : data.status;
        this.userIds = new ArrayList<Long>();
        if (data.userIds != null && data.userIds.length > 0) {
            for (long id : data.userIds) {
                this.userIds.add(id);
            }
        }
        this.targetType = "1";
        this.unread = "0";
    }

    @Override
    public JSONObject toJSONObject() {
        // Adds status, updatedAt and the member ids as an array on top of the base contact's
        // fields.
        JSONObject json = super.toJSONObject();
        JsonUtils2.putObject(json, "status", this.status);
        JsonUtils2.putObject(json, "updatedAt", this.updatedAt);
        JsonUtils2.putObject(json, "userIds", new JSONArray(this.userIds));
        return json;
    }

    /**
     * Starts from an empty model to reset all fields, then copies id, name and avatar from the
     * department. Marks the type "11" and recomputes the pinyin after the name is set.
     */
    public void initWithDepart(DepartObj depart) {
        initWithData(new AddressBookModel());
        id = depart.getId();
        fullname = depart.getFullName();
        avatar = depart.getAvatar();
        targetType = "11";
        userIds = new ArrayList<Long>();
        resetPinyin();
    }

    public Long getTargetId() {
        return id;
    }

    public ArrayList<Long> getMembers() {
        // Department groups fetch members from DepartObj on every call, so they follow the
        // department rather than userIds.
        if ("11".equals(targetType)) {
            DepartObj depart = DepartObj.fromDepartId(getId());
            return depart.getAllMembers();
        } else {
            return userIds;
        }
    }

    public void addMember(long member) {
        if (userIds == null) {
            userIds = new ArrayList<Long>();
        }
        userIds.add(member);
    }

    /**
     * Writes the ids as a JSON-like array, e.g. ids 3 and 8 give "[3,8]".
     */
    public String getMembersAsJsonStr() {
        StringBuilder buf = new StringBuilder();
        buf.append("[");
        for (int i = 0; i < userIds.size(); i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(userIds.get(i));
        }
        buf.append("]");
        return buf.toString();
    }

    public long getManagerId() {
        // Returns 0 when there are no members.
        return this.userIds != null && this.userIds.size() > 0 ? this.userIds.get(0) : 0;
    }

    public boolean isDepartGroup() {
        return "11".equals(this.targetType);
    }

    public String getTargetType() {
        return targetType;
    }

    /**
     * Acts only when the current user is first and ownerId is a member, and then swaps their
     * positions. For [1,5,9], current user 1 and owner 9, the list becomes [9,5,1].
     */
    public void transferOwner(long ownerId) {
        if ((userIds != null) && userIds.size() != 0) {
            long currentUserId = ContactManager.getCurrentUserIdLong();
            if ((userIds.get(0) == currentUserId) && userIds.contains(ownerId)) {
                userIds.set(0, ownerId);
                for (int i = 1; i < userIds.size(); i++) {
                    if (userIds.get(i) == ownerId) {
                        userIds.set(i, currentUserId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns false when the id is not a group or it has no member list; the user id is compared
     * as a long.
     */
    public static boolean isInGroup(String groupId, String userId) {
        Contact c = Contact.fromId(groupId);
        if (c.isGroup()) {
            GroupObj g = (GroupObj) c;
            ArrayList<Long> members = g.getMembers();
            if (members != null) {
                return members.contains(StringUtils.toLong(userId));
            }
        }

        return false;
    }
}
