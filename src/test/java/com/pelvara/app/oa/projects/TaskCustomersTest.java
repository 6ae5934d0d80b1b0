/*
 * Checks the customers linked to task 5 from its customer screen. One test unlinks a customer and
 * reads the edit body; the other picks a customer from the user's own customers and checks both
 * the screen and the edit body. Every edit carries the task's full relate.customer list.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Customers linked to a task: the detail's customer row lists them, and an editor unlinking a
 * chosen one after the confirmation saves the task with the other customers only; a customer
 * picked from the user's customers joins those linked.
 */
public class TaskCustomersTest extends AppTest {

    @Test
    public void unlinkedCustomerLeavesTheTask() throws Exception {
        // Two linked customers, 31 and 32, so unlinking one must leave exactly one.
        TaskSeeds.openTask(host, server, "\"status\":\"0\",\"userPermission\":2147483647,\"relate\":{\"customer\":["
                + "{\"id\":\"31\",\"title\":\"星河科技\"},{\"id\":\"32\",\"title\":\"远航贸易\"}]}");

        host.tap("#item_customer");
        assertTrue(host.current() instanceof TaskCustomerInfoActivity);
        assertTrue(host.shows("星河科技"));
        host.tap("编辑");
        host.tap("星河科技");
        host.tap("取消关联");
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/edit"));
        assertEquals("5", body.getString("taskId"));
        // The saved task's relate.customer holds only the customer that was not unlinked.
        JSONArray customers = body.getJSONObject("task").getJSONObject("relate").getJSONArray("customer");
        assertEquals(1, customers.length());
        assertEquals("远航贸易", customers.getJSONObject(0).getString("title"));
    }

    @Test
    public void pickedCustomerJoinsTheTask() throws Exception {
        // Answers the user's-customer query for the body {} with one customer, id 32, which the
        // picker then lists.
        server.answer("customer/web/filter/my", "{}", "{\"items\":[{\"id\":32,\"name\":\"远航贸易\",\"owner\":1001}]}");
        TaskSeeds.openTask(host, server, "\"status\":\"0\",\"userPermission\":2147483647,\"relate\":{\"customer\":["
                + "{\"id\":\"31\",\"title\":\"星河科技\"}]}");
        host.tap("#item_customer");

        host.tap("#add_txt");
        host.tap("远航贸易");
        host.tap("确定");

        assertTrue(host.current() instanceof TaskCustomerInfoActivity);
        assertTrue(host.shows("远航贸易"));
        JSONArray customers = new JSONObject(server.lastBody("project/projects/tasks/edit"))
                .getJSONObject("task").getJSONObject("relate").getJSONArray("customer");
        assertEquals(2, customers.length());
        // The existing customer keeps first place and the picked one is appended; its numeric id
        // 32 comes back as the string "32".
        assertEquals("星河科技", customers.getJSONObject(0).getString("title"));
        assertEquals("32", customers.getJSONObject(1).getString("id"));
    }
}
