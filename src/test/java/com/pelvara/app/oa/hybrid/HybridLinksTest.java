package com.pelvara.app.oa.hybrid;

import android.webkit.CookieManager;

import com.pelvara.app.oa.app.PushCallback;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.host.AppTest;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web apps opened from their links: the questionnaire center (a pushed unread questionnaire
 * is cleared on the server when the list opens, once) and the brief list, each page loaded from
 * the account's mobile site with the user's identity in the site's cookies.
 */
public class HybridLinksTest extends AppTest {

    @Test
    public void questionnaireListClearsItsUnreadAndBriefListOpens() throws Exception {
        host.signIn();
        new PushCallback().messageArrived("u/1001", new MqttMessage(
                "{\"action\":\"questionnaire/unread\",\"content\":\"2\"}".getBytes(StandardCharsets.UTF_8)));
        host.settle();

        host.openLink("qywzk://questionnaire/list");
        assertTrue(host.current() instanceof HybridActivity);
        assertEquals("问卷中心", host.current().getTitle().toString());
        assertEquals(server.url() + "app/Questionnaire/index.html", HybridPages.page(host).getLastLoadedUrl());
        assertEquals(1, server.received("questionnaire/clear").size());
        String cookies = CookieManager.getInstance().getCookie(server.url());
        assertTrue(cookies, cookies.contains("access_token=token-1001") && cookies.contains("userId=1001"));
        host.back();

        host.openLink("qywzk://questionnaire/list");
        assertEquals(1, server.received("questionnaire/clear").size());
        host.back();

        host.openLink("qywzk://brief/list");
        assertEquals("智能简报", host.current().getTitle().toString());
        assertEquals(server.url() + "app/Brief/index.html#/BriefList", HybridPages.page(host).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(server.url()).contains("user_uid="));
    }
}
