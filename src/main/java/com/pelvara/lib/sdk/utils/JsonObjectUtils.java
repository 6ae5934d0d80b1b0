package com.pelvara.lib.sdk.utils;

/**
 * The put helpers of {@link JsonUtils2} under the name its callers use.
 */
public class JsonObjectUtils extends JsonUtils2 {
}
