/*
 * Helpers shared by the patch classes: the environment check used by patchCheck, a process kill
 * gated by two flags, a stack-trace test, and report text for error codes. resultAction is the
 * broadcast action that WbgTinkerResultService sends and PatchListener registers for.
 */
package com.pelvara.app.oa.hotfix;

import android.os.Environment;
import android.os.StatFs;

import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.io.File;

public class PatchUtils {

    public static String resultAction = "patch_install_result";
    /**
     * PatchListener sets this when a successful patch result carries isNeedKill.
     */
    public static boolean needKill = false;

    /**
     * Returns -7 when memoryClass is below 45, -6 when there is not enough free space, and 0
     * otherwise. Memory is checked first, so a device that fails both checks gets -7.
     */
    public static int checkEnvironment(long fileSize, int memoryClass) {
        if (memoryClass < 45) {
            return -7;
        }
        if (!hasFreeSpace(fileSize)) {
            return -6;
        }
        return 0;
    }

    /**
     * 当前系统是否有充足的有用ROM空间
     *
     * @param fileSize 也即是补丁文件大小
     * @return 若空间不足，返回false
     */
    public static boolean hasFreeSpace(long fileSize) {
        long mSize = 0;
        long mTotalSize = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Byte sizes are block count times block size; for example, 20,000 available blocks of
            // 4,096 bytes give 81,920,000, which is above the 62,914,560 bytes that PatchListener
            // demands.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            mSize = availableBlocks * blockSize;
            long totalBlocks = stat.getBlockCount();
            mTotalSize = totalBlocks * blockSize;
        } catch (Exception e) {
            // A StatFs failure counts as not enough space.
            return false;
        }
        // Requires a nonzero total size and strictly more free bytes than fileSize; free space
        // equal to fileSize fails.
        return (mTotalSize != 0X0) && (mSize > fileSize);
    }

    /**
     * Returns true as soon as any frame's class name contains the XposedBridge class name; an
     * empty trace gives false.
     */
    public static boolean isXposedCaused(Throwable throwable) {

        StackTraceElement[] stackTrace = throwable.getStackTrace();
        boolean found = false;
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            if (className != null && className.contains("de.robv.android.xposed.XposedBridge")) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static void killIfNeeded() {
        // Both flags must be true; killing its own pid ends this process immediately.
        if (PatchManager.killRequired && PatchUtils.needKill) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * Turns the refusal codes from patchCheck and checkEnvironment, plus some library codes, into
     * report text; any code not listed gets the undefined-error text.
     */
    static String getErrorMessage(int errorCode){
        String errorMsg = "check patch file error: undefined error";
        switch (errorCode) {
            case -8:
                errorMsg = "check patch file error: patch already applied, stop patching";
                break;
            case ShareConstants.ERROR_PATCH_DISABLE:
                errorMsg = "check patch file error ERROR: patch disable";
                break;
            case -6:
                errorMsg = "check patch file error: insufficient ROM space";
                break;
            case -9:
                errorMsg = "check patch file error: fast crash count > 3, stop patching";
                break;
            case -7:
                errorMsg = "check patch file error: memory limited";
                break;
            case ShareConstants.ERROR_PATCH_NOTEXIST:
                errorMsg = "check patch file error: patch not exist";
                break;
            case ShareConstants.ERROR_PATCH_INSERVICE:
                errorMsg = "check patch file error: patch in service, patch service can not send request";
                break;
        }
        return errorMsg;
    }
}
