/*
 * Drives a purchase form that holds a detail table, from opening it to sending it. The form
 * definition is replaced so that s1 is a subform holding one childform with a text field s1a. A
 * row is then filled in and saved on the child form screen, and the posted body is read back from
 * the server to check that the row sits under its table.
 */
package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ChildFormPreviewActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A row of a form's detail table, added through its child form: the child form opens from the
 * table's add button, and the saved row shows in the form and goes out with it.
 */
public class ChildFormPreviewTest extends AppTest {

    @Test
    public void addedRowShowsInTheFormAndIsSent() throws Exception {
        ApprovalSeeds.purchaseForm(server);
        // This must come after purchaseForm, which set options/501 to the plain one-field form,
        // and before openPurchaseForm loads the form, so that the screen sees the version with the
        // table.
        server.set("options/501", "{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"f1\",\"name\":\"物品\",\"type\":\"text\",\"properties\":{\"displayName\":\"物品\",\"required\":true}},"
                + "{\"id\":\"s1\",\"name\":\"采购明细\",\"type\":\"subform\",\"properties\":{\"displayName\":\"采购明细\"},\"children\":["
                + "{\"id\":\"s1-0\",\"name\":\"采购明细\",\"type\":\"childform\",\"children\":["
                + "{\"id\":\"s1a\",\"name\":\"型号\",\"type\":\"text\",\"properties\":{\"displayName\":\"型号\"}}]}]}]}");
        ApprovalSeeds.openPurchaseForm(host);

        host.tap("#add_btn");
        assertTrue(host.current() instanceof ChildFormPreviewActivity);
        // On the child form the only text input is the row's 型号 field s1a, so this value is what
        // the saved row must carry.
        host.type("#edit_textview", "ThinkPad X1");
        host.tap("保存");
        assertTrue(host.current() instanceof GeneralApprovalActivity);
        assertTrue(host.shows("明细（一）"));

        // Back on the main form, the required 物品 field f1 is filled so that 完成 can send the form.
        host.type("#edit_textview", "笔记本电脑");
        host.tap("完成");
        // The posted general body lists its tables under children, and the first is expected to be
        // s1; each saved row is a child whose properties map field ids to their values.
        JSONObject table = new JSONObject(server.lastBody("general")).getJSONArray("children").getJSONObject(0);
        assertEquals("s1", table.getString("id"));
        assertEquals("ThinkPad X1", table.getJSONArray("children").getJSONObject(0).getJSONObject("properties").getString("s1a"));
    }
}
