/*
 * Wraps the AMap location client and forwards fixes to a single callback. startLocating configures
 * a high-accuracy client and resets firstFix. onLocationChanged then passes on either only the
 * first non-null fix (onlyOnce, the default) or every fix. stop destroys the client and option so
 * the next start builds new ones. convertBdToGcj is a standalone coordinate converter.
 */
package com.pelvara.app.oa.outdoor.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvara.lib.sdk.utils.AppHelper;

public class AMapLocationHelper implements AMapLocationListener {

    private AMapLocationClient client;
    private AMapLocationClientOption option;
    private boolean firstFix = true;
    private boolean onlyOnce = true;
    private AMapLocationCallback callback;

    public void setCallback(AMapLocationCallback callback) {
        this.callback = callback;
    }

    public interface AMapLocationCallback {
        void onLocated(AMapLocation aMapLocation);
    }

    /**
     * Standard BD-09 to GCJ-02 conversion: it removes the 0.0065/0.006 offset, then applies small
     * sine and cosine corrections to the radius and angle. It returns {latitude, longitude}. For
     * example, BD (0.006, 0.0065) gives x = y = 0, z = 0 and theta = 0, so the result is {0, 0}.
     */
    public static double[] convertBdToGcj(double bdLatitude, double bdLongitude) {
        double[] gcjInfo = new double[2];
        double x = bdLongitude - 0.0065;
        double y = bdLatitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * (Math.PI * 3000.0 / 180.0));
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * (Math.PI * 3000.0 / 180.0));
        gcjInfo[0] = z * Math.sin(theta);
        gcjInfo[1] = z * Math.cos(theta);

        return gcjInfo;
    }

    public void setOnlyOnce(boolean onlyOnce) {
        this.onlyOnce = onlyOnce;
    }

    public void startLocating(boolean once) {
        if (client == null) {
            client = new AMapLocationClient(AppHelper.application);
        }
        if (option == null) {
            option = new AMapLocationClientOption();
        }
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        option.setOnceLocation(once);//设置是否只定位一次
        client.setLocationListener(this);
        client.setLocationOption(option);
        // Reset so the first fix after each start reaches the callback even in onlyOnce mode.
        firstFix = true;
        client.startLocation();
    }

    /**
     * Asks the SDK for continuous fixes, but with onlyOnce still true only the first one is
     * forwarded.
     */
    public void start() {
        startLocating(false);
    }

    public void stop() {
        if (client != null) {
            client.onDestroy();
            client = null;
            option = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // If no callback is set, firstFix stays true, so a later fix can still be delivered once a
        // callback exists.
        if (firstFix || !onlyOnce) {
            if (aMapLocation == null) return;
            if (callback != null) {
                firstFix = false;
                callback.onLocated(aMapLocation);
            }
        }
    }
}
