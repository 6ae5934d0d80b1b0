/*
 * Routes a URL string to a screen, starting from the current top activity; nothing happens when no
 * activity is on top. Links with the app's own scheme fire an ACTION_VIEW intent, and other
 * non-web schemes go to whatever installed app handles them. http, https, ftp and scheme-less URLs
 * open either in the hybrid container, with uid and possibly access-token cookies, or in the plain
 * web activity. isInternalMobileUrl is a separate check for the mobile subdomain.
 */
package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 打开应用内部链接或者外部链接(统一入口处理)
 */
public class UrlNavigator {

    /**
     * 判断是否是内部移动端链接
     *
     * @param url
     * @return
     */
    public static boolean isInternalMobileUrl(String url) {
        // URLUtil.isNetworkUrl is false for null or empty input, so the regex below never sees
        // null.
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        // The whole string must match: http or https, any number of subdomain labels before the
        // mobile host, then an optional path. A port, a query with no '/' before it, or upper case
        // in the fixed part all fail to match.
        return url.matches("https?://([A-Za-z0-9-]+\\.)*mobile\\.officehub\\.example(/.*)?");
    }

    /**
     * 跳转链接
     *
     * @param url
     * @param title
     * @param hybrid
     */
    public static void openUrl(String url, String title, boolean hybrid) {
        Activity activity = AppHelper.getTopActivity();
        if (activity != null) {
            // The scheme is the text before the first '://', lower-cased. When there is no '://',
            // or the string starts with it, the scheme stays empty and the URL takes the web
            // branch.
            int pos = url.indexOf("://");
            String scheme = "";
            if (pos > 0) {
                scheme = url.substring(0, pos).toLowerCase();
            }

            // The system resolves the intent to a screen that handles this scheme. A missing
            // handler is logged and the user is asked to retry.
            if ("qywzk".equals(scheme)) {//应用内URL scheme
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    Logger.error(UrlNavigator.class, e.getMessage());
                    AppHelper.showToast("未找到相关页面，请重试~");
                }
            }
            else if (!TextUtils.isEmpty(scheme) &&
                    !"http".equals(scheme) &&
                    !"https".equals(scheme) &&
                    !"ftp".equals(scheme)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(activity, "当前手机尚未安装该应用，请下载安装后重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (hybrid) {
                    Map<String, String> cookies = new HashMap<>();
                    // The access token is attached only for http(s) URLs on the fixed host or its
                    // subdomains, while the uid cookie is sent for every hybrid page.
                    if (isOfficehubUrl(url)) {
                        cookies.put("access_token", Account.getInstance().getAccessToken());
                    }
                    cookies.put("HZUID", SettingsStore.getInstance().getUid());
                    HybridActivity.runActivity(activity, title, url, cookies);
                } else {
                    WebActivity.navWebActivity(activity, url, title);
                }
            }
        }
    }

    /**
     * Applies the same rule as SchemaUrls.isOfficehubUrl: http(s) only, backslashes refused, and
     * the host exact or a dot-suffix match.
     */
    private static boolean isOfficehubUrl(String url) {
        if (url == null || url.indexOf('\\') >= 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.US);
        host = host.toLowerCase(Locale.US);
        return ("http".equals(scheme) || "https".equals(scheme))
                && ("officehub.example".equals(host) || host.endsWith(".officehub.example"));
    }

    /**
     * Both convenience entry points open the plain web activity and never the hybrid container;
     * openUrlDefault also passes an empty title.
     */
    public static void openUrlWithTitle(String url, String title) {
        openUrl(url, title, false);
    }

    public static void openUrlDefault(String url) {
        openUrl(url, "", false);
    }
}
