/*
 * Lets the user pick a place on a native map screen and returns it to the page. handle pushes the
 * callback and opens the picker for a result with RC_GET_LOCATION. onActivityResult pops that
 * callback and answers with the place's name, address and coordinates, or with "failed".
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * desc:位置选择器
 */

public class LocationSearchHandler extends BaseHandler<JSONObject> {

    public LocationSearchHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, JSONObject params, ResponseCallback callback, String functionName) {
        // Pushed before the launch so that the result delivered later can find it.
        pushCallback(callback);
        MapActivity.runChatSelectLocationActivityForResult(mFragment, RC_GET_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Popped for any result delivered here; a null means no request is pending, and nothing is
        // answered.
        ResponseCallback callback = popCallback();
        if (callback != null) {
            // Needs both RESULT_OK and the matching request code. A cancelled picker gets
            // "failed".
            if (Activity.RESULT_OK == resultCode && requestCode == RC_GET_LOCATION) {
                PoiData poiData = (PoiData) data.getSerializableExtra("position");
                callback.respond(JsResponse.success(buildResponse(poiData)));
            } else {
                callback.respond(JsResponse.error("failed"));
            }
        }
    }

    /**
     * Maps addressTitle to "name" and addressDetail to "address", and copies latitude and
     * longitude unchanged.
     */
    public JSONObject buildResponse(PoiData poi) {
        JSONObject object = new JSONObject();
        JsonUtils2.putObject(object, "name", poi.addressTitle);
        JsonUtils2.putObject(object, "address", poi.addressDetail);
        JsonUtils2.putDouble(object, "latitude", poi.latitude);
        JsonUtils2.putDouble(object, "longitude", poi.longitude);
        return object;
    }
}
