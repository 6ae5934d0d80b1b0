/*
 * A filter option with title, content, check and multi flags and an id. Static helpers turn type
 * codes or options into one display string joined with 、.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 外勤筛选项
 */

public class MutipleFilter implements Serializable {
    public String title;
    public String content;
    public boolean isCheck;
    public boolean isMutyply;
    public long id;

    public static String getOutdoorType(long value) {
        // Only codes 1 and 2 have a label, and any other code gives an empty string.
        if (value == 1) {
            return "拜访签到";
        } else if (value == 2) {
            return "签入签出";
        }
        return "";
    }

    public static String getOutdoorTypes(List<Long> types) {
        StringBuilder sb = new StringBuilder();
        if (null != types && !types.isEmpty()) {
            for (Long type : types) {
                // For [1, 3, 2] the result is 拜访签到、、签入签出, because the empty label for 3 still gets
                // a separator. A null or empty list gives an empty string.
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(getOutdoorType(type));
            }
        }
        return sb.toString();
    }

    public static String getOutdoorTypeMs(List<MutipleFilter> types) {
        StringBuilder sb = new StringBuilder();
        if (null != types && !types.isEmpty()) {
            for (MutipleFilter type : types) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(type.content);
            }
        }
        return sb.toString();
    }
}
