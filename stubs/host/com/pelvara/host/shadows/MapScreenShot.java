package com.pelvara.host.shadows;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.amap.api.maps.AMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device's map (AMap): it reports loaded, and hands over its screenshot. The map of a device
 * finishes loading soon after it is shown and then tells its listener; the library's native
 * engine, which draws it on a GL thread, never loads on this host, so the listener hears it on the
 * main looper instead.
 *
 * A map's screenshot. On a device the AMap library's native engine reads the drawn frame on its GL
 * thread and hands it to the listener on the main thread; that engine never loads on this host, so
 * the request would go unanswered. The listener gets the frame as this host draws it (no tiles: a
 * blank picture the screen's size), on the main looper, with status 0 (the map not fully drawn).
 */
@Implements(value = AMap.class, isInAndroidSdk = false)
public class MapScreenShot {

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

    @Implementation
    protected void getMapScreenShot(final AMap.OnMapScreenShotListener listener) {
        if (listener == null) {
            return;
        }
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        final Bitmap frame = Bitmap.createBitmap(Math.max(1, screen.widthPixels), Math.max(1, screen.heightPixels),
                Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMapScreenShot(frame);
                listener.onMapScreenShot(frame, 0);
            }
        });
    }
}
