/*
 * Answers each request with a single accelerometer reading. handle gets the SensorManager lazily
 * and registers a listener on the default accelerometer at normal delay. That listener answers
 * with x, y and z from the first event it sees and then unregisters itself.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class GSensorHandler extends BaseHandler<JSONObject> {
    /**
     * Fetched on the first call and reused by later calls.
     */
    private SensorManager mSensorManager;

    public GSensorHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WebView webView, JSONObject params, final ResponseCallback callback, String functionName) {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        }
        // Each call registers its own anonymous listener, so overlapping requests each get their
        // own reading and their own callback.
        mSensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                JSONObject object = new JSONObject();
                // values[0], values[1] and values[2] are the acceleration along the device's x, y
                // and z axes, per the Android sensor convention.
                JsonUtils2.putDouble(object, "x", event.values[0]);
                JsonUtils2.putDouble(object, "y", event.values[1]);
                JsonUtils2.putDouble(object, "z", event.values[2]);
                callback.respond(JsResponse.success(object));
                // Unregistering right after the first response stops later sensor events from
                // answering the same callback again.
                mSensorManager.unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }
}
