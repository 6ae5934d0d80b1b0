/*
 * Returns the device's current position to the page, and can convert it to WGS-84. handle builds
 * the location client once, with single-fix, high-accuracy options and a listener, then checks
 * coarse location permission. Without the permission it requests it and answers with an error.
 * With it, handle stores the params, pushes the callback and starts one fix. The listener pops
 * that callback and answers with an error or with latitude and longitude, using the stored params
 * to decide whether to convert. onDestroy releases the client.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * desc 获取当前位置
 */

public class LocationGetHandler extends BaseHandler<LocationGetHandler.Params> {

    /**
     * Created on the first handle call and shared by later ones. onDestroy resets it to null, so a
     * call after that builds a new client.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Holds the params of the latest request that started a fix. The listener reads this field
     * because the listener itself was built during the first request.
     */
    private Params mParams;

    public LocationGetHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, final Params params, final ResponseCallback callback, String functionName) {
        //初始化定位
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mActivity);
            AMapLocationClientOption clientOption = new AMapLocationClientOption();
            // Single-fix mode gives one result per startLocation, which matches one pushed
            // callback per request.
            clientOption.setOnceLocation(true);
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(clientOption);
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        // Pairs with the pushCallback made just before startLocation.
                        ResponseCallback callback = popCallback();
                        // A non-zero error code means the fix failed; the client's error text goes
                        // back to the page.
                        if (aMapLocation.getErrorCode() != 0) {
                            callback.respond(JsResponse.error("error: " + aMapLocation.getErrorInfo()));
                        } else {
                            JSONObject object = new JSONObject();
                            // type is compared to "wgs84" ignoring case, and a conversion through
                            // gcjToWgs84 follows. Any other or missing type returns the
                            // coordinates exactly as the client delivered them.
                            if (mParams != null && "wgs84".equalsIgnoreCase(mParams.type)) {
                                LatLng wgs84 = CoordinateUtils.gcjToWgs84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                JsonUtils2.putDouble(object, "latitude", wgs84.latitude);
                                JsonUtils2.putDouble(object, "longitude", wgs84.longitude);
                            } else {
                                JsonUtils2.putDouble(object, "latitude", aMapLocation.getLatitude());
                                JsonUtils2.putDouble(object, "longitude", aMapLocation.getLongitude());
                            }
                            callback.respond(JsResponse.success(object));
                        }
                    }
                }
            });
        }

        if (!AndroidUtils.checkPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RC_PERMISSION_LOCATION);
            // The page gets an error right away. Nothing here retries after the user grants
            // permission, so the page has to call again.
            callback.respond(JsResponse.error("no coarse location permission"));
        } else {
            // The params and callback are stored before startLocation so the listener can find
            // both when the fix arrives.
            mParams = params;
            pushCallback(callback);
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        //销毁定位客户端，同时销毁本地定位服务
        if (mLocationClient != null) {
            // Stops the client and releases its location service. Clearing the field makes the
            // next request build a fresh client.
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    class Params {
        String type;//wgs84
    }
}
