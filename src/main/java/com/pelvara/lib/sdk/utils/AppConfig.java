/*
 * Stores and reads string settings in one private SharedPreferences file, "pelvara_appconfig",
 * reached through AppHelper.application, which must be non-null before either method runs.
 */
package com.pelvara.lib.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {

    public static String getString(String key) {
        if (key == null || key.length() == 0) {
            return "";
        }
        SharedPreferences preferences = AppHelper.application.getSharedPreferences("pelvara_appconfig", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static void putString(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        SharedPreferences preferences = AppHelper.application.getSharedPreferences("pelvara_appconfig", Context.MODE_PRIVATE);
        // A null or empty key is ignored. commit() writes synchronously, so the value is persisted
        // when this returns.
        preferences.edit().putString(key, value).commit();
    }
}
