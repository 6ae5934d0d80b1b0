package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location;

import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.provider.LocationProvider;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * Locates with the Tencent SDK in GCJ-02 coordinates, with the address (request level 1). With an
 * interval it keeps reporting every interval milliseconds until stopped.
 */
public class TencentLocator extends LocationProvider implements TencentLocationListener {

    /** Debug switch (DebugSettingsActivity). */
    public static boolean enabled = false;

    /** Update interval asked for a single fix; the locator stops after the first one. */
    private static final long SINGLE_INTERVAL = 2000;

    private TencentLocationManager manager;

    private boolean located;

    public TencentLocator(long interval) {
        super(interval);
    }

    @Override
    public void setInterval(long interval) {
        this.interval = interval;
        if (manager != null && interval > 0) {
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
        manager = TencentLocationManager.getInstance(AppHelper.application);
        manager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(interval > 0 ? interval : SINGLE_INTERVAL)
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_NAME);
        manager.requestLocationUpdates(request, this);
        armTimeout();
    }

    @Override
    public void stop() {
        disarmTimeout();
        if (manager != null) {
            manager.removeUpdates(this);
            manager = null;
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (manager == null) {
            return;
        }
        disarmTimeout();
        if (error == TencentLocation.ERROR_OK && location != null) {
            located = true;
            if (interval <= 0) {
                stop();
            }
            if (listener != null) {
                listener.onLocationChanged(null, null, location);
            }
        } else if (listener != null) {
            listener.onErrorLocation(error, VENDOR_TENCENT, reason);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }

    @Override
    protected void onTimeout() {
        if (!located && listener != null) {
            listener.onErrorLocation(-1, VENDOR_TENCENT, "timeout");
        }
    }
}
