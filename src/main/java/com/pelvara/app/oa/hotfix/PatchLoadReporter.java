/*
 * Handles a patch request that the listener refused. A refusal because patching is already running
 * is retried with the same file after one minute. Any other error code is reported as a patch
 * failure, using the text from PatchUtils.getErrorMessage.
 */
package com.pelvara.app.oa.hotfix;

import android.content.Context;
import android.os.Handler;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.io.File;

/**
 * 重写onLoadPatchListenerReceiveFail， 报补丁失败状态
 */
public class PatchLoadReporter extends DefaultLoadReporter {

    private Handler handler;

    public PatchLoadReporter(Context context) {
        super(context);
        // The no-arg Handler binds to the constructing thread's Looper, so the delayed retry runs
        // on that thread.
        handler = new Handler();
    }

    @Override
    public void onLoadPatchListenerReceiveFail(final File patchFile, int errorCode) {
        super.onLoadPatchListenerReceiveFail(patchFile, errorCode);
        switch (errorCode) {
            case ShareConstants.ERROR_PATCH_RUNNING:
                // 一分钟后重新尝试加载补丁
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resubmits the same absolute path through the installer, so the listener
                        // checks it again.
                        TinkerInstaller.onReceiveUpgradePatch(context, patchFile.getAbsolutePath());
                    }
                }, 60 * 1000);
                break;

            default:
                PatchManager.reportStatus(HotfixStatus.StatusCode.patchFailure,
                        PatchUtils.getErrorMessage(errorCode));
                break;
        }
    }
}
