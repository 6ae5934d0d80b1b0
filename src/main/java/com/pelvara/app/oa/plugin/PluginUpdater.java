/*
 * Checks the server for newer plugin bundles, downloads and verifies them, then upgrades them
 * through Small and installs the new manifest. checkUpdate posts the installed bundle versions. On
 * a usable reply it stores the manifest, sizes a latch to the number of update entries and calls
 * downloadBundle for each entry. Each path through downloadBundle counts the latch down once,
 * either at once when the entry is skipped or its download fails, or after the download finishes;
 * the call that reaches zero runs applyUpdates on a background task. All state is static and
 * shared by the HTTP callback, the download callbacks and that task.
 */
package com.pelvara.app.oa.plugin;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.FeatureFlags;
import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.qiyu.wbg.ContextHolder;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import net.wequick.small.Bundle;
import net.wequick.small.Small;
import net.wequick.small.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for newer plugin bundles, downloads them and installs them
 * together with the new plugin manifest.
 */
public class PluginUpdater {


    /**
     * Used only as a counter of update entries still pending and never awaited; null before the
     * first usable reply and again after a successful apply.
     */
    private static CountDownLatch downloadLatch = null;
    /**
     * Maps a package name to a downloaded file whose MD5 matched; applyUpdates moves these files
     * into place and upgrades their bundles.
     */
    private static Map<String, File> downloadedFiles = new HashMap<>();
    /**
     * Set once an apply task completes without error, after which checkUpdate returns at once for
     * the rest of this process.
     */
    private static boolean updateDone = false;
    /**
     * True from the first download start until the batch's last entry counts down; it limits the
     * download toast to the first bundle that actually starts downloading.
     */
    private static boolean downloading = false;
    /**
     * Any download failure or checksum mismatch sets this. applyUpdates then skips the manifest
     * but still upgrades the bundles that did verify.
     */
    private static boolean downloadFailed = false;
    /**
     * Manifest from the latest usable reply, kept until applyUpdates installs it.
     */
    private static PluginManifest manifest;

    /**
     * Runs only with the feature flag on, only in the app's main process (per Tinker's process
     * check), and only until an update has been applied.
     */
    public static void checkUpdate() {
        if (!FeatureFlags.pluginUpdateEnabled) {
            return;
        }
        if (!ShareTinkerInternals.isInMainProcess(ContextHolder.getContext())) {
            return;
        }
        if (updateDone) {
            return;
        }
        // Sends the installed bundle versions as the JSON body; the reply's data carries the new
        // manifest and the list of bundles to fetch.
        PelvaraRestClient.postBuilder("api/v2/plugin")
                .jsonBody(buildVersionParams())
                .execute(new ResponseCallback<WbgResponse<VersionResponse>>() {
                    @Override
                    public void onSuccess(WbgResponse<VersionResponse> response) {
                        super.onSuccess(response);
                        // A missing piece (data, manifest, updates or manifest bundles) or an
                        // empty list ends here before any latch is made, so nothing is downloaded
                        // or installed.
                        if (response.data == null) {
                            return;
                        }
                        if (response.data.manifest == null) {
                            return;
                        }
                        if (response.data.updates == null) {
                            return;
                        }
                        if (response.data.updates.isEmpty()) {
                            return;
                        }
                        manifest = response.data.manifest;
                        if (manifest == null) {
                            return;
                        }
                        if (manifest.bundles == null) {
                            return;
                        }
                        if (manifest.bundles.isEmpty()) {
                            return;
                        }
                        // Resets the failure flag for this batch. The latch counts every entry in
                        // updates, including ones downloadBundle will skip: with three entries,
                        // one already current, it goes 3, then 2 at once, then reaches 0 once both
                        // downloads finish.
                        downloadFailed = false;
                        downloadLatch = new CountDownLatch(response.data.updates.size());
                        for (BundleMeta meta : response.data.updates) {
                            downloadBundle(meta);
                        }
                    }

                    // Errors go only to the base callback and change no state, so a later
                    // checkUpdate can try again.
                    @Override
                    public void onError(String code, String msg) {
                        super.onError(code, msg);
                    }
                });
    }

    /**
     * Builds a JSON object that maps each installed bundle name to the version Small reports for
     * it.
     */
    private static String buildVersionParams() {
        JSONObject bundle = new JSONObject();
        for (String name : Small.getBundleVersions().keySet()) {
            JsonUtils2.putObject(bundle, name, Small.getBundleVersions().get(name));
        }
        return bundle.toString();
    }

