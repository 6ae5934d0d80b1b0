package com.pelvara.lib.sdk.utils;

/**
 * JSON parsing of {@link JsonUtils} under the name its callers use.
 */
public class JsonParseUtils extends JsonUtils {
}
