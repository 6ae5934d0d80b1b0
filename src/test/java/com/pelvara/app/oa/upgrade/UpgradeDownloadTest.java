/*
 * Checks the full-package download. The config offers version 190 with an upgradeUrl on the test
 * server, and the settings' check shows the offer. After 立即下载, the file UpgradeManager names in
 * its storage dir must exist and be non-empty. Tapping install must then send an intent with the
 * package-archive MIME type that names that file.
 */
package com.pelvara.app.oa.upgrade;

import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Downloading an offered update: from the settings' check, "download now" fetches the package
 * from the address the server's config names into the app's storage and offers to install it.
 */
public class UpgradeDownloadTest extends AppTest {

    @Test
    public void offeredPackageIsDownloadedAndOfferedForInstall() {
        server.set("config", "{\"version\": {\"versionCode\": 190, \"androidText\": \"新的审批流程\","
                + " \"upgradeUrl\": \"" + server.url() + "downloads/oa-190.apk\"}}");
        server.set("downloads/oa-190.apk", "{\"package\": 190}");
        // Deletes any package left by an earlier run so the exists() checks below prove this
        // download.
        new File(UpgradeManager.storageDir, UpgradeManager.apkFileName).delete();
        host.signIn();
        host.openLink("qywzk://main");
        host.tap("#tab_me_info");
        host.tap("设置");
        assertTrue(host.current() instanceof MeSettingActivity);
        host.tap("检查更新");
        host.tap("立即下载");
        // Waits up to 10 s until the service reports no active download and the package file
        // exists.
        host.runUntil(() -> !UpgradeService.downloadActive
                && new File(UpgradeManager.storageDir, UpgradeManager.apkFileName).exists(), 10000);

        assertFalse(server.received("downloads/oa-190.apk").isEmpty());
        File apk = new File(UpgradeManager.storageDir, UpgradeManager.apkFileName);
        assertTrue(apk.exists() && apk.length() > 0);
        assertTrue(host.shows("安装包已下载完毕，点击立即安装"));

        // Drops earlier events so only the intents sent by the install tap are read.
        host.takeEvents();
        host.tap("立即安装");
        String events = host.takeEvents().toString();
        assertTrue(events, events.contains("application/vnd.android.package-archive")
                && events.contains(UpgradeManager.apkFileName));
    }
}
