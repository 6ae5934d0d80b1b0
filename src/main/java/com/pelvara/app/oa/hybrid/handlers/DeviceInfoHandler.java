/*
 * Answers at once with a flat JSON object that describes the device: platform fixed to Android,
 * the model and OS release from Build, the value of WbgApplicationLike.getUDID under the IMEI key,
 * and a fixed appVersion string.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.os.Build;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceInfoHandler extends BaseHandler<JSONObject> {

    public DeviceInfoHandler(BaseHybridFragment hybridFragment) {
        super(hybridFragment);
    }

    @Override
    public void handle(WebView webView, JSONObject args, ResponseCallback callback, String action) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "Android");
        map.put("name", Build.MODEL);
        map.put("version", Build.VERSION.RELEASE);
        map.put("IMEI", WbgApplicationLike.getUDID());
        map.put("appVersion", "1.0.1");

        // new JSONObject(Map) takes the five string entries; the key order in the output is not
        // fixed, because the map is a HashMap.
        JSONObject result = new JSONObject(map);

        callback.respond(JsResponse.success(result));
    }

}
