/*
 * Opens qywzk links after sign-in and checks which activity comes up and which extras it carries.
 * The last test calls the parser directly, with no sign-in. A link's query parameters arrive as
 * string extras, next to the full link and the deep-link flag. An unmatched link leaves the
 * current activity in front, and a command link shows up only in the recorded events.
 */
package com.pelvara.app.oa.core;

import android.app.Activity;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.lanritor.contact.UserContactDetailActivity;
import com.pelvara.app.oa.DeepLinkUriParser;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.work.activity.AboutActivity;
import com.pelvara.app.oa.work.activity.MeInfoActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * qywzk:// links, dispatched by DeepLinkActivity through the app's deep-link tables: a link opens
 * its screen with the link's parameters; a method entry opens the intent its method builds; the
 * contact module's table comes after the app's; an unknown link opens nothing; the command links
 * go to the phone.
 */
public class DeepLinkTest extends AppTest {

    @Test
    public void linkOpensItsScreenWithItsParameters() {
        host.signIn();
        Activity about = host.openLink("qywzk://setting/about?from=push&id=7");
        assertTrue(about instanceof AboutActivity);
        assertEquals("push", about.getIntent().getStringExtra("from"));
        assertEquals("7", about.getIntent().getStringExtra("id"));
        assertEquals("qywzk://setting/about?from=push&id=7", about.getIntent().getStringExtra(DeepLink.URI));
        assertTrue(about.getIntent().getBooleanExtra(DeepLink.IS_DEEP_LINK, false));
        // Exactly one live activity is expected after the link, so nothing stays open beside the
        // screen it opened.
        assertEquals(1, host.activities().size());
    }

    @Test
    public void methodEntryOpensTheIntentItBuilds() {
        host.signIn();
        Activity meetings = host.openLink("qywzk://meeting/list?title=会议");
        assertTrue(meetings instanceof HybridActivity);
        // The title parameter reaches the hybrid screen through the intent its method built.
        assertEquals("会议", meetings.getIntent().getStringExtra("title"));
    }

    @Test
    public void contactLinksComeFromTheContactTable() {
        host.signIn();
        assertTrue(host.openLink("qywzk://contact/detail?id=1001") instanceof UserContactDetailActivity);
    }

    @Test
    public void unknownLinkOpensNothing() {
        host.signIn();
        Activity main = host.openLink("qywzk://main");
        // Opening the main screen first gives a known activity in front, and the unknown link must
        // leave that same instance there.
        assertTrue(main instanceof OAActivity);
        host.openLink("qywzk://nowhere/at/all");
        assertSame(main, host.current());
    }

    @Test
    public void telCommandGoesToTheDialer() {
        host.signIn();
        host.openLink("qywzk://command/tel?number=10086");
        String events = host.takeEvents().toString();
        // The events string doubles as the failure message, so a failure prints what was recorded.
        // Both the dial action and the tel: URI with the number must appear in it.
        assertTrue(events, events.contains("android.intent.action.DIAL") && events.contains("tel:10086"));
    }

    @Test
    public void tableMatchesTheWholeLinkLessItsQuery() {
        DeepLinkUriParser parser = new DeepLinkUriParser();
        // The query is dropped before matching, and the rest must equal an entry exactly. For
        // example, "setting" and "setting/about?x=1" match, while "setting/aboutus" and
        // "setting/about/more" do not, since no prefix match is made. Another scheme gives null.
        assertSame(MeInfoActivity.class, parser.parseUri("qywzk://setting").getActivityClass());
        assertSame(AboutActivity.class, parser.parseUri("qywzk://setting/about?x=1").getActivityClass());
        assertNull(parser.parseUri("qywzk://setting/aboutus"));
        assertNull(parser.parseUri("qywzk://setting/about/more"));
        assertNull(parser.parseUri("https://setting/about"));
    }
}
