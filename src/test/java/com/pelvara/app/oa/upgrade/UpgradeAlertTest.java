package com.pelvara.app.oa.upgrade;

import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The upgrade alert: when the server answers that this version is too old (status -1), the app
 * says a new version exists; "update now" opens the settings (where the update is checked) and
 * closes the screen that asked; "later" closes both.
 */
public class UpgradeAlertTest extends AppTest {

    private void tooOldForTheApproval() {
        server.seed("{\"match\": {\"general/11\": {\"request\": {}, \"status\": \"-1\", \"message\": \"版本过低\"}}}");
        host.signIn();
        host.openLink("qywzk://approve/detail?type=general&id=11");
        assertTrue(host.current() instanceof UpgradeAlertActivity);
        assertTrue(host.shows("发现新版本"));
    }

    @Test
    public void updateNowOpensTheSettings() {
        tooOldForTheApproval();
        host.tap("立即更新");
        assertTrue(host.current() instanceof MeSettingActivity);
        assertFalse(host.activities().stream().anyMatch(a -> a instanceof ApprovalDetailActivity && !a.isFinishing()));
        assertFalse(UpgradeAlertActivity.isShowing());
    }

    @Test
    public void laterClosesTheAlertAndTheAskingScreen() {
        tooOldForTheApproval();
        host.tap("以后再说");
        assertFalse(host.current() instanceof UpgradeAlertActivity || host.current() instanceof ApprovalDetailActivity
                || host.current() instanceof MeSettingActivity);
    }
}
