/*
 * Shows a given coordinate, with an optional label and zoom, on a native map screen.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * desc:显示位置
 */

public class LocationShowHandler extends BaseHandler<LocationShowHandler.Params> {

    public LocationShowHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String functionName) {
        // Boxed fields let a missing coordinate show up as null; both are required.
        if (params.latitude == null || params.longitude == null) {
            callback.respond(JsResponse.error("error: lack of param!"));
            return;
        }
        float scale = 16f;
        if (params.scale != null) {
            // Page scale maps linearly onto the map zoom: scale/28*16+4. So 0 gives 4, 14 gives 12
            // and 28 gives 20. The division is in float, so odd values keep their fraction.
            scale = params.scale / 28f * 16f + 4f;
        }
        ShowLocationActivity.runActivity(mActivity, params.latitude, params.longitude, params.poi, scale);
        // Success is sent as soon as the screen is launched, not when the user leaves it.
        callback.respond(JsResponse.success());
    }

    class Params {
        Double latitude;
        Double longitude;
        String poi;
        Integer scale;
    }
}
