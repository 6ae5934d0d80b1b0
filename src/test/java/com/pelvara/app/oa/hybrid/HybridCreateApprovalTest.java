/*
 * The test stubs the approval form 501 with one required field, the created approval, and a review
 * flow with one approver. It then loads the meeting page and takes its bridge. createApprove with
 * callback id a1 opens the form; the test fills the field, submits and confirms the flow. It then
 * polls until the page's last evaluated script names a1 and checks that this is the success
 * answer.
 */
package com.pelvara.app.oa.hybrid;

import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertTrue;

/**
 * A web app page creating an approval through the bridge: the app opens the page's form, the user
 * fills and submits it, and the page is answered with the new approval once it is submitted.
 */
public class HybridCreateApprovalTest extends AppTest {

    @Test
    public void submittedApprovalAnswersThePage() {
        // The single text field is required, so it must be typed before submit.
        server.set("options/501", "{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\",\"children\":"
                + "[{\"id\":\"f1\",\"name\":\"物品\",\"type\":\"text\",\"properties\":{\"displayName\":\"物品\",\"required\":true}}]}");
        server.set("general", "{\"type\":\"general\",\"title\":\"采购申请\",\"status\":\"0\",\"owner\":\"1001\"}");
        // The flow id flow1 is expected in the body posted to general/501/process.
        server.set("general/reviews/501", "{\"items\":[{\"id\":\"flow1\",\"title\":\"部门审批\",\"type\":\"0\","
                + "\"advancedProcess\":[{\"id\":1002,\"processType\":0,\"idInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\",\"status\":\"1\"}}]}]}");
        server.set("hybrid.standard.js", "\"qy.ready()\"");
        host.signIn();
        host.openLink("qywzk://meeting/list");
        // The page shadow is kept so that its last evaluated script can be polled after the form
        // closes.
        ShadowWebView page = HybridPages.page(host);
        WebViewJavaScriptBridge bridge = HybridPages.loaded(host);

        bridge.callNative("createApprove", "{\"type\":\"501\"}", "a1");
        host.settle();
        assertTrue(host.current() instanceof GeneralApprovalActivity);
        host.type("#edit_textview", "会议室投影仪");
        host.tap("完成");
        host.tap("#submit");
        host.tap("提交");

        // String.valueOf turns a null script into "null", so the poll does not throw before any
        // script has run. The wait gives up after 5000 ms.
        assertTrue(host.runUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("'a1'"), 5000));
        String answer = page.getLastEvaluatedJavascript();
        // The answer carries status 0 and the type general from the stubbed creation response.
        assertTrue(answer, answer.contains("'a1', '{\\\"status\\\":0") && answer.contains("\\\"type\\\":\\\"general\\\""));
        assertTrue(server.lastBody("general/501/process").contains("flow1"));
        // Once the approval is submitted, the hybrid screen is on top again.
        assertTrue(host.current() instanceof HybridActivity);
    }
}
