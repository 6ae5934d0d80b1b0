package com.pelvara.app.oa.agora;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelvara.app.oa.agora.activity.AgoraHybridActivity;
import com.pelvara.app.oa.hybrid.app.HybridWebView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conference records as a web page: the conference home's "会议记录" opens the web app of the
 * account's mobile site with the user's identity in the site's cookies.
 */
public class ConferenceWebRecordsTest extends AgoraCallTest {

    @Test
    public void recordsMenuOpensTheWebRecordsAsTheUser() {
        AgoraSeeds.noRecords(server);
        host.signIn();
        host.openLink("qywzk://agora");
        CookieManager.getInstance().removeAllCookies(null);
        host.tap("会议记录");

        assertTrue(host.current() instanceof AgoraHybridActivity);
        assertEquals("电话会议", host.current().getTitle().toString());
        WebView engine = (WebView) ((HybridWebView) host.find("#webview_container")).getView();
        assertEquals(server.url() + "app/Vchat/index.html", shadowOf(engine).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(server.url());
        assertTrue(cookies, cookies.contains("access_token=token-1001") && cookies.contains("userId=1001"));
    }
}
