package com.pelvara.lib.sdk.utils;

import java.util.List;

/**
 * The conversions of {@link StringUtils} under the name its callers use.
 */
public class ConvertUtils extends StringUtils {

    /**
     * Ids joined with "、", the separator the saved lists are split on.
     */
    public static String join(List<Long> ids) {
        return joinIds(ids);
    }
}
