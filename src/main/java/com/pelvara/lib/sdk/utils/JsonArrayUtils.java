package com.pelvara.lib.sdk.utils;

/**
 * JSON array parsing of {@link JsonUtils} under the name its callers use.
 */
public class JsonArrayUtils extends JsonUtils {
}
