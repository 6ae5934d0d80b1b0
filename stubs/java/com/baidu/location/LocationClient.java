// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient), not served: takes fixes from Android's LocationManager (and the address from Geocoder) and hands them to its listeners after start() and requestLocation().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    /** requestLocation: the request was made. */
    private static final int REQUEST_OK = 0;

    /** requestLocation: the client was not started. */
    private static final int REQUEST_NOT_STARTED = 1;

    private final Context context;

    private final LocationManager locationManager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();

    private LocationClientOption option = new LocationClientOption();

    private boolean started;

    /** A fix was asked for (start or requestLocation) and not yet handed out. */
    private boolean pending;

    private Location lastFix;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastFix = newer(lastFix, location);
            if (pending) {
                deliver(lastFix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /**
     * Starts listening to the providers the option names; the first fix goes to the listeners.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (locationManager != null) {
            for (String provider : providers()) {
                try {
                    locationManager.requestLocationUpdates(provider, 1000L, 0f, providerListener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission for this provider, or the device lacks it
                }
            }
        }
        request();
    }

    public void stop() {
        started = false;
        pending = false;
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(providerListener);
        }
    }

    /**
     * Asks for a fix: the latest one known goes to the listeners, or the next one the providers
     * report. Returns 0, or 1 when the client is not started.
     */
    public int requestLocation() {
        // Only 0 or 1 ever come back. The SDK also answers with other codes, such as 6 when
        // requests come too often.
        if (!started) {
            return REQUEST_NOT_STARTED;
        }
        request();
        return REQUEST_OK;
    }

    private void request() {
        pending = true;
        final Location fix = latestFix();
        // With no known fix, nothing reaches the listeners until a provider reports one. The SDK
        // still calls them, with a location type that marks the failure.
        if (fix != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (started && pending) {
                        deliver(fix);
                    }
                }
            });
        }
    }

    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        if (option.locationMode != LocationClientOption.LocationMode.Battery_Saving
                && (option.openGps || option.locationMode == LocationClientOption.LocationMode.Device_Sensors)) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        List<String> present = locationManager == null ? new ArrayList<String>() : locationManager.getAllProviders();
        wanted.retainAll(present);
        return wanted;
    }

    private Location latestFix() {
        Location fix = lastFix;
        if (locationManager != null) {
            for (String provider : providers()) {
                try {
                    fix = newer(fix, locationManager.getLastKnownLocation(provider));
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission for this provider
                }
            }
        }
        return fix;
    }

    private static Location newer(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return b.getTime() >= a.getTime() ? b : a;
    }

    private void deliver(Location fix) {
        // Clearing the flag means each start or request hands out one fix. The SDK keeps calling
        // the listeners at the option's scan span when that span is 1000 ms or more.
        pending = false;
        BDLocation location = toBDLocation(fix);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation toBDLocation(Location fix) {
        BDLocation location = new BDLocation();
        double[] latLng = CoordinateTransform.fromWgs84(fix.getLatitude(), fix.getLongitude(), option.coorType);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
        location.setPosition(latLng[0], latLng[1], fix.getAccuracy(), time);
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                    // The city code is always null in this stub. The SDK's BDLocation carries its
                    // own city code for the fix.
                    location.setAddress(addressLine(a), a.getAdminArea(), city, null, a.getSubLocality());
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address for this fix
            }
        }
        return location;
    }

    private static String addressLine(Address a) {
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
            return a.getAddressLine(0);
        }
        StringBuilder sb = new StringBuilder();
        String[] parts = {a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare()};
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
