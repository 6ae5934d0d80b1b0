/*
 * Both tests serve the same schedule of the signed-in user's, open its detail by link, and then
 * follow a tap into a people screen to check what it shows. For the notify list, the test also
 * checks what is sent back. The first test reads the invitees' answers from the
 * schedule/1000/invite reply. The second first syncs the address book through CalendarSeeds so
 * that a colleague can be picked.
 */
package com.pelvara.app.oa.calendar;

import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.calendar.activity.ScheduleInvitedDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleNotifyActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The people of a schedule: its invitees listed by their answer, and the notify list its creator
 * changes.
 */
public class ScheduleInviteesTest extends AppTest {

    /** A schedule of mine (王芳, 1001) with three invitees, one of whom accepted. */
    private static final String SCHEDULE = "{\"id\":\"1000\",\"content\":\"项目评审\",\"startAt\":\"1797670800000\","
            + "\"endAt\":\"1797674400000\",\"createdById\":\"1001\",\"createdByIdInfo\":{\"id\":\"1001\",\"fullname\":\"王芳\"},"
            + "\"inviteStatus\":1,\"invited\":{\"singleInviteItems\":[1002,1003,1004],\"groupInviteItems\":[],"
            + "\"departmentInviteItems\":[],\"total\":3,\"accepted\":1,\"refused\":1},\"notifyIds\":[],\"notifyIdsInfo\":[],\"relate\":{},"
            + "\"attachments\":[],\"newAttachments\":[]}";

    /**
     * Runs after each test, because CalendarSeeds asks that ContactManager be released after a
     * test that synced the address book.
     */
    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    @Test
    public void inviteesAreListedByTheirAnswer() {
        server.add("schedule", SCHEDULE);
        server.set("schedule/1000/invite", "{\"singleInviteItemsInfo\":[{\"id\":\"1001\",\"fullname\":\"王芳\"},"
                + "{\"id\":\"1002\",\"fullname\":\"李雷\"},{\"id\":\"1003\",\"fullname\":\"韩梅梅\"},{\"id\":\"1004\",\"fullname\":\"张伟\"}],"
                + "\"groupInviteItemsInfo\":[],\"singleInvited\":["
                + "{\"userId\":\"1002\",\"inviteStatus\":\"1\",\"userIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"}},"
                + "{\"userId\":\"1003\",\"inviteStatus\":\"0\",\"userIdInfo\":{\"id\":\"1003\",\"fullname\":\"韩梅梅\"}},"
                + "{\"userId\":\"1004\",\"inviteStatus\":\"2\",\"userIdInfo\":{\"id\":\"1004\",\"fullname\":\"张伟\"}}]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://schedule/detail?id=1000");
        // The summary matches the schedule's invited counts: accepted 1 of total 3.
        assertTrue(host.shows("1/3人已接受"));

        host.tap("1/3人已接受");

        assertTrue(host.current() instanceof ScheduleInvitedDetailActivity);
        // The invitee list is fetched from its own path when this screen opens.
        assertFalse(server.received("schedule/1000/invite").isEmpty());
        // The creator is left out of the names invited.
        assertTrue(host.shows("李雷、韩梅梅、张伟"));
        // Each of the three invitees has a different inviteStatus (0, 1 and 2), so each answer
        // group counts one.
        assertTrue(host.shows("未处理 · 1"));
        assertTrue(host.shows("已接受 · 1"));
        assertTrue(host.shows("已拒绝 · 1"));
        assertTrue(host.shows("韩梅梅"));
    }

    @Test
    public void creatorAddsAColleagueToTheNotifyList() throws Exception {
        server.add("schedule", SCHEDULE);
        server.set("comments/list/withLog", "[]");
        CalendarSeeds.enterWithColleagues(host, server);
        host.openLink("qywzk://schedule/detail?id=1000");
        // The detail shows the empty notify list as 无; tapping it opens the notify screen.
        host.tap("无");
        assertTrue(host.current() instanceof ScheduleNotifyActivity);
        assertTrue(host.shows("暂无知会人"));
        // The server answers the change with the schedule and the names of its notify list.
        server.answer("schedule/1000", "{\"notifyIds\":[1002]}", SCHEDULE.replace("\"notifyIds\":[],\"notifyIdsInfo\":[]",
                "\"notifyIds\":[1002],\"notifyIdsInfo\":[{\"id\":\"1002\",\"fullname\":\"李雷\"}]"));

        // Opens the colleague picker, where 李雷 can be found because the address book was synced
        // first.
        host.tap("#notify");
        host.tap("李雷");
        host.tap("提交");

        // The picked ids are sent as numbers in the notifyIds array of the request body.
        JSONObject body = new JSONObject(server.lastBody("schedule/1000"));
        assertEquals(1002, body.getJSONArray("notifyIds").getLong(0));
        assertTrue(host.takeToasts().contains("知会人员更新成功"));
        // After the server answers, the notify screen stays open and lists the names the server
        // returned in notifyIdsInfo.
        assertTrue(host.current() instanceof ScheduleNotifyActivity);
        assertTrue(host.shows("李雷"));
        assertFalse(host.shows("暂无知会人"));
    }
}
