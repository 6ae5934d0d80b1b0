package com.pelvara.app.oa.hybrid;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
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
 * A web app page in the app's web screen: the meeting assistant opens from its link with the
 * user's identity in the site's cookies, and the page's bridge calls (its JS calling the object the app adds as
 * "native") are answered back to the page: the user's info, a toast, opening an app screen, and an
 * unknown call. The device's web engine is played by the test: it reports the page as loaded and
 * calls the bridge as the page's script would.
 */
public class HybridPageTest extends AppTest {

    @Test
    public void meetingPageOpensWithTheUserAndItsBridgeCallsAreAnswered() {
        host.signIn();
        server.set("hybrid.standard.js", "\"qy.ready()\"");
        host.openLink("qywzk://meeting/list");
        assertTrue(host.current() instanceof HybridActivity);
        assertEquals("会议助手", host.current().getTitle().toString());
        ShadowWebView page = shadowOf(engine());
        assertEquals(server.url() + "app/Meeting/index.html#/MeetingRoom", page.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(server.url());
        assertTrue(cookies, cookies.contains("access_token=token-1001") && cookies.contains("userId=1001"));

        loaded(page);
        host.settle();
        assertEquals("the waiting dialog closes", 1, host.windows().size());
        assertEquals(1, server.received("hybrid.standard.js").size());

        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) page.getJavascriptInterface("native");
        bridge.callNative("getUserInfo", "{}", "cb1");
        host.settle();
        String answer = page.getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:qy.bridgeCallJS('cb1', '{")
                && answer.contains("\\\"id\\\":\\\"1001\\\"") && answer.contains("\\\"name\\\":\\\"王芳\\\""));

        host.takeToasts();
        bridge.callNative("showToast", "{\"text\":\"预订成功\"}", "cb2");
        host.settle();
        assertEquals("[预订成功]", host.takeToasts().toString());
        assertTrue(page.getLastEvaluatedJavascript().contains("'cb2', '{\\\"status\\\":0"));

        bridge.callNative("scanAnything", "{}", "cb3");
        host.settle();
        assertTrue(page.getLastEvaluatedJavascript().contains("sorry, no handler registered for scanAnything"));

        bridge.callNative("callSchema", "{\"schema\":\"qywzk://agora\"}", "cb4");
        host.settle();
        assertTrue(host.current() instanceof AgoraMainActivity);
    }

    /** The engine reports the page as started and finished to the client the app set. */
    private void loaded(ShadowWebView page) {
        page.getWebViewClient().onPageStarted(engine(), page.getLastLoadedUrl(), null);
        page.getWebViewClient().onPageFinished(engine(), page.getLastLoadedUrl());
    }

    /** The platform web view inside the page's web view (the TBS view runs on the system engine). */
    private WebView engine() {
        HybridWebView view = (HybridWebView) host.find("#webview_container");
        return (WebView) view.getView();
    }
}
