package com.pelvara.lib.sdk.openudid;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * The device's open UDID: read from the app's preferences (where OpenUDIDService also serves it),
 * made once from ANDROID_ID or, without one, at random.
 */
public class OpenUdidManager {
    static final String PREFS_NAME = "openudid_prefs";
    static final String PREF_KEY = "openudid";

    private static volatile String openUdid;

    public static synchronized void init(Application application) {
        if (openUdid != null) return;
        SharedPreferences preferences = application.getSharedPreferences(PREFS_NAME, 0);
        String id = preferences.getString(PREF_KEY, null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            // the emulator's well-known id is shared by many devices
            if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id) || id.length() < 15) {
                id = Long.toHexString(new SecureRandom().nextLong());
            }
            preferences.edit().putString(PREF_KEY, id).apply();
        }
        openUdid = id;
    }

    public static boolean isInitialized() {
        return openUdid != null;
    }

    public static String getOpenUdid() {
        return openUdid;
    }
}
