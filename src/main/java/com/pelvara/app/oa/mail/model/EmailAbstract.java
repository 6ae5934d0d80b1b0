/*
 * Holds the summary of one email as shown in a mailbox list, parsed from the server's JSON.
 * fromJson maps the server's short keys to fields and turns the two second-based timestamps into
 * milliseconds. fromJsonArray applies fromJson to each element of an array. A few setters let
 * callers update read, mark, folder and subject locally. Equality depends only on eid.
 */
package com.pelvara.app.oa.mail.model;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailAbstract implements Serializable {

    /**
     * "from" holds the sender's address, which getFromAddr returns.
     */
    private String from, fromName, eid;
    private String to, toName;
    private String subject;
    private int folderId;
    private int readStatus;
    private int replyStatus;
    private int markFlag;
    private int attachNum;
    private long createTime;
    private String createTimeStr;
    private String mailDateStr;
    private long mailHeadDate;
    private int priority;

    /**
     * The only readStatus value the list adapter treats as read.
     */
    public static final int STATUS_READ_READED = 1;

    /**
     * Several keys differ from the field names: folderId comes from "dirid", readStatus from
     * "status", replyStatus from "stat", markFlag from "flag" and attachNum from "att_number".
     */
    public static EmailAbstract fromJson(JSONObject json){
        EmailAbstract emailAbs = new EmailAbstract();
        emailAbs.eid = JsonHelper.getString(json, "eid");
        emailAbs.from = JsonHelper.getString(json, "from");
        emailAbs.fromName = JsonHelper.getString(json, "fromName");
        emailAbs.to = JsonHelper.getString(json, "to");
        emailAbs.toName = JsonHelper.getString(json, "toName");
        emailAbs.subject = JsonHelper.getString(json, "subject");
        emailAbs.folderId = JsonHelper.getInt(json, "dirid");
        emailAbs.attachNum = JsonHelper.getInt(json, "att_number");
        emailAbs.readStatus = JsonHelper.getInt(json, "status");
        emailAbs.replyStatus = JsonHelper.getInt(json, "stat");
        emailAbs.markFlag = JsonHelper.getInt(json, "flag");
        // Converts seconds to milliseconds, for example 60 becomes 60000.
        emailAbs.createTime = JsonHelper.getLong(json, "create_time") * 1000;
        emailAbs.createTimeStr = JsonHelper.getString(json, "createTimeStr");
        emailAbs.mailDateStr = JsonHelper.getString(json, "mailDateStr");
        // mail_date is scaled the same way; createTimeStr and mailDateStr are kept as strings
        // without conversion.
        emailAbs.mailHeadDate = JsonHelper.getLong(json, "mail_date") * 1000;
        emailAbs.priority = JsonHelper.getInt(json, "priority");
        return emailAbs;
    }

    public static ArrayList<EmailAbstract> fromJsonArray(JSONArray jsonArray){
        ArrayList<EmailAbstract> list = new ArrayList<EmailAbstract>();
        // A null array gives an empty list.
        if(jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Null elements are skipped rather than parsed.
                    if (!jsonArray.isNull(i)){
                        list.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                Logger.log(EmailAbstract.class.getName(), e.toString());
            }
        }
        return list;
    }

    public String getFromAddr() {
        return from;
    }

    public String getFromName() {
        return fromName;
    }

    public String getTo() {
        return to;
    }

    public String getToName() {
        return toName;
    }

    public String getSubject() {
        return subject;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getAttachNum() {
        return attachNum;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int read){
        this.readStatus = read;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public int getMarkFlag() {
        return markFlag;
    }

    public long getCreateTime(){
        return createTime;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getMailDateStr() {
        return mailDateStr;
    }

    public long getMailHeadDate() {
        return mailHeadDate;
    }

    public int getPriority() {
        return priority;
    }

    public String getEid() {
        return eid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setMarkFlag(int markFlag) {
        this.markFlag = markFlag;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    /**
     * Two summaries are equal when their eids match; every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof EmailAbstract) {
            EmailAbstract that = (EmailAbstract) o;
            return that.eid.equals(this.eid);
        }
        return false;
    }
}
