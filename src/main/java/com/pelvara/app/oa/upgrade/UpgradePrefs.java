/*
 * Reads and writes upgrade state in the private "upgrade_shared_preferences" file: the version
 * code the downloaded APK belongs to, its MD5 and size, the not-remind choice, and the last time a
 * reminder was shown. Each call reopens the preferences, and writes use commit, which blocks until
 * the value is stored.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.lib.sdk.utils.AppHelper;

public class UpgradePrefs {
    public static void saveVersionCode(int versionCode) {
        SharedPreferences pref = AppHelper.application.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        pref.edit().putInt("com_pelvara_oa_upgrade_version_code", versionCode).commit();
    }

    public static int getSavedVersionCode() {
        SharedPreferences pref = AppHelper.application.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        // Defaults to 183 when nothing was saved, the same number that checkUpgrade compares
        // against.
        return pref.getInt("com_pelvara_oa_upgrade_version_code", 183);
    }

    /**
     * A single flag shared by all versions: showDownloadDialog pairs it with the saved version
     * code, while showInstallDialog reads it alone.
     */
    public static void saveNotRemind(boolean notRemind) {
        SharedPreferences pref = AppHelper.application.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        pref.edit().putBoolean("com_pelvara_oa_upgrade_not_remind", notRemind).commit();
    }

    public static boolean isNotRemind() {
        SharedPreferences pref = AppHelper.application.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        return pref.getBoolean("com_pelvara_oa_upgrade_not_remind", false);
    }

    public static void saveLastRemindTime(long lastRemindTime) {
        SharedPreferences pref = AppHelper.application.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        pref.edit().putLong("com_pelvara_oa_upgrade_last_remind_time", lastRemindTime).commit();
    }

    public static long getLastRemindTime() {
        SharedPreferences pref = AppHelper.application.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        // Returns 0 when no reminder was ever shown, which makes the elapsed time in the dialog
        // checks the full current epoch time.
        return pref.getLong("com_pelvara_oa_upgrade_last_remind_time", 0);
    }

    public static void saveApkSize(long apkSize) {
        SharedPreferences pref = AppHelper.application.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        pref.edit().putLong("com_pelvara_oa_upgrade_size", apkSize).commit();
    }

    /**
     * Paired with getSavedApkMd5, which isApkReady accepts as an alternative to the server MD5.
     */
    public static void saveApkMd5(String apkMd5) {
        SharedPreferences pref = AppHelper.application.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        pref.edit().putString("com_pelvara_oa_upgrade_apk_md5", apkMd5).commit();
    }

    public static String getSavedApkMd5() {
        SharedPreferences pref = AppHelper.application.getSharedPreferences(
                "upgrade_shared_preferences", Context.MODE_PRIVATE);
        return pref.getString("com_pelvara_oa_upgrade_apk_md5", "");
    }
}
