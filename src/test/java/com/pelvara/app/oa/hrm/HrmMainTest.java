/*
 * open(featureOpen) stubs the HR feature check. It also seeds a rule that lets user/passwordauth
 * match only a body whose password is 123456. It then signs in and follows the HR link. The pay
 * slip tests differ only in the password typed. The last test opens HR twice, the second time
 * after a new rule makes the feature request match nothing.
 */
package com.pelvara.app.oa.hrm;

import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * HR management from its link: the pay slip opens only after the server accepts the password;
 * a company without the HR feature gets the HR web page, and a failed feature check leaves out
 * the pay slip and attendance.
 */
public class HrmMainTest extends AppTest {

    private void open(boolean featureOpen) {
        server.set("feature/featureopen/2", "{\"open\":" + featureOpen + "}");
        // A body with any other password matches no rule. The app then shows the 没有匹配的记录 toast
        // that the wrong-password test expects.
        server.seed("{\"match\":{\"user/passwordauth\":[{\"password\":\"123456\"}]}}");
        host.signIn();
        host.openLink("qywzk://hrm");
    }

    @Test
    public void paySlipOpensAfterThePasswordCheck() throws Exception {
        open(true);
        host.tap("工资条");
        // The password box is the platform's input field, found by its android:input id.
        host.type("#android:input", "123456");
        host.tap("确定");

        assertEquals("123456", new JSONObject(server.lastBody("user/passwordauth")).getString("password"));
        assertTrue(host.current() instanceof HybridActivity);
        // The pay slip web screen gets its title through the WEB_TITLE extra.
        assertEquals("工资条", host.current().getIntent().getStringExtra(HybridActivity.WEB_TITLE));
    }

    @Test
    public void wrongPasswordKeepsThePaySlipClosed() {
        open(true);
        host.tap("工资条");
        host.type("#android:input", "654321");
        host.tap("确定");

        assertTrue(host.current() instanceof HrmMainActivity);
        assertTrue(host.takeToasts().contains("没有匹配的记录"));
    }

    @Test
    public void withoutTheFeatureTheWebPageOpensAndAFailedCheckHidesTheButtons() {
        open(false);
        // With the feature closed, the link lands on the HR web page and not on HrmMainActivity.
        assertTrue(host.current() instanceof HybridActivity);
        assertTrue(host.current().getIntent().getStringExtra(HybridActivity.WEB_URL).contains("hrmFeatureIndex.html"));

        // No request can satisfy this rule, so the feature check fails. HR main then opens without
        // the pay slip and attendance entries.
        server.seed("{\"match\":{\"feature/featureopen/2\":[{\"never\":\"matches\"}]}}");
        host.openLink("qywzk://hrm");
        assertTrue(host.current() instanceof HrmMainActivity);
        assertFalse(host.shows("工资条"));
        assertFalse(host.shows("考勤"));
    }
}
