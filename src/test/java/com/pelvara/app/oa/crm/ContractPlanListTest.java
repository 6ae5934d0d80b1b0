/*
 * Seeds four overdue payment plans and opens the CRM tab. It checks that the home preview stops at
 * three, then follows the more link and checks the full list and the request it sent.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.ContractPlanListActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The CRM home previews three overdue payment plans of the user's scope; "more" opens the whole
 * list with the same filter.
 */
public class ContractPlanListTest extends AppTest {

    @Test
    public void moreOpensAllOverduePlansOfTheScope() throws Exception {
        StringBuilder plans = new StringBuilder();
        // Plans 1 to 4 get ids 41 to 44 and stages 1 to 4. Four is one more than the preview
        // shows.
        for (int i = 1; i <= 4; i++) {
            plans.append(i > 1 ? "," : "").append("{\"id\":4").append(i).append(",\"contractId\":9,\"contractName\":\"合同")
                    .append(i).append("\",\"stage\":").append(i).append(",\"receivable\":30000,\"paidDate\":1700000000000}");
        }
        // Answered for days 0 and offset 0, the filter that both the home preview and the full
        // list must send.
        server.answer("crm/platform/feed/contract/pay/un", "{\"days\":0,\"offset\":0}", "{\"items\":[" + plans + "]}");
        CustomerSeeds.openCrmTab(host, server);
        assertTrue(host.shows("合同3"));
        assertFalse(host.shows("合同4"));

        host.tap("#tv_contract_plan_more");

        assertTrue(host.current() instanceof ContractPlanListActivity);
        assertTrue(host.shows("合同4"));
        JSONObject body = new JSONObject(server.lastBody("crm/platform/feed/contract/pay/un"));
        assertEquals(0, body.getInt("days"));
        // 1001 is the same scope id the CRM home sends for the signed-in user.
        assertEquals(1001, body.getJSONArray("scope").getLong(0));
    }
}
