package com.pelvara.app.oa.outdoor;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A device's geocoder names the street at a position; the host's knows no addresses. This one
 * names the street the test puts the device in (OutdoorSeeds.deviceAt), at any position.
 */
@Implements(Geocoder.class)
public class KnownAddress {

    public static String street;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (street != null) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("上海市");
            address.setLocality("上海市");
            address.setSubLocality("黄浦区");
            address.setAddressLine(0, "上海市黄浦区" + street);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            found.add(address);
        }
        return found;
    }
}
