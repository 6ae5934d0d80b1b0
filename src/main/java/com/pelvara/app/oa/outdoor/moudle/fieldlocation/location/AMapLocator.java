package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.provider.LocationProvider;
import com.pelvara.lib.sdk.utils.AppHelper;

/**
 * Locates with the AMap SDK (GCJ-02 coordinates). With an interval the SDK keeps reporting every
 * interval milliseconds until stopped, else it stops after one fix.
 */
public class AMapLocator extends LocationProvider implements AMapLocationListener {

    /** Debug switch (DebugSettingsActivity). */
    public static boolean enabled = false;

    private AMapLocationClient client;

    private boolean located;

    public AMapLocator(long interval) {
        super(interval);
    }

    @Override
    public void setInterval(long interval) {
        this.interval = interval;
        if (client != null && interval > 0) {
            start();
        }
    }

    @Override
    public void start() {
        stop();
        if (listener != null) {
            listener.onLocationStart();
        }
        located = false;
        client = new AMapLocationClient(AppHelper.application);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(interval <= 0);
        if (interval > 0) {
            option.setInterval(interval);
        }
        client.setLocationOption(option);
        client.setLocationListener(this);
        client.startLocation();
        armTimeout();
    }

    @Override
    public void stop() {
        disarmTimeout();
        if (client != null) {
            client.unRegisterLocationListener(this);
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null || client == null) {
            return;
        }
        disarmTimeout();
        if (aMapLocation.getErrorCode() == 0) {
            located = true;
            if (listener != null) {
                listener.onLocationChanged(null, aMapLocation, null);
            }
        } else if (listener != null) {
            listener.onErrorLocation(aMapLocation.getErrorCode(), VENDOR_AMAP, aMapLocation.getErrorInfo());
        }
    }

    @Override
    protected void onTimeout() {
        if (!located && listener != null) {
            listener.onErrorLocation(-1, VENDOR_AMAP, "timeout");
        }
    }
}
