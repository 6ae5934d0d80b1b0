/*
 * Exercises the filter panel of SearchByTypeActivity for files and approvals. openFileSearch and
 * openApprovalSearch reach that screen with search/type answering no elements. Each test opens the
 * panel with #filter_switch and picks values on SelectDocTypeActivity,
 * ApprovalCategoryListActivity or ApprovalStatusListActivity. It then taps #filter_btn and reads
 * the query of the latest search/type request through lastSearch. A missing key, not an empty
 * value, is what counts as no filter.
 */
package com.pelvara.app.oa.search;

import com.pelvara.app.oa.search.activity.ApprovalCategoryListActivity;
import com.pelvara.app.oa.search.activity.ApprovalStatusListActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.search.activity.SelectDocTypeActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Filters of a one-kind search: files by the kind of document picked, approvals by the form and
 * the status picked; the search asks the server with the picked values, and with none for 全部
 * or a status tapped again.
 */
public class SearchFiltersTest extends AppTest {

    /**
     * Each call reads the received list afresh and returns the newest query; it throws if no
     * search/type request has been sent.
     */
    private Map<String, String> lastSearch() {
        List<com.pelvara.host.server.StandInServer.Request> searches = server.received("search/type");
        return searches.get(searches.size() - 1).query;
    }

    private void openFileSearch() {
        // One file group with numFound 5 and one element, so 更多文件 leads to the one-kind search
        // with type 5.
        server.answer("search/v1.8/group", "{\"query\":\"方案\"}", "{\"groupElements\":[{\"docTypeId\":\"5\",\"numFound\":\"5\","
                + "\"elements\":[{\"id\":\"e1\",\"dbId\":\"6001\",\"createAt\":\"1797600000000\","
                + "\"fileMeta\":{\"id\":\"6001\",\"name\":\"<em>方案</em>.docx\",\"length\":\"2048\"}}]}]}");
        // An empty elements array keeps the results empty; these tests only look at what was
        // asked.
        server.set("search/type", "{\"elements\":[]}");
        host.signIn();
        host.openLink("qywzk://work/search");
        host.type("#search_view", "方案");
        host.submit("#search_view");
        host.tap("更多文件");
        assertTrue(host.current() instanceof SearchByTypeActivity);
    }

    @Test
    public void filesAreFilteredByTheirKind() {
        openFileSearch();
        host.tap("#filter_switch");
        host.tap("#factor_doc_type");
        assertTrue(host.current() instanceof SelectDocTypeActivity);
        // Tapping a kind returns to the search screen with its label shown, and it must reach the
        // server as documentType image.
        host.tap("图片");
        assertTrue(host.current() instanceof SearchByTypeActivity);
        assertTrue(host.shows("图片"));
        host.tap("#filter_btn");

        assertEquals("5", lastSearch().get("type"));
        assertEquals("方案", lastSearch().get("query"));
        assertEquals("image", lastSearch().get("documentType"));
    }

    @Test
    public void allKindsOfFilesFilterNothing() {
        openFileSearch();
        host.tap("#filter_switch");
        host.tap("#factor_doc_type");
        host.tap("图片");
        // Picking 全部 after 图片 checks that the earlier choice is cleared rather than kept.
        host.tap("#factor_doc_type");
        host.tap("全部");
        assertTrue(host.shows("全部"));
        host.tap("#filter_btn");

        assertEquals("5", lastSearch().get("type"));
        // 全部 leaves documentType out of the query altogether.
        assertFalse(lastSearch().containsKey("documentType"));
    }

    private void openApprovalSearch() {
        // Seeds the general category with one form, 采购申请 of type purchase; 请假, asserted below, is
        // not part of this seed.
        server.set("options/general", "{\"id\":\"general\",\"name\":\"通用\",\"children\":"
                + "[{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"purchase\"}]}");
        server.set("search/type", "{\"elements\":[]}");
        host.signIn();
        host.launch();
        host.tap("工作台");
        host.tap("审批");
        host.tap("搜索");
        assertTrue(host.current() instanceof SearchByTypeActivity);
    }

    @Test
    public void approvalsAreFilteredByFormAndStatus() {
        openApprovalSearch();

        host.tap("#filter_switch");
        host.tap("#factor_category");
        assertTrue(host.current() instanceof ApprovalCategoryListActivity);
        assertTrue(host.shows("请假"));
        host.tap("采购申请");
        host.tap("#factor_status");
        assertTrue(host.current() instanceof ApprovalStatusListActivity);
        host.tap("已完成");
        assertTrue(host.current() instanceof SearchByTypeActivity);
        assertTrue(host.shows("采购申请"));
        assertTrue(host.shows("已完成"));
        host.tap("#filter_btn");

        // Approvals search with type 7. The form is sent by its type string, not its id 501, and
        // 已完成 is sent as status 4.
        assertEquals("7", lastSearch().get("type"));
        assertEquals("purchase", lastSearch().get("approvalType"));
        assertEquals("4", lastSearch().get("approvalStatus"));
    }

    @Test
    public void statusTappedAgainAndAllFormsFilterNothing() {
        openApprovalSearch();
        host.tap("#filter_switch");
        host.tap("#factor_status");
        host.tap("已完成");
        // Tapping the same status a second time unselects it, so its label disappears.
        host.tap("#factor_status");
        host.tap("已完成");
        assertFalse(host.shows("已完成"));
        host.tap("#factor_category");
        host.tap("全部");
        assertTrue(host.shows("全部"));
        host.tap("#filter_btn");

        assertFalse(lastSearch().containsKey("approvalStatus"));
        assertFalse(lastSearch().containsKey("approvalType"));
    }
}
