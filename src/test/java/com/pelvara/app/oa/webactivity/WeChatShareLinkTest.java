package com.pelvara.app.oa.webactivity;

import android.webkit.WebView;

import com.pelvara.app.oa.wxapi.WeChatDevice;
import com.pelvara.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page in the app sharing to WeChat: its share link (app://WXSceneTimeline with the title,
 * summary and address) hands the page to WeChat on the device. A link to a web page opens it
 * without access to the device's files; one without its address closes the page with a notice.
 */
public class WeChatShareLinkTest extends AppTest {

    @Test
    public void shareLinkOfAPageReachesWeChat() throws Exception {
        host.signIn();
        host.openLink("qywzk://main");
        WebActivity.navWebActivity(host.current(), server.url() + "web-static/report.html", "周报");
        host.settle();
        assertTrue(host.current() instanceof WebActivity);
        WebView page = (WebView) host.find("#webview_container");
        ShadowWebView engine = shadowOf(page);
        WeChatDevice.install(host.app());
        host.takeEvents();

        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(page, "app://WXSceneTimeline?title==本周周报"
                + "&&summary==" + URLEncoder.encode("第12周", "UTF-8")
                + "&&url==" + URLEncoder.encode(server.url() + "web-static/report.html?id=12", "UTF-8")));
        host.settle();
        String events = host.takeEvents().toString();
        assertTrue(events, events.contains("com.tencent.mm"));
    }

    @Test
    public void linkToAWebPageOpensItWithoutFileAccess() throws Exception {
        host.signIn();
        host.openLink("qywzk://main");
        host.openLink("qywzk://webactivity?url=" + URLEncoder.encode(server.url() + "web-static/report.html", "UTF-8"));

        assertTrue(host.current() instanceof WebActivity);
        WebView page = (WebView) host.find("#webview_container");
        assertEquals(server.url() + "web-static/report.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(page.getSettings().getAllowFileAccess());
    }

    @Test
    public void linkToAWebPageWithoutAddressClosesIt() {
        host.signIn();
        host.openLink("qywzk://main");
        host.openLink("qywzk://webactivity");

        assertTrue(host.takeToasts().contains("参数错误"));
        assertFalse(host.current() instanceof WebActivity);
    }
}
