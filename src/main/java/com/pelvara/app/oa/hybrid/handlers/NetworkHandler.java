/*
 * Reports the current network type to the page, and adds the SSID and MAC address when on Wi-Fi.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class NetworkHandler extends BaseHandler<JSONObject> {

    public NetworkHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, JSONObject params, ResponseCallback callback, String functionName) {
        JSONObject jsonObject = new JSONObject();
        String networkType = "unknown";
        // Same code mapping as EventRegisterHandler: 1, 2, 3 and 5 become "2g", "3g", "4g" and
        // "wifi", and any other code stays "unknown".
        switch (NetworkUtils.getNetworkClass(mActivity)) {
            case 1:
                networkType = "2g";
                break;
            case 2:
                networkType = "3g";
                break;
            case 3:
                networkType = "4g";
                break;
            case 5:
                networkType = "wifi";
                break;
        }
        JsonUtils2.putObject(jsonObject, "networkType", networkType);
        // ssid and mac are added only on Wi-Fi. Other types return networkType alone.
        if ("wifi".equals(networkType)) {
            WifiManager wifiManager = (WifiManager) AppHelper.application.getSystemService(Context.WIFI_SERVICE);
            // Android usually returns the SSID wrapped in double quotes. Removing every quote
            // turns "\"Office\"" into Office.
            String ssid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"","");
            JsonUtils2.putObject(jsonObject,"ssid",ssid);
            JsonUtils2.putObject(jsonObject,"mac",NetworkUtils.getMacAddress());
        }
        callback.respond(JsResponse.success(jsonObject));
    }
}
