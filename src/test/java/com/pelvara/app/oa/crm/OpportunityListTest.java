/*
 * Checks the requests behind the main screen's opportunity list: the first load, a sort change, a
 * scope switch from the link-opened list, and a search. Each test reads the last body posted to a
 * feed path and compares its fields. A null last body means that path was never asked.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.OpportunitySearchActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The opportunity list of the main screen's tab: it asks for the user's own opportunities, newest
 * first, and the scope menu switches to the subordinates' ones; its search asks with the keyword.
 */
public class OpportunityListTest extends AppTest {

    /**
     * Shared start for three tests: sign in, launch the main screen and open the opportunity tab,
     * which sends the first my-feed request.
     */
    private void openOpportunityTab() {
        host.signIn();
        host.launch();
        host.tap("#tab_opportunity");
    }

    @Test
    public void tabAsksForMyOpportunitiesNewestFirst() throws Exception {
        openOpportunityTab();

        JSONObject mine = new JSONObject(server.lastBody("opportunity/feed/my"));
        assertEquals("createdAt", mine.getString("orderField"));
        assertEquals("DESC", mine.getString("orderDirection"));
        assertEquals(0, mine.getInt("offset"));
        // The subordinates' feed must not be asked until the scope menu picks it.
        assertNull(server.lastBody("opportunity/feed/sub"));
    }

    @Test
    public void sortByFollowUpTimeAsksNewestFirst() throws Exception {
        openOpportunityTab();
        host.tap("#btn_sort");
        host.tap("最后跟进时间");

        JSONObject mine = new JSONObject(server.lastBody("opportunity/feed/my"));
        assertEquals("followupAt", mine.getString("orderField"));
        assertEquals("DESC", mine.getString("orderDirection"));
    }

    @Test
    public void scopeMenuAsksForMySubordinatesOpportunities() throws Exception {
        host.signIn();
        host.openLink("qywzk://crm/opportunity");
        // Opening the list by link must not ask for the subordinates' feed either; only the menu
        // choice below may.
        assertNull(server.lastBody("opportunity/feed/sub"));

        host.tap("我的商机");
        host.tap("我下属的商机");

        assertTrue(host.shows("我下属的商机"));
        JSONObject subs = new JSONObject(server.lastBody("opportunity/feed/sub"));
        assertEquals(0, subs.getInt("offset"));
    }

    @Test
    public void searchSendsTheKeyword() throws Exception {
        openOpportunityTab();
        host.tap("商机");
        assertTrue(host.current() instanceof OpportunitySearchActivity);

        host.type("#et_search", "采购");

        // The keyword travels in the "item" field of the same my-feed path the list uses.
        assertEquals("采购", new JSONObject(server.lastBody("opportunity/feed/my")).getString("item"));
    }
}
