/*
 * Stateless static helpers around hybrid web pages. The two evaluateScript overloads do the same
 * job for the smtt SDK WebView and for the android.webkit one. Most helpers absorb their own
 * errors. Toolbar styling logs bad color strings, script evaluation shows a toast, stream reading
 * logs and returns what it has, and cookie clearing ignores all failures. Only parseValue lets
 * exceptions reach the caller.
 */
package com.pelvara.app.oa.hybrid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.handlers.ToolbarHandler;
import com.pelvara.design.StatusBarUtil;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class HybridUtils {

    /**
     * The back key can cancel the dialog but a touch outside cannot; the caller sets the message
     * and shows it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unknown string. It is caught and
     * logged under ToolbarHandler's name, and steps already applied before the throw stay in
     * place.
     */
    public static void applyToolbarStyle(Activity activity, Toolbar toolbar, String background, String color) {
        try {
            if (!TextUtils.isEmpty(background)) {
                int backgroundColor = Color.parseColor(background);
                toolbar.setBackgroundColor(backgroundColor);
                int colorContrastDrawable;
                // A dark background gets the white back arrow, a light one the black arrow.
                if (com.afollestad.materialdialogs.util.DialogUtils.isColorDark(backgroundColor)) {
                    colorContrastDrawable = R.drawable.ic_arrow_back_white;
                } else {
                    colorContrastDrawable = R.drawable.ic_arrow_back_black;
                }
                toolbar.setNavigationIcon(colorContrastDrawable);
                // Matches only these two literal strings, case-insensitively. For example, "white"
                // parses to the same color but takes the else branch, so the status bar is painted
                // white.
                if ("#FFFFFF".equalsIgnoreCase(background) || "#FFFFFFFF".equalsIgnoreCase(background)) {
                    StatusBarUtil.setStatusBarColor(activity, activity.getResources().getColor(R.color.black_30_percent));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The toolbar's parent must be a View; only IllegalArgumentException is
                        // caught, so a ClassCastException here would reach the caller.
                        View parent = (View) toolbar.getParent();
                        parent.setElevation(0);
                        parent.setTranslationZ(0);
                    } else {
                        View line = toolbar.findViewById(R.id.toolbar_line);
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                    }
                    StatusBarUtil.setStatusBarColor(activity, backgroundColor);
                }
            }
            // Shares the try with the background, so an unparseable background also skips the
            // title color.
            if (!TextUtils.isEmpty(color)) {
                toolbar.setTitleTextColor(Color.parseColor(color));
            }
        } catch (IllegalArgumentException e) {
            Logger.log(ToolbarHandler.class.getName(), e.getMessage());
        }
    }

    /**
     * Below KitKat the script goes to loadUrl and the callback is never called.
     */
    public static void evaluateScript(WebView webView, String script, ValueCallback<String> callback) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, callback);
            } else {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
            // Any failure ends in a toast only, and the callback is not invoked.
            AppHelper.showToast("加载错误, 请重试~");
        }
    }

    /**
     * Below KitKat, loadUrl runs the script only if it is written as a javascript: URL, and the
     * callback is never called.
     */
    public static void evaluateScript(android.webkit.WebView webView, String script, android.webkit.ValueCallback<String> callback) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, callback);
            } else {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
            AppHelper.showToast("加载错误, 请重试~");
        }
    }

    /**
     * The "\\A" delimiter makes next() return the whole stream as one token, and an empty stream
     * gives "". The only IOException source here is close(), so text already read is still
     * returned if closing fails.
     */
    public static String readStreamToString(InputStream inputStream) {
        String content = "";
        try {
            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
            content = scanner.hasNext() ? scanner.next() : "";
            inputStream.close();
        } catch (IOException e) {
            Logger.log(HybridUtils.class.getName(), e.toString());
        }
        return content;
    }

    /**
     * Clears both the platform and the smtt cookie stores. createInstance must come before each
     * CookieSyncManager.getInstance. API levels above LOLLIPOP use removeAllCookies with no
     * callback, while LOLLIPOP and older use removeAllCookie. The empty catch means a failure in
     * the platform steps also skips the smtt ones.
     */
    public static void clearCookies(Context context) {
        try {
            android.webkit.CookieSyncManager.createInstance(context);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                android.webkit.CookieManager.getInstance().removeAllCookies(null);
            } else {
                android.webkit.CookieManager.getInstance().removeAllCookie();
            }
            android.webkit.CookieSyncManager.getInstance().sync();

            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context);
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
        }
    }


    /**
     * JSONObject and JSONArray are parsed directly, and their errors propagate. A simple Class
     * gets the raw string back unchanged, so Integer.class with "5" returns the String "5".
     * Parameterized types such as List<Foo> are not Class and go to JsonUtils.fromJson.
     */
    public static Object parseValue(String value, Type type) throws Exception {
        if (type == JSONObject.class) {
            return new JSONObject(value);
        } else if (type == JSONArray.class) {
            return new JSONArray(value);
        } else if (type instanceof Class && isSimpleType((Class) type)) {
            return value;
        } else {
            //noinspection unchecked
            return JsonUtils.fromJson(value, type);
        }
    }

    /**
     * Counts primitives, their boxed types, String, BigDecimal, BigInteger and Date as simple, so
     * any of these is returned by parseValue as the unparsed string.
     */
    private static boolean isSimpleType(Class clazz) {
        return clazz.isPrimitive() || clazz == String.class || clazz == Integer.class
                || clazz == Byte.class || clazz == Long.class || clazz == Double.class
                || clazz == Float.class || clazz == Character.class || clazz == Short.class
                || clazz == BigDecimal.class || clazz == BigInteger.class
                || clazz == Boolean.class || clazz == Date.class;
    }
}
