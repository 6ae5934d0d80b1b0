package com.pelvara.app.oa.hybrid;

import android.webkit.WebView;

import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.app.HybridWebView;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bridge calls of a web app page that reach the user and the device: a modal asks the user and
 * answers the page with the button tapped; a phone number is handed to the dialer; a link opens
 * in a new web screen with its title, and a link that is no web address is refused to the page.
 */
public class HybridBridgeCallsTest extends AppTest {

    @Test
    public void modalDialerAndLinksAnswerThePage() {
        host.signIn();
        server.set("hybrid.standard.js", "\"qy.ready()\"");
        host.openLink("qywzk://meeting/list");
        HybridActivity meeting = (HybridActivity) host.current();
        ShadowWebView page = shadowOf(engine());
        page.getWebViewClient().onPageFinished(engine(), page.getLastLoadedUrl());
        host.settle();
        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) page.getJavascriptInterface("native");

        bridge.callNative("showModal", "{\"title\":\"取消预订\",\"message\":\"确定取消会议室？\","
                + "\"buttonLabels\":[\"再想想\",\"好的\"]}", "m1");
        host.settle();
        assertTrue(host.shows("确定取消会议室？"));
        host.tap("好的");
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript()
                .contains("'m1', '{\\\"status\\\":0") && page.getLastEvaluatedJavascript().contains("buttonIndex\\\":1"));

        host.takeEvents();
        bridge.callNative("makePhoneCall", "{\"phoneNumber\":\"13800000002\"}", "m2");
        host.settle();
        String answer = page.getLastEvaluatedJavascript();
        String events = host.takeEvents().toString();
        assertTrue(answer + events, answer.contains("'m2', '{\\\"status\\\":0") && events.contains("tel:13800000002"));

        bridge.callNative("openURL", "{\"url\":\"ftp://127.0.0.1/plan.doc\"}", "m3");
        host.settle();
        assertTrue(page.getLastEvaluatedJavascript().contains("illegal url"));
        assertTrue(host.current() == meeting);

        bridge.callNative("openURL", "{\"url\":\"" + server.url() + "app/Meeting/book.html\",\"title\":\"预订会议室\"}", "m4");
        host.settle();
        assertTrue(host.current() != meeting && host.current() instanceof HybridActivity);
        assertEquals("预订会议室", host.current().getTitle().toString());
        assertEquals(server.url() + "app/Meeting/book.html", shadowOf(engine()).getLastLoadedUrl());
    }

    /** The platform web view inside the page's web view (the TBS view runs on the system engine). */
    private WebView engine() {
        HybridWebView view = (HybridWebView) host.find("#webview_container");
        return (WebView) view.getView();
    }
}
