package com.pelvara.app.oa.calendar;

import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A repeating schedule with a reminder (created through its link, for a day of its own): the repeat, its interval, its end and the reminder picked
 * on their own screens are shown on the create screen and sent with the schedule.
 */
public class ScheduleRepeatTest extends AppTest {

    @Test
    public void repeatIntervalEndAndReminderAreSent() throws Exception {
        host.signIn();
        // tomorrow 10:00 to 11:00: a repeating schedule must start and end on one day, which the
        // default (now, for an hour) does not after 23:00
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 10, 0, 0);
        long start = day.getTimeInMillis();
        host.openLink("qywzk://schedule/create?startAt=" + start + "&endAt=" + (start + 3600000L));
        host.type("#et_content", "周会");
        host.tap("#more_layout");

        host.tap("#item_repeat_content");
        host.tap("每周");
        assertTrue(host.current() instanceof ScheduleCreateActivity);
        host.tap("#item_repeat_step");
        host.tap("每2周");
        host.back();
        assertTrue(host.shows("每2周"));
        host.tap("#item_repeat_end_type");
        host.tap("按次数结束");
        host.tap("3次");
        assertTrue(host.shows("3次"));
        host.tap("#item_remind_content");
        host.tap("提前15分钟");
        assertTrue(host.shows("提前15分钟"));
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("schedule"));
        assertEquals(1, body.getInt("repeatStatus"));
        assertEquals(2, body.getInt("repeatType"));
        assertEquals(2, body.getInt("repeatFrequency"));
        assertEquals(3, body.getLong("repeatEnd"));
        assertEquals(-15 * 60 * 1000L, body.getLong("alertTime"));
    }
}
