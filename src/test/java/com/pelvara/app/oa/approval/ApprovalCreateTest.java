/*
 * Walks a form from the form list through to submission against the scripted server. Most tests
 * seed purchase form 501, open it through ApprovalSeeds, type into its single field and tap done,
 * then read the body posted to general. Several tests replace options/501 to cover other field
 * kinds, such as a date, a cascade and null-valued keys. Submitting a flow needs general/enabled
 * and general/reviews/501; the no-flow test leaves both unset and expects a hint instead.
 */
package com.pelvara.app.oa.approval;

import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Starting an approval from my approvals: the form list offers the company's forms, the filled
 * form reaches the server, and the approval is submitted with the flow the server offers; a
 * required field left empty sends nothing, and without a flow nothing is submitted; a required
 * department is picked from the company's departments.
 */
public class ApprovalCreateTest extends AppTest {

    @Test
    public void filledFormIsSentAndSubmittedWithItsFlow() throws Exception {
        ApprovalSeeds.purchaseForm(server);
        // Together with reviews/501 this gives the sent form a flow. The no-flow test seeds
        // neither and gets the no-flow dialog.
        server.set("general/enabled", "{\"enabledAndroid\":\"1\"}");
        // One flow, flow1, whose single approver is 李雷 (1002); the detail screen shows him, and
        // the submission names flow1.
        server.set("general/reviews/501", "{\"items\":[{\"id\":\"flow1\",\"title\":\"部门审批\",\"type\":\"0\","
                + "\"advancedProcess\":[{\"id\":1002,\"processType\":0,\"idInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\",\"status\":\"1\"}}]}]}");
        ApprovalSeeds.openPurchaseForm(host);
        assertTrue(host.current() instanceof GeneralApprovalActivity);

        host.type("#edit_textview", "笔记本电脑");
        host.tap("完成");

        JSONObject form = new JSONObject(server.lastBody("general"));
        // Form fields are sent under properties, keyed by field id, here f1.
        assertEquals("笔记本电脑", form.getJSONObject("properties").getString("f1"));
        assertTrue(host.current() instanceof ApprovalDetailActivity);
        assertTrue(host.shows("李雷"));

        host.tap("#submit");
        host.tap("提交");

        JSONObject process = new JSONObject(server.lastBody("general/501/process"));
        assertEquals("flow1", process.getString("processId"));
        // The process request carries status "0", as a string, beside the chosen processId.
        assertEquals("0", process.getString("status"));
        assertTrue(host.takeToasts().contains("提交成功"));
        assertFalse(host.current() instanceof ApprovalDetailActivity);
    }

    @Test
    public void requiredFieldLeftEmptySendsNothing() {
        ApprovalSeeds.purchaseForm(server);
        ApprovalSeeds.openPurchaseForm(host);

        host.tap("完成");

        assertNull(server.lastBody("general"));
        assertTrue(host.current() instanceof GeneralApprovalActivity);
    }

    @Test
    public void formWithNullFieldsOpensAndIsSent() throws Exception {
        ApprovalSeeds.purchaseForm(server);
        // Set after purchaseForm, so this is the later definition of form 501. Its amount, date
        // and weight are JSON null and must not stop the form from opening or sending.
        server.set("options/501", "{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\",\"amount\":null,\"date\":null,\"children\":"
                + "[{\"id\":\"f1\",\"name\":\"物品\",\"type\":\"text\",\"weight\":null,\"properties\":{\"displayName\":\"物品\",\"required\":true}}]}");
        ApprovalSeeds.openPurchaseForm(host);

        host.type("#edit_textview", "笔记本电脑");
        host.tap("完成");

        assertEquals("笔记本电脑", new JSONObject(server.lastBody("general")).getJSONObject("properties").getString("f1"));
    }

    @Test
    public void aCancelledDatePickerLeavesTheDateEmpty() {
        ApprovalSeeds.purchaseForm(server);
        server.set("options/501", "{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\",\"children\":"
                + "[{\"id\":\"f2\",\"name\":\"日期\",\"type\":\"date\",\"properties\":{\"displayName\":\"到货日期\",\"required\":true}}]}");
        ApprovalSeeds.openPurchaseForm(host);

        host.tap("到货日期");
        // Turns the day wheel so a value is pending, then cancels with the negative button; the
        // second round dismisses with back instead, and both must leave the field blank.
        host.drag("#day_wheel", "up", 0);
        host.tap("#negative_btn");
        assertEquals("", dateShown());
        host.tap("到货日期");
        host.drag("#day_wheel", "up", 0);
        host.back();
        assertEquals("", dateShown());
        // The date is required, so a blank date keeps the form from being posted.
        host.tap("完成");

        assertNull(server.lastBody("general"));
    }

