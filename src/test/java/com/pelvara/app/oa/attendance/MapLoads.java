package com.pelvara.app.oa.attendance;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The map of a device finishes loading soon after it is shown and then tells its listener. The
 * AMap library draws with its native engine on a GL thread, which this host does not run, so its
 * load never finishes here: the listener hears it on the main looper instead.
 */
@Implements(value = AMap.class, isInAndroidSdk = false)
public class MapLoads {

    @Implementation
    protected void setOnMapLoadedListener(final AMap.OnMapLoadedListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapLoaded();
                }
            });
        }
    }
}
