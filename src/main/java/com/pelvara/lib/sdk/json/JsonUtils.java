/*
 * Converts between objects and JSON with one Gson instance built at class load with a type adapter
 * factory registered on it. The String-based readers catch any parse or mapping error, log it with
 * the target type and return null, while the JsonReader reader lets exceptions through; the many
 * other names only forward to these readers or to toJson.
 */
package com.pelvara.lib.sdk.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.lanritor.adapter.AdapterLookupFactory;
import com.pelvara.lib.sdk.log.Logger;

import java.lang.reflect.Type;

/**
 * Gson conversion between models and JSON text. A text that does not parse gives null (and a log
 * line), not an exception.
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    /**
     * Built once and shared by every call; a Gson instance can be used from several threads.
     */
    private static final Gson gson = createGson(new GsonBuilder());

    public static Gson buildGson(GsonBuilder builder) {
        return createGson(builder);
    }

    /** The models' companion "<Type>TypeAdapter" classes are found through AdapterLookupFactory. */
    public static Gson createGson(GsonBuilder builder) {
        // Registers on the given builder itself and returns a new Gson; the shared instance comes
        // from its own fresh builder, so a caller's builder does not affect it.
        return builder.registerTypeAdapterFactory(AdapterLookupFactory.getInstance()).create();
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.error(TAG, "fromJson " + clazz, e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Logger.error(TAG, "fromJson " + type, e);
            return null;
        }
    }

    public static <T> T fromJson(JsonReader reader, Type type) {
        // No catch here: malformed input throws to the caller instead of giving null.
        return gson.fromJson(reader, type);
    }

    public static <T> T fromJsonByType(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T fromJsonString(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /**
     * Reads a model from the "meta" text of an associate.
     */
    public static <T> T fromMeta(String meta, Class<T> clazz) {
        return fromJson(meta, clazz);
    }

    public static String toJson(Object object) {
        // A null object gives the text "null".
        return gson.toJson(object);
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static String toMeta(Object object) {
        return gson.toJson(object);
    }
}
