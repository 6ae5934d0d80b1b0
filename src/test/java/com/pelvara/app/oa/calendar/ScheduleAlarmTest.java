package com.pelvara.app.oa.calendar;

import android.app.AlarmManager;

import com.pelvara.app.oa.calendar.activity.ScheduleAlertActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.calendar.manager.AlarmScheduler;
import com.pelvara.app.oa.calendar.manager.ScheduleCache;
import com.pelvara.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule alarm: a schedule with a reminder, once synced, sets an alarm for its reminder
 * time; the alarm shows the schedule full-screen and opens its detail; a reminder shown once is
 * not set again; a schedule over midnight is reminded of once.
 */
public class ScheduleAlarmTest extends AppTest {

    @Test
    public void reminderFiresShowsTheScheduleAndIsNotSetAgain() throws Exception {
        long start = tomorrowAt(10, 0);
        long noticeAt = start - 3600000L;
        fireReminderOf(start, noticeAt);
        assertTrue(host.current() instanceof ScheduleAlertActivity);
        assertTrue(host.shows("项目评审"));
        assertTrue(host.shows("知道了"));

        host.tap("#bt_left");
        assertTrue(host.current() instanceof ScheduleDetailActivity);
        assertTrue(host.shows("项目评审"));

        // Once shown, the reminder is not set again when the alarms are rebuilt.
        ShadowAlarmManager alarms = shadowOf(alarmManagerOfTheScheduler());
        alarms.getScheduledAlarms().clear();
        AlarmScheduler.getInstance().rebuildAsync();
        host.runFor(1000);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void scheduleOverMidnightIsRemindedOnce() throws Exception {
        long start = tomorrowAt(23, 30);
        fireReminderOf(start, start - 3600000L);

        assertTrue(host.current() instanceof ScheduleAlertActivity);
        assertTrue(host.shows("知道了"));
        assertFalse(host.shows("下一条"));
        host.tap("知道了");
        shadowOf(alarmManagerOfTheScheduler()).getScheduledAlarms().clear();
    }

    private static long tomorrowAt(int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), hour, minute, 0);
        return day.getTimeInMillis();
    }

    /** My schedule 项目评审, an hour from start, synced; its alarm is set at noticeAt and goes off. */
    private void fireReminderOf(long start, long noticeAt) throws Exception {
        server.add("schedule", "{\"id\":\"1000\",\"content\":\"项目评审\",\"startAt\":\"" + start + "\",\"endAt\":\""
                + (start + 3600000L) + "\",\"alert\":1,\"alertTime\":3600000,\"noticedAt\":" + noticeAt + ",\"isInvited\":1,"
                + "\"inviteStatus\":1,\"createdById\":\"1002\",\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},"
                + "\"attachments\":[],\"newAttachments\":[]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        ShadowAlarmManager alarms = shadowOf(alarmManagerOfTheScheduler());

        ScheduleCache cache = ScheduleCache.getInstance();
        cache.syncSchedules();
        assertTrue(host.runUntil(() -> cache.getSyncState() == 2, 10000));
        ShadowAlarmManager.ScheduledAlarm[] set = new ShadowAlarmManager.ScheduledAlarm[1];
        assertTrue(host.runUntil(() -> (set[0] = alarms.getNextScheduledAlarm()) != null, 10000));
        assertEquals(noticeAt, set[0].triggerAtTime);

        // The alarm goes off.
        host.start(shadowOf(set[0].operation).getSavedIntent());
    }

    /**
     * The scheduler is built once per run with the system service of the first test that used it
     * (its instance is not one the harness drops), so the alarms are looked for where it sets them.
     */
    private static AlarmManager alarmManagerOfTheScheduler() throws Exception {
        Field field = AlarmScheduler.class.getDeclaredField("alarmManager");
        field.setAccessible(true);
        return (AlarmManager) field.get(AlarmScheduler.getInstance());
    }
}
