/*
 * Opens customer 88's opportunity list straight from an Intent carrying DealsSeeds' customer
 * model, then the form behind the fab, and checks the create body. The list's GET is seeded as a
 * match record with customer, offset and limit query fields, and it grants OPPORTUNITY_CREATE. The
 * form data has one process, 3, whose stages are listed out of order.
 */
package com.pelvara.app.oa.crm;

import android.content.Intent;

import com.pelvara.app.oa.crm.activity.CrmOpportunityActivity;
import com.pelvara.app.oa.crm.activity.CustomerOpportunityListActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Creating an opportunity from a customer's opportunity list: the form opens with the customer
 * fixed and the first stage of the sales process, and what was typed reaches the server.
 */
public class OpportunityCreateTest extends AppTest {

    private void openCustomerOpportunities() {
        server.set("opportunity/create/pre", DealsSeeds.OPPORTUNITY_PRE);
        CustomerSeeds.answerGet(server, "opportunity/feed/customer/88",
                "\"customerId\":\"88\",\"offset\":\"0\",\"limit\":\"20\"",
                "\"operations\":[\"OPPORTUNITY_ACCESS\",\"OPPORTUNITY_CREATE\"],\"items\":[]");
        host.signIn();
        host.start(new Intent(host.app(), CustomerOpportunityListActivity.class).putExtra("customerModel", DealsSeeds.customer()));
        host.tap("#fab");
    }

    @Test
    public void opportunityOfACustomerReachesTheServer() throws Exception {
        openCustomerOpportunities();
        assertTrue(host.current() instanceof CrmOpportunityActivity);
        assertTrue(host.shows("星河贸易"));

        // The fields at index 1 and 2 take the name and the amount. The body carries progress 3
        // with stage 31, the stage whose order is 1 even though 32 is listed first, and the amount
        // as the typed string.
        host.type("#et_hint 1", "年度采购");
        host.type("#et_hint 2", "12000.5");
        host.tap("保存");

        JSONObject body = new JSONObject(server.lastBody("opportunity/create"));
        assertEquals("年度采购", body.getString("name"));
        assertEquals(88, body.getLong("customerId"));
        assertEquals("12000.5", body.getString("expectedAmount"));
        assertEquals(3, body.getInt("progressId"));
        assertEquals(31, body.getInt("stageId"));
        assertFalse(host.current() instanceof CrmOpportunityActivity);
    }

    @Test
    public void opportunityWithoutNameIsNotSent() {
        openCustomerOpportunities();
        // Only the amount is typed, so the missing name stops the send. Exactly one toast appears
        // and the form stays open.
        host.type("#et_hint 2", "500");
        host.tap("保存");

        assertNull(server.lastBody("opportunity/create"));
        assertEquals(Collections.singletonList("商机名称不能为空"), host.takeToasts());
        assertTrue(host.current() instanceof CrmOpportunityActivity);
    }
}