    @Test
    public void aCascadeLevelAnsweredWithoutDataEndsItsLoading() {
        ApprovalSeeds.purchaseForm(server);
        server.set("options/501", "{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\",\"children\":"
                + "[{\"id\":\"f3\",\"name\":\"类别\",\"type\":\"cascade\",\"properties\":{\"displayName\":\"物品类别\"}}]}");
        // The cascade's children request answers with the literal JSON null, and the picker must
        // still end its loading and show its empty text.
        server.answer("options/cascadeChildren/f3", "{}", "null");
        ApprovalSeeds.openPurchaseForm(host);

        host.tap("物品类别");

        assertTrue(host.shows("暂无内容～请联系管理员添加"));
    }

    /**
     * Reads the text of the first child of element_container. It relies on the date field being
     * that child and a TextView, or the cast fails.
     */
    private String dateShown() {
        return ((TextView) ((ViewGroup) host.find("#element_container")).getChildAt(0)).getText().toString();
    }

    @Test
    public void withoutAFlowNothingIsSubmitted() {
        ApprovalSeeds.purchaseForm(server);
        ApprovalSeeds.openPurchaseForm(host);
        host.type("#edit_textview", "笔记本电脑");
        host.tap("完成");
        // Without general/enabled and reviews/501 the sent form reports no flow, and the dialog is
        // dismissed before the submit is tried.
        assertTrue(host.shows("无审批流"));
        host.tap("确定");

        host.tap("#submit");
        host.tap("提交");

        // Submission is stopped on the device: no process request is sent, only a toast.
        assertTrue(server.received("general/501/process").isEmpty());
        assertTrue(host.takeToasts().contains("暂无可用的审批流，请联系管理员设置"));
    }

    @Test
    public void anAmountWithNineDigitsAndCentsIsSentWhole() throws Exception {
        server.set("options/general", "{\"id\":\"general\",\"name\":\"通用\",\"children\":"
                + "[{\"id\":\"503\",\"name\":\"付款申请\",\"type\":\"general\"}]}");
        server.set("options/503", "{\"id\":\"503\",\"name\":\"付款申请\",\"type\":\"general\",\"children\":"
                + "[{\"id\":\"f1\",\"name\":\"金额\",\"type\":\"amount\",\"properties\":{\"displayName\":\"付款金额\"}}]}");
        host.signIn();
        host.launch();
        host.openLink("qywzk://approve/create");
        host.tap("付款申请");

        // Nine integer digits plus cents. The string must come back unchanged, which a float could
        // not give, since its nearest value to 123456789 is 123456792.
        host.type("#edit_textview", "123456789.12");
        host.tap("完成");

        JSONObject form = new JSONObject(server.lastBody("general"));
        assertEquals("123456789.12", form.getJSONObject("properties").getString("f1"));
    }

    @Test
    public void requiredDepartmentIsPickedAndSent() throws Exception {
        ApprovalSeeds.addressBook(server);
        server.set("options/general", "{\"id\":\"general\",\"name\":\"通用\",\"children\":"
                + "[{\"id\":\"502\",\"name\":\"用车申请\",\"type\":\"general\"}]}");
        server.set("options/502", "{\"id\":\"502\",\"name\":\"用车申请\",\"type\":\"general\",\"children\":"
                + "[{\"id\":\"f1\",\"name\":\"部门\",\"type\":\"departmentSelect\",\"properties\":"
                + "{\"displayName\":\"用车部门\",\"required\":true,\"selectType\":\"0\"}}]}");
        host.signIn();
        host.launch();
        host.openLink("qywzk://approve/create");
        host.tap("用车申请");

        host.tap("用车部门");
        host.tap("研发部");
        assertTrue(host.current() instanceof GeneralApprovalActivity);
        assertTrue(host.shows("研发部"));
        host.tap("完成");

        JSONObject form = new JSONObject(server.lastBody("general"));
        // The department is sent as an array of ids, not names, and 研发部 is expected as "11".
        assertEquals("11", form.getJSONObject("properties").getJSONArray("f1").getString(0));
    }
}
