package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvara.host.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import io.sigpipe.jbsdiff.Diff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The incremental update: when the offered version names a patch made for the installed package,
 * "download now" fetches the patch (not the full package), the patch screen builds the new
 * package from the installed one, and once its checksum is the offered one the install is offered.
 * A patch that cannot be applied falls back to the full package on Wi-Fi, and fails the download
 * on mobile data.
 */
public class UpgradePatchTest extends AppTest {

    private HttpServer files;
    private byte[] installed;
    private byte[] offered;
    private File apk;

    @After
    public void stopFiles() {
        if (files != null) {
            files.stop(0);
        }
    }

    /** The server offers version 190 as a patch (its bytes) for the installed package and as the full package. */
    private void offer(byte[] patch) throws Exception {
        installed = Files.readAllBytes(new File(host.app().getApplicationInfo().sourceDir).toPath());
        offered = Arrays.copyOf(installed, installed.length + 64);
        Arrays.fill(offered, installed.length, offered.length, (byte) 190);
        if (patch == null) {
            ByteArrayOutputStream diff = new ByteArrayOutputStream();
            Diff.diff(installed, offered, diff);
            patch = diff.toByteArray();
        }
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/oa-183-190.patch", patch);
        serve("/oa-190.apk", offered);
        files.start();
        String at = "http://127.0.0.1:" + files.getAddress().getPort();
        server.set("config", "{\"version\": {\"versionCode\": 190, \"androidText\": \"新的审批流程\","
                + " \"upgradeUrl\": \"" + at + "/oa-190.apk\", \"patchUrl\": \"" + at + "/oa-183-190.patch\","
                + " \"compatVersion\": \"" + md5(installed) + "\", \"apkMD5\": \"" + md5(offered) + "\","
                + " \"patchMD5\": \"" + md5(patch) + "\", \"patchSize\": \"2048\"}}");
        apk = new File(UpgradeManager.storageDir, UpgradeManager.apkFileName);
        apk.delete();
    }

    private void downloadNow() {
        host.signIn();
        host.openLink("qywzk://main");
        host.tap("#tab_me_info");
        host.tap("设置");
        host.tap("检查更新");
        host.tap("立即下载");
    }

    @Test
    public void patchForTheInstalledPackageBuildsTheNewOne() throws Exception {
        offer(null);
        downloadNow();
        assertTrue(host.runUntil(() -> apk.exists() && host.shows("安装包已下载完毕，点击立即安装"), 10000));

        assertArrayEquals(offered, Files.readAllBytes(apk.toPath()));
        assertEquals(1, requests("/oa-183-190.patch"));
        assertEquals(0, requests("/oa-190.apk"));
        assertEquals(md5(offered), UpgradePrefs.getSavedApkMd5());
        assertFalse(new File(UpgradeManager.storageDir, UpgradeManager.patchDirName).exists());
    }

    @Test
    public void brokenPatchFallsBackToTheFullPackageOnWifi() throws Exception {
        offer("not a patch".getBytes("UTF-8"));
        ConnectivityManager network = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        downloadNow();
        assertTrue(host.runUntil(() -> apk.exists() && host.shows("安装包已下载完毕，点击立即安装"), 10000));

        assertTrue(requests("/oa-183-190.patch") > 0);
        assertTrue(requests("/oa-190.apk") > 0);
        assertArrayEquals(offered, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void brokenPatchOnMobileDataFailsTheDownload() throws Exception {
        offer("not a patch".getBytes("UTF-8"));
        downloadNow();
        assertTrue(host.runUntil(() -> host.shows("合成安装包失败\n很抱歉下载安装包失败了, 您可以尝试去应用商店下载最新版APP~"), 10000));
        assertEquals(0, requests("/oa-190.apk"));
    }

    private final java.util.Map<String, Integer> served = new java.util.concurrent.ConcurrentHashMap<>();

    /** A file host on this machine (the stand-in server answers JSON only): serves bytes at a path. */
    private void serve(String path, byte[] bytes) {
        files.createContext(path, exchange -> {
            served.merge(path, 1, Integer::sum);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private int requests(String path) {
        return served.getOrDefault(path, 0);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
