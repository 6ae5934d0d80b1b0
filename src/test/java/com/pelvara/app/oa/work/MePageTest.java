package com.pelvara.app.oa.work;

import android.widget.TextView;

import com.pelvara.app.oa.work.activity.FaqActivity;
import com.pelvara.app.oa.work.activity.FeedBackActivity;
import com.pelvara.app.oa.work.activity.MeDetailAcitvity;
import com.pelvara.app.oa.work.activity.MeInfoActivity;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The "me" page: who is logged in and into which company, and the way to the profile and settings. */
public class MePageTest extends AppTest {

    @Test
    public void mePageShowsTheUserAndLeadsOn() {
        // Seeded for the feedback screen that this test opens further down.
        WorkSeeds.feedbackTypes(server);
        WorkSeeds.openMePage(server, host);
        assertEquals("王芳", ((TextView) host.find("#me_name")).getText().toString());
        assertEquals("示例科技有限公司", ((TextView) host.find("#me_company")).getText().toString());

        host.tap("#me_header");
        assertTrue(host.current() instanceof MeDetailAcitvity);
        // Each back() returns to the "me" page, so the next row can be found by its label.
        host.back();
        host.tap("帮助");
        assertTrue(host.current() instanceof FaqActivity);
        host.back();
        host.tap("意见反馈");
        assertTrue(host.current() instanceof FeedBackActivity);
        host.back();
        host.tap("设置");
        assertTrue(host.current() instanceof MeSettingActivity);
    }

    @Test
    public void settingLinkOpensTheMePageOnItsOwn() {
        host.signIn();
        // No address book is seeded here, yet the company name still shows.
        host.openLink("qywzk://setting");
        assertTrue(host.current() instanceof MeInfoActivity);
        assertEquals("示例科技有限公司", ((TextView) host.find("#me_company")).getText().toString());
    }
}
