/*
 * Every test sets the draftBox list on server before sign-in. The first builds a draft through the
 * schedule form and reopens it. The other two start from a seeded list, so they test the box
 * screen alone. The stub keeps the list between requests, which lets the delete test read the
 * emptied list back.
 */
package com.pelvara.app.oa.draft;

import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.draft.activity.DraftBoxActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Drafts: a schedule left unfinished is kept in the draft box on the way out, listed there and
 * reopened with what was typed; a deleted draft leaves the box.
 */
public class DraftTest extends AppTest {

    @Test
    public void unfinishedScheduleIsKeptListedAndReopened() throws Exception {
        // The box starts empty, so the only draft listed later is the one this test saves.
        server.set("draftBox", "[]");
        host.signIn();
        host.openLink("qywzk://schedule/list");
        host.tap("#fab");
        host.type("#et_content", "周会");
        // Leaving the form with typed content brings up the prompt whose save button is tapped
        // next.
        host.back();
        host.tap("保存到草稿箱");

        JSONObject draft = new JSONObject(server.lastBody("draftBox/create"));
        assertEquals("周会", draft.getString("content"));
        // The created draft carries workType 107, the same value the seeded drafts in the other
        // tests use for a schedule.
        assertEquals("107", draft.getString("workType"));
        assertTrue(host.takeToasts().contains("保存成功"));

        host.openLink("qywzk://setting/draft");
        assertTrue(host.current() instanceof DraftBoxActivity);
        // Tapping the listed content reopens the schedule form in edit mode with the typed text.
        host.tap("周会");
        assertTrue(host.current() instanceof ScheduleCreateActivity);
        assertEquals("编辑日程", host.current().getTitle().toString());
        assertTrue(host.shows("周会"));
    }

    @Test
    public void scheduleDraftWithoutTimesIsListedWithoutContent() {
        // This draft has no startAt or endAt, and its row shows the placeholder next to its
        // content.
        server.set("draftBox", "[{\"id\":\"d1\",\"content\":\"周会\",\"workType\":\"107\","
                + "\"attachments\":[],\"newAttachments\":[]}]");
        host.signIn();
        host.openLink("qywzk://setting/draft");

        assertTrue(host.shows("周会"));
        assertTrue(host.shows("(无内容)"));
    }

    @Test
    public void deletedDraftLeavesTheBox() {
        // Unlike the previous seed, this draft has both times, so its row is an ordinary one.
        server.set("draftBox", "[{\"id\":\"d1\",\"content\":\"周会\",\"workType\":\"107\",\"startAt\":1797606900000,"
                + "\"endAt\":1797610500000,\"attachments\":[],\"newAttachments\":[]}]");
        host.signIn();
        host.openLink("qywzk://setting/draft");
        // A long press brings up the menu holding the delete action.
        host.longTap("周会");
        host.tap("删除");

        // The delete request's path ends with the draft id d1.
        assertFalse(server.received("draftBox/delete/d1").isEmpty());
        // The stub's list is empty after the delete, which is why the box then shows its empty
        // text.
        assertEquals("[]", server.get("draftBox"));
        assertTrue(host.takeToasts().contains("删除成功"));
        assertFalse(host.shows("周会"));
        assertTrue(host.shows("暂无数据"));
    }
}
