package com.pelvara.app.oa.report;

import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.host.AppTest;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Work reports: a report written on a template the company offers, for a colleague picked from
 * the address book, reaches the server with the template's answers; a report that names no one
 * to report to is not sent; a report in my list opens with its template's answers and takes a
 * like and a comment.
 */
public class ReportTest extends AppTest {

    private static final String TEMPLATES = "[{\"id\":\"t1\",\"name\":\"日报\",\"icon\":2,\"templateClass\":\"basic\","
            + "\"templateNodeDTOList\":[]},{\"id\":\"t2\",\"name\":\"销售日报\",\"icon\":9,\"templateClass\":\"custom\","
            + "\"templateNodeDTOList\":[{\"id\":\"n1\",\"name\":\"今日拜访\",\"type\":\"textarea\",\"required\":true}]}]";

    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    private void openTemplate() {
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":0,\"userIds\":[1001,1002]},"
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\",\"root\":true},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\"}]}");
        server.set("reports/templates", TEMPLATES);
        host.signIn();
        host.openLink("qywzk://main");
        assertTrue(host.runUntil(() -> Contact.isValidContact(ContactManager.getInstance().getContact(1002L)), 15000));
        host.openLink("qywzk://report/create");
        host.runFor(500);
        host.tap("销售日报");
        assertTrue(host.current() instanceof ReportCreateActivity);
    }

    @Test
    public void reportOnATemplateReachesTheServer() throws Exception {
        // What the server answers to a new report: its id.
        server.answer("reports", "{\"templateId\":\"t2\"}", "\"2001\"");
        openTemplate();
        host.type("#item_detail", "周五日报");
        host.type("#et_data", "拜访三家客户");
        host.tap("汇报对象");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("reports"));
        assertEquals("周五日报", body.getString("title"));
        assertEquals(1002, body.getJSONArray("reportToIds").getLong(0));
        JSONObject answer = body.getJSONArray("templateFormattedContent").getJSONObject(0);
        assertEquals("n1", answer.getString("templateNodeId"));
        assertEquals("拜访三家客户", answer.getString("simpleContent"));
        assertTrue(host.takeToasts().contains("提交成功"));
        assertFalse(host.current() instanceof ReportCreateActivity);
    }

    @Test
    public void reportWithoutItsRecipientIsNotSent() {
        openTemplate();
        host.type("#item_detail", "周五日报");
        host.type("#et_data", "拜访三家客户");
        host.tap("发送");

        assertTrue(server.received("reports").isEmpty());
        assertTrue(host.takeToasts().contains("请选择汇报对象"));
        assertTrue(host.current() instanceof ReportCreateActivity);
    }

    @Test
    public void listedReportShowsItsAnswersAndTakesALikeAndAComment() throws Exception {
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},"
                + "\"reportToIds\":[1001],\"attachments\":[],\"likeList\":[],\"returnFormatedContent\":"
                + "[{\"id\":\"n1\",\"name\":\"今日拜访\",\"type\":\"textarea\",\"simpleContent\":\"拜访三家客户\"}]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://report/list");
        assertTrue(host.current() instanceof ReportListActivity);
        assertEquals("0", server.received("reports").get(0).query.get("type"));
        host.tap("周五日报");
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("今日拜访"));
        assertTrue(host.shows("拜访三家客户"));

        host.tap("#btn_like");
        JSONObject like = new JSONObject(server.lastBody("likes"));
        assertEquals("2001", like.getString("objectId"));
        assertEquals("101", like.getString("objectType"));

        host.tap("写评论");
        assertTrue(host.current() instanceof CommentActivity);
        host.type("#report_content", "收到，辛苦");
        host.tap("发送");
        JSONObject comment = new JSONObject(server.lastBody("comments"));
        assertEquals("2001", comment.getString("objectId"));
        assertEquals("收到，辛苦", comment.getString("content"));
        assertTrue(host.takeToasts().contains("回复成功"));
        assertTrue(host.current() instanceof ReportDetailActivity);
    }
}
