/*
 * Drives the follow-up form opened from customer 5's detail, and the follow-up feed from the CRM
 * home, checking which path receives each body. openForm seeds the customer with comment rights
 * and reaches the form through the fab's panel. Without a linked contact, the text goes to the
 * customer's comment path. With contacts, it goes to the contact-linked create path together with
 * their ids. The last test lists the feed from an offset-0 answer and comments on record 72.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordListActivity;
import com.pelvara.app.oa.crm.activity.SelectContactActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedContactsActivity;
import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Writing a follow-up record from a customer's detail (its add panel): the text reaches the
 * customer's comments and the detail shows again, or with a contact of the customer linked the
 * contact's comments (a contact dropped while reviewing the selection is not linked); an empty
 * record is not sent. The latest
 * follow-ups of the user's scope, from the CRM home: one opened and commented on.
 */
public class FollowRecordTest extends AppTest {

    private void openForm() {
        host.signIn();
        // The seeded operations grant COMMENT_CREATE beside COMMENT_ACCESS. The fab opens the add
        // panel, whose entry is then tapped by its label.
        server.set("customer/5", "{\"item\":{\"id\":5,\"name\":\"星河贸易有限公司\",\"owner\":1001,"
                + "\"ownerInfo\":{\"id\":1001,\"fullname\":\"王芳\"}},"
                + "\"operations\":[\"CUSTOMER_ACCESS\",\"COMMENT_ACCESS\",\"COMMENT_CREATE\"]}");
        host.openLink("qywzk://crm/customer/detail?id=5");
        host.tap("#fab");
        host.tap("写跟进记录");
    }

    @Test
    public void followUpOfACustomerReachesTheServer() throws Exception {
        openForm();
        assertTrue(host.current() instanceof CreateFollowRecordActivity);
        assertTrue(host.shows("星河贸易有限公司"));

        host.type("#report_content", "电话沟通了报价");
        host.tap("发送");

        // A plain send posts only the content to the customer's comment path and returns to the
        // detail screen.
        JSONObject body = new JSONObject(server.lastBody("customer/5/comment"));
        assertEquals("电话沟通了报价", body.getString("content"));
        assertTrue(host.current() instanceof CustomerDetailActivity);
    }

    @Test
    public void followUpLinkedToAContactOfTheCustomer() throws Exception {
        // The customer's contacts are answered before the form opens. Picking 赵敏 (31) and
        // confirming returns to the form showing that name.
        server.answer("contact/feed/customer/5", "{}", "{\"items\":[{\"id\":31,\"name\":\"赵敏\",\"customerId\":5}],"
                + "\"operations\":[\"CONTACT_ACCESS\"]}");
        openForm();
        host.tap("关联联系人");
        assertTrue(host.current() instanceof SelectContactActivity);
        host.tap("赵敏");
        host.tap("确定");
        assertTrue(host.current() instanceof CreateFollowRecordActivity);
        assertTrue(host.shows("赵敏"));

        host.type("#report_content", "和赵敏确认了交期");
        host.tap("发送");

        // With a contact linked, the body goes to a separate path and carries contactIds as
        // numbers next to the content.
        JSONObject body = new JSONObject(server.lastBody("crm/comment/create/customer/5/contact"));
        assertEquals(31, body.getJSONArray("contactIds").getLong(0));
        assertEquals("和赵敏确认了交期", body.getString("content"));
    }

    @Test
    public void contactDroppedFromTheReviewedSelectionIsNotLinked() throws Exception {
        server.answer("contact/feed/customer/5", "{}", "{\"items\":[{\"id\":31,\"name\":\"赵敏\",\"customerId\":5},"
                + "{\"id\":32,\"name\":\"周芷若\",\"customerId\":5}],\"operations\":[\"CONTACT_ACCESS\"]}");
        openForm();
        host.tap("关联联系人");
        host.tap("赵敏");
        host.tap("周芷若");
        // After two picks, the selection bar opens the review screen. The delete icon at index 2
        // drops 周芷若 (32), the count falls to one, and only 31 is sent.
        host.tap("#layout_selection");
        assertTrue(host.current() instanceof ShowSelectedContactsActivity);
        host.tap("#img_delete_contact 2");
        host.tap("确定");
        assertTrue(host.shows("已选择1个联系人"));
        host.tap("确定");

        host.type("#report_content", "和赵敏确认了交期");
        host.tap("发送");
        JSONArray linked = new JSONObject(server.lastBody("crm/comment/create/customer/5/contact")).getJSONArray("contactIds");
        assertEquals(1, linked.length());
        assertEquals(31, linked.getLong(0));
    }

    @Test
    public void emptyFollowUpIsNotSent() {
        openForm();
        // Whitespace-only text counts as empty. Nothing is posted, a toast explains why, and the
        // form stays open.
        host.type("#report_content", "   ");
        host.tap("发送");

        assertNull(server.lastBody("customer/5/comment"));
        assertTrue(host.takeToasts().contains("跟进信息不能为空"));
        assertTrue(host.current() instanceof CreateFollowRecordActivity);
    }

    @Test
    public void latestFollowUpIsOpenedAndCommentedOn() throws Exception {
        StringBuilder records = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // Ids are built as "7" followed by i, giving 71 to 74. Record 72 is the one whose
            // detail view is seeded.
            records.append(i > 1 ? "," : "").append("{\"id\":7").append(i).append(",\"content\":\"拜访记录").append(i)
                    .append("\",\"customerId\":5,\"customerName\":\"星河贸易有限公司\",\"subType\":0,\"createdAt\":1700000000000}");
        }
        server.answer("crm/comment/feed/platform", "{\"offset\":0}", "{\"items\":[" + records + "]}");
        server.set("crm/comment/72/view", "{\"id\":72,\"content\":\"拜访记录2\",\"customerId\":5,\"createdAt\":1700000000000,"
                + "\"createdById\":1001,\"createdByIdInfo\":{\"id\":1001,\"fullname\":\"王芳\"},\"associations\":{}}");
        CustomerSeeds.openCrmTab(host, server);
        host.tap("#tv_follow_record_more");
        assertTrue(host.current() instanceof FollowRecordListActivity);
        assertTrue(host.shows("拜访记录4"));

        host.tap("拜访记录2");
        assertTrue(host.current() instanceof FollowRecordDetailActivity);
        assertTrue(host.shows("王芳"));
        host.tap("写评论");
        host.type("#report_content", "约了下周见面");
        host.tap("发送");

        // The record's comment goes to the generic comments path, with objectId as the string "72"
        // and objectType 407. The record's detail stays in front.
        JSONObject body = new JSONObject(server.lastBody("comments"));
        assertEquals("72", body.getString("objectId"));
        assertEquals(407, body.getInt("objectType"));
        assertEquals("约了下周见面", body.getString("content"));
        assertTrue(host.current() instanceof FollowRecordDetailActivity);
    }
}
