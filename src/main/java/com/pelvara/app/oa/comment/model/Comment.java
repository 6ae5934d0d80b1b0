/*
 * Holds one comment as a plain data bean that CommentTypeAdapter reads and writes by field name.
 * The addition field keeps its JSON array as text, and parsingObj turns that text into
 * AdditionModel entries on demand. Only entries of types 51 and 52 get a linked file, built by
 * parsingObjModel. The static helpers read the string flag isSystemComment.
 */
package com.pelvara.app.oa.comment.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {
    public String id;
    public String content;
    public String createdAt;
    public String unread;
    public String objectId;
    public UserMeta replyToIdInfo;
    public String commentToId;
    public UserMeta createdByIdInfo;
    public ArrayList<String> attachments;
    public ArrayList<CommonFileModel> newAttachments;
    public ArrayList<UserMeta> atUserInfo;
    public ArrayList<UserMeta> atGroupInfo;
    public ArrayList<UserMeta> validAtInfo;
    public String objectType;
    public String isSystemComment;
    public String systemCommentType;
    /**
     * JSON array text, kept unparsed until parsingObj is called.
     */
    public String addition;

    /**
     * Builds a new list on each call and returns it empty when addition is null, empty, or yields
     * a null or empty array; an entry whose read throws JSONException is logged and dropped while
     * the rest are kept.
     */
    public List<AdditionModel> parsingObj() {
        List<AdditionModel> jsonModels = new ArrayList<>();
        if (addition == null || "".equals(addition)) {
            return jsonModels;
        }
        JSONArray jsonArray = JsonUtils.parseJSONArray(addition);
        if (jsonArray == null || jsonArray.length() <= 0) {
            return jsonModels;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            // Created before the try, so a failed entry is never added.
            AdditionModel model = new AdditionModel();
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj == null) {
                    continue;
                }
                model.type = JsonUtils.getInteger(obj, "type");
                model.from = JsonUtils.getInteger(obj, "from");
                model.len = JsonUtils.getInteger(obj, "len");
                JSONObject linkObj = JsonUtils.getJSONObject(obj, "link");
                if (linkObj != null) {
                    // only these addition types carry a linked file
                    if (model.type == 51 || model.type == 52) {
                        model.link = parsingObjModel(linkObj);
                    }
                }
                jsonModels.add(model);
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        return jsonModels;
    }

    /**
     * Returns null for a null object; if url is null or empty it falls back to imageUrl, e.g.
     * {"url":"","imageUrl":"a.png"} gives url "a.png".
     */
    public CommonFileModel parsingObjModel(JSONObject json) {
        if (json == null) {
            return null;
        }
        CommonFileModel model = new CommonFileModel();
        model.id = JsonUtils.getString(json, "id");
        model.name = JsonUtils.getString(json, "name");
        String url = JsonUtils.getString(json, "url");
        if (url == null || "".equals(url)) {
            url = JsonUtils.getString(json, "imageUrl");
        }
        model.url = url;
        model.length = JsonUtils.getString(json, "length");
        model.createdAt = JsonUtils.getString(json, "createdAt");
        return model;
    }

    /**
     * True only for exactly "1"; null, "", " 1" and "true" all give false.
     */
    public static boolean isSystemComment(String isSystemComment) {
        return !TextUtils.isEmpty(isSystemComment) && isSystemComment.equals("1");
    }

    /**
     * True only for exactly "0", so a value such as "2" is neither a system nor a user comment.
     */
    public static boolean isUserComment(String isSystemComment) {
        return !TextUtils.isEmpty(isSystemComment) && isSystemComment.equals("0");
    }
}
