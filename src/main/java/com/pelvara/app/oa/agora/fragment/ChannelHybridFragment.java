/*
 * Opens the video chat web page in the base class's web view with account values sent as cookies.
 * The uid from SettingsStore, the user id and the access token become "key=value" strings. Each
 * string is set as a cookie on the page's scheme and host, the cookie store is flushed and synced,
 * and only then is the page loaded.
 */
package com.pelvara.app.oa.agora.fragment;

import android.net.Uri;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelHybridFragment extends BaseHybridFragment {

    @Override
    protected void loadContent() {
        // The page address is the account's mobile URL with a fixed path added.
        String url = Account.getInstance().getMobileUrl() + "app/Vchat/index.html";
        Account account = Account.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("HZUID", SettingsStore.getInstance().getUid());
        params.put("userId", account.getUserId());
        params.put("access_token", account.getAccessToken());
        List<String> cookies = new ArrayList<>(params.size());
        // HashMap gives no fixed order, but each cookie is set on its own, so the order does not
        // matter.
        for (Map.Entry<String, String> entry : params.entrySet())
            cookies.add(entry.getKey() + "=" + entry.getValue());
        Uri uri = Uri.parse(url);
        if (!cookies.isEmpty()) {
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            String scheme = uri.getScheme();
            String root = scheme + "://" + uri.getHost();
            for (String cookie : cookies) {
                cookieManager.setCookie(root, cookie);
            }

            // Flushing and syncing before loadUrl stores the cookies before the page request is
            // made.
            cookieManager.flush();
            CookieSyncManager.getInstance().sync();
        }

        mWebView.loadUrl(url);
    }
}
