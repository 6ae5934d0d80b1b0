/*
 * Checks that the notify list resolves ids through the synced address book. The approval's
 * scopeList holds 1003 and 1002, so their names from the book (韩梅梅, 李雷) must show. 王芳, who is only
 * the approver, must not.
 */
package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.NotifyDetailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The people an approval notifies, opened from the notify row of its detail: each colleague of
 * the scope by name from the address book.
 */
public class NotifyDetailTest extends AppTest {

    @Test
    public void notifyRowListsTheNotifiedColleagues() {
        // The address book is seeded before sign-in and launch, so the app's sync finds it before
        // the detail is opened.
        ApprovalSeeds.addressBook(server);
        server.set("general", "[{\"id\":\"11\",\"type\":\"general\",\"title\":\"采购申请\",\"status\":\"2\",\"number\":\"A-11\","
                + "\"owner\":\"1002\",\"ownerInfo\":" + ApprovalSeeds.LI_LEI + ",\"approver\":\"1001\","
                + "\"approverInfo\":" + ApprovalSeeds.WANG_FANG + ",\"startTime\":\"1700000000000\","
                + "\"meta\":{\"subtitle\":\"笔记本电脑两台\"},\"scopeList\":[\"1003\",\"1002\"]}]");
        host.signIn();
        host.launch();
        host.openLink("qywzk://approve/detail?type=general&id=11");

        host.tap("#notify_title");
        assertTrue(host.current() instanceof NotifyDetailActivity);
        assertTrue(host.shows("通知对象"));
        assertTrue(host.shows("韩梅梅"));
        assertTrue(host.shows("李雷"));
        assertFalse(host.shows("王芳"));
    }
}
