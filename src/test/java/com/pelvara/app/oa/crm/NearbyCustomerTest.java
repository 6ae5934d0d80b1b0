package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.NearbyCustomerListActivity;
import com.pelvara.app.oa.crm.activity.NearbyCustomerMapActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Customers near the device, from the customer list: asked around the device's position within
 * five kilometres among the list's customers, listed, and shown on the map; nobody near says so.
 */
public class NearbyCustomerTest extends AppTest {

    @Test
    public void customersAroundTheDeviceAreListedAndMapped() throws Exception {
        server.answer("customer/lbs/my", "{}", "{\"total\":1,\"items\":[{\"id\":5,\"name\":\"星河贸易有限公司\","
                + "\"owner\":1001,\"coordinate\":\"31.236,121.483\",\"place\":\"南京东路100号\",\"distance\":800}]}");
        host.signIn();
        host.openLink("qywzk://crm/customer");
        host.tap("#btn_nearby_customer");

        assertTrue(host.current() instanceof NearbyCustomerListActivity);
        // the position comes from the location client's own thread
        assertTrue(host.runUntil(() -> host.shows("星河贸易有限公司"), 10000));
        JSONObject asked = new JSONObject(server.lastBody("customer/lbs/my"));
        assertEquals(5.0, asked.getDouble("distance"), 0);
        assertEquals("ALL", asked.getString("category"));
        assertTrue(asked.has("coordinate"));

        host.tap("地图");
        assertTrue(host.current() instanceof NearbyCustomerMapActivity);
        assertEquals("附近5公里的客户", host.current().getTitle().toString());
        assertTrue(host.runUntil(() -> server.received("customer/lbs/my").size() == 2, 10000));
    }

    @Test
    public void nobodyNearSaysSo() {
        server.answer("customer/lbs/my", "{}", "{\"total\":0,\"items\":[]}");
        host.signIn();
        host.openLink("qywzk://crm/customer");
        host.tap("#btn_nearby_customer");

        assertTrue(host.runUntil(() -> host.shows("附近没有客户"), 10000));
    }
}
