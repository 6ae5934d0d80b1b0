/*
 * Each test seeds server answers by path, drives the report screens through the host or builds
 * them with Robolectric controllers, then checks recorded queries and bodies, toasts and the
 * current screen. TEMPLATES offers three templates: t1, a basic daily one; t2, a custom one with
 * one required textarea node n1; and t3, a basic one with type 2 that the weekly test expects back
 * as the report type. openTemplate seeds them, enters with colleagues, opens the create link and
 * taps a template by name. The contact manager is a singleton, so it is released after every test
 * to keep one test's contacts from the next.
 */
package com.pelvara.app.oa.report;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.calendar.CalendarSeeds;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.report.activity.DateSelectActivity;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;
import com.lanritor.contact.ContactManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Work reports: a report written on a template the company offers, for a colleague picked from
 * the address book, reaches the server with the template's answers; the extra text typed for a
 * picked option is sent as typed after the options were scrolled; a weekly report is dated on
 * the week picked; a report that names no one to report to is not sent; a report in my list
 * opens with its template's answers and takes a like and a comment; each kind of my reports is
 * asked for by its own type; the list shows again after the screen is recreated; a report left
 * while its template loads closes quietly; a link naming a template asks for no template list;
 * dictation released within a second is dropped.
 */
public class ReportTest extends AppTest {

    private static final String TEMPLATES = "[{\"id\":\"t1\",\"name\":\"日报\",\"icon\":2,\"templateClass\":\"basic\","
            + "\"templateNodeDTOList\":[]},{\"id\":\"t2\",\"name\":\"销售日报\",\"icon\":9,\"templateClass\":\"custom\","
            + "\"templateNodeDTOList\":[{\"id\":\"n1\",\"name\":\"今日拜访\",\"type\":\"textarea\",\"required\":true}]},"
            + "{\"id\":\"t3\",\"name\":\"周报\",\"type\":2,\"templateClass\":\"basic\",\"templateNodeDTOList\":[]}]";

    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    private void openTemplate(String name) {
        server.set("reports/templates", TEMPLATES);
        CalendarSeeds.enterWithColleagues(host, server);
        host.openLink("qywzk://report/create");
        // Half a second lets the template list arrive before the tap looks for the name.
        host.runFor(500);
        host.tap(name);
        assertTrue(host.current() instanceof ReportCreateActivity);
    }

    @Test
    public void reportOnATemplateReachesTheServer() throws Exception {
        // What the server answers to a new report: its id.
        server.answer("reports", "{\"templateId\":\"t2\"}", "\"2001\"");
        // On t2 the #et_data field is node n1, so its text must come back as that node's
        // simpleContent.
        openTemplate("销售日报");
        host.type("#item_detail", "周五日报");
        host.type("#et_data", "拜访三家客户");
        host.tap("汇报对象");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");

        // The title comes from #item_detail, the recipient is 1002 picked under 汇报对象, and the one
        // answer belongs to node n1.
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
    public void extraTextOfAPickedOptionSurvivesScrollingTheOptions() throws Exception {
        // Thirty options, each taking extra text, make the list long enough to scroll after the
        // first one is picked and its text typed.
        StringBuilder options = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            options.append(i > 1 ? "," : "").append("{\"value\":\"项目").append(i)
                    .append("\",\"addInput\":true,\"addInputText\":\"天\"}");
        }
        server.set("reports/templates", "[{\"id\":\"t4\",\"name\":\"项目周报\",\"icon\":9,\"templateClass\":\"custom\","
                + "\"templateNodeDTOList\":[{\"id\":\"n2\",\"name\":\"参与项目\",\"type\":\"checkbox\","
                + "\"compositeProperties\":[" + options + "]}]}]");
        server.answer("reports", "{\"templateId\":\"t4\"}", "\"2003\"");
        CalendarSeeds.enterWithColleagues(host, server);
        host.openLink("qywzk://report/create");
        host.runFor(500);
        host.tap("项目周报");
        host.type("#item_detail", "本周项目");
        host.tap("参与项目");
        // Row 1 of the host's selector comes back as selectedItem 0 in the body.
        host.tap("#item_check 1");
        host.type("#item_edit_text 1", "3");
        for (int i = 0; i < 4; i++) {
            host.scroll("#select_list", "down");
        }
        host.tap("确定");
        host.tap("汇报对象");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");

        // Only the picked option is sent, with the 3 typed before the four scrolls still attached.
        JSONObject answer = new JSONObject(server.lastBody("reports")).getJSONArray("templateFormattedContent").getJSONObject(0);
        assertEquals(1, answer.getJSONArray("compositeContent").length());
        assertEquals(0, answer.getJSONArray("compositeContent").getJSONObject(0).getInt("selectedItem"));
        assertEquals("3", answer.getJSONArray("compositeContent").getJSONObject(0).getString("addContent"));
    }

