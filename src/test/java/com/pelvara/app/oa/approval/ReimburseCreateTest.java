/*
 * Exercises the reimbursement form, opened by link from the form list. The seeded definition has
 * one category c1 (交通费) with one item i1 (打车), which carries a text field. addItem adds one item
 * with an amount. The tests check the total and the posted body, that a detail whose item has no
 * fields still opens, and that an item finished without an amount stays on its own screen.
 */
package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseChildCreateActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A reimbursement chosen from the form list: each item is picked from the company's items with
 * its amount, the total adds the items up, and the reimbursement reaches the server; an item
 * without its amount is not added.
 */
public class ReimburseCreateTest extends AppTest {

    private void openReimbursement() {
        server.set("options/reimburse", "{\"id\":\"reimburse\",\"name\":\"报销\",\"type\":\"reimburse\",\"children\":["
                + "{\"id\":\"c1\",\"name\":\"交通费\",\"children\":[{\"id\":\"i1\",\"name\":\"打车\",\"children\":["
                + "{\"id\":\"note\",\"name\":\"事由\",\"type\":\"text\",\"properties\":{\"displayName\":\"事由\"}}]}]}]}");
        host.signIn();
        host.openLink("qywzk://approve/create");
        host.tap("报销");
    }

    /**
     * Adds one 打车 item: the type picker lists it as category - item, and the amount typed into the
     * item screen goes back to the form when 完成 is tapped.
     */
    private void addItem(String amount) {
        host.tap("#multi_add_btn");
        host.tap("#reimburse_type_layout");
        host.tap("交通费 - 打车");
        host.type("#edit_textview", amount);
        host.tap("完成");
    }

    @Test
    public void itemsAddUpAndTheReimbursementIsSent() throws Exception {
        openReimbursement();
        addItem("12.5");
        addItem("3");
        // The total is 12.5 + 3 = 15.5, shown with two decimals as 15.50.
        assertTrue(host.shows("15.50"));

        host.tap("确定");

        // The body carries the same total as a plain string, 15.5, and both items sit as two
        // children under the single category c1.
        JSONObject body = new JSONObject(server.lastBody("reimburse"));
        assertEquals("15.5", body.getString("amount"));
        JSONObject category = body.getJSONArray("children").getJSONObject(0);
        assertEquals("c1", category.getString("id"));
        assertEquals(2, category.getJSONArray("children").length());
        assertTrue(host.current() instanceof ApprovalDetailActivity);
    }

    @Test
    public void aDetailWithAnItemWithoutFieldsOpens() {
        // The item i1 here has only a name and an amount and no field children, and the detail
        // screen must still render it.
        server.set("reimburse", "[{\"id\":\"21\",\"type\":\"reimburse\",\"title\":\"报销\",\"status\":\"2\",\"owner\":\"1001\","
                + "\"categories\":[{\"id\":\"reimburse\",\"amount\":\"30\",\"children\":[{\"id\":\"c1\",\"name\":\"交通费\","
                + "\"amount\":\"30\",\"children\":[{\"id\":\"i1\",\"name\":\"打车\",\"amount\":\"30\"}]}]}]}]");
        host.signIn();
        host.openLink("qywzk://approve/detail?type=reimburse&id=21");

        assertTrue(host.current() instanceof ApprovalDetailActivity);
        assertTrue(host.shows("交通费"));
    }

    @Test
    public void anItemWithoutItsAmountIsNotAdded() {
        openReimbursement();
        host.tap("#multi_add_btn");
        host.tap("#reimburse_type_layout");
        host.tap("交通费 - 打车");
        // No amount has been typed, so 完成 keeps the item screen open instead of returning to the
        // form.
        host.tap("完成");

        assertTrue(host.current() instanceof ReimburseChildCreateActivity);
        // Going back drops the unfinished item: the form still shows its empty-list hint and the
        // total label, and no 打车 row.
        host.back();
        assertTrue(host.shows("点击右上方按钮添加报销明细"));
        assertTrue(host.shows("报销总额"));
        assertFalse(host.shows("打车"));
    }
}
