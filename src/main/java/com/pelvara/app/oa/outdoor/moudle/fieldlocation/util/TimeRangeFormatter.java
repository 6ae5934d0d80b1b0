/*
 * Builds the display text for a time range from two epoch-millisecond values: the start date and
 * time, a hyphen, then the end date and time.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.text.TextUtils;

import java.util.Date;

/**
 * 日期页面返回显示字段
 */
public class TimeRangeFormatter {

    public static String formatTimeRange(long startTime, long endTime) {
        // Each millisecond value becomes a Date through DateUtils with the date-time pattern, and
        // is then formatted twice, once with each display pattern.
        Date startDate = DateUtils.dateFromMillis(startTime, DateUtils.dateTimePattern);
        Date endDate = DateUtils.dateFromMillis(endTime, DateUtils.dateTimePattern);
        StringBuilder sb = new StringBuilder();
        String startDateText = DateUtils.formatDate(startDate, DateUtils.chineseDatePattern);
        String startTimeText = DateUtils.formatDate(startDate, DateUtils.shortTimePattern);
        String endDateText = DateUtils.formatDate(endDate, DateUtils.chineseDatePattern);
        String endTimeText = DateUtils.formatDate(endDate, DateUtils.shortTimePattern);
        // isEmpty is also true for null, so a part that formats to null is dropped instead of
        // being appended as the text "null". Date and time are joined with no separator.
        return sb.append(TextUtils.isEmpty(startDateText) ? "" : startDateText).append(TextUtils.isEmpty(startTimeText) ? "" : startTimeText)
                .append("-")
                .append(TextUtils.isEmpty(endDateText) ? "" : endDateText).append(TextUtils.isEmpty(endTimeText) ? "" : endTimeText).toString();
    }
}
