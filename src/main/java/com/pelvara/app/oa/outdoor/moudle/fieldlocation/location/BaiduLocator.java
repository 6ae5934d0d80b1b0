package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.provider.LocationProvider;
import com.pelvara.lib.sdk.utils.AppHelper;

/**
 * Locates with the Baidu SDK, in Baidu coordinates (bd09ll) with the address. With an interval it
 * asks for a new fix every interval milliseconds until stopped.
 */
public class BaiduLocator extends LocationProvider implements BDLocationListener {

    /** Debug switch (DebugSettingsActivity). */
    public static boolean enabled = false;

    private LocationClient client;

    private boolean located;

    private final Runnable request = new Runnable() {
        @Override
        public void run() {
            if (client != null) {
                client.requestLocation();
                handler.postDelayed(this, interval);
            }
        }
    };

    public BaiduLocator(long interval) {
        super(interval);
    }

    @Override
    public void setInterval(long interval) {
        this.interval = interval;
        if (client != null) {
            handler.removeCallbacks(request);
            if (interval > 0) {
                handler.postDelayed(request, interval);
            }
        }
    }

    @Override
    public void start() {
        stop();
        if (listener != null) {
            listener.onLocationStart();
        }
        located = false;
        client = new LocationClient(AppHelper.application);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(this);
        client.start();
        armTimeout();
        if (interval > 0) {
            handler.postDelayed(request, interval);
        }
    }

    @Override
    public void stop() {
        disarmTimeout();
        handler.removeCallbacks(request);
        if (client != null) {
            client.unRegisterLocationListener(this);
            client.stop();
            client = null;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null || client == null) {
            return;
        }
        disarmTimeout();
        located = true;
        if (listener != null) {
            listener.onLocationChanged(bdLocation, null, null);
        }
    }

    @Override
    protected void onTimeout() {
        if (!located && listener != null) {
            listener.onErrorLocation(-1, VENDOR_BAIDU, "timeout");
        }
    }
}
