package com.pelvara.app.oa.hotfix;

import com.pelvara.host.AppTest;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The silent hot fix: when the app comes to the foreground it asks the server for a patch of its
 * version; a newer patch is downloaded into the app's files, its version kept, handed to the patch
 * loader, and each step is reported to the server's statistics. The device here has the
 * emulator's small memory class, so the loader's check refuses the patch and that is reported too.
 */
public class HotfixPatchTest extends AppTest {

    @Test
    public void newerPatchIsDownloadedHandedToTheLoaderAndReported() {
        server.set("api/android/183", "{\"uri\": \"patches/p2.apk\", \"version\": 2}");
        server.set("patches/p2.apk", "{\"patch\": 2}");
        host.signIn();
        host.openLink("qywzk://main");
        host.runUntil(() -> server.received("statistics/hotfixpackage").size() >= 2, 10000);

        assertEquals(1, server.received("patches/p2.apk").size());
        File patch = new File(host.app().getFilesDir(), "QYWZK/Patch/patch-183.apk");
        assertTrue(patch.exists() && patch.length() > 0);
        assertEquals(2, PatchManager.getSavedVersion());
        String reports = server.get("statistics/hotfixpackage");
        assertTrue(reports, reports.contains("\"userId\":1001,\"organizationId\":3001,\"patchVersion\":\"2\""));
        assertTrue(reports, reports.contains("\"status\":0,\"message\":\"Download patch file success\""));
        assertTrue(reports, reports.contains("\"status\":3,\"message\":\"check patch file error: memory limited\""));
    }

    @Test
    public void patchNotNewerThanTheTakenOneIsNotFetched() {
        PatchManager.saveVersion(2);
        server.set("api/android/183", "{\"uri\": \"patches/p2.apk\", \"version\": 2}");
        host.signIn();
        host.openLink("qywzk://main");
        host.runUntil(() -> !server.received("api/android/183").isEmpty(), 10000);
        host.runFor(500);

        assertTrue(server.received("patches/p2.apk").isEmpty());
        assertTrue(server.received("statistics/hotfixpackage").isEmpty());
    }

    @Test
    public void failedDownloadIsReported() {
        server.set("api/android/183", "{\"uri\": \"patches/p3.apk\", \"version\": 3}");
        server.set("patches", "[]");
        host.signIn();
        host.openLink("qywzk://main");
        host.runUntil(() -> !server.received("statistics/hotfixpackage").isEmpty(), 10000);

        assertTrue(server.lastBody("statistics/hotfixpackage").contains("\"status\":1,\"message\":\"Download patch file failed\""));
        assertEquals(0, PatchManager.getSavedVersion());
    }
}
