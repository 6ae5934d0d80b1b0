package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ApprovalFunctionDetailActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A form's calculated field: it works out its result from the fields it names, and tapping it
 * opens its help text, the formula with the values filled in; a division by zero gives no result,
 * and the form is not sent while its required calculated field has none.
 */
public class FormulaHelpTest extends AppTest {

    /** Opens the purchase form whose calculated field 总价 is 单价 (position 1) op 数量 (position 2). */
    private void openForm(String operator) {
        ApprovalSeeds.purchaseForm(server);
        server.set("options/501", "{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"n1\",\"name\":\"单价\",\"type\":\"number\",\"properties\":{\"displayName\":\"单价\",\"position\":[\"1\"]}},"
                + "{\"id\":\"n2\",\"name\":\"数量\",\"type\":\"number\",\"properties\":{\"displayName\":\"数量\",\"position\":[\"2\"]}},"
                + "{\"id\":\"e1\",\"name\":\"总价\",\"type\":\"expression\",\"properties\":{\"displayName\":\"总价\",\"unit\":\"元\",\"required\":true,"
                + "\"rpn\":[\"1\",\"2\",\"" + operator + "\"],\"exp\":[\"1\",\"" + operator + "\",\"2\"]}}]}");
        ApprovalSeeds.openPurchaseForm(host);
    }

    @Test
    public void formulaShowsItsResultAndOpensItsHelpText() {
        openForm("*");

        host.type("#edit_textview 1", "2500");
        host.type("#edit_textview 2", "2");
        assertTrue(host.shows("5000 元"));

        host.tap("5000 元");
        assertTrue(host.current() instanceof ApprovalFunctionDetailActivity);
        assertTrue(host.shows("单价 2500 * 数量 2"));
    }

    @Test
    public void divisionByZeroGivesNoResultAndTheFormIsNotSentWithoutOne() {
        openForm("/");

        host.type("#edit_textview 1", "2500");
        host.type("#edit_textview 2", "0");
        assertTrue(host.takeToasts().contains("除数不能为0"));
        assertTrue(host.shows("点击查看公式"));

        host.tap("完成");
        assertTrue(host.takeToasts().contains("\"总价\"不能为空"));
        assertNull(server.lastBody("general"));
        assertTrue(host.current() instanceof GeneralApprovalActivity);
    }
}
