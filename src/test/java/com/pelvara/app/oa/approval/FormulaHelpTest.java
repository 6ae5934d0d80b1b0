package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ApprovalFunctionDetailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * A form's calculated field: it works out its result from the fields it names, and tapping it
 * opens its help text, the formula with the values filled in.
 */
public class FormulaHelpTest extends AppTest {

    @Test
    public void formulaShowsItsResultAndOpensItsHelpText() {
        ApprovalSeeds.purchaseForm(server);
        server.set("options/501", "{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"n1\",\"name\":\"单价\",\"type\":\"number\",\"properties\":{\"displayName\":\"单价\",\"position\":[\"1\"]}},"
                + "{\"id\":\"n2\",\"name\":\"数量\",\"type\":\"number\",\"properties\":{\"displayName\":\"数量\",\"position\":[\"2\"]}},"
                + "{\"id\":\"e1\",\"name\":\"总价\",\"type\":\"expression\",\"properties\":{\"displayName\":\"总价\",\"unit\":\"元\","
                + "\"rpn\":[\"1\",\"2\",\"*\"],\"exp\":[\"1\",\"*\",\"2\"]}}]}");
        host.signIn();
        host.launch();
        host.tap("工作台");
        host.tap("审批");
        host.tap("#fab");
        host.tap("采购申请");

        host.type("#edit_textview 1", "2500");
        host.type("#edit_textview 2", "2");
        assertTrue(host.shows("5000 元"));

        host.tap("5000 元");
        assertTrue(host.current() instanceof ApprovalFunctionDetailActivity);
        assertTrue(host.shows("单价 2500 * 数量 2"));
    }
}
