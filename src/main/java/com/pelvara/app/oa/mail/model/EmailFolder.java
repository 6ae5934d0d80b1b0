/*
 * Describes one mailbox folder: its id, name, message counts, size text and subscribe value,
 * parsed through JsonUtils. fromJsonArray builds a list by applying fromJson to each non-null
 * element. Only the name and the unread and marked counts have setters, so the other fields stay
 * as parsed. PopAdapter filters folders by the id held here.
 */
package com.pelvara.app.oa.mail.model;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailFolder implements Serializable{

    private int folderID;
    private String folderName;
    private int totalNum;
    private int unreadNum, markedNum;
    private String totalSize;
    private int subscribe;

    public static EmailFolder fromJson(JSONObject json){
        EmailFolder folder = new EmailFolder();
        // The folder id comes from "dir_id", the total count from "mail_num" and the marked count
        // from "flag_num".
        folder.folderID = JsonUtils.getInteger(json, "dir_id");
        folder.folderName = JsonUtils.getString(json, "name");
        folder.totalNum = JsonUtils.getInteger(json, "mail_num");
        folder.unreadNum = JsonUtils.getInteger(json, "unread_num");
        folder.markedNum = JsonUtils.getInteger(json, "flag_num");
        // The size is kept as the server's string, not as a number.
        folder.totalSize = JsonUtils.getString(json, "mail_size");
        folder.subscribe = JsonUtils.getInteger(json, "subscribe");
        return folder;
    }

    public static ArrayList<EmailFolder> fromJsonArray(JSONArray jsonArray){
        ArrayList<EmailFolder> list = new ArrayList<EmailFolder>();
        // A null array gives an empty list; a JSONException stops the loop and returns what was
        // parsed so far after logging.
        if(jsonArray != null){
            try {
                for(int i = 0; i < jsonArray.length(); i++){
                    if (!jsonArray.isNull(i)){
                        list.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                Logger.log(EmailFolder.class.getName(), e.toString());
            }
        }
        return list;
    }

    public int getFolderID() {
        return folderID;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public int getMarkedNum() {
        return markedNum;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public int getSubscribe(){
        return subscribe;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void setMarkedNum(int markedNum) {
        this.markedNum = markedNum;
    }
}
