package com.pelvara.lib.sdk.utils;

/**
 * The path getters of {@link JsonUtils2} under the name its callers use.
 */
public class JsonHelper extends JsonUtils2 {
}
