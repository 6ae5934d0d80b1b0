/*
 * Holds a schedule's invitees as three id lists for single users, groups and departments,
 * alongside matching UserMeta lists, per-user invitation items and response counts. buildInvited
 * fills only the three id lists from selected contacts, and toScheduleRequestJsonObject sends only
 * those three lists. The Info lists, singleInvited and the counts are filled when
 * ScheduleInvitedTypeAdapter reads JSON and are never part of the submitted object.
 */
package com.pelvara.app.oa.calendar.model;

import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleInvited implements Serializable {

    public List<Long> singleInviteItems     = new ArrayList<>();
    public List<Long> groupInviteItems      = new ArrayList<>();
    public List<Long> departmentInviteItems = new ArrayList<>();

    public List<UserMeta> singleInviteItemsInfo     = new ArrayList<>();
    public List<UserMeta> groupInviteItemsInfo      = new ArrayList<>();
    public List<UserMeta> departmentInviteItemsInfo = new ArrayList<>();

    public List<InvitedItem> singleInvited = new ArrayList<>();
    public int               total;
    public int               accepted;
    public int               refused;

    /**
     * Each contact goes into the first matching category, checked as user, then department, then
     * group; a contact that is none of these is dropped. attendList must not be null, and an empty
     * list gives three empty id lists.
     */
    public static ScheduleInvited buildInvited(List<Contact> attendList) {
        ScheduleInvited invited = new ScheduleInvited();
        List<Long> singleInviteItems = new ArrayList<>();
        List<Long> groupInviteItems = new ArrayList<>();
        List<Long> departmentInviteItems = new ArrayList<>();
        invited.singleInviteItems = singleInviteItems;
        invited.groupInviteItems = groupInviteItems;
        invited.departmentInviteItems = departmentInviteItems;
        for (Contact contact : attendList) {
            Long id = contact.getId();
            if (contact.isUser()) {
                singleInviteItems.add(id);
            } else if (contact.isDepart()) {
                departmentInviteItems.add(id);
            } else if (contact.isGroup()) {
                groupInviteItems.add(id);
            }
        }
        return invited;
    }

    /**
     * 提交时使用的对象
     *
     * @return JSONObject
     */
    public JSONObject toScheduleRequestJsonObject() {
        // All three arrays are always put, so a null or empty id list is sent as an empty array
        // rather than left out.
        JSONObject object = new JSONObject();
        JSONArray jSingleInviteItems = new JSONArray();
        JSONArray jDepartmentInviteItems = new JSONArray();
        JSONArray jGroupInviteItems = new JSONArray();
        if (singleInviteItems != null) {
            for (Long id : singleInviteItems) {
                JsonUtils2.addObject(jSingleInviteItems, id);
            }
        }
        if (groupInviteItems != null) {
            for (Long id : groupInviteItems) {
                JsonUtils2.addObject(jGroupInviteItems, id);
            }
        }
        if (departmentInviteItems != null) {
            for (Long id : departmentInviteItems) {
                JsonUtils2.addObject(jDepartmentInviteItems, id);
            }
        }
        // These key names match the ones ScheduleInvitedTypeAdapter uses for the same lists.
        JsonUtils2.putObject(object, "singleInviteItems", jSingleInviteItems);
        JsonUtils2.putObject(object, "groupInviteItems", jGroupInviteItems);
        JsonUtils2.putObject(object, "departmentInviteItems", jDepartmentInviteItems);
        return object;
    }

    public static class InvitedItem implements Serializable {
        public String   userId;
        public UserMeta userIdInfo;
        public static final int STATUS_DEFAULT = 0;
        public static final int STATUS_ACCEPT = 1;
        public static final int STATUS_REFUSED = 2;
        /**
         * inviteStatus is kept as a string while the STATUS_ constants 0, 1 and 2 are ints, so
         * comparing them needs a conversion.
         */
        public String inviteStatus;
    }

}
