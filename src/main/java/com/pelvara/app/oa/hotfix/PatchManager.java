/*
 * Drives the hotfix download and reporting cycle. checkUpdate asks the server for the channel's
 * latest patch and downloads it only when its version is above the one saved in preferences. It
 * then saves that version, hands the file to the patch installer and reports the download outcome.
 * reportStatus receives reports from this class, PatchListener and PatchLoadReporter; it builds a
 * HotfixStatus, using the saved version as the patch version, and posts it as JSON.
 */
package com.pelvara.app.oa.hotfix;

import android.content.Context;
import android.os.Build;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.RequestUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

public class PatchManager {

    /**
     * PatchUtils.killIfNeeded ends the process only when this flag and PatchUtils.needKill are
     * both true.
     */
    public static boolean killRequired = false;

    /**
     * 检查是否有新补丁更新
     */
    public static void checkUpdate() {
        // channelCode comes from the application config and becomes the last path segment of the
        // request URL.
        String channelCode = WbgApplicationLike.getInstance().getConfigParams().get("channelCode");
        String url = "api/android/183" + File.separator + channelCode;
        PelvaraRestClient.getBuilder(url).setContext(WbgApplicationLike.getApplicationContext()).execute(
                new ResponseCallback<WbgResponse<PatchInfo>>() {

                    @Override
                    public void onSuccess(final WbgResponse<PatchInfo> sinkPatchInfoWbgResponse) {
                        // Skips when the server sent no patch or its version is not newer; for
                        // example, a saved 3 and a server 3 do nothing, while a server 4 proceeds.
                        if (sinkPatchInfoWbgResponse.data == null || getSavedVersion() >= sinkPatchInfoWbgResponse.data.version) {
                            return;
                        }
                        // The file goes under the app files directory in QYWZK/Patch with a fixed
                        // name, so the installer call below can rebuild the same path.
                        DownloadFile sinkPatchFile = new DownloadFile(RequestUtils.buildUrl(sinkPatchInfoWbgResponse.data.uri, null), "patch-183.apk",
                                AppHelper.application.getFilesDir().getAbsolutePath().concat("/QYWZK/Patch/"));
                        DownloadService.download(AppHelper.application, sinkPatchFile, new DownloadListener() {
                            @Override
                            public void onDownloadProgressChange(double progress) {
                                //do nothing
                            }

                            @Override
                            public void onDownloadSuccess(File file) {
                                // The version is saved before the installer is called, so later
                                // checks skip this version even if patching fails. The
                                // downloadSuccess report follows the installer call.
                                if (file.exists()) {
                                    //save the version
                                    saveVersion(sinkPatchInfoWbgResponse.data.version);
                                    //如果下载完成，则请求TINKER加载补丁
                                    TinkerInstaller.onReceiveUpgradePatch(
                                            AppHelper.application,
                                            AppHelper.application.getFilesDir().getAbsolutePath().concat("/QYWZK/Patch/") + "patch-183.apk");
                                    // Reports the newly saved version as patchVersion, because
                                    // reportStatus reads it back from preferences.
                                    reportStatus(HotfixStatus.StatusCode.downloadSuccess, "Download patch file success");
                                }
                            }

                            @Override
                            public void onDownloadFailure() {
                                // A failed download saves no version, so the next checkUpdate
                                // tries the same patch again.
                                reportStatus(HotfixStatus.StatusCode.downloadFailure, "Download patch file failed");
                            }
                        });
                    }
                });
    }

    /**
     * 存储服务器的最新版本
     */
    public static void saveVersion(int version) {
        // commit writes synchronously, so getSavedVersion returns the new value as soon as this
        // call returns.
        AppHelper.application.getSharedPreferences("patch", Context.MODE_PRIVATE).edit()
                .putInt("hotfix_patch_version", version).commit();
    }

    public static int getSavedVersion() {
        // Returns 0 when nothing is saved, so any server version above 0 triggers a download.
        return AppHelper.application.getSharedPreferences("patch", Context.MODE_PRIVATE).getInt("hotfix_patch_version", 0);
    }


    public static void reportStatus(int status, String message) {
        try {
            // Any exception while reading account data, serializing or posting is logged instead
            // of being thrown to the caller.
            HotfixStatus hotfixStatus = HotfixStatus.builder().userId(StringUtils.toLong(Account.getInstance().getUserId()))
                    .organizationId(StringUtils.toLong(Account.getInstance().getOrganizationId()))
                    .patchVersion(String.valueOf(PatchManager.getSavedVersion()))
                    .platform("Android").model(Build.MODEL).appVersion("1.0.1").status(status)
                    .message(message).build();
            // Posted with a plain ResponseCallback, so the server's reply is not examined here.
            PelvaraRestClient.postBuilder("statistics/hotfixpackage").body(JsonUtils.toJson(hotfixStatus))
                    .execute(new ResponseCallback());
        } catch (Exception e) {
            Logger.error(PatchManager.class, "failed to get hotfix status...", e);
        }

    }
}
