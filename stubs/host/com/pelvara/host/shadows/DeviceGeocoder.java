/*
 * Looks a position up among the places the host server holds and returns the nearest one within
 * reach as an Address.
 */
package com.pelvara.host.shadows;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvara.host.server.Servers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder. On a device it asks the platform's geocoding service on the network; here
 * the stand-in server holds that service's places: the records at the path "geocoder", each with
 * its "latitude" and "longitude" and the parts of its address under the names of Address's own
 * fields ("adminArea", "subAdminArea", "locality", "subLocality", "thoroughfare",
 * "subThoroughfare", "featureName", "addressLine"). A position is answered with the nearest place
 * within 1 km, or with nothing.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    public static final String PLACES = "geocoder";

    private static final float NEAR_METERS = 1000f;

    private static final String[] PARTS = {"adminArea", "subAdminArea", "locality", "subLocality", "thoroughfare",
            "subThoroughfare", "featureName"};

    @Implementation
    protected static boolean isPresent() {
        // Always true in this stub, while the platform's isPresent answers whether a geocoding
        // backend is installed.
        return true;
    }

    /**
     * Unlike the platform's Geocoder, this gives no IllegalArgumentException for a latitude
     * outside -90..90 or a longitude outside -180..180, and it returns at most one address
     * whatever maxResults above zero asks.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        JsonObject nearest = null;
        float nearestMeters = NEAR_METERS;
        for (JsonObject place : places()) {
            if (!place.has("latitude") || !place.has("longitude")) {
                continue;
            }
            float[] meters = new float[1];
            Location.distanceBetween(latitude, longitude, place.get("latitude").getAsDouble(),
                    place.get("longitude").getAsDouble(), meters);
            if (meters[0] <= nearestMeters) {
                nearest = place;
                nearestMeters = meters[0];
            }
        }
        if (nearest != null && maxResults > 0) {
            found.add(address(nearest));
        }
        return found;
    }

    private static List<JsonObject> places() throws IOException {
        List<JsonObject> places = new ArrayList<>();
        String held = Servers.server().get(PLACES);
        if (held == null) {
            return places;
        }
        JsonElement json = new JsonParser().parse(held);
        JsonArray items = json.isJsonArray() ? json.getAsJsonArray()
                : json.isJsonObject() && json.getAsJsonObject().has("items")
                ? json.getAsJsonObject().getAsJsonArray("items") : new JsonArray();
        for (JsonElement item : items) {
            if (item.isJsonObject()) {
                places.add(item.getAsJsonObject());
            }
        }
        return places;
    }

    private static Address address(JsonObject place) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(text(place, "adminArea"));
        address.setSubAdminArea(text(place, "subAdminArea"));
        address.setLocality(text(place, "locality"));
        address.setSubLocality(text(place, "subLocality"));
        address.setThoroughfare(text(place, "thoroughfare"));
        address.setSubThoroughfare(text(place, "subThoroughfare"));
        address.setFeatureName(text(place, "featureName"));
        String line = text(place, "addressLine");
        if (line == null) {
            StringBuilder parts = new StringBuilder();
            for (String part : PARTS) {
                String value = text(place, part);
                if (value != null && parts.indexOf(value) < 0) {
                    parts.append(value);
                }
            }
            line = parts.length() == 0 ? null : parts.toString();
        }
        if (line != null) {
            address.setAddressLine(0, line);
        }
        address.setLatitude(place.get("latitude").getAsDouble());
        address.setLongitude(place.get("longitude").getAsDouble());
        return address;
    }

    private static String text(JsonObject place, String name) {
        JsonElement value = place.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
