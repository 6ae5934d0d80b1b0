/*
 * Checks help and feedback against server data seeded by WorkSeeds.feedbackTypes. The help screen
 * must load the server's faq page and lead to the feedback screen. A feedback whose module was
 * picked on FeedBackChooseActivity is posted to feedback with content, module and type. One
 * without a module is held back with a toast.
 */
package com.pelvara.app.oa.work;

import android.webkit.WebView;
import android.widget.TextView;

import com.pelvara.app.oa.work.activity.FaqActivity;
import com.pelvara.app.oa.work.activity.FeedBackActivity;
import com.pelvara.app.oa.work.activity.FeedBackChooseActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help and feedback: the help page comes from the server; a feedback is sent with the module
 * chosen for it; without a module nothing is sent; the module list is the server's.
 */
public class HelpAndFeedbackTest extends AppTest {

    @Test
    public void helpShowsTheServersPageAndLeadsToFeedback() {
        WorkSeeds.feedbackTypes(server);
        host.signIn();
        host.openLink("qywzk://setting/help");
        assertTrue(host.current() instanceof FaqActivity);
        // The expected address is server.url() followed by /h5/faq/index.html, read from the web
        // view's last load.
        assertEquals(server.url() + "/h5/faq/index.html", shadowOf((WebView) host.find("#webview_container")).getLastLoadedUrl());
        host.tap("反馈");
        assertTrue(host.current() instanceof FeedBackActivity);
    }

    @Test
    public void feedbackIsSentWithItsModule() throws Exception {
        WorkSeeds.feedbackTypes(server);
        WorkSeeds.openMePage(server, host);
        host.tap("意见反馈");
        host.type("#edit_textview", "审批列表加载慢");
        // 选择 opens the module chooser; tapping 审批 returns to the feedback screen with that module
        // shown in textView_feedback_choose.
        host.tap("选择");
        assertTrue(host.current() instanceof FeedBackChooseActivity);
        host.tap("审批");
        assertTrue(host.current() instanceof FeedBackActivity);
        assertEquals("审批", ((TextView) host.find("#textView_feedback_choose")).getText().toString());
        host.tap("提交");

        JSONObject body = new JSONObject(server.lastBody("feedback"));
        assertEquals("审批列表加载慢", body.getString("content"));
        assertEquals("审批", body.getString("module"));
        // Besides content and module, the body must carry type as the string 1.
        assertEquals("1", body.getString("type"));
        // A sent feedback closes the screen and shows the thank-you toast.
        assertFalse(host.current() instanceof FeedBackActivity);
        assertTrue(host.takeToasts().contains("感谢您的反馈"));
    }

    @Test
    public void feedbackWithoutModuleIsNotSent() {
        WorkSeeds.feedbackTypes(server);
        host.signIn();
        // Starts the feedback screen directly, so no module has been picked before 提交.
        host.start(new android.content.Intent(host.app(), FeedBackActivity.class));
        host.type("#edit_textview", "审批列表加载慢");
        host.tap("提交");
        // No feedback body reaches the server; the screen stays open with a toast asking for a
        // module and text.
        assertNull(server.lastBody("feedback"));
        assertTrue(host.takeToasts().contains("请选择模块并填写反馈意见后提交"));
        assertTrue(host.current() instanceof FeedBackActivity);
    }
}