    /**
     * Entries that are null, name a bundle Small doesn't know, or aren't newer than the installed
     * version code are counted down at once. Any other entry is downloaded and counted down from
     * the download callback.
     */
    private static void downloadBundle(final BundleMeta meta) {
        if (meta == null) {
            countDownAndApply();
            return;
        }
        Bundle bundle = Small.getBundle(meta.pkg);
        if (bundle == null) {
            countDownAndApply();
            return;
        }
        // An equal version also counts as current, so only a strictly higher version is
        // downloaded.
        if (meta.version <= bundle.getVersionCode()) {
            //  没有新版本
            countDownAndApply();
            return;
        }
        if (FeatureFlags.pluginToastEnabled) {
            if (!downloading) {
                AppHelper.showToast("检查到新的插件," + meta.pkg + "\n正在下载中,请稍后...");
            }
        }
        // The file name comes from the package, e.g. com.example.home becomes
        // libcom_example_home.so, saved in the shared download directory.
        String fName = "lib" + meta.pkg.replace(".", "_") + ".so";
        DownloadFile target = new DownloadFile(meta.url, fName,
                com.lanritor.file.util.FileStorage.downloadDir);
        // Set after the toast check, so only the first bundle of a batch shows the toast.
        downloading = true;
        DownloadService.download(ContextHolder.getContext(), target, new DownloadListener() {

            @Override
            public void onDownloadProgressChange(double percent) {

            }

            @Override
            public void onDownloadSuccess(File apk) {
                Logger.debug("[Plugin_Manager]", meta.pkg + ":download patch success!");
                // Counts down before verifying, so an entry with a bad checksum still completes;
                // only a matching file is recorded for upgrade.
                if (downloadLatch != null) {
                    downloadLatch.countDown();
                }
                // A missing file is neither recorded nor flagged as a failure, so the manifest can
                // still be installed.
                if (apk.exists()) {
                    if (matchesMd5(apk, meta.md5)) {
                        downloadedFiles.put(meta.pkg, apk);
                    } else {
                        Logger.debug("[Plugin_Manager]", meta.pkg + ":md5 mismatch, patch discarded");
                        downloadFailed = true;
                        SharePatchFileUtil.safeDeleteFile(apk);
                    }
                }
                // 当所有更新包都下载完毕后
                if (downloadLatch.getCount() == 0) {
                    downloading = false;
                    applyUpdates();
                }
            }

            @Override
            public void onDownloadFailure() {
                // Marks the batch as failed so the manifest is not installed, then counts this
                // entry down like a skip.
                downloadFailed = true;
                countDownAndApply();
            }

        });
    }

    /**
     * Counts one entry down and starts applyUpdates when it was the last; does nothing before a
     * latch exists.
     */
    private static void countDownAndApply() {
        if (downloadLatch != null) {
            downloadLatch.countDown();
            if (downloadLatch.getCount() == 0) {
                downloading = false;
                applyUpdates();
            }
        }
    }

    /**
     * Copies each verified file into Small's download bundle path, deletes the downloaded copy and
     * calls upgrade on the bundle, then installs the manifest unless a download failed. The
     * continuation runs after this work. A thrown exception leaves updateDone false so a later
     * checkUpdate can retry; success clears the latch and file map and sets updateDone.
     */
    private static void applyUpdates() {
        Task.callInBackground(new Callable<Boolean>() {
            public Boolean runUpdate() throws Exception {
                // Files removed since download are skipped. A bundle Small no longer knows still
                // gets its file copied, but gets no upgrade call.
                for (String packageName : downloadedFiles.keySet()) {
                    File file = downloadedFiles.get(packageName);
                    if (!file.exists()) {
                        continue;
                    }
                    SharePatchFileUtil.copyFileUsingStream(file,
                            new File(FileUtils.getDownloadBundlePath(), file.getName()));
                    SharePatchFileUtil.safeDeleteFile(file);
                    Bundle bundle = Small.getBundle(packageName);
                    if (bundle != null) {
                        bundle.upgrade();
                    }
                }
                // An exception from installManifest faults the task, which the continuation only
                // logs.
                if (!downloadFailed) {
                    installManifest(manifest);
                }

                return true;
            }

            @Override
            public Boolean call() throws Exception {
                return runUpdate();
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                if (task.isFaulted()) {
                    Logger.debug("[Plugin_Manager]", "apply update failed: " + task.getError());
                    return null;
                }
                // The restart toast appears whenever the task didn't fault, even when the manifest
                // was withheld.
                if (FeatureFlags.pluginToastEnabled) {
                    AppHelper.showToast("插件已更新,请重新启动App");
                }
                if (task.getResult()) {
                    downloadLatch = null;
                    downloadedFiles = null;
                    updateDone = true;
                }
                return null;
            }
        });
    }

    /**
     * Hashes the file in 8 KB chunks, formats the digest as lowercase hex and compares it
     * case-insensitively with the trimmed expected value. A null argument or any exception, such
     * as a missing file, yields false.
     */
    private static boolean matchesMd5(File file, String expected) {
        if (expected == null || file == null) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte v : digest.digest()) {
                // Masking to 0–255 gives exactly two hex digits per byte, e.g. -1 becomes ff, so
                // the whole string is 32 characters.
                hex.append(String.format("%02x", v & 0xff));
            }
            return hex.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Serializes the manifest to JSON with JsonUtils and hands it to Small; a JSON parse failure
     * is thrown up to the background task.
     */
    private static void installManifest(PluginManifest manifest) throws JSONException {
        JSONObject plugin = new JSONObject(JsonUtils.toJsonString(manifest));
        Small.updateManifest(plugin, false);
    }

}
