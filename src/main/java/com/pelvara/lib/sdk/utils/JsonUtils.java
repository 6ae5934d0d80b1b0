/*
 * Extends the org.json helpers of JsonUtils2 with aliases for its getters. It adds parsing that
 * returns an empty object or array when the text is null or malformed, a map-to-object converter,
 * and Gson serialization of any object.
 */
package com.pelvara.lib.sdk.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * org.json helpers: the path getters of {@link JsonUtils2} ("a/b" walks into nested objects, a
 * missing value reads as empty or 0) and parsing that gives an empty tree instead of throwing.
 */
public class JsonUtils extends JsonUtils2 {
    /**
     * One Gson instance serves all calls, and Gson instances can be shared between threads.
     */
    private static final Gson gson = new Gson();

    public static int getInteger(Object jsonObject, String nodePath) {
        return getInt(jsonObject, nodePath);
    }

    public static JSONArray getJsonArray(Object jsonObject, String nodePath) {
        return getJSONArray(jsonObject, nodePath);
    }

    public static JSONObject parseJSONObject(String json) {
        // Null and malformed text both give a fresh empty object, so callers can read from the
        // result without a check.
        if (json == null) return new JSONObject();
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONArray parseJSONArray(String json) {
        if (json == null) return new JSONArray();
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static JSONObject toJsonObject(String json) {
        return parseJSONObject(json);
    }

    public static JSONObject mapToJson(Map<String, String> map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Entries are added through putObject in the map's iteration order; a null map
                // gives {}.
                putObject(object, entry.getKey(), entry.getValue());
            }
        }
        return object;
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
