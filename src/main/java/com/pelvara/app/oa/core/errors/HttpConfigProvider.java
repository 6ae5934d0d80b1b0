/*
 * Gives the REST client its server URL and device id. The URL is read from the current Account on
 * each call, and an empty value shows a toast asking the user to clear the app's data. The device
 * id is cached only once the UDID helper reports it is ready.
 */
package com.pelvara.app.oa.core.errors;

import android.text.TextUtils;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.openudid.UdidHelper;
import com.pelvara.lib.sdk.utils.AppHelper;

public class HttpConfigProvider implements PelvaraRestClient.ServerConfig2 {
    private String cachedUdid;

    @Override
    public String getHttpUrl() {
        // The toast is shown on every call that finds an empty URL, and the empty value is still
        // returned.
        if(TextUtils.isEmpty(Account.getInstance().getSslHttpUrl())) {
            AppHelper.showToast("示例应用初始化失败，请到【设置】>【应用管理】>【示例应用】中清理应用数据后重试");
        }
        return Account.getInstance().getSslHttpUrl();
    }

    @Override
    public String getUdid() {
        // Before the helper is ready, each call fetches the id again without caching it, so a
        // value read too early is never kept.
        if (cachedUdid == null && UdidHelper.isReady()) {
            cachedUdid = WbgApplicationLike.getUDID();
            return cachedUdid;
        } else if (cachedUdid != null) {
            return cachedUdid;
        } else {
            return WbgApplicationLike.getUDID();
        }
    }
}
