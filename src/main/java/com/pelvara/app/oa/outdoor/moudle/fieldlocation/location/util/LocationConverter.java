package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.model.FieldLocation;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates of the field-work part. Vendor codes: 1 Baidu (BD-09), 2 AMap and 4 Tencent (both
 * GCJ-02). Coordinates are stored as ["latitude","longitude"] strings.
 */
public class LocationConverter {

    private static final int VENDOR_BAIDU = 1;

    /**
     * The point in toVendor's coordinate system; the same point when both vendors share one.
     */
    public static LatLng convert(LatLng latLng, int fromVendor, int toVendor) {
        if (latLng == null) {
            return null;
        }
        boolean fromBaidu = fromVendor == VENDOR_BAIDU;
        boolean toBaidu = toVendor == VENDOR_BAIDU;
        if (fromBaidu && !toBaidu) {
            return convert(latLng.latitude, latLng.longitude);
        }
        if (!fromBaidu && toBaidu) {
            double[] bd = CoordinateUtils.gcjToBd09(latLng.latitude, latLng.longitude);
            return new LatLng(bd[0], bd[1]);
        }
        return latLng;
    }

    /**
     * A Baidu (BD-09) point in the map's GCJ-02 coordinates.
     */
    public static LatLng convert(double latitude, double longitude) {
        double[] gcj = CoordinateUtils.bd09ToGcj(latitude, longitude);
        return new LatLng(gcj[0], gcj[1]);
    }

    /**
     * Reads a ["latitude","longitude"] coordinate; null when it is empty or cannot be parsed.
     */
    public static LatLng parseLatLng(String coordinate) {
        if (TextUtils.isEmpty(coordinate)) {
            return null;
        }
        double[] loc = CoordinateUtils.parseLatLngJson(coordinate);
        if (loc == null || (loc[0] == -1 && loc[1] == -1)) {
            return null;
        }
        return new LatLng(loc[0], loc[1]);
    }

    public static LatLng fromCoordinate(String coordinate) {
        return parseLatLng(coordinate);
    }

    public static LatLng toLatLng(String coordinate) {
        return parseLatLng(coordinate);
    }

    /**
     * The stay points with their Baidu coordinates turned into the map's coordinates.
     */
    public static List<FieldStay> convertStayPoints(List<FieldStay> stays) {
        List<FieldStay> result = new ArrayList<>();
        if (stays != null) {
            for (FieldStay stay : stays) {
                if (stay != null) {
                    stay.coordinate = stay.parseAMapLatLng();
                    result.add(stay);
                }
            }
        }
        return result;
    }

    /**
     * Type 3 marks a stretch without fixes (drawn dashed); all others are normal points.
     */
    public static boolean isNormalPoint(FieldStay stay) {
        return stay != null && stay.tracePointType != 3;
    }

    /**
     * A Baidu fix, already in Baidu coordinates.
     */
    public static FieldLocation fromBaidu(BDLocation location) {
        if (location == null) {
            return null;
        }
        FieldLocation fieldLocation = new FieldLocation();
        fieldLocation.setCoordinate(toCoordinate(location.getLatitude(), location.getLongitude()));
        fieldLocation.setMapServiceVendor(VENDOR_BAIDU);
        fieldLocation.setProvince(location.getProvince());
        fieldLocation.setCity(location.getCity());
        fieldLocation.setDistrict(location.getDistrict());
        fieldLocation.setPlace(location.getAddrStr());
        fieldLocation.setAccuracy(location.getRadius());
        return fieldLocation;
    }

    /**
     * An AMap fix in the coordinates of toVendor.
     */
    public static FieldLocation fromAMap(AMapLocation location, int toVendor) {
        if (location == null) {
            return null;
        }
        LatLng latLng = convert(new LatLng(location.getLatitude(), location.getLongitude()), 2, toVendor);
        FieldLocation fieldLocation = new FieldLocation();
        fieldLocation.setCoordinate(toCoordinate(latLng.latitude, latLng.longitude));
        fieldLocation.setMapServiceVendor(toVendor);
        fieldLocation.setProvince(location.getProvince());
        fieldLocation.setCity(location.getCity());
        fieldLocation.setDistrict(location.getDistrict());
        fieldLocation.setPlace(location.getAddress());
        fieldLocation.setAccuracy(location.getAccuracy());
        return fieldLocation;
    }

    /**
     * A Tencent fix in the coordinates of toVendor; the address is the first POI's when the fix
     * has none.
     */
    public static FieldLocation fromTencent(TencentLocation location, int toVendor) {
        if (location == null) {
            return null;
        }
        LatLng latLng = convert(new LatLng(location.getLatitude(), location.getLongitude()), 4, toVendor);
        FieldLocation fieldLocation = new FieldLocation();
        fieldLocation.setCoordinate(toCoordinate(latLng.latitude, latLng.longitude));
        fieldLocation.setMapServiceVendor(toVendor);
        fieldLocation.setProvince(location.getProvince());
        fieldLocation.setCity(location.getCity());
        fieldLocation.setDistrict(location.getDistrict());
        String place = location.getAddress();
        List<TencentPoi> pois = location.getPoiList();
        if (TextUtils.isEmpty(place) && pois != null && !pois.isEmpty() && pois.get(0) != null) {
            place = pois.get(0).getAddress();
        }
        fieldLocation.setPlace(place);
        fieldLocation.setAccuracy(location.getAccuracy());
        return fieldLocation;
    }

    private static String toCoordinate(double latitude, double longitude) {
        return "[\"" + latitude + "\",\"" + longitude + "\"]";
    }
}
