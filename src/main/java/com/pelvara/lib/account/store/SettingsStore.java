/*
 * Keeps settings in two SharedPreferences files through a lazily created singleton. One file is
 * global. The other is per user, and its name ends with the user id that Account reports at the
 * moment of each call. Every write commits synchronously. Keyed getters return "", 0, false or a
 * default when the key is null or empty, and keyed puts with such a key do nothing. Named
 * accessors such as uid, user info, SMS verification and device id are built on top of these two
 * files. clearAll empties only the global file.
 */
package com.pelvara.lib.account.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AppHelper;

public class SettingsStore {

    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the
     * lock.
     */
    private static volatile SettingsStore instance;

    /**
     * The first check avoids locking once the instance exists; the second, made under the lock,
     * stops two threads from both constructing one.
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Resolved again on every call, so once Account's user id changes, later reads and writes go
     * to that user's file; for example, id 42 uses pelvara_settings_user_42.
     */
    private SharedPreferences userPrefs() {
        return AppHelper.application.getSharedPreferences("pelvara_settings_user_" + Account.getInstance().getUserId(),
                Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences globalPrefs() {
        return AppHelper.application.getSharedPreferences("pelvara_settings_user", Context.MODE_MULTI_PROCESS);
    }

    //------------------------------------------------------- 全局（不区分当前用户）-------------------------------------------------------//
    public void putString(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        // commit blocks until the value is written, so a read right after sees it; its boolean
        // result is ignored.
        globalPrefs().edit().putString(key, value).commit();
    }

    public String getString(String key) {
        if (key == null || key.length() == 0) {
            return "";
        }
        return globalPrefs().getString(key, "");
    }

    public void putInt(String key, int value) {
        if (key == null || key.length() == 0) {
            return;
        }
        globalPrefs().edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * An empty or null key returns defaultVal without touching preferences; getInt(key) passes 0.
     */
    public int getInt(String key, int defaultVal) {
        if (key == null || key.length() == 0) {
            return defaultVal;
        }
        return globalPrefs().getInt(key, defaultVal);
    }

    public void putBoolean(String key, boolean value) {
        if (key == null || key.length() == 0) {
            return;
        }
        globalPrefs().edit().putBoolean(key, value).commit();
    }

    public long getLong(String key) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        return globalPrefs().getLong(key, 0);
    }

    public void putLong(String key, long value) {
        if (key == null || key.length() == 0) {
            return;
        }
        globalPrefs().edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key) {
        if (key == null || key.length() == 0) {
            return false;
        }
        return globalPrefs().getBoolean(key, false);
    }

    public void setUid(String uid) {
        putString("hzuid", uid);
    }

    /**
     * An unset or empty uid reads back as "0", never as an empty string.
     */
    public String getUid() {
        String result = getString("hzuid");
        if (result.length() == 0) {
            result = "0";
        }
        return result;
    }

    public String getUserInfo() {
        // Reads and writes the global file directly, without the key checks the generic accessors
        // apply.
        return globalPrefs().getString("user_info", "");
    }

    public void setUserInfo(String info) {
        globalPrefs().edit().putString("user_info", info).commit();
    }

    public String getProfileSettings() {
        // Stored in the per-user file, so each account keeps its own profile settings.
        return userPrefs().getString("profile_settings", "");
    }

    public void setProfileSettings(String settings) {
        userPrefs().edit().putString("profile_settings", settings).commit();
    }

    public void setUserStatus(boolean status) {
        globalPrefs().edit().putBoolean("user_status", status).commit();
    }

    public boolean getUserStatus() {
        // Defaults to true when the flag has never been written.
        return globalPrefs().getBoolean("user_status", true);
    }

    public void clearAll() {
        // Only the global file is cleared; every per-user file keeps its values.
        globalPrefs().edit().clear().commit();
    }

    //------------------------------------------------------- 用户相关 -------------------------------------------------------//
    public void putUserString(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        userPrefs().edit().putString(key, value).commit();
    }

    public String getUserString(String key) {
        if (key == null || key.length() == 0) {
            return "";
        }
        return userPrefs().getString(key, "");
    }

    public void putUserInt(String key, int value) {
        if (key == null || key.length() == 0) {
            return;
        }
        userPrefs().edit().putInt(key, value).commit();
    }

    public int getUserInt(String key) {
        return getUserInt(key, 0);
    }

    /**
     * An empty or null key returns 0, not defaultVal, unlike getInt in the global section.
     */
    public int getUserInt(String key, int defaultVal) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        return userPrefs().getInt(key, defaultVal);
    }

    public void putUserBoolean(String key, boolean value) {
        if (key == null || key.length() == 0) {
            return;
        }
        userPrefs().edit().putBoolean(key, value).commit();
    }

    public long getUserLong(String key) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        return userPrefs().getLong(key, 0);
    }

    /**
     * An empty or null key returns 0, not defaultVal.
     */
    public long getUserLong(String key, long defaultVal) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        return userPrefs().getLong(key, defaultVal);
    }

    public void putUserLong(String key, long value) {
        if (key == null || key.length() == 0) {
            return;
        }
        userPrefs().edit().putLong(key, value).commit();
    }

    /**
     * Passes false as the default; an empty key also yields false.
     */
    public boolean getUserBoolean(String key) {
        return getUserBoolean(key, false);
    }

    public boolean getUserBoolean(String key, boolean defaultValue) {
        if (key == null || key.length() == 0) {
            return defaultValue;
        }
        return userPrefs().getBoolean(key, defaultValue);
    }

    //------------------------------------------------------- 业务 -------------------------------------------------------//

    public boolean isSecuritySmsVerified() {
        // Read and written per user, so switching accounts changes the reported verification
        // state.
        return userPrefs().getBoolean("_security_sms_vertify_status", false);
    }

    public void setSecuritySmsVerified(boolean isOn) {
        userPrefs().edit().putBoolean("_security_sms_vertify_status", isOn).commit();
    }

    public void setDeviceId(String deviceId) {
        // Stored per user, so each account has its own device id entry.
        putUserString("deviceId", deviceId);
    }

    public String getDeviceId() {
        return getUserString("deviceId");
    }


    public void setSplashData(String splashData) {
        putUserString("splash_data", splashData);
    }

    public String getSplashData() {
        return getUserString("splash_data");
    }

    /**
     * Writes the per-user vote_upgraded flag; canVoteUpgrade does not read it.
     */
    public void setVoteUpgraded(boolean value) {
        putUserBoolean("vote_upgraded", value);
    }

    public boolean canVoteUpgrade() {
        // Returns true without reading any stored value.
        return true;
    }
}
