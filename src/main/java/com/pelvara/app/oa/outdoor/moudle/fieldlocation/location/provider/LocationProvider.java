package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.provider;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.AMapLocator;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.BaiduLocator;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.TencentLocator;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.listener.LocationListener;
import com.tencent.map.geolocation.TencentLocation;

/**
 * Locates the device with the vendors' SDKs in the order Baidu, AMap, Tencent: when one reports
 * an error, or gives no fix within {@link #TIMEOUT_MILLIS}, the next one is asked, and only the
 * last one's error reaches the listener. The debug switches (the locators' enabled flags) make the
 * chain start further down: at Tencent when its flag is on, else at AMap when its flag is on.
 * <p>
 * With an interval of 0 a start gives one fix; with an interval the locator keeps reporting every
 * interval milliseconds until stop. The vendor locators extend this class and run one SDK each.
 */
public class LocationProvider {

    public static final int VENDOR_BAIDU = 1;
    public static final int VENDOR_AMAP = 2;
    public static final int VENDOR_TENCENT = 4;

    /** A locator that has given no fix after this long counts as failed. */
    protected static final long TIMEOUT_MILLIS = 15 * 1000;

    protected LocationListener listener;

    /** Milliseconds between two fixes; 0 means a single fix per start. */
    protected long interval;

    protected final Handler handler = new Handler(Looper.getMainLooper());

    /** The vendor locator at work for this chain, null while stopped. */
    private LocationProvider current;

    private int currentIndex;

    public LocationProvider() {
    }

    public LocationProvider(long interval) {
        this.interval = interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
        if (current != null) {
            current.setInterval(interval);
        }
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void setListener(LocationListener listener) {
        setLocationListener(listener);
    }

    public void start() {
        stop();
        if (listener != null) {
            listener.onLocationStart();
        }
        startLocator(firstIndex());
    }

    public void stop() {
        if (current != null) {
            LocationProvider locator = current;
            current = null;
            locator.stop();
        }
    }

    /**
     * Stops and forgets the listener; the provider can be started again after a new listener is
     * set.
     */
    public void release() {
        stop();
        listener = null;
    }

    private static int firstIndex() {
        if (TencentLocator.enabled) {
            return 2;
        }
        if (AMapLocator.enabled) {
            return 1;
        }
        return 0;
    }

    private static LocationProvider createLocator(int index, long interval) {
        switch (index) {
            case 0:
                return new BaiduLocator(interval);
            case 1:
                return new AMapLocator(interval);
            case 2:
                return new TencentLocator(interval);
            default:
                return null;
        }
    }

    private void startLocator(final int index) {
        final LocationProvider locator = createLocator(index, interval);
        current = locator;
        currentIndex = index;
        locator.setLocationListener(new LocationListener() {
            @Override
            public void onLocationStart() {
            }

            @Override
            public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
                if (current != locator) {
                    return;
                }
                if (interval <= 0) {
                    stop();
                }
                if (listener != null) {
                    listener.onLocationChanged(bdLocation, aMapLocation, tencentLocation);
                }
            }

            @Override
            public void onErrorLocation(int errorCode, int platform, String errorInfo) {
                if (current != locator) {
                    return;
                }
                locator.stop();
                if (currentIndex < 2) {
                    startLocator(currentIndex + 1);
                } else {
                    current = null;
                    if (listener != null) {
                        listener.onErrorLocation(errorCode, platform, errorInfo);
                    }
                }
            }
        });
        locator.start();
    }

    // ---- for the vendor locators ----

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    /** Arms the no-fix timeout; a vendor locator calls it when it starts locating. */
    protected void armTimeout() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    protected void disarmTimeout() {
        handler.removeCallbacks(timeout);
    }

    /** A vendor locator reports its timeout as an error of its vendor. */
    protected void onTimeout() {
    }
}
