package com.pelvara.app.oa.crm;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checking for duplicate customers from the check link: a customer matching the typed name is
 * shown with where it belongs, and one in the open sea can be claimed at once; without a match the
 * screen says so.
 */
public class CustomerCheckTest extends AppTest {

    @Test
    public void duplicateInTheOpenSeaIsShownAndClaimed() throws Exception {
        host.signIn();
        CustomerSeeds.answerPost(server, "crm/customer/feed/exist", "\"term\":\"星河\",\"offset\":0,\"limit\":20",
                "\"items\":[{\"customerId\":5,\"customerName\":\"<hl>星河</hl>贸易有限公司\",\"openseaId\":8,"
                        + "\"openseaName\":\"华东公海\",\"customerPhoneCount\":0,\"contactPhoneCount\":2}]");
        host.openLink("qywzk://crm/customer/check");
        host.type("#et_search_customer", "星河");

        assertTrue(host.shows("星河贸易有限公司"));
        assertTrue(host.shows("归属:华东公海(公海)"));
        assertTrue(host.shows("有2个电话包含“星河”"));
        host.tap("领取");
        JSONObject claim = new JSONObject(server.lastBody("opensea/customer/acquire"));
        assertEquals(5, claim.getLong("customerId"));
        assertEquals(8, claim.getLong("openseaId"));
    }

    @Test
    public void noDuplicateSaysSo() {
        host.signIn();
        CustomerSeeds.answerPost(server, "crm/customer/feed/exist", "\"term\":\"云帆\",\"offset\":0,\"limit\":20", "\"items\":[]");
        host.openLink("qywzk://crm/customer/check");
        host.type("#et_search_customer", "云帆");

        assertTrue(host.shows("没有找到相同的客户，可以放心录入"));
        assertFalse(host.shows("领取"));
    }
}
