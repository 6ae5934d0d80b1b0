/*
 * Holds the full content of one opened email, parsed by formJson from the server's JSON.
 * Recipients arrive as separate name and address arrays for to, cc and bcc, and the get*Contacts
 * methods pair them by index into PersonalContact lists. Attachment data is kept as several
 * arrays, each read from its own JSON key. Getters hand back the stored arrays themselves, and
 * equality depends only on emailIdentity.
 */
package com.pelvara.app.oa.mail.model;

import com.pelvara.app.oa.mail.util.MailUtils;
import com.pelvara.lib.sdk.utils.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class EmailDetailInfo implements Serializable {

    /**
     * The only field equals compares.
     */
    private String emailIdentity;
    private int folderId;
    private String subject;
    private String mailContent;
    private String fromName;
    private String fromAddr;

    /**
     * Names and addresses are parallel: toNames[i] goes with toAddrs[i], and likewise for cc and
     * bcc.
     */
    private String[] toNames, toAddrs, ccNames, ccAddrs, bccNames, bccAddrs;

    private String sender, realSender;
    private String sendDateStr;
    private long sendTime;

    private int attachCount;
    /**
     * attachSizeStrs comes from the JSON key "attachSizes", while the long values in attachSizes
     * come from "attachByteSizes".
     */
    private String[] attachIds, attachNames, attachUrls, attachSizeStrs;
    private long[] attachSizes;
    private String[] imgIds;
    private boolean isBlind;

    public ArrayList<PersonalContact> getToContacts() {
        // A new list is built on each call. Pairs stop at the shorter array, so 3 names and 2
        // addresses give 2 contacts, and a null array on either side gives an empty list.
        ArrayList<PersonalContact> result = new ArrayList<>();
        if (toNames != null && toAddrs != null) {
            for (int i = 0; i < Math.min(toAddrs.length, toNames.length); i++) {
                result.add(new PersonalContact(toNames[i], toAddrs[i]));
            }
        }
        return result;
    }

    public ArrayList<PersonalContact> getCcContacts() {
        // Pairs cc names and addresses by the same rule as getToContacts.
        ArrayList<PersonalContact> result = new ArrayList<>();
        if (ccNames != null && ccAddrs != null) {
            for (int i = 0; i < Math.min(ccAddrs.length, ccNames.length); i++) {
                result.add(new PersonalContact(ccNames[i], ccAddrs[i]));
            }
        }
        return result;
    }

    public ArrayList<PersonalContact> getBccContacts() {
        // Pairs bcc names and addresses by the same rule as getToContacts.
        ArrayList<PersonalContact> result = new ArrayList<>();
        if (bccNames != null && bccAddrs != null) {
            for (int i = 0; i < Math.min(bccAddrs.length, bccNames.length); i++) {
                result.add(new PersonalContact(bccNames[i], bccAddrs[i]));
            }
        }
        return result;
    }

    public boolean isBlind() {
        return isBlind;
    }

    public String getEmailIdentity() {
        return emailIdentity;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMailContent() {
        return mailContent;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromAddr() {
        return fromAddr;
    }

    public String[] getToNames() {
        // The field itself is returned, so changes a caller makes to the array also change this
        // object.
        return toNames;
    }

    public String[] getToAddrs() {
        return toAddrs;
    }

    public String[] getCcNames() {
        return ccNames;
    }

    public String[] getCcAddrs() {
        return ccAddrs;
    }

    public String[] getBccNames() {
        return bccNames;
    }

    public String[] getBccAddrs() {
        return bccAddrs;
    }

    public String getSender() {
        return sender;
    }

    public String getRealSender() {
        return realSender;
    }

    public String getSendDateStr() {
        return sendDateStr;
    }

    public int getAttachCount() {
        // attachCount is read from its own key, and nothing here checks it against the attachment
        // array lengths.
        return attachCount;
    }

    public String[] getAttachIds() {
        return attachIds;
    }

    public String[] getAttachNames() {
        return attachNames;
    }

    public String[] getAttachSizeStrs() {
        return attachSizeStrs;
    }

    public long[] getAttachSizes() {
        return attachSizes;
    }

    public String[] getAttachUrls() {
        return attachUrls;
    }

    public String[] getImgIds() {
        return imgIds;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * Unlike EmailAbstract.fromJson, no timestamp is scaled here; sendTime keeps the
     * "sendDateLong" value as received.
     */
    public static EmailDetailInfo formJson(JSONObject json) {
        EmailDetailInfo result = new EmailDetailInfo();
        result.emailIdentity = JsonHelper.getString(json, "emailIdentity");
        result.folderId = JsonHelper.getInt(json, "folderId");
        result.subject = JsonHelper.getString(json, "subject");
        result.mailContent = JsonHelper.getString(json, "mailContent");

        result.fromName = JsonHelper.getString(json, "fromName");
        // The sender's address is read from the key "from".
        result.fromAddr = JsonHelper.getString(json, "from");

        result.toNames = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "toName"));
        result.toAddrs = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "to"));

        result.ccNames = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "ccName"));
        result.ccAddrs = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "cc"));

        result.bccNames = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "bccName"));
        result.bccAddrs = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "bcc"));

        result.sender = JsonHelper.getString(json, "sender");
        result.sendDateStr = JsonHelper.getString(json, "sendDateStr");
        result.sendTime = JsonHelper.getLong(json, "sendDateLong");
        result.realSender = JsonHelper.getString(json, "realSender");

        result.attachCount = JsonHelper.getInt(json, "attachCount");
        result.attachIds = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "attachFileIds"));
        result.attachNames = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "attachNames"));
        result.attachUrls = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "urls"));
        result.attachSizeStrs = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "attachSizes"));
        result.attachSizes = MailUtils.jsonToLongArray(JsonHelper.getJSONArray(json, "attachByteSizes"));

        // Image ids come from the key "upfiles".
        result.imgIds = MailUtils.jsonToStringArray(JsonHelper.getJSONArray(json, "upfiles"));

        // Only a "blind" value of exactly 1 counts as true.
        result.isBlind = JsonHelper.getInt(json, "blind") == 1;

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof EmailDetailInfo) {
            EmailDetailInfo that = (EmailDetailInfo) o;
            // Equality depends on emailIdentity alone, as in EmailAbstract's use of eid.
            return that.getEmailIdentity().equals(this.getEmailIdentity());
        }
        return false;
    }
}
