package com.pelvara.lib.sdk.utils;

/**
 * The formatters of {@link DateUtils} under the name its callers use.
 */
public class TimeUtils extends DateUtils {
}
