/*
 * Each test drives the app through host taps and typing against a server seeded by path, then
 * checks the screen and the queries and bodies the server recorded. openReportPicker seeds
 * everything the picker needs, then signs in and walks from the workbench to the picker, so each
 * test starts on the picker. Seeding comes before signing in, so the answers are in place when the
 * screens ask for them.
 */
package com.pelvara.app.oa.report;

import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.report.activity.ReportSelectActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Linking reports to an item: an approval form's link row offers my reports, and the report
 * picked there goes out with the form; the picker's kinds ask for their own reports, and a pick
 * removed from the chosen list is not kept; the picker's search finds reports to pick, or says
 * it found none.
 */
public class ReportLinkTest extends AppTest {

    /**
     * Seeds the option tree (group general holding template 501, and 501 holding one required text
     * field), the form path and one report by user 1002. It ends by asserting the picker is open,
     * which every test relies on.
     */
    private void openReportPicker() {
        server.set("options/general", "{\"id\":\"general\",\"name\":\"通用\",\"children\":"
                + "[{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\"}]}");
        server.set("options/501", "{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\",\"children\":"
                + "[{\"id\":\"f1\",\"name\":\"物品\",\"type\":\"text\",\"properties\":{\"displayName\":\"物品\",\"required\":true}}]}");
        server.set("general", "{\"type\":\"general\",\"title\":\"采购申请\",\"status\":\"0\",\"owner\":\"1001\"}");
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},\"type\":1}");
        host.signIn();
        host.launch();
        host.tap("工作台");
        host.tap("审批");
        host.tap("#fab");
        host.tap("采购申请");
        // The form's link button offers kinds of items to link, and 关联汇报 opens the report picker.
        host.tap("#associate_add_btn");
        host.tap("关联汇报");
        assertTrue(host.current() instanceof ReportSelectActivity);
    }

    @Test
    public void pickedReportIsSentWithTheForm() throws Exception {
        openReportPicker();
        host.tap("周五日报");
        assertTrue(host.shows("已选择1个汇报"));
        host.tap("确定");
        assertTrue(host.current() instanceof GeneralApprovalActivity);
        assertTrue(host.shows("关联汇报 - 周五日报"));

        // The seeded field is marked required, so it is filled before 完成 submits the form to the
        // general path, where the linked report travels under relate.report.
        host.type("#edit_textview", "笔记本电脑");
        host.tap("完成");
        JSONObject form = new JSONObject(server.lastBody("general"));
        assertEquals("2001", form.getJSONObject("relate").getJSONArray("report").getJSONObject(0).getString("id"));
    }

    @Test
    public void copiedReportsAreAskedForAndARemovedPickIsNotKept() {
        openReportPicker();
        // The title opens the kind menu, and choosing 抄送我的 reloads the list; only the newest
        // reports request is checked for type 4.
        host.tap("#custom_title");
        host.tap("抄送我的");
        List<StandInServer.Request> lists = server.received("reports");
        assertEquals("4", lists.get(lists.size() - 1).query.get("type"));

        host.tap("周五日报");
        // The summary bar opens the chosen list; deleting the pick there and going back must drop
        // the picker's count to zero and leave the form without the link.
        host.tap("#sum_layout");
        host.tap("#icon_delete");
        host.back();
        assertTrue(host.shows("已选择0个汇报"));
        host.tap("确定");
        assertTrue(host.current() instanceof GeneralApprovalActivity);
        assertFalse(host.shows("关联汇报 - 周五日报"));
    }

    @Test
    public void reportFoundByThePickersSearchIsPicked() {
        // Search answers are keyed on the query: 季报 finds nothing, and 周报 finds one element whose
        // title carries em markup, which must be shown stripped, since the tap below uses the
        // plain title.
        server.answer("search/type", "{\"query\":\"季报\"}", "{\"elements\":[]}");
        server.answer("search/type", "{\"query\":\"周报\"}", "{\"elements\":[{\"id\":\"e1\",\"dbId\":\"2002\",\"docId\":\"d2\","
                + "\"title\":\"第一周<em>周报</em>\",\"createAt\":\"1797600000000\",\"createByInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"}}]}");
        openReportPicker();
        host.tap("搜索");
        host.type("#search_src_text", "季报");
        host.submit("#search_src_text");
        assertTrue(host.takeToasts().contains("暂无搜索结果"));

        host.type("#search_src_text", "周报");
        host.submit("#search_src_text");
        // Index 1 is the second search, the one for 周报, and it must ask with type 1.
        assertEquals("1", server.received("search/type").get(1).query.get("type"));
        host.tap("第一周周报");
        assertTrue(host.shows("已选择1个汇报"));
    }
}