    @Test
    public void weeklyReportIsDatedOnThePickedWeek() throws Exception {
        server.answer("reports", "{\"templateId\":\"t3\"}", "\"2002\"");
        openTemplate("周报");
        host.tap("日期");
        assertTrue(host.current() instanceof DateSelectActivity);
        // Date row 2 is taken as the week before the current one, and picking it returns to the
        // create screen.
        host.tap("#tv_date 2");
        assertTrue(host.current() instanceof ReportCreateActivity);
        host.type("#et_data", "完成三个版本");
        host.tap("汇报对象");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");

        Calendar lastMonday = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (dow + 5) % 7 counts the days since
        // Monday: Monday 2 gives 0 and Sunday 1 gives 6. Going back that far and 7 more lands on
        // the previous week's Monday; on a Wednesday (4) that is 2 + 7 = 9 days back.
        lastMonday.add(Calendar.DATE, -((lastMonday.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7);
        // Keeps that date and sets hour, minute and second to zero; with the milliseconds cleared
        // next, the value is that Monday's local midnight.
        lastMonday.set(lastMonday.get(Calendar.YEAR), lastMonday.get(Calendar.MONTH), lastMonday.get(Calendar.DATE), 0, 0, 0);
        lastMonday.set(Calendar.MILLISECOND, 0);
        JSONObject body = new JSONObject(server.lastBody("reports"));
        assertEquals(2, body.getInt("type"));
        assertEquals(lastMonday.getTimeInMillis(), body.getLong("reportDate"));
        assertEquals("完成三个版本", body.getString("content"));
    }

    @Test
    public void reportWithoutItsRecipientIsNotSent() {
        openTemplate("销售日报");
        host.type("#item_detail", "周五日报");
        host.type("#et_data", "拜访三家客户");
        // 发送 is tapped without visiting 汇报对象, so nothing may be posted to reports.
        host.tap("发送");

        assertTrue(server.received("reports").isEmpty());
        assertTrue(host.takeToasts().contains("请选择汇报对象"));
        assertTrue(host.current() instanceof ReportCreateActivity);
    }

    @Test
    public void listedReportShowsItsAnswersAndTakesALikeAndAComment() throws Exception {
        // The detail takes node names and simpleContent from returnFormatedContent, and the
        // creator from createdByIdInfo.
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},"
                + "\"reportToIds\":[1001],\"attachments\":[],\"likeList\":[],\"returnFormatedContent\":"
                + "[{\"id\":\"n1\",\"name\":\"今日拜访\",\"type\":\"textarea\",\"simpleContent\":\"拜访三家客户\"}]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://report/list");
        assertTrue(host.current() instanceof ReportListActivity);
        // The list's first request is for the default kind, type 0.
        assertEquals("0", server.received("reports").get(0).query.get("type"));
        host.tap("周五日报");
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("今日拜访"));
        assertTrue(host.shows("拜访三家客户"));

        host.tap("#btn_like");
        JSONObject like = new JSONObject(server.lastBody("likes"));
        assertEquals("2001", like.getString("objectId"));
        // A like names its object by id and type, and 101 is the type this test expects for a
        // report.
        assertEquals("101", like.getString("objectType"));

