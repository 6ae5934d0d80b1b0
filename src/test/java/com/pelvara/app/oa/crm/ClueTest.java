/*
 * Opens the lead list on the seeded filter and checks a lead's detail, repeated contact lookups,
 * an industry change saved as the filter, and the nearby leads requested around a lead's address.
 * Every test seeds through ClueSeeds before sign-in, and the assertions read posted bodies and
 * request queries.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.ClueDetailActivity;
import com.pelvara.app.oa.crm.activity.ClueLocationActivity;
import com.pelvara.app.oa.crm.activity.NearbyClueListActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Leads: the list opens on the saved filter and a lead's detail; a new industry is saved as the
 * filter; from a lead's address the nearby leads are asked for around it.
 */
public class ClueTest extends AppTest {

    private void openLeads() {
        ClueSeeds.seed(server);
        host.signIn();
        host.openLink("qywzk://crm/clue");
    }

    @Test
    public void leadOpensWithItsRegistrationData() {
        openLeads();
        assertTrue(host.shows("上海市"));
        assertTrue(host.shows("同行业客户多"));

        host.tap("蓝海精密机械有限公司");

        assertTrue(host.current() instanceof ClueDetailActivity);
        assertTrue(host.shows("周明"));
        assertTrue(host.shows("精密零件加工"));
        assertTrue(host.shows("上海市闵行区莘庄工业区"));
    }

    @Test
    public void leadContactedWithTheLastContactOpensAgain() {
        openLeads();
        // left_time is 1 while the detail opens and 0 before the first contact tap. The test then
        // expects both contact taps to request contact_phone.
        server.set("api/tourc/clue/left_time", "{\"left_time\":1}");
        server.set("api/tourc/clue/contact_phone", "{\"contact_info\":[{\"contact_name\":\"周明\",\"contact_type\":1,"
                + "\"contact_value\":\"13900000001\"}]}");
        host.tap("蓝海精密机械有限公司");
        server.set("api/tourc/clue/left_time", "{\"left_time\":0}");
        host.tap("#btn_contact_company");
        host.back();

        host.tap("#btn_contact_company");

        assertEquals(2, server.received("api/tourc/clue/contact_phone").size());
        // The number is expected in its masked form.
        assertTrue(host.shows("139********"));
    }

    @Test
    public void pickedIndustryIsSavedAsTheFilter() throws Exception {
        openLeads();

        // Tapping the current industry opens the choices, and picking another one posts the
        // condition.
        host.tap("制造业");
        host.tap("零售业");

        JSONObject body = new JSONObject(server.lastBody("api/tourc/clue/condition"));
        assertEquals("i2", body.getString("industry_id"));
        assertTrue(host.shows("零售业"));
        List<StandInServer.Request> lists = server.received("api/tourc/clue/list");
        assertEquals(2, lists.size());
        // The reloaded list starts again from to_skip 0.
        assertEquals("0", lists.get(1).query.get("to_skip"));
    }

    @Test
    public void nearbyLeadsAreAskedAroundTheLeadsAddress() {
        openLeads();
        server.set("api/tourc/clue/nearby", "{\"clue_list\":[{\"clue_id\":\"c9\",\"company_name\":\"东方塑料制品厂\",\"dist\":1200}]}");
        host.tap("蓝海精密机械有限公司");

        host.tap("查看位置");
        assertTrue(host.current() instanceof ClueLocationActivity);
        host.tap("附近线索");

        assertTrue(host.current() instanceof NearbyClueListActivity);
        StandInServer.Request asked = server.received("api/tourc/clue/nearby").get(0);
        // The location comes from the lead's coordinates, and the industry from the saved filter's
        // id.
        assertEquals("121.38,31.11", asked.query.get("location"));
        assertEquals("i1", asked.query.get("industry"));
        assertTrue(host.shows("东方塑料制品厂"));
    }
}
