/*
 * Builds attendance service URLs from the host stored on the current Account and sends the login
 * request, whose cached result is stored under the key cachekey_login.
 */
package com.pelvara.app.oa.attendance.api;

import android.net.Uri;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.callback.NetCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public class AttendanceApi {
    public static String getHostUrl() {
        return Account.getInstance().getKaoqinHost();
    }

    public static String getH5Url() {
        return Account.getInstance().getKaoqinHost() + "h5";
    }

    public static String getH5Host() {
        return Uri.parse(getH5Url()).getHost() + "h5";
    }

    /**
     * 请求考勤登录信息, 先读缓存再请求服务器
     */
    public static void requestLogin(NetCallback callback) {
        // Uses the same URL, token parameter, cache key and cache mode as
        // AttendanceAlarmManager.fetchLogin, so both read and write one cached login entry.
        PelvaraRestClient.getBuilder(getHostUrl() + "api/portal/wbg_app")
                .params("access_token", Account.getInstance().getAccessToken())
                .cacheKey("cachekey_login")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(callback);
    }

    public static String buildUrl(String url) {
        return getHostUrl() + url;
    }
}
