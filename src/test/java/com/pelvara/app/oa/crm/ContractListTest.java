/*
 * Checks which list requests the contract screens send, by reading the bodies the server recorded
 * for filter/my and filter/sub. The scope menu and the search screen are driven by tap and typing.
 * The user's own and joint scopes go to filter/my with a category, and the subordinates' scope
 * goes to filter/sub.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.ContractSearchActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The contract list from its link: it asks for all of the user's contracts, newest first; the
 * scope menu switches to the subordinates' contracts; its search asks with the keyword.
 */
public class ContractListTest extends AppTest {

    @Test
    public void linkAsksForMyContractsAndTheScopeMenuForMySubordinates() throws Exception {
        host.signIn();
        host.openLink("qywzk://crm/contract");

        JSONObject mine = new JSONObject(server.lastBody("contract/web/filter/my"));
        assertEquals("ALL", mine.getString("category"));
        assertEquals("createdAt", mine.getString("orderField"));
        // Opening the list must not fetch the subordinates' scope as well; that request starts
        // only from the menu.
        assertNull(server.lastBody("contract/web/filter/sub"));

        // The menu is opened by tapping its current title, then the entry is picked.
        host.tap("我的合同");
        host.tap("我下属的合同");

        // Switching scope restarts the list at its first page, offset 0.
        assertEquals(0, new JSONObject(server.lastBody("contract/web/filter/sub")).getInt("offset"));
    }

    @Test
    public void searchSendsTheKeyword() throws Exception {
        host.signIn();
        host.openLink("qywzk://crm/contract");
        host.tap("搜索合同");
        assertTrue(host.current() instanceof ContractSearchActivity);

        // Typing alone sends the search, with no submit tap. The keyword goes in the item field of
        // the same filter/my request.
        host.type("#et_search", "维保");

        assertEquals("维保", new JSONObject(server.lastBody("contract/web/filter/my")).getString("item"));
    }

    @Test
    public void jointScopeAfterSubordinatesShowsTheEmptyHint() throws Exception {
        // Both endpoints answer with empty lists, so every scope ends on its empty state.
        server.answer("contract/web/filter/my", "{}", "{\"total\":0,\"items\":[]}");
        server.answer("contract/web/filter/sub", "{}", "{\"total\":0,\"items\":[]}");
        host.signIn();
        host.openLink("qywzk://crm/contract");
        assertTrue(host.shows("暂时没有合同哦,点击右下角录入吧~"));

        host.tap("我的合同");
        host.tap("我下属的合同");
        // The title now reads the subordinates' scope; tapping it reopens the menu, from which the
        // joint scope is picked.
        host.tap("我下属的合同");
        host.tap("我联合跟进的合同");
        // settle lets the pending request and redraw finish before the empty hints are checked.
        host.settle();

        assertEquals("JOINT", new JSONObject(server.lastBody("contract/web/filter/my")).getString("category"));
        assertTrue(host.shows("暂无合同"));
        assertTrue(host.shows("暂时没有合同哦,点击右下角录入吧~"));
    }
}
