/*
 * Seeds one approval with two reviews and opens its detail from the link. It then follows the
 * status row into the history and on to the first review's attachments, checking the text shown on
 * each screen.
 */
package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ApprovalHistoryActivity;
import com.pelvara.app.oa.approval.activity.ApprovalHistoryAttachmentsActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * An approval's history, opened from the status row of its detail: each review with its
 * reason, and a review's attachments on their own screen.
 */
public class ApprovalHistoryTest extends AppTest {

    @Test
    public void historyShowsTheReviewsAndTheirAttachments() {
        // The first review, by 李雷, has a cause and one attachment; the second, by 王芳, has only a
        // result, so it offers no attachment to open.
        server.set("general", "[{\"id\":\"11\",\"type\":\"general\",\"title\":\"采购申请\",\"status\":\"2\",\"number\":\"A-11\","
                + "\"owner\":\"1002\",\"ownerInfo\":" + ApprovalSeeds.LI_LEI + ",\"approver\":\"1001\","
                + "\"approverInfo\":" + ApprovalSeeds.WANG_FANG + ",\"startTime\":\"1700000000000\","
                + "\"meta\":{\"subtitle\":\"笔记本电脑两台\"},\"reviews\":["
                + "{\"owner\":\"1002\",\"ownerInfo\":" + ApprovalSeeds.LI_LEI + ",\"result\":\"1\",\"cause\":\"请尽快采购\","
                + "\"endTime\":\"1700000000000\",\"attachments\":[{\"id\":\"f1\",\"name\":\"报价单.pdf\","
                + "\"url\":\"http://127.0.0.1/f1\",\"length\":\"2048\",\"createdAt\":\"1700000000000\"}]},"
                + "{\"owner\":\"1001\",\"ownerInfo\":" + ApprovalSeeds.WANG_FANG + ",\"result\":\"0\"}]}]");
        host.signIn();
        host.openLink("qywzk://approve/detail?type=general&id=11");

        host.tap("#myApprovalHistoryBtn");
        assertTrue(host.current() instanceof ApprovalHistoryActivity);
        assertTrue(host.shows("请尽快采购"));

        // Opens the attachments of the review that has one.
        host.tap("查看附件");
        assertTrue(host.current() instanceof ApprovalHistoryAttachmentsActivity);
        assertTrue(host.shows("报价单.pdf"));
    }
}
