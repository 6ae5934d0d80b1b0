/*
 * Rebuilds a full APK from the installed package and a downloaded binary patch, then reports the
 * outcome by broadcast. onCreate checks that the installed APK path and the patch file under
 * UpgradeManager.storageDir both exist, then hands the two paths to PatchTask. PatchTask copies
 * the installed APK to a backup file, applies the patch on a worker thread and writes the result
 * to UpgradeManager.apkFileName. Back on the main thread, onPatchResult sends one broadcast whose
 * flag extra is 4096 on success or 4097 on failure, and the activity finishes.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;

import org.bspatch.BSPatchUtils;

public class PatchApkActivity extends AppCompatActivity {
    private static final String logTag = PatchApkActivity.class.getSimpleName();

    /**
     * The new-task flag lets this start from the application context; the activity sets no layout
     * and does all its work from onCreate.
     */
    public static void launch(Context context) {
        // 需设置标志，在非Activity Context中调用时，如果不加该标志程序会crash
        Intent intent = new Intent(context, PatchApkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("Upgrade" + logTag, "PatchApkActivity onCreate");
        // Uses the running app's own installed APK as the patch base; an empty or missing path
        // sends the failure broadcast and ends the activity before any patching starts.
        String srcApkPath = WbgApplicationLike.getApplicationContext().getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(srcApkPath) || !new File(srcApkPath).exists()) {
            Toast.makeText(this, "\u83b7\u53d6\u5b89\u88c5\u5305\u5931\u8d25", Toast.LENGTH_SHORT).show();
            notifyPatchFailed();
            finish();
            return;
        }

        // The patch file's name comes from UpgradeManager.patchDirName and is resolved under
        // storageDir.
        File patchFile = new File(UpgradeManager.storageDir, UpgradeManager.patchDirName);
        if (!patchFile.exists()) {
            Toast.makeText(this, "\u589e\u91cf\u5305\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
            notifyPatchFailed();
            finish();
            return;
        }

        // 开始在子线程中patch
        PatchTask task = new PatchTask();
        // Parameter order matters: doPatch reads the source APK path at index 0 and the patch path
        // at index 1.
        task.execute(srcApkPath, patchFile.getAbsolutePath());
    }

    /**
     * Both notify methods use the same action and extra key, so receivers can tell success from
     * failure only by the flag value; each one also finishes the activity.
     */
    private void notifyPatchFailed() {
        Intent intent = new Intent("com_pelvara_oa_upgrade_action_patch_apk");
        intent.putExtra("com_pelvara_oa_upgrade_data_patch_flag", 4097);
        sendBroadcast(intent);
        finish();
    }

    private void notifyPatchSuccess() {
        Intent intent = new Intent("com_pelvara_oa_upgrade_action_patch_apk");
        intent.putExtra("com_pelvara_oa_upgrade_data_patch_flag", 4096);
        sendBroadcast(intent);
        finish();
    }

    class PatchTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Do nothing
        }

        @Override
        protected Boolean doInBackground(String ... params) {
            return doPatch(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPatchResult(result);
        }

        /**
         * Returns false when it gets anything other than exactly two paths or when copying or
         * patching throws; otherwise it returns true once the patch call has completed.
         */
        protected Boolean doPatch(String... params) {
            Logger.info("Upgrade" + logTag, "patch start...");
            if ( params.length != 2 ) {
                Logger.error(logTag, "invalid parameter count");
                return false;
            }
            String srcPath = params[0];
            String patchPath = params[1];
            File newPatchFile = new File(UpgradeManager.storageDir, UpgradeManager.apkFileName);
            String newFile = newPatchFile.getAbsolutePath();
            try {
                File src = new File(srcPath);
                // Patches a copy rather than the installed file: the installed APK is copied to
                // oa-backup.apk in storageDir, its MD5 is logged, and that copy becomes the source
                // for the patch.
                File backFile = new File(UpgradeManager.storageDir, "oa-backup.apk");
                FileUtils.copyFile(src, backFile);
                Logger.info("Upgrade" + logTag, "apk backup md5: %s", FileUtils.getFileMd5(backFile));
                srcPath = backFile.getAbsolutePath();
                // Called with the backup copy first, the target APK path second and the patch path
                // last.
                BSPatchUtils.patch(srcPath, newFile, patchPath);
            } catch (Exception e) {
                Logger.info(logTag, "ERROR while patch APK file", e);
                return false;
            }
            Logger.info("Upgrade" + logTag, "patch finished");
            return true;
        }

        /**
         * Reached through onPostExecute, so the broadcast and finish run on the main thread.
         */
        protected void onPatchResult(Boolean success) {
            if (success) {
                notifyPatchSuccess();
            } else {
                Logger.error(logTag, "FAILED to patch apk file, try to download full apk");
                notifyPatchFailed();
            }
        }
    }
}
