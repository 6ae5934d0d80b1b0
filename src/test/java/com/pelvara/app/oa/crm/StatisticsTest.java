package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CrmContractStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerStatusStatisticsActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data analysis home from its link: its charts ask for this year's figures of the signed-in
 * user; its sections open the customer-status and contract-amount statistics with what it loaded.
 */
public class StatisticsTest extends AppTest {

    private void openStatistics() {
        host.signIn();
        CustomerSeeds.addressBook(host, server);
        server.answer("customer/statics", "{}", "{\"items\":[{\"status\":1,\"name\":\"初访\",\"count\":4},"
                + "{\"status\":2,\"name\":\"意向\",\"count\":2}]}");
        server.answer("crm/contract/statistics/amount/curve", "{}",
                "{\"items\":[{\"index\":1,\"statistics\":{\"paidAmount\":1000,\"totalAmount\":5000}}]}");
        host.openLink("qywzk://crm/statistics");
    }

    @Test
    public void homeAsksForThisYearsFiguresAndOpensTheStatuses() throws Exception {
        openStatistics();

        JSONObject body = new JSONObject(server.lastBody("crm/customer/statistics/curve/union"));
        assertEquals(1001, body.getJSONArray("scope").getLong(0));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), body.getInt("year"));
        assertEquals("MONTH", body.getString("type"));

        host.tap("客户状态");

        assertTrue(host.current() instanceof CrmCustomerStatusStatisticsActivity);
        assertTrue(host.shows("初访"));
        assertTrue(host.shows("4"));
    }

    @Test
    public void contractAmountShowsThePaidShareOfAMonth() {
        openStatistics();
        host.tap("合同金额");

        assertTrue(host.current() instanceof CrmContractStatisticsActivity);
        assertTrue(host.shows("20%"));
        assertTrue(host.shows("合同回款金额:1000.0"));
        assertTrue(host.shows("合同金额:5000.0"));
    }
}
