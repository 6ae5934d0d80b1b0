/*
 * Represents a mail contact as a name and an email address, with optional id and group. fromJson
 * reads the contact_id, cgroupid, contact_name and contact_email keys, and fromJsonArray applies
 * it to each non-null array entry. Equality depends on the email address alone, and toString
 * delegates formatting to MailUtils.
 */
package com.pelvara.app.oa.mail.model;

import android.text.TextUtils;

import com.pelvara.app.oa.mail.util.MailUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalContact {
    /**
     * Not set by either constructor or by fromJson, so it stays null unless setId is called.
     */
    private Long id;
    private String groupId;
    private String contactId;
    private String contactName;
    private String emailAddr;


    public PersonalContact() {
    }

    public PersonalContact(String name, String addr) {
        contactName = name;
        emailAddr = addr;
    }

    @Override
    public String toString() {
        return MailUtils.formatNameWithEmail(contactName, emailAddr);
    }

    public static PersonalContact fromJson(JSONObject jo) {
        PersonalContact contact = new PersonalContact();
        contact.contactId = JsonUtils.getString(jo, "contact_id");
        contact.groupId = JsonUtils.getString(jo, "cgroupid");
        contact.contactName= JsonUtils.getString(jo, "contact_name");
        contact.emailAddr= JsonUtils.getString(jo, "contact_email");
        return contact;
    }

    /**
     * A null array gives an empty list, and null entries are skipped. A JSONException is logged,
     * and the contacts parsed before it are still returned.
     */
    public static ArrayList<PersonalContact> fromJsonArray(JSONArray array) {
        ArrayList<PersonalContact> returnList = new ArrayList<PersonalContact>();
        if (array == null) {
            return returnList;
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    returnList.add(fromJson(array.getJSONObject(i)));
                }
            }
        } catch (JSONException ex) {
            Logger.error(PersonalContact.class.getName(), ex.toString());
        }
        return returnList;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Two contacts are equal only when this one has a non-empty email and the emails match
     * exactly, with case counted; names and ids are ignored. A contact with an empty or null email
     * is not even equal to itself.
     */
    @Override
    public boolean equals(final Object obj) {
        final boolean flag;
        if (obj == null || !(obj instanceof PersonalContact)) {
            flag = false;
        } else {
            final PersonalContact that = (PersonalContact) obj;
            flag = (!TextUtils.isEmpty(this.emailAddr) && this.emailAddr.equals(that.emailAddr));
        }
        return flag;
    }
}
