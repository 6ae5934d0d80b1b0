/*
 * Routes calls from the page to named handlers and sends their results back as script. callNative
 * looks the handler up by name, parses the JSON argument into the handler's declared data type and
 * posts handle to mHandler. The JsCallback it creates escapes the response and posts a
 * qy.bridgeCallJS call into the WebView. The hosting screen forwards lifecycle, back-press,
 * activity-result and permission events, and these are fanned out to the registered handlers.
 */
package com.pelvara.app.oa.hybrid.bridge;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.handlers.ToolbarHandler;
import com.pelvara.lib.sdk.log.Logger;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * JS 与 native 的桥接
 * <p/>
 * JS 端通过 callNative 调用已注册的 handler，结果经 qy.bridgeCallJS 回调给 JS
 */
public class WebViewJavaScriptBridge {

    public final String TAG = getClass().getSimpleName();

    private WebView mWebView;
    /**
     * Bound to the looper of the thread that builds the bridge. Handler calls and script
     * evaluation are both posted here rather than run on the thread that calls callNative.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds each handler once, even when it is registered under several names, so lifecycle events
     * reach it once.
     */
    private Set<BaseHandler> mHandlerSet = new HashSet<>();
    private Map<String, BaseHandler> mHandlerMap = new HashMap<>();

    public WebViewJavaScriptBridge(WebView webView) {
        mWebView = webView;
    }

    public WebViewJavaScriptBridge registerHandler(BaseHandler handler, String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name mustn't be null");
        }

        if (handler == null) {
            throw new IllegalArgumentException("handler mustn't be null");
        }

        // Reusing a name replaces the map entry, but the earlier handler stays in mHandlerSet
        // until unregisterHandler rebuilds the set.
        mHandlerMap.put(name, handler);

        mHandlerSet.add(handler);

        return this;
    }

    public WebViewJavaScriptBridge registerHandler(BaseHandler handler, String... names) {
        // A null array registers nothing; an empty name inside it still throws.
        if (names != null) {
            for (String name : names) {
                registerHandler(handler, name);
            }
        }
        return this;
    }

    public WebViewJavaScriptBridge registerHandler(Map<String, BaseHandler> handlers) {
        if (handlers != null) {
            for (Map.Entry<String, BaseHandler> entry : handlers.entrySet()) {
                registerHandler(entry.getValue(), entry.getKey());
            }
        }
        return this;
    }

    public WebViewJavaScriptBridge unregisterHandler(String name) {
        mHandlerMap.remove(name);
        // Rebuilt from the remaining map values, so a handler registered under several names keeps
        // receiving events while any of its names remains.
        mHandlerSet = new HashSet<>(mHandlerMap.values());
        return this;
    }

    public void removeAllHandler() {
        mHandlerMap.clear();
        mHandlerSet.clear();
    }

    @JavascriptInterface
    public void callNative(final String name, String dataJson, String callbackId) {
        final BaseHandler handler = mHandlerMap.get(name);
        final ResponseCallback callback = new JsCallback(callbackId);
        // An unknown name or an unparsable payload is answered with an error response at once, and
        // handle is never called.
        if (handler == null) {
            callback.respond(JsResponse.error("sorry, no handler registered for " + name));
            return;
        }
        final Object data;
        try {
            data = HybridUtils.parseValue(dataJson, handler.dataType);
        } catch (Exception e) {
            e.printStackTrace();
            callback.respond(JsResponse.error(e.getMessage()));
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handle(mWebView, data, callback, name);
            }
        });
    }

    /**
     * 转义字符串，以便放入 JS 的单引号字符串中
     */
    private String doubleEscapeString(String msg) {
        // Backslashes go first so that the ones added by later replacements are not doubled: it's
        // becomes it\'s, whereas replacing backslashes last would turn it into it\\'s.
        return msg.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\f", "\\f");
    }

    public void onStart() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onStart();
        }
    }

    public void onResume() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onResume();
        }
    }

    public void onPause() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onPause();
        }
    }

    public void onStop() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onStop();
        }
    }

    public void onDestroy() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onDestroy();
        }
    }

    public boolean onBackPressed(boolean hardBack) {
        boolean interceptBack = false;

        // The handler registered as setNavigationBar must be a ToolbarHandler or the cast throws.
        // With none registered, back is not intercepted.
        ToolbarHandler handler = (ToolbarHandler) mHandlerMap.get("setNavigationBar");
        if (handler != null) {
            interceptBack = hardBack ? handler.onHardBackPressed() : handler.onToolbarBackPressed();
        }

        return interceptBack;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseHandler handler : mHandlerSet) {
            // Only handlers with a parked callback see the result, and each must check requestCode
            // itself because all of them receive it.
            if (handler.hasUnhandledCallback()) {
                handler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (BaseHandler handler : mHandlerSet) {
            if (handler.hasUnhandledCallback()) {
                handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private class JsCallback implements ResponseCallback {
        private String callbackId;

        public JsCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        public boolean hasCallbackId() {
            return !TextUtils.isEmpty(callbackId);
        }

        @Override
        public void respond(@NonNull JsResponse data) {
            // With an empty callback id the response is only logged and dropped.
            if (!hasCallbackId()) {
                Logger.log(TAG, "callback id is illegal");
                return;
            }

            // Both arguments sit inside single-quoted JS strings, so the JSON's quotes are
            // escaped: {"status":1,...} is sent as {\"status\":1,...}.
            final String js = String.format("javascript:qy.bridgeCallJS('%s', '%s');",
                    doubleEscapeString(callbackId), doubleEscapeString(data.toJson()));

            Logger.log(TAG, "sending js msg: " + js);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    HybridUtils.evaluateScript(mWebView, js, null);
                }
            });
        }
    }
}
