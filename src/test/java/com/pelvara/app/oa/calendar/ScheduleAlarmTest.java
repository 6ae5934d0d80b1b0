package com.pelvara.app.oa.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule alarm: a schedule with a reminder, once synced, sets an alarm for its reminder
 * time; the alarm shows the schedule full-screen and opens its detail; a reminder shown once is
 * not set again.
 */
public class ScheduleAlarmTest extends AppTest {

    @Test
    public void reminderFiresShowsTheScheduleAndIsNotSetAgain() throws Exception {
        // Tomorrow at ten, an hour long: a schedule that does not cross midnight (one listed under
        // two days is reminded of twice).
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 10, 0, 0);
        long start = day.getTimeInMillis();
        long noticeAt = start - 3600000L;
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
        ShadowAlarmManager.ScheduledAlarm alarm = set[0];
        assertEquals(noticeAt, alarm.triggerAtTime);

        // The alarm goes off.
        PendingIntent operation = alarm.operation;
        host.start(shadowOf(operation).getSavedIntent());
        assertTrue(host.current() instanceof ScheduleAlertActivity);
        assertTrue(host.shows("项目评审"));
        assertTrue(host.shows("知道了"));

        host.tap("#bt_left");
        assertTrue(host.current() instanceof ScheduleDetailActivity);
        assertTrue(host.shows("项目评审"));

        // Once shown, the reminder is not set again when the alarms are rebuilt.
        alarms.getScheduledAlarms().clear();
        AlarmScheduler.getInstance().rebuildAsync();
        host.runFor(1000);
        assertNull(alarms.getNextScheduledAlarm());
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
