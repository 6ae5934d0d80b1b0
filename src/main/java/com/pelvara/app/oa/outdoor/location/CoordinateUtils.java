/*
 * Converts coordinates among WGS-84, GCJ-02 and BD-09, measures distances between points, filters
 * POIs by distance and parses a two-element coordinate array string. The BD-09 pair works on its
 * own, while the WGS-84 path goes through wgsToGcj, which combines transformLat and transformLon
 * and skips points outside the outOfChina box; gcjToWgs84 inverts it approximately. Baidu-to-GCJ
 * conversion is also offered through the AMap converters, which need AppHelper.application to be
 * set. Returned arrays hold latitude at index 0 and longitude at index 1.
 */
package com.pelvara.app.oa.outdoor.location;

import android.text.TextUtils;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Desc: 地图工具
 */

public class CoordinateUtils {
    /**
     * Degree-to-radian factor for toRadians; sphereDistance uses Math.PI for its own angle shifts
     * instead.
     */
    public static double PI = 3.14159265358979324;
    /**
     * Used as the π in wgsToGcj, transformLat and transformLon; it holds the same value as PI.
     */
    public static double X_PI = 3.14159265358979324;
    /**
     * Together with ECCENTRICITY_SQUARED, the ellipsoid wgsToGcj uses to turn its raw offsets into
     * degrees.
     */
    public static double SEMI_MAJOR_AXIS = 6378245.0; // 长半轴
    public static double ECCENTRICITY_SQUARED = 0.00669342162296594323; // 偏心率平方

