/*
 * Screens incoming patch files before they are applied and reacts to the broadcast result of
 * patching. The constructor records the heap memory class and registers a receiver for
 * PatchUtils.resultAction. WbgTinkerResultService sends that broadcast with a WBGPatchResult, and
 * the receiver reports success or failure through PatchManager and may end the process. patchCheck
 * adds its own checks once the base check passes: the device environment, the crash count for this
 * file's MD5, and whether that MD5 is already loaded.
 */
package com.pelvara.app.oa.hotfix;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelvara.lib.sdk.log.Logger;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class PatchListener extends DefaultPatchListener {

    private final int memoryClass;

    public PatchListener(Context context) {
        super(context);
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // Memory class is read once here and reused by every patchCheck call.
        this.memoryClass = am.getMemoryClass();
        /**
         * 注册补丁结果接收器
         */
        IntentFilter intentFilter = new IntentFilter(PatchUtils.resultAction);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object data = intent.getSerializableExtra("data");
                // Ignores broadcasts whose extra is missing or of another type.
                if (!(data instanceof WBGPatchResult)) {
                    return;
                }
                WBGPatchResult patchResult = (WBGPatchResult) data;
                if (patchResult.isSuccess) {
                    // killIfNeeded ends the process only when PatchManager.killRequired is also
                    // true; if it does, the success report below is never sent.
                    if (patchResult.isNeedKill) {
                        PatchUtils.needKill = true;
                        PatchUtils.killIfNeeded();
                    }
                    PatchManager.reportStatus(HotfixStatus.StatusCode.patchSuccess, "patch successfully");
                } else {
                    try {
                        // If e is null, getMessage throws; the catch logs this instead of letting
                        // the receiver fail.
                        PatchManager.reportStatus(HotfixStatus.StatusCode.patchFailure, "patch failed: " + patchResult.e.getMessage());
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        };
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected int patchCheck(String path) {
        File file = new File(path);
        int ret = super.patchCheck(path);
        // The extra checks run only after the base check returned ERROR_PATCH_OK; the environment
        // check demands more than 62,914,560 free bytes.
        if (ret == ShareConstants.ERROR_PATCH_OK) {
            // 需要至少 60 * 1024 * 1024 字节的可用空间
            ret = PatchUtils.checkEnvironment(60 * 1024 * 1024, memoryClass);
        }
        // 已经打过补丁
        if (ret == ShareConstants.ERROR_PATCH_OK) {
            String md5 = SharePatchFileUtil.getMD5(file);
            SharedPreferences preferences = context.getSharedPreferences("tinker_share_config", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // Crash count is keyed by the patch file's MD5 and defaults to 0 when absent.
            int crashedCount = preferences.getInt(md5, 0);
            // 有补丁错误3次； 或者补丁已经存在
            if (crashedCount >= 3) {
                // The codes -9 and -8 are local; PatchUtils.getErrorMessage maps -9 to the
                // crash-count text and -8 to the already-applied text.
                ret = -9;
            } else {
                Tinker tinker = Tinker.with(context);
                if (tinker.isTinkerLoaded()) {
                    TinkerLoadResult loadResult = tinker.getTinkerLoadResultIfPresent();
                    // A file whose MD5 equals the currently loaded version is refused as already
                    // applied.
                    if (loadResult != null && md5.equals(loadResult.currentVersion)) {
                        ret = -8;
                    }
                }
            }
        }
        return ret;
    }
}
