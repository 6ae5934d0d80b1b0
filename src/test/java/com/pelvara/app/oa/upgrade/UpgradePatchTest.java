package com.pelvara.app.oa.upgrade;

import com.pelvara.host.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import io.sigpipe.jbsdiff.Diff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The incremental update: when the offered version names a patch made for the installed package,
 * "download now" fetches the patch (not the full package), the patch screen builds the new
 * package from the installed one, and once its checksum is the offered one the install is offered.
 */
public class UpgradePatchTest extends AppTest {

    private HttpServer files;

    @After
    public void stopFiles() {
        if (files != null) {
            files.stop(0);
        }
    }

    @Test
    public void patchForTheInstalledPackageBuildsTheNewOne() throws Exception {
        byte[] installed = Files.readAllBytes(new File(host.app().getApplicationInfo().sourceDir).toPath());
        byte[] offered = Arrays.copyOf(installed, installed.length + 64);
        Arrays.fill(offered, installed.length, offered.length, (byte) 190);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(installed, offered, patch);
        String patchUrl = serve("oa-183-190.patch", patch.toByteArray());

        server.set("config", "{\"version\": {\"versionCode\": 190, \"androidText\": \"新的审批流程\","
                + " \"upgradeUrl\": \"" + server.url() + "downloads/oa-190.apk\", \"patchUrl\": \"" + patchUrl + "\","
                + " \"compatVersion\": \"" + md5(installed) + "\", \"apkMD5\": \"" + md5(offered) + "\","
                + " \"patchMD5\": \"" + md5(patch.toByteArray()) + "\", \"patchSize\": \"" + patch.size() + "\"}}");
        File apk = new File(UpgradeManager.storageDir, UpgradeManager.apkFileName);
        apk.delete();
        host.signIn();
        host.openLink("qywzk://main");
        host.tap("#tab_me_info");
        host.tap("设置");
        host.tap("检查更新");
        host.tap("立即下载");
        assertTrue(host.runUntil(() -> apk.exists() && host.shows("安装包已下载完毕，点击立即安装"), 10000));

        assertArrayEquals(offered, Files.readAllBytes(apk.toPath()));
        assertTrue(server.received("downloads/oa-190.apk").isEmpty());
        assertEquals(md5(offered), UpgradePrefs.getSavedApkMd5());
        assertTrue(!new File(UpgradeManager.storageDir, UpgradeManager.patchDirName).exists());
    }

    /** A file host on this machine (the stand-in server answers JSON only): serves bytes at a name. */
    private String serve(String name, byte[] bytes) throws Exception {
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/" + name, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        files.start();
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/" + name;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
