package com.pelvara.app.oa.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.pelvara.app.oa.calendar.activity.ScheduleAlertActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.calendar.manager.AlarmScheduler;
import com.pelvara.app.oa.calendar.manager.ScheduleCache;
import com.pelvara.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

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
    public void reminderFiresShowsTheScheduleAndIsNotSetAgain() {
        long start = System.currentTimeMillis() + 2 * 3600000L;
        long noticeAt = start - 3600000L;
        server.add("schedule", "{\"id\":\"1000\",\"content\":\"项目评审\",\"startAt\":\"" + start + "\",\"endAt\":\""
                + (start + 3600000L) + "\",\"alert\":1,\"alertTime\":3600000,\"noticedAt\":" + noticeAt + ",\"isInvited\":1,"
                + "\"inviteStatus\":1,\"createdById\":\"1002\",\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},"
                + "\"attachments\":[],\"newAttachments\":[]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE));

        ScheduleCache cache = ScheduleCache.getInstance();
        cache.syncSchedules();
        assertTrue(host.runUntil(() -> cache.getSyncState() == 2, 10000));
        host.runFor(1000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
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
}