        host.tap("写评论");
        assertTrue(host.current() instanceof CommentActivity);
        host.type("#report_content", "收到，辛苦");
        host.tap("发送");
        // The comment posts its content under the report's id, and the detail is shown again once
        // the reply succeeds.
        JSONObject comment = new JSONObject(server.lastBody("comments"));
        assertEquals("2001", comment.getString("objectId"));
        assertEquals("收到，辛苦", comment.getString("content"));
        assertTrue(host.takeToasts().contains("回复成功"));
        assertTrue(host.current() instanceof ReportDetailActivity);
    }

    @Test
    public void scrollingToTheEndOfAFullPageOfReportsAsksForTheNext() {
        // Twenty-one reports make one full page of 20 plus one, so 日报21 can only show after the
        // list asks again with offset 20.
        for (int i = 1; i <= 21; i++) {
            server.add("reports", "{\"id\":\"" + (3000 + i) + "\",\"title\":\"日报" + i + "\",\"createdById\":\"1002\","
                    + "\"createdAt\":\"1797600000000\",\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"}}");
        }
        host.signIn();
        host.openLink("qywzk://report/list");
        // Scrolls at most eight times and stops once 日报21 shows; runUntil below waits up to five
        // seconds more for the second page.
        for (int i = 0; i < 8 && !host.shows("日报21"); i++) {
            host.scroll("#recycler_view", "down");
        }

        assertTrue(host.runUntil(() -> host.shows("日报21"), 5000));
        List<StandInServer.Request> lists = server.received("reports");
        assertEquals("20", lists.get(lists.size() - 1).query.get("offset"));
    }

    @Test
    public void reportTiedToNoCustomerShowsItsAnswers() {
        // customerId and tags are present as null rather than absent, and the detail must still
        // show its answers.
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},\"customerId\":null,\"tags\":null,"
                + "\"reportToIds\":[1001],\"attachments\":[],\"likeList\":[],\"returnFormatedContent\":"
                + "[{\"id\":\"n1\",\"name\":\"今日拜访\",\"type\":\"textarea\",\"simpleContent\":\"拜访三家客户\"}]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://report/list");
        host.tap("周五日报");
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("拜访三家客户"));
    }

    @Test
    public void eachKindOfMyReportsIsAskedForItsOwnType() {
        host.signIn();
        host.openLink("qywzk://report/list");
        host.tap("#custom_title");
        host.tap("我收到的");
        host.tap("#custom_title");
        host.tap("抄送我的");

        // Only the first and last requests are pinned down; the 我收到的 load is looked for anywhere
        // in the list.
        List<StandInServer.Request> lists = server.received("reports");
        assertEquals("0", lists.get(0).query.get("type"));
        assertTrue(lists.stream().anyMatch(list -> "1".equals(list.query.get("type"))));
        assertEquals("4", lists.get(lists.size() - 1).query.get("type"));
        assertEquals("抄送我的", ((TextView) host.find("#custom_title")).getText().toString());
    }

    @Test
    public void reportListShowsAgainAfterTheScreenIsRecreated() {
        host.signIn();
        // Built through a controller rather than a link, so recreate() can be called on it;
        // afterwards the fragment tagged 0 must be shown, not hidden.
        ActivityController<ReportListActivity> list = Robolectric.buildActivity(ReportListActivity.class).setup();
        host.settle();
        list.recreate();
        host.settle();
        assertFalse(list.get().getSupportFragmentManager().findFragmentByTag("0").isHidden());
    }

    @Test
    public void reportLeftWhileItsTemplateLoadsClosesQuietly() {
        server.set("reportTemplate/t9", "{\"id\":\"t9\",\"name\":\"日报\",\"type\":1,\"templateClass\":\"basic\",\"templateNodeDTOList\":[]}");
        host.signIn();
        // The template id goes in as an extra, so the screen asks reportTemplate/t9 for that one
        // template.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportCreateActivity.class).putExtra("templateId", "t9");
        ActivityController<ReportCreateActivity> screen = Robolectric.buildActivity(ReportCreateActivity.class, intent).create().start().resume();
        // the template's answer has come and waits for the main thread, which has not run since
        okhttp3.Dispatcher calls = com.pelvara.lib.sdk.net.http.PelvaraRestClient.getOkHttpClient().dispatcher();
        // The loop yields instead of settling the host, so the main thread never runs;
        // 20_000_000_000 ns caps the wait at 20 seconds.
        long end = System.nanoTime() + 20_000_000_000L;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.nanoTime() < end) {
            Thread.yield();
        }
        assertEquals(1, server.received("reportTemplate/t9").size());
        // The screen is torn down before the host settles, so the pending template callback runs
        // after destroy, and settling must not throw.
        screen.pause().stop().destroy();
        host.settle();
    }

    @Test
    public void linkNamingATemplateAsksForNoTemplateList() {
        server.set("reportTemplate/t9", "{\"id\":\"t9\",\"name\":\"日报\",\"type\":1,\"templateClass\":\"basic\",\"templateNodeDTOList\":[]}");
        host.signIn();
        // A templateId in the link opens the create screen on that template directly.
        host.openLink("qywzk://report/create?templateId=t9");
        assertTrue(host.current() instanceof ReportCreateActivity);
        assertTrue(server.received("reports/templates").isEmpty());
    }

    @Test
    public void dictationReleasedWithinASecondIsDropped() {
        openTemplate("日报");
        host.tap("#item_detail");
        View voice = host.find("#iv_voice_input");
        // Down and up share one event time, so the press lasts zero milliseconds, well under a
        // second.
        long now = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The press must raise a recording dialog, found as the latest dialog Robolectric has
        // seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        host.settle();

        assertFalse(dialog.isShowing());
        List<String> toasts = host.takeToasts();
        // The toast list doubles as the failure message, so an unexpected toast shows up when an
        // assertion fails.
        assertTrue(toasts.toString(), toasts.contains("录音时间太短"));
        assertFalse(toasts.toString(), toasts.toString().contains("no speech service"));
    }
}
