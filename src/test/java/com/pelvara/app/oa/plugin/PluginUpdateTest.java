package com.pelvara.app.oa.plugin;

import com.pelvara.host.AppTest;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Plugin updates: after the app's update check on the main screen, the updater asks the server
 * for newer bundles, sending the versions of the installed bundles (none on this device); an
 * update the server offers for a bundle the device does not have is not downloaded.
 */
public class PluginUpdateTest extends AppTest {

    private Object processName;

    /**
     * The app runs in its main process, as on a device. The patch library keeps the process name
     * it read first for the whole run, and the host's process has no id (Robolectric's pid 0),
     * which reads as no name: the name is the app's package here, and the former one comes back
     * after the test.
     */
    @Before
    public void mainProcess() throws ReflectiveOperationException {
        processName = processNameField().get(null);
        processNameField().set(null, host.app().getPackageName());
    }

    @After
    public void formerProcess() throws ReflectiveOperationException {
        processNameField().set(null, processName);
    }

    private static Field processNameField() throws NoSuchFieldException {
        Field field = ShareTinkerInternals.class.getDeclaredField("processName");
        field.setAccessible(true);
        return field;
    }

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
