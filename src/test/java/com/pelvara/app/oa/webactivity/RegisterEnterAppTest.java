package com.pelvara.app.oa.webactivity;

import android.webkit.WebView;

import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.host.AppTest;
import com.pelvara.lib.account.model.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering a company on the web: the welcome screen's "free registration" opens the server's
 * registration page in the app; when the page enters the app with the new account's token
 * (app://enterapp/...), the app loads the profile with that token and opens the main screen.
 */
public class RegisterEnterAppTest extends AppTest {

    @Test
    public void registrationPageEntersTheAppWithItsToken() {
        host.launch();
        host.tap("免费注册");
        assertTrue(host.current() instanceof RegisterActivity);
        WebView page = (WebView) host.find("#webview_container");
        ShadowWebView engine = shadowOf(page);
        assertEquals(server.url() + "h5/organizations/new.html", engine.getLastLoadedUrl());

        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(page, "app://enterapp/token-1001/#"));
        host.runUntil(() -> host.current() instanceof OAActivity, 5000);
        assertEquals(1, server.received("auth/profile").size());
        assertTrue(host.current() instanceof OAActivity);
        assertEquals("1001", Account.getInstance().getUserId());
    }
}
