/*
 * Answers a page request with a compass heading in degrees, computed from the accelerometer and
 * the magnetometer. Each handle call queues the callback and registers the one shared listener on
 * both sensors. Every reading updates the stored vector for its sensor and then recomputes the
 * rotation matrix and the orientation angles. After several readings the listener unregisters,
 * pops every queued callback, answers each and resets the counter. onDestroy unregisters the listener if the
 * page closes first.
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
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class CompassHandler extends BaseHandler<JSONObject> {

    private SensorManager mSensorManager;
    private SensorListener mListener;

    /**
     * Counts events from both sensors since the last answer; set back to 0 after each answer.
     */
    private int cnt = 0;

    /**
     * Latest raw readings, kept between events so each calculation combines the newest value from
     * both sensors.
     */
    private final float[] mAccelerometerReading = new float[3];
    private final float[] mMagnetometerReading = new float[3];

    /**
     * Rotation matrix and the azimuth, pitch and roll output in radians, both reused on every
     * event.
     */
    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientationAngles = new float[3];

    public CompassHandler(BaseHybridFragment hybridFragment) {
        super(hybridFragment);
    }

    @Override
    public void handle(WebView webView, JSONObject args, ResponseCallback callback, String action) {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        }
        if (mListener == null) {
            mListener = new SensorListener();
        }
        pushCallback(callback);
        mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mListener);
        }
    }

    private class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                Logger.error(TAG, "TYPE_ACCELEROMETER");
                // Copies only the first three values, the x, y and z axes.
                System.arraycopy(event.values, 0, mAccelerometerReading,
                        0, mAccelerometerReading.length);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                Logger.error(TAG, "TYPE_MAGNETIC_FIELD");
                System.arraycopy(event.values, 0, mMagnetometerReading,
                        0, mMagnetometerReading.length);
            }

            updateOrientationAngles();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public void updateOrientationAngles() {
            // Update rotation matrix, which is needed to update orientation angles.
            SensorManager.getRotationMatrix(mRotationMatrix, null,
                    mAccelerometerReading, mMagnetometerReading);

            SensorManager.getOrientation(mRotationMatrix, mOrientationAngles);
            // The post-increment compares the old count, so the answer comes on the seventh event:
            // counts 0 to 5 pass, and the event that sees 6 triggers it.
            if (cnt++ > 5) {
                mSensorManager.unregisterListener(this);

                ResponseCallback callback;
                while ((callback = popCallback()) != null && mSensorManager != null) {
                    JSONObject o = new JSONObject();
                    // Converts the azimuth from radians to degrees in the range -180 to 180, then
                    // shifts negative values into 0 to 360. For example, -1.5708 rad gives about
                    // -90, which is reported as 270.
                    double direction = mOrientationAngles[0] / 3.1415926 * 180;
                    JsonUtils2.putDouble(o, "direction", direction < 0 ? direction + 360 : direction);
                    callback.respond(JsResponse.success(o));
                }

                cnt = 0;
            }

        }
    }
}
