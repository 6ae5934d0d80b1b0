package com.pelvara.app.oa.core.model;

import com.pelvara.lib.sdk.utils.JsonUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A saved default of a create form (the "default" settings): title, content, and the ids of the
 * people it goes to, is copied to and mentions.
 */
public class DefaultSettingModel {

    private String title;
    private String content;
    private long[] reportTo = new long[0];
    private long[] copyTo = new long[0];
    private long[] atTo = new long[0];

    public static DefaultSettingModel fromJson(JSONObject object) {
        DefaultSettingModel model = new DefaultSettingModel();
        if (object == null) {
            return model;
        }
        model.title = object.optString("title", "");
        model.content = object.optString("content", "");
        model.reportTo = toIds(object.optJSONArray("reportTo"));
        model.copyTo = toIds(object.optJSONArray("copyTo"));
        model.atTo = toIds(object.optJSONArray("atTo"));
        return model;
    }

    /** One model per object of the array; an empty list for null. */
    public static ArrayList<DefaultSettingModel> fromJson(JSONArray array) {
        ArrayList<DefaultSettingModel> models = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                models.add(fromJson(array.optJSONObject(i)));
            }
        }
        return models;
    }

    private static long[] toIds(JSONArray array) {
        return JsonUtils2.toLongArray(array);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long[] getReportTo() {
        return reportTo;
    }

    public long[] getCopyTo() {
        return copyTo;
    }

    public long[] getAtTo() {
        return atTo;
    }
}
