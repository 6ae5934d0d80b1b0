/*
 * Picks the server base URL and a production flag through static state shared by the whole
 * process. setEnv uses the environment index saved in the "NetEnv" preferences, or the region code
 * converted to an int if none is saved, and sets baseUrl and production to match. reloadEnv
 * repeats the last setEnv call with its stored arguments. applySetting replaces the URL with one
 * from server settings and picks an MQTT URI by SDK level. saveEnvIndex stores the index together
 * with the current baseUrl, which index 3 later reads back.
 */
package com.pelvara.lib.account.session;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ServerEnv {

    /**
     * Holds the last ssl argument given to setEnv so reloadEnv can pass it again.
     */
    public static boolean useSsl;

    public static String baseUrl = "https://www.app-server.example/";
    public static String regionCode;

    /**
     * Set by every setEnv branch except index 3, which keeps the previous value, and forced to
     * false by applySetting.
     */
    private static boolean production;

    public static boolean isProduction() {
        return production;
    }

    public static void reloadEnv() {
        setEnv(useSsl, regionCode);
    }

    /**
     * Index 0 selects production, 1 test, 2 test without the saved SSL URL, 3 the address saved
     * with the index, anything else test.
     */
    public static void setEnv(boolean ssl, String code) {
        useSsl = ssl;
        regionCode = code;
        // A saved environment index wins; otherwise the region code selects it.
        int env = loadEnvIndex();
        if (env < 0) {
            // For example, with nothing saved and a region code that converts to 1, the test
            // branch runs.
            env = StringUtils.toInt(code);
        }
        // Indexes 0, 1 and anything else let a non-empty saved SSL URL replace the fixed address;
        // index 2 does not.
        if (env == 0) {
            useProdEnv();
            applySavedSslUrl();
        } else if (env == 1) {
            useTestEnv();
            applySavedSslUrl();
        } else if (env == 2) {
            useTestEnvForced();
        } else if (env == 3) {
            // index 3: the address typed on the debug screen, saved with the index
            baseUrl = AppHelper.application.getSharedPreferences("NetEnv", Context.MODE_MULTI_PROCESS)
                    .getString("Url", baseUrl);
        } else {
            useTestEnv();
            applySavedSslUrl();
        }
    }

    private static void useProdEnv() {
        production = true;
        baseUrl = "https://www.app-server.example/";
    }

    private static void useTestEnv() {
        production = false;
        baseUrl = "https://test-www.app-server.example/";
    }

    private static void useTestEnvForced() {
        production = false;
        baseUrl = "https://test-www.app-server.example/";
    }

    /**
     * A null or empty saved URL leaves the address the branch just chose in place.
     */
    private static void applySavedSslUrl() {
        String url = Account.getInstance().getSslHttpUrl();
        if (!TextUtils.isEmpty(url)) {
            baseUrl = url;
        }
    }

    /**
     * Marks the environment as non-production even when the setting's URL is empty and baseUrl is
     * kept.
     */
    public static void applySetting(AppSetting appSetting) {
        production = false;
        if (!TextUtils.isEmpty(appSetting.sslHttpApi)) {
            baseUrl = appSetting.sslHttpApi;
        }
        // API level 16 and above get the secure MQTT URI; older levels get the plain one.
        if (Build.VERSION.SDK_INT >= 16) {
            Account.getInstance().setMqttUri(appSetting.sslMqttUri);
        } else {
            Account.getInstance().setMqttUri(appSetting.mqttUri);
        }
    }

    public static String buildQiniuUrl(String path) {
        String qiniuUri = Account.getInstance().getQiniuUri();
        if (!TextUtils.isEmpty(qiniuUri)) {
            return qiniuUri + path;
        }
        return Account.getInstance().getQiniuUri() + path;
    }

    /**
     * commit writes synchronously so a following loadEnvIndex sees the value; the current address
     * is saved with it.
     */
    public static void saveEnvIndex(int env) {
        AppHelper.application.getSharedPreferences("NetEnv", Context.MODE_MULTI_PROCESS)
                .edit().putInt("Env", env).putString("Url", baseUrl).commit();
    }

    /**
     * Returns -1 when no index has been saved, which makes setEnv fall back to the region code.
     */
    public static int loadEnvIndex() {
        return AppHelper.application.getSharedPreferences("NetEnv", Context.MODE_MULTI_PROCESS)
                .getInt("Env", -1);
    }
}
