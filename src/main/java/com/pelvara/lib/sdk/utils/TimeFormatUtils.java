package com.pelvara.lib.sdk.utils;

/**
 * The formatters of {@link DateUtils} under the name its callers use.
 */
public class TimeFormatUtils extends DateUtils {

    public static String format(long millis, String format) {
        return formatTime(millis, format);
    }
}
