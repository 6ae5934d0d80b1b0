package com.pelvara.lib.sdk.json;

/**
 * The Gson conversion of {@link JsonUtils} under the name its callers use.
 */
public class JsonConverter extends JsonUtils {
}
