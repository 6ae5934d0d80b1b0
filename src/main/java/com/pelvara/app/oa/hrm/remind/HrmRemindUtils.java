/*
 * Static helpers for HR reminders. Two methods build request parameter maps, one from a reminder
 * item and one from an attendance-exception item. One method stores a reminder id through
 * AppHelper, and one posts a finish request and announces success. The attendance map holds
 * formatted display values plus a period whose start and end are the same instant, produced by
 * alignToToday.
 */
package com.pelvara.app.oa.hrm.remind;

import android.content.Context;

import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.hrm.model.AttendanceExceptionItem;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HrmRemindUtils {

    /**
     * Copies four reminder fields under fixed keys. HashMap accepts nulls, so a missing field
     * becomes a null value, not a missing key.
     */
    public static Map<String, Object> buildRemindParams(RemindItem item) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userName", item.remindUserName);
        paramsMap.put("department", item.remindUserDepartment);
        paramsMap.put("jobTitle", item.remindUserJobTitle);
        paramsMap.put("joinDate", item.remindUserJoinAt);
        return paramsMap;
    }

    public static Map<String, Object> buildAttendanceExceptionParams(AttendanceExceptionItem item) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("absenceDate", DateUtils.formatTimestampDate(item.attendanceDate));
        // A clockTime of 0 means there was no clock-in. The 无 placeholder is used in that case
        // instead of formatting a zero timestamp.
        if (item.clockTime == 0) {
            paramMap.put("checkInTime", "无");
        } else {
            paramMap.put("checkInTime", DateUtils.formatDefault(String.valueOf(item.clockTime)));
        }
        paramMap.put("absenceResult", item.exception);
        paramMap.put("dueCheckIn", item.timePoint);

        // attendanceDate is a string, so it is parsed with StringUtils.toLong before its day is
        // taken.
        long dateTimestamp = alignToToday(StringUtils.toLong(item.attendanceDate));
        Map<String, Object> periodMap = new HashMap<>();
        List<Map<String, String>> items = new ArrayList<>();
        // The period holds exactly one range, and its start and end are equal.
        Map<String, String> timeMap = new HashMap<>();
        timeMap.put("start", String.valueOf(dateTimestamp));
        timeMap.put("end", String.valueOf(dateTimestamp));
        items.add(timeMap);
        periodMap.put("items", items);
        paramMap.put("period", periodMap);
        return paramMap;
    }

    /**
     * Keeps the calendar day of timestamp but takes the time of day from now. For example,
     * midnight of day D with a current time of 14:30:05.120 gives day D at 14:30:05.120.
     */
    private static long alignToToday(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Only year, month and day are overwritten afterwards, so hours, minutes, seconds and
        // milliseconds all come from the current moment.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        return calendar.getTimeInMillis();
    }

    public static void saveRemindId(long remindId) {
        // Calls takeValue on the same key, then stashes remindId under it.
        AppHelper.takeValue("_object_key_hrm_remind_id");
        AppHelper.stash("_object_key_hrm_remind_id", remindId);
    }

    public static void finishRemind(Context context, final String bizType, final String bizName,
                                    final String bizExtra, long remindId) {
        JSONObject jsonObject = new JSONObject();
        // The request body is a JSON object whose only field is id.
        JsonUtils2.putLong(jsonObject, "id", remindId);
        PelvaraRestClient.postWithCallbacks(context, "remind/finish", null, jsonObject.toString(), new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String s, JSONObject jsonObject) {
                super.onJsonObject(s, jsonObject);
                // On success, a submit StatusEvent is posted on the default EventBus, and then
                // hybridBridge is called with code 2 and the same business values.
                EventBus.getDefault().post(StatusEvent.buildSubmitEvent(bizType, bizName, true));
                StatusEvent.hybridBridge(2, bizType, bizName, bizExtra);
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int i, String s, String s1) {
                // Only the fourth callback argument is shown, as a toast. The code and the other
                // message are ignored.
                AppHelper.showToast(s1);
            }
        });
    }

}
