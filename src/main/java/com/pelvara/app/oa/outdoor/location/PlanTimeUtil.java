/*
 * Formats plan times for display and builds the JSON request bodies for listing plans.
 * describeTimeRange and getDateRange compare a time span with a calendar day and pick a label.
 * formatTimeRange and formatDateTime supply the text pieces. The buildRequest methods wrap creator
 * ids and a time window into a PlanListRequestModel, serialized with JsonUtils. dateKey and
 * toDateParts together turn a Calendar into a year_month_day key.
 */
package com.pelvara.app.oa.outdoor.location;

import com.pelvara.app.oa.outdoor.model.PlanListRequestModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlanTimeUtil {

    /**
     * Describes how an interval [from, to] appears on the day containing date. Returns "" when no
     * branch matches.
     */
    public static String describeTimeRange(long date, long from, long to) {
        long rangeFrom = DateUtils.startOfDayMillis(date);
        long rangeTo = DateUtils.endOfDayMillis(date);
        String timeDesc = "";
        // Take a plan from 22:00 the day before until 10:00 on date: from < rangeFrom and to <=
        // rangeTo, so the text is the end time followed by " 结束". A span starting before the day
        // and ending after it gives "全天".
        if (from >= rangeFrom && to <= rangeTo) {
            timeDesc = formatTimeRange(from, to);
        } else if (from < rangeFrom && to <= rangeTo) {
            timeDesc = DateUtils.formatMillis(to, DateUtils.shortTimePattern) + " 结束";
        } else if (from < rangeFrom && to > rangeTo) {
            timeDesc = "全天";
        } else if (from >= rangeFrom && to > rangeTo) {
            timeDesc = DateUtils.formatMillis(from, DateUtils.shortTimePattern) + " 开始";
        }
        return timeDesc;
    }

    /**
     * Returns two strings. If now falls no later than the end of dayFirst's day, element 0 is
     * dayFirst's date-time joined to now's time by a dash, and element 1 stays null. Otherwise
     * element 0 and element 1 hold the full date-times of dayFirst and now.
     */
    public static String[] getDateRange(long dayFirst, long now) {
        String[] datesFromTo = new String[2];

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(dayFirst);
        // Moves the calendar to the last millisecond of dayFirst's day, so the check below asks
        // whether now is still on that day or earlier.
        startCal.set(Calendar.HOUR_OF_DAY, 23);
        startCal.set(Calendar.MINUTE, 59);
        startCal.set(Calendar.SECOND, 59);
        startCal.set(Calendar.MILLISECOND, 999);

        long endMillis = startCal.getTimeInMillis();
        String dateFrom = formatDateTime(dayFirst);
        if (now < endMillis) {
            dateFrom += "-" + DateUtils.formatMillis(now, DateUtils.shortTimePattern);
            datesFromTo[0] = dateFrom;
        } else {
            String dateTo = formatDateTime(now);
            datesFromTo[0] = dateFrom;
            datesFromTo[1] = dateTo;
        }
        return datesFromTo;
    }

    public static String formatTimeRange(long startTime, long endTime) {
        StringBuilder result = new StringBuilder();
        String startElapsed = DateUtils.formatMillis(startTime, DateUtils.shortTimePattern);
        String endElapsed = DateUtils.formatMillis(endTime, DateUtils.shortTimePattern);
        return result.append(startElapsed).append("-").append(endElapsed).toString();
    }

    public static String formatDateTime(long time) {
        StringBuilder dateTime = new StringBuilder();
        dateTime.append(DateUtils.formatMillis(time, DateUtils.datePattern));
        // Date, Chinese weekday and short time are joined by single spaces.
        String week = DateUtils.chineseWeekdayOfMillis(time);
        dateTime.append(" ").append(week);
        String hourTime = DateUtils.formatMillis(time, DateUtils.shortTimePattern);
        dateTime.append(" ").append(hourTime);
        return dateTime.toString();
    }

    /**
     * month is used as given. Fed from toDateParts it is Calendar's 0-based month, so January 5
     * 2024 gives "2024_0_5".
     */
    public static String dateKey(int year, int month, int day) {
        return year + "_" + month + "_" + day;
    }

    public static String buildRequestForSelf(long dayFirstMills, long nowMillis) {
        List<Long> ids = new ArrayList<Long>();
        // The account's string user id is turned into a long for the creator list.
        ids.add(StringUtils.toLong(Account.getInstance().getUserId()));
        return buildPlanRequestWithType(ids, dayFirstMills, nowMillis, 2);
    }

    public static String buildRequest(List<Long> ids, long dayFirstMills, long nowMills) {
        return buildPlanRequestWithType(ids, dayFirstMills, nowMills, 2);
    }

    public static int[] toDateParts(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new int[]{year, month, day};
    }

    // 未指定创建人时使用当前用户
    public static String buildPlanRequestWithType(List<Long> ids, long dayFirstMills, long nowMills, int type) {
        PlanListRequestModel fieldModel = new PlanListRequestModel();
        // A null or empty id list falls back to the current user, so buildRequest with no ids
        // matches buildRequestForSelf.
        if (ListUtils.isListEmpty(ids)) {
            List<Long> selfIds = new ArrayList<Long>();
            selfIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
            fieldModel.createdByIds = selfIds;
        } else {
            fieldModel.createdByIds = ids;
        }
        fieldModel.offset = 0;
        // offset 0 with a limit of Integer.MAX_VALUE requests every matching plan in one page. The
        // begin and end millis are passed on unchanged.
        fieldModel.limit = Integer.MAX_VALUE;
        fieldModel.beginTime = dayFirstMills;
        fieldModel.endTime = nowMills;
        fieldModel.type = type;
        return JsonUtils.toJson(fieldModel);
    }
}