    /**
     * 火星坐标系 (GCJ-02)
     * 世界大地坐标系 (WGS-84)
     * 百度坐标系 (BD-09)
     * 火星坐标系 (GCJ-02)=》百度坐标系 (BD-09)
     *
     * @return 百度坐标系lat 和 lng
     */
    public static double[] gcjToBd09(double lat, double lng) {
        // Treats (lng, lat) as a point in the plane, perturbs its polar radius and angle slightly,
        // then shifts it; bd09ToGcj undoes the same steps in reverse order.
        double[] location = new double[2];

        // 52.35987755982988 = 3000 * PI / 180
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * 52.35987755982988);
        // z is the distance from (0, 0) and theta the angle, with lat as y and lng as x, each
        // nudged by a small sine or cosine term of the other coordinate.
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * 52.35987755982988);

        // Index 0 gets the sine component plus 0.006 as latitude, index 1 the cosine component
        // plus 0.0065 as longitude.
        location[0] = 0.006 + z * Math.sin(theta);
        location[1] = 0.0065 + z * Math.cos(theta);
        return location;
    }

    /**
     * 百度坐标系 (BD-09)=》 火星坐标系 (GCJ-02)
     *
     * @return 火星坐标系lat 和 lng
     */
    public static double[] bd09ToGcj(double lat, double lng) {
        double[] location = new double[2];

        // The fixed shift is removed first, the reverse of gcjToBd09's last step, so the
        // corrections below act on the unshifted point.
        double x = lng - 0.0065;
        double y = lat - 0.006;

        // 52.35987755982988 = 3000 * PI / 180
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        // Subtracts the terms gcjToBd09 adds; they are evaluated at the BD-09 point, not the
        // original one, so a round trip comes back close to its start but not exactly on it.
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);

        location[0] = z * Math.sin(theta);
        location[1] = z * Math.cos(theta);
        return location;
    }

    /**
     * 把传过来的坐标从BAIDU转为GCJ02
     */
    public static LatLng convertFromBaidu(double lat, double lng) {
        // The AMap maps converter needs a Context, so AppHelper.application must be set before
        // this is called.
        CoordinateConverter converter = new CoordinateConverter(AppHelper.application);
        converter.from(CoordinateConverter.CoordType.BAIDU);
        LatLng sourceLatLng = new LatLng(lat, lng);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * 2. 转为LatLng对象
     *
     * @return LatLng
     */
    public static LatLng gcjToBd09LatLng(double lat, double lng) {
        // Index 0 becomes the LatLng latitude and index 1 its longitude.
        double[] locs = gcjToBd09(lat, lng);
        if (locs != null && locs.length > 1) {
            return new LatLng(locs[0], locs[1]);
        }
        return null;
    }


    /**
     * 百度坐标系 -> 高德坐标系
     *
     * @return lat, lng
     */
    public static double[] convertBaiduToAmap(double lat, double lng) {
        com.amap.api.location.CoordinateConverter converter = new com.amap.api.location.CoordinateConverter(AppHelper.application);
        converter.from(com.amap.api.location.CoordinateConverter.CoordType.BAIDU);
        DPoint baiduPoint = new DPoint(lat, lng);
        // The caller gets {-1, -1} if coord or convert throws; the exception is logged and not
        // rethrown.
        double[] loc = new double[]{-1, -1};
        try {
            converter.coord(baiduPoint);
            DPoint amapPoint = converter.convert();
            loc[0] = amapPoint.getLatitude();
            loc[1] = amapPoint.getLongitude();
        } catch (Exception e) {
            Logger.b("MapUtils", "ERROR convert location", e);
        }
        return loc;
    }

    //百度地图坐标系 => WGS 84
    public static LatLng bd09ToWgs84(double lat, double lng) {
        // Two steps: bd09ToGcj removes the BD-09 shift, then the approximate inverse gcjToWgs84
        // removes the GCJ-02 offset.
        double[] loc = bd09ToGcj(lat, lng);
        return gcjToWgs84(loc[0], loc[1]);
    }

    // 火星坐标系 (GCJ-02) 与WGS 84互转
    public static LatLng gcjToWgs84(double lat, double lng) {
        // Approximates the inverse by treating the GCJ-02 input as if it were WGS-84, measuring
        // the offset wgsToGcj would add there and subtracting it: result = 2 × input −
        // wgsToGcj(input). If wgsToGcj moves the latitude by +0.002, the result is input latitude
        // − 0.002; outside the outOfChina box the offset is zero and the input comes back
        // unchanged.
        LatLng gps = wgsToGcj(lat, lng);
        double newLng = lng * 2 - gps.longitude;
        double newLat = lat * 2 - gps.latitude;
        return new LatLng(newLat, newLng);
    }

    //WGS84 转 GCj02
    public static LatLng wgsToGcj(double lat, double lng) {
        LatLng result;
        // Points outside the box get no offset and are returned as given.
        if (outOfChina(lat, lng)) {
            result = new LatLng(lat, lng);
        } else {
            // The offset functions are evaluated relative to longitude 105 and latitude 35.
            double dLat = transformLat(lng - 105.0, lat - 35.0);
            double dLng = transformLon(lng - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * X_PI;
            double magic = Math.sin(radLat);
            // magic becomes 1 − e²·sin²(lat), the term the ellipsoid radii of curvature depend on.
            magic = 1 - ECCENTRICITY_SQUARED * magic * magic;

            double sqrtMagic = Math.sqrt(magic);
            // dLat is divided by the meridian radius a(1 − e²)/magic^1.5 and dLng by the
            // prime-vertical radius a/√magic times cos(lat), each scaled by 180/π, turning the raw
            // offsets into degrees.
            dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * X_PI);
            dLng = (dLng * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * X_PI);
            double mgLat = lat + dLat;
            double mgLng = lng + dLng;
            result = new LatLng(mgLat, mgLng);
        }
        return result;
    }

    /**
     * x and y are longitude and latitude already shifted by wgsToGcj; the polynomial plus sine
     * terms give the raw value wgsToGcj scales into a latitude offset.
     */
    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * X_PI) + 20.0 * Math.sin(2.0 * x * X_PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * X_PI) + 40.0 * Math.sin(y / 3.0 * X_PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * X_PI) + 320 * Math.sin(y * X_PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Longitude counterpart of transformLat, with its own constants and with every sine term taken
     * in x only.
     */
    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * X_PI) + 20.0 * Math.sin(2.0 * x * X_PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * X_PI) + 40.0 * Math.sin(x / 3.0 * X_PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * X_PI) + 300.0 * Math.sin(x / 30.0 * X_PI)) * 2.0 / 3.0;
        return ret;
    }

    //判断是否在国内，不在国内则不做偏移
    public static boolean outOfChina(double lat, double lng) {
        // A rectangle test only: longitude outside 72.004 to 137.8347 or latitude outside 0.8293
        // to 55.8271 counts as outside, and boundary values count as inside.
        if (lng < 72.004 || lng > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }

    /**
     * 1.1. 将度转化成弧度;
     *
     * @return double
     */
    public static double toRadians(double degree) {
        // Example: 180 gives PI and 90 gives PI / 2.
        return PI * degree / 180;
    }

    /**
     * 1.2.根据经纬度计算距离
     *
     * @return double
     */
    public static double sphereDistance(double latA, double longA, double latB, double longB) {
        // Converts both points to Cartesian coordinates on a sphere of radius 6378137, takes the
        // straight chord between them, recovers the central angle by the law of cosines, and
        // returns the arc length θ·R in the unit of R.
        double Lat1 = toRadians(latA);
        double Lng1 = toRadians(longA);
        double Lat2 = toRadians(latB);
        double Lng2 = toRadians(longB);
        // Maps latitude to a colatitude in [0, π]. Only one of the two if statements runs for a
        // given input. Example: −30° becomes 120° and +30° becomes 60°.
        if (Lat1 < 0) {
            Lat1 = Math.PI / 2 + Math.abs(Lat1);
        } else if (Lat1 > 0) {
            Lat1 = Math.PI / 2 - Math.abs(Lat1);
        }
        // A negative longitude is moved into [π, 2π), the same direction, so its sine and cosine
        // do not change.
        if (Lng1 < 0) {
            Lng1 = 2 * Math.PI - Math.abs(Lng1);
        }
        if (Lat2 < 0) {
            Lat2 = Math.PI / 2 + Math.abs(Lat2);
        } else if (Lat2 > 0) {
            Lat2 = Math.PI / 2 - Math.abs(Lat2);
        }
        if (Lng2 < 0) {
            Lng2 = 2 * Math.PI - Math.abs(Lng2);
        }

        double R = 6378137;
        double x1 = (R * Math.cos(Lng1) * Math.sin(Lat1));
        double y1 = (R * Math.sin(Lng1) * Math.sin(Lat1));
        double z1 = (R * Math.cos(Lat1));

        double x2 = (R * Math.cos(Lng2) * Math.sin(Lat2));
        double y2 = (R * Math.sin(Lng2) * Math.sin(Lat2));
        double z2 = (R * Math.cos(Lat2));

        // Example: two points at latitude 30° (colatitude 60°) and longitudes 0° and 90° give d² =
        // 1.5R², cos θ = 0.25, θ ≈ 1.318 and a distance of about 8,407,000.
        double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
        //余弦定理求夹角
        double theta = Math.acos((R * R + R * R - d * d) / (2 * R * R));
        double dis = theta * R;
        return dis;
    }

    /**
     * 1.3 计算两个经纬度直接的距离
     *
     * @param fromLat 起点维度
     * @param fromLon 起点经度
     * @param toLat   终点维度
     * @param toLon   终点经度
     * @return 返回距离 m
     */
    public static double lineDistance(double fromLat, double fromLon, double toLat, double toLon) {
        // AMapUtils returns a float, widened to double here; it is the same call as
        // lineDistanceBetween, built from raw numbers.
        double distance = AMapUtils.calculateLineDistance(new LatLng(fromLat, fromLon), new LatLng(toLat, toLon));
        return distance;
    }

    //2 距离计算
    public static double lineDistanceBetween(LatLng from, LatLng to) {
        return AMapUtils.calculateLineDistance(from, to);
    }


    /**
     * 计算list中每个点和center点之间的距离，删除list中距离大于range的点
     */
    public static List<PoiData> filterPoisWithinRange(double centerLat, double centerLng, List<PoiData> poiDataList, int range) {
        // Iterates over a copy because removing from the list being iterated would throw
        // ConcurrentModificationException; removals go to the caller's list, which is changed in
        // place and also returned.
        List<PoiData> copyCollection = new ArrayList<>();
        copyCollection.addAll(poiDataList);
        for (PoiData poi : copyCollection) {
            double distance = lineDistance(centerLat, centerLng, poi.latitude, poi.longitude);
            // A point exactly at range is kept; range is compared in the unit lineDistance
            // returns.
            if (distance > range)
                poiDataList.remove(poi);
        }
        return poiDataList;
    }

    /**
     * 把 [54.423, 64.3]这样的字符串转换为 成double数组
     */
    public static double[] parseLatLngJson(String latLngJson) {
        // Null or empty input returns null, while a parse failure returns {-1, -1}.
        if (TextUtils.isEmpty(latLngJson)) {
            return null;
        }
        // Double quotes become single quotes; org.json's JSONArray also accepts single-quoted
        // strings, so quoted numbers still parse.
        String json = latLngJson.replaceAll("\"", "\'");
        double[] loc = new double[2];
        try {
            JSONArray jsonArray = new JSONArray(json);
            loc[0] = StringUtils.toDouble(jsonArray.getString(0));
            loc[1] = StringUtils.toDouble(jsonArray.getString(1));
        } catch (JSONException e) {
            Logger.b("MapUtils", "error parse JsonArray", e);
            loc[0] = -1;
            loc[1] = -1;
        }
        return loc;
    }

}
