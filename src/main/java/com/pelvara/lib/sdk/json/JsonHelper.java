package com.pelvara.lib.sdk.json;

/**
 * The Gson conversion of {@link JsonUtils} under the name its callers use.
 */
public class JsonHelper extends JsonUtils {

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }
}
