package com.pelvara.app.oa.calendar;

import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleSuggestActivity;
import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.app.oa.calendar.model.SuggestTimeModel;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Suggested meeting times: with a colleague invited, the suggestion screen asks the server when
 * the invitees are busy and shows their columns hour by hour, and asks again for a day it has not
 * brought; the schedule's times are checked against the busy slots.
 */
public class ScheduleSuggestTest extends AppTest {

    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    @Test
    public void invitedColleagueGetsAColumnOfBusySlotsDayByDay() throws Exception {
        // 李雷 is busy all day, on each day asked for (days as the screen counts them).
        long today = DateUtils.startOfDayGmt8(System.currentTimeMillis());
        for (long key = today - 86400000L; key <= today + 86400000L; key += 86400000L) {
            StringBuilder slots = new StringBuilder();
            for (int slot = 0; slot < 288; slot++) {
                slots.append(slot == 0 ? "" : ",").append('"').append(slot).append("\":[\"1002\"]");
            }
            server.answer("schedule/sug", "{\"startDate\":\"" + key + "\"}", "{\"refUsers\":[\"1002\"],"
                    + "\"refUsersInfo\":[{\"id\":\"1002\",\"fullname\":\"李雷\"}],\"busyQuarterMap\":{\"" + key + "\":{" + slots + "}}}");
        }
        CalendarSeeds.enterWithColleagues(host, server);
        host.openLink("qywzk://schedule/create");
        assertTrue(host.current() instanceof ScheduleCreateActivity);
        host.tap("#item_invite_content");
        host.tap("李雷");
        host.tap("提交");
        host.tap("推荐时间");

        assertTrue(host.current() instanceof ScheduleSuggestActivity);
        JSONObject asked = new JSONObject(server.lastBody("schedule/sug"));
        assertEquals("1002", asked.getJSONArray("refUsers").getString(0));
        assertTrue(host.shows("李雷"));

        // A day the answer does not hold is asked for.
        long day = asked.getLong("startDate");
        host.tap("#left_arrow");
        assertEquals(day - 86400000L, new JSONObject(server.lastBody("schedule/sug")).getLong("startDate"));
        assertTrue(host.shows("李雷"));
    }

    @Test
    public void timesAreCheckedAgainstTheBusySlotsOfEachDay() throws Exception {
        long day = DateUtils.startOfDay(System.currentTimeMillis()) + 2 * 86400000L;
        // 李雷 is busy from 10:00 to 10:05, nobody from 11:00; the next day is not known.
        StringBuilder slots = new StringBuilder();
        for (int slot = 0; slot < 288; slot++) {
            slots.append(slot == 0 ? "" : ",").append('"').append(slot).append("\":").append(slot == 120 ? "[\"1002\"]" : "[]");
        }
        SuggestTimeModel model = SuggestTimeModel.parseResponse(new JSONObject("{\"refUsers\":[\"1002\"],\"refUsersInfo\":[],"
                + "\"busyQuarterMap\":{\"" + day + "\":{" + slots + "}}}"));
        long hour = 3600000L;

        assertEquals(18, SuggestTimeModel.checkSuggest(model, day + 9 * hour + hour / 2, day + 10 * hour + hour / 2));
        assertEquals(19, SuggestTimeModel.checkSuggest(model, day + 11 * hour, day + 12 * hour));
        assertEquals(20, SuggestTimeModel.checkSuggest(model, day + 23 * hour, day + 25 * hour));
    }
}
