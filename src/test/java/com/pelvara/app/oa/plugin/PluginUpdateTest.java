package com.pelvara.app.oa.plugin;

import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Plugin updates: after the app's update check on the main screen, the updater asks the server
 * for newer bundles, sending the versions of the installed bundles (none on this device); an
 * update the server offers for a bundle the device does not have is not downloaded.
 */
public class PluginUpdateTest extends AppTest {

    @Test
    public void updateCheckAsksForNewerBundlesAndSkipsBundlesNotInstalled() {
        server.set("config", "{\"version\": {\"versionCode\": 183}}");
        server.answer("api/v2/plugin", "{}", "{\"manifest\": {\"bundles\": [{\"pkg\": \"com.pelvara.app.mail\","
                + " \"version\": 2}]}, \"updates\": [{\"pkg\": \"com.pelvara.app.mail\", \"version\": 2,"
                + " \"url\": \"" + server.url() + "plugins/mail.so\", \"md5\": \"00\"}]}");
        host.signIn();
        host.openLink("qywzk://main");
        host.runUntil(() -> !server.received("api/v2/plugin").isEmpty(), 10000);
        host.runFor(500);

        assertEquals(1, server.received("config").size());
        assertEquals("{}", server.lastBody("api/v2/plugin"));
        assertTrue(server.received("plugins/mail.so").isEmpty());
    }
}
