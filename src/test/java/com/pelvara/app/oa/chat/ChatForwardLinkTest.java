package com.pelvara.app.oa.chat;

import android.webkit.WebView;

import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forwarding a web page to a colleague as a link card: the page's share script hands its title,
 * description and picture to the app's bridge, the contact picker opens with the recent chats,
 * and the picked chat gets the card.
 */
public class ChatForwardLinkTest extends AppTest {

    @Test
    public void pageSharedToAColleagueArrivesAsALinkCard() throws Exception {
        ChatSeeds.addressBook(server);
        ChatSeeds.sync(server, ChatSeeds.chat(ChatSeeds.LILEI, "2", "李雷", 0, ChatSeeds.ME, "收到",
                System.currentTimeMillis() - 60000), "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
        String page = server.url() + "news/7";
        WebActivity.navWebActivity(host.current(), page, "新闻");
        host.settle();
        assertTrue(host.current() instanceof WebActivity);

        // What web_content.js does in the page once the share item injects it.
        WebView webView = (WebView) host.find("#webview_container");
        WebActivity.JsGetContent bridge = (WebActivity.JsGetContent) shadowOf(webView).getJavascriptInterface("control");
        bridge.getContent("官网改版方案", "新版官网的栏目与上线时间", page + "/cover.png");
        host.settle();
        host.tap("李雷");

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject message = new JSONObject(sent.get(0)).getJSONObject("content");
        assertEquals(ChatSeeds.LILEI, message.getString("targetId"));
        assertEquals("10", message.getString("contentType"));
        JSONObject card = new JSONObject(message.getString("content"));
        assertEquals("官网改版方案", card.getString("title"));
        assertEquals(page, card.getString("url"));
        assertEquals("新版官网的栏目与上线时间", card.getString("content"));
    }
}
