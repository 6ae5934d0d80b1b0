/*
 * Tests the reminder settings screen against the attendance service. openReminders logs in as a
 * non-admin and answers the reminder setting with before_work 600000 ms and after_work -1. It also
 * answers a change carrying after_work 900000 with the updated setting, then opens the settings
 * screen from 考勤提醒. The tests check that a change is sent once on leaving, that leaving unchanged
 * sends nothing, and that the alarm set for the evening leads through the alert screen to clocking
 * in.
 */
package com.pelvara.app.oa.attendance;

import android.app.AlarmManager;
import android.content.Context;

import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceAlertActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceSettingsActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Clock-in reminders, set from the attendance screen's menu: the attendance service's reminder
 * setting is shown, a changed one is saved when the user leaves, and the device's alarms are set
 * for the reminders of the working times to come; a reminder that goes off leads to the attendance
 * screen.
 */
public class AttendanceRemindTest extends AppTest {

    /**
     * The single working interval starts three hours after the class loads and stops eight hours
     * after that, so both reminder times lie in the future.
     */
    private static final long START = System.currentTimeMillis() + 3 * 3600000L;

    /**
     * Builds a reminder setting over that one interval, with before_work fixed at 600000 ms (10
     * minutes) and after_work as given; setting(-1) is answered before the change and
     * setting(900000) after it.
     */
    private static String setting(long afterWork) {
        return "{\"before_work\":600000,\"after_work\":" + afterWork + ",\"interval_list\":[{\"start\":" + START
                + ",\"stop\":" + (START + 8 * 3600000L) + ",\"start_punch\":-1,\"stop_punch\":-1,\"time_info_type\":\"0\"}]}";
    }

    private void openReminders() {
        server.set("api/portal/wbg_app", "{\"access_token\":\"kq-token\",\"company_id\":\"kq-company\",\"timestamp\":"
                + System.currentTimeMillis() + ",\"is_admin\":false,\"show_info\":true}");
        server.set("api/interval/info_ex", "{\"code\":\"1010\",\"last_punch\":-1,\"wifi_list\":[],\"site_list\":[],\"time_info\":[]}");
        server.set("api/user/getremind", setting(-1));
        // A change request carrying after_work 900000 gets back the setting whose evening reminder
        // is 15 minutes.
        server.answer("api/user/changeremind", "{\"after_work\":\"900000\"}", setting(900000));
        host.signIn();
        host.openLink("qywzk://kaoqin/sign");
        if (host.shows("点这里设置上下班打卡提醒")) {
            // the guide shows once per install
            host.tap("点这里设置上下班打卡提醒");
        }
        host.tap("考勤提醒");
        assertTrue(host.current() instanceof AttendanceSettingsActivity);
    }

    @Test
    public void changedReminderIsSavedOnLeaving() {
        openReminders();
        assertTrue(host.shows("上班前10分钟提醒"));

        // Switches on the evening reminder, then picks 15 minutes, which the query must carry as
        // 900000 ms.
        host.tap("下班打卡提醒");
        host.tap("#off_work_remind_layout");
        host.tap("15");
        assertTrue(host.shows("下班后15分钟提醒"));
        host.back();

        List<StandInServer.Request> saved = server.received("api/user/changeremind");
        assertEquals(1, saved.size());
        assertEquals("600000", saved.get(0).query.get("before_work"));
        assertEquals("900000", saved.get(0).query.get("after_work"));
        assertEquals("kq-token", saved.get(0).query.get("access_token"));
        AlarmManager alarms = (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
        // Alarms are set asynchronously after leaving the screen, so this waits up to 5000 ms for
        // at least two.
        host.runUntil(() -> Shadows.shadowOf(alarms).getScheduledAlarms().size() >= 2, 5000);
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // Expected triggers are 10 minutes before the start (START - 600000) and 15 minutes after
        // the stop (START + 28800000 + 900000).
        assertTrue(times.toString(), times.contains(START - 600000L) && times.contains(START + 8 * 3600000L + 900000L));
    }

    @Test
    public void unchangedReminderIsNotSent() {
        openReminders();

        host.back();

        // Leaving without a change must send no changeremind request at all.
        assertTrue(server.received("api/user/changeremind").isEmpty());
    }

    @Test
    public void dueReminderLeadsToTheAttendanceScreen() throws Exception {
        openReminders();
        host.tap("下班打卡提醒");
        host.tap("#off_work_remind_layout");
        host.tap("15");
        host.back();
        AlarmManager alarms = (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
        assertTrue(host.runUntil(() -> Shadows.shadowOf(alarms).getScheduledAlarms().size() >= 2, 5000));

        // the evening's reminder goes off
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            // Fires only the evening alarm by sending its pending intent directly, as the device
            // would when the alarm goes off.
            if (alarm.getTriggerAtMs() == START + 8 * 3600000L + 900000L) {
                alarm.operation.send();
            }
        }
        // Lets the screen started by the alarm come up before it is checked.
        host.settle();

        assertTrue(host.current() instanceof AttendanceAlertActivity);
        assertTrue(host.shows("已经下班了，别忘了考勤打卡哦"));
        host.tap("立即打卡");
        assertTrue(host.current() instanceof AttendanceActivity);
    }
}
