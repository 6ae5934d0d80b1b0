/*
 * Covers the annual-leave balance check on the leave form. openLeaveForm seeds a form whose leave
 * type defaults to item 0 (年假) and whose period is set by the day, and answers the balance from
 * holidayStatistics/annualDay. It then opens the form list by link and picks 请假. One test sends
 * leave inside a balance of 5 days, and the other expects a balance of 0.25 days to block sending.
 */
package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A leave approval chosen from the form list: annual leave shows the balance the server keeps,
 * leave within it is sent, leave beyond it is refused.
 */
public class LeaveApprovalTest extends AppTest {

    private void openLeaveForm(double annualDays) {
        server.set("options/vacate", "{\"id\":\"vacate\",\"name\":\"请假\",\"type\":\"vacate\",\"children\":["
                + "{\"id\":\"leaveType\",\"name\":\"请假类型\",\"type\":\"select\",\"properties\":{\"displayName\":\"请假类型\","
                + "\"required\":true,\"value\":\"0\",\"items\":[{\"value\":\"年假\",\"hrmLeaveType\":\"1\"},{\"value\":\"事假\",\"hrmLeaveType\":\"2\"}]}},"
                + "{\"id\":\"period\",\"name\":\"请假时间\",\"type\":\"period\",\"properties\":{\"displayName\":\"请假时间\","
                + "\"required\":true,\"accuracy\":\"day\"}}]}");
        // annualDays is joined as a double, so 5 reaches the screen as 5.0, which is why the
        // balance label reads 可用年假5.0天.
        server.set("holidayStatistics/annualDay", "{\"annualDay\":" + annualDays + ",\"overdraft\":false,\"dayHours\":8}");
        host.signIn();
        host.openLink("qywzk://approve/create");
        host.tap("请假");
        // Gives the form time to load the balance before the tests read it or tap 完成.
        host.runFor(500);
    }

    @Test
    public void leaveWithinTheBalanceIsSent() throws Exception {
        openLeaveForm(5);
        assertTrue(host.shows("可用年假5.0天"));

        host.tap("完成");

        // Nothing is typed, so the defaults are sent: leave type value 0, and a period whose sum
        // is 0.5 days.
        JSONObject properties = new JSONObject(server.lastBody("vacate")).getJSONObject("properties");
        assertEquals(0, properties.getInt("leaveType"));
        assertTrue(properties.getString("period").contains("\"sum\":0.5"));
    }

    @Test
    public void leaveBeyondTheBalanceIsRefused() {
        // A balance of 0.25 days is smaller than the 0.5 days that the untouched period counts, so
        // sending has to be refused.
        openLeaveForm(0.25);

        host.tap("完成");

        assertNull(server.lastBody("vacate"));
        assertTrue(host.shows("请假时长超出可用年假范围，请修改请假时间"));
        assertTrue(host.current() instanceof GeneralApprovalActivity);
    }
}
