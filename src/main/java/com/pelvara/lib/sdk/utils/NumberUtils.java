package com.pelvara.lib.sdk.utils;

/**
 * Number parsing that gives 0 for an empty or malformed text (see {@link StringUtils#toInt}).
 */
public class NumberUtils {

    public static int parseInt(String str) {
        return StringUtils.toInt(str);
    }

    public static long parseLong(String str) {
        return StringUtils.toLong(str);
    }
}
