/*
 * Runs location tracking for the attendance map through three provider helpers and draws the
 * result. startLocating picks a provider by number, and each helper is created once and keeps
 * reporting. Each callback copies a fix into that provider's PoiData and makes it currentPoi. It
 * then redraws the user dot and site circles, and moves the camera while pendingCameraMove is set.
 * locationType decides which callback's fixes are used and whether coordinates pass through
 * CoordinateUtils conversion. The class also handles the location permission requests and a prompt
 * to open GPS settings.
 */
package com.pelvara.app.oa.attendance.reminder;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.location.AMapLocationHelper;
import com.pelvara.app.oa.outdoor.location.BaiduLocationHelper;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.location.TencentLocator;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.tencent.map.geolocation.TencentLocation;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 考勤地图与定位的管理类
 */
public class AttendanceMapController {

    /**
     * One PoiData per provider, reused across fixes; currentPoi points at whichever one was filled
     * last.
     */
    public PoiData bdPoi;
    public PoiData aMapPoi;
    public PoiData tencentPoi;
    public PoiData currentPoi;

    /**
     * Position of the user dot as drawn by showAttendanceMarkers; convertMarkerLocation overwrites
     * these with the coordinates used for saving.
     */
    public double markerLatitude;
    public double markerLongitude;
    /**
     * Set true when the Baidu helper is first created. Every callback clears it after handling a
     * fix, so the camera follows only the first accepted fix while it is set.
     */
    public boolean pendingCameraMove;
    /**
     * 位置类型
     * 1 : 腾讯
     * 2 : 高德
     * 3 : 百度
     */
    public int locationType = 1;

    private AlertDialog gpsDialog;
    private AMap aMap;
    private Activity activity;
    private MapView mapView;
    private BaiduLocationHelper baiduLocator;
    private AMapLocationHelper aMapLocator;
    private TencentLocator tencentLocator;

    /**
     * Span whose site_list supplies the circles and the zoom level. Each fix redraws with its
     * current value, and a null span draws only the user dot.
     */
    public AttendanceSpan span;

    /**
     * The map and its view must be usable before any fix arrives, since the callbacks draw on
     * them.
     */
    public AttendanceMapController(Activity activity, AMap map, MapView mapView) {
        this.activity = activity;
        this.mapView = mapView;
        this.aMap = map;
    }

    /**
     * Values 1, 2 and 3 start the Tencent, AMap and Baidu helpers, and any other value does
     * nothing. Calling again restarts the existing helper rather than building a new one.
     */
    public void startLocating(int type) {
        switch (type) {
            case 1:
                startTencentLocating();
                break;
            case 2:
                startAMapLocating();
                break;
            case 3:
                startBaiduLocating();
                break;

        }
    }

    private void startBaiduLocating() {
        // Created once and kept; resetLocators clears it, so the next call builds a new helper and
        // callback.
        if (baiduLocator == null) {
            pendingCameraMove = true;
            baiduLocator = new BaiduLocationHelper();
            baiduLocator.setOnlyOnce(false);//设置成可以反复定位
            baiduLocator.setCallback(new BaiduLocationHelper.BaiduLocationCallback() {
                @Override
                public void onLocated(BDLocation bdLocation) {
                    // Each callback drops fixes unless locationType equals the value it checks.
                    // Those values differ between the three callbacks, so at most one provider
                    // feeds currentPoi at a time.
                    if (locationType == 1) {
                        Logger.log("dev", "bdLocation " + bdLocation.getAddrStr());
                        Logger.log("dev", "bdLocation " + bdLocation.getProvince()
                                + bdLocation.getCity() + bdLocation.getDistrict());
                        onBaiduLocation(bdLocation);
                        pendingCameraMove = false;
                    }
                }
            });
        }
        baiduLocator.start();
    }

    private void startAMapLocating() {
        if (aMapLocator == null) {
            aMapLocator = new AMapLocationHelper();
            aMapLocator.setOnlyOnce(false);
            aMapLocator.setCallback(new AMapLocationHelper.AMapLocationCallback() {
                @Override
                public void onLocated(AMapLocation aMapLocation) {
                    if (locationType == 2) {
                        Logger.log("dev", "aMapLocation " + aMapLocation.getAddress());
                        Logger.log("dev", "aMapLocation " + aMapLocation.getProvince()
                                + aMapLocation.getCity() + aMapLocation.getDistrict());
                        onAMapLocation(aMapLocation);
                        pendingCameraMove = false;
                    }
                }
            });
        }
        aMapLocator.start();
    }

    private void startTencentLocating() {
        if (tencentLocator == null) {
            tencentLocator = new TencentLocator();
            tencentLocator.setOneShot(false);
            tencentLocator.setCallback(new TencentLocator.LocationCallback() {
                @Override
                public void onLocated(TencentLocation tencentLocation) {
                    if (locationType == 4) {
                        Logger.log("dev", "tencentLocation " + tencentLocation.getAddress());
                        Logger.log("dev", "tencentLocation " + tencentLocation.getProvince()
                                + tencentLocation.getCity() + tencentLocation.getDistrict());
                        onTencentLocation(tencentLocation);
                        pendingCameraMove = false;
                    }
                }
            });
        }
        tencentLocator.start();
    }

    /**
     * Overwrites every field it sets on the reused PoiData, so none of those values survive from
     * an older fix.
     */
    private void onBaiduLocation(BDLocation bdLocation) {
        if (bdPoi == null) {
            bdPoi = new PoiData();
        }
        bdPoi.longitude = bdLocation.getLongitude();
        bdPoi.latitude = bdLocation.getLatitude();
        bdPoi.province = bdLocation.getProvince();
        bdPoi.city = bdLocation.getCity();
        bdPoi.district = bdLocation.getDistrict();
        // The title template receives the fix radius rounded by formatRadius; for example, 35.7
        // becomes 36.
        bdPoi.addressTitle = String.format(activity.getResources().getString(R.string.location_poi_info_title), formatRadius(bdLocation.getRadius()));
        bdPoi.addressDetail = bdLocation.getAddrStr();
        currentPoi = bdPoi;
        // The redraw happens on each fix; the camera moves only while pendingCameraMove is still
        // true.
        showAttendanceMarkers(span);
        if (pendingCameraMove) {
            moveCameraToPoi(currentPoi, aMap, mapView, span);
        }
    }

    private void onAMapLocation(AMapLocation aMapLocation) {
        if (aMapPoi == null) {
            aMapPoi = new PoiData();
        }
        aMapPoi.longitude = aMapLocation.getLongitude();
        aMapPoi.latitude = aMapLocation.getLatitude();
        aMapPoi.province = aMapLocation.getProvince();
        aMapPoi.city = aMapLocation.getCity();
        aMapPoi.district = aMapLocation.getDistrict();
        // AMap and Tencent supply accuracy where Baidu supplies radius; otherwise the three
        // handlers fill their PoiData the same way.
        aMapPoi.addressTitle = String.format(activity.getResources().getString(R.string.location_poi_info_title), formatRadius(aMapLocation.getAccuracy()));
        aMapPoi.addressDetail = aMapLocation.getAddress();
        currentPoi = aMapPoi;
        showAttendanceMarkers(span);
        if (pendingCameraMove) {
            moveCameraToPoi(currentPoi, aMap, mapView, span);
        }
    }

    private void onTencentLocation(TencentLocation tencentLocation) {
        if (tencentPoi == null) {
            tencentPoi = new PoiData();
        }
        tencentPoi.longitude = tencentLocation.getLongitude();
        tencentPoi.latitude = tencentLocation.getLatitude();
        tencentPoi.province = tencentLocation.getProvince();
        tencentPoi.city = tencentLocation.getCity();
        tencentPoi.district = tencentLocation.getDistrict();
        tencentPoi.addressTitle = String.format(activity.getResources().getString(R.string.location_poi_info_title), formatRadius(tencentLocation.getAccuracy()));
        tencentPoi.addressDetail = tencentLocation.getAddress();
        currentPoi = tencentPoi;
        showAttendanceMarkers(span);
        if (pendingCameraMove) {
            moveCameraToPoi(currentPoi, aMap, mapView, span);
        }
    }

    /**
     * The pattern ### rounds to a whole number with no grouping, so 1234.6 gives 1235.
     * DecimalFormat rounds half to even by default, so 36.5 gives 36.
     */
    private String formatRadius(double radius) {
        DecimalFormat df = new DecimalFormat("###");
        return df.format(radius);
    }

    /**
     * Stops every helper created so far. The helpers stay allocated and can be started again.
     */
    public void stopLocating() {
        if (baiduLocator != null) {
            baiduLocator.stop();
        }
        if (aMapLocator != null) {
            aMapLocator.stop();
        }
        if (tencentLocator != null) {
            tencentLocator.stop();
        }
    }

    /**
     * Only drops the references and stops nothing, so call stopLocating first if helpers are
     * running.
     */
    public void resetLocators() {
        tencentLocator = null;
        baiduLocator = null;
        aMapLocator = null;
    }

    /**
     * Sizes the given view to wrap its content and fills its two text fields from the marker's
     * title and snippet.
     */
    public static void fillInfoWindow(Marker marker, View markerView) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        markerView.setLayoutParams(params);

        TextView attendanceName = (TextView) markerView.findViewById(R.id.poi_info_title);
        TextView location = (TextView) markerView.findViewById(R.id.poi_info_detail);
        location.setText(marker.getTitle());
        attendanceName.setText(marker.getSnippet());
    }

    /**
     * Does nothing for a null poi. Type 1 points go through bd09ToGcj and others are used as
     * stored, matching how showAttendanceMarkers places the dot.
     */
    public void moveCameraToPoi(PoiData poi, AMap aMap, MapView mapView, AttendanceSpan attendanceSpan) {
        if (poi != null) {
            if (locationType == 1) {
                double[] gcjPos = CoordinateUtils.bd09ToGcj(poi.latitude, poi.longitude);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gcjPos[0], gcjPos[1]), getZoomLevel(attendanceSpan)));
            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.latitude, poi.longitude), getZoomLevel(attendanceSpan)));
            }

            // The second move scrolls by 8% of the map view height, for example 80 px for a 1000
            // px view, so the point sits off center. It uses the height at call time, which is 0
            // before layout.
            float scrollHeight = mapView.getHeight() * 0.08f;
            aMap.moveCamera(CameraUpdateFactory.scrollBy(0, scrollHeight));
        }
    }

    /**
     * Returns zoom 15 when any site allows 500 or more, otherwise 16. For example, radii of 300
     * and 600 give 15, while no sites or a null span give 16.
     */
    private float getZoomLevel(AttendanceSpan span) {
        if (span != null && span.site_list != null && span.site_list.size() > 0) {
            for (int i = 0; i < span.site_list.size(); i++) {
                if (span.site_list.get(i).allow_distance != null && span.site_list.get(i).allow_distance >= 500) {
                    return 15f;
                }
            }
        }
        return 16f;
    }

    public void showAttendanceMarkers(AttendanceSpan span) {
        if (currentPoi != null) {
            // clear removes every overlay, including earlier site circles and dots, so each redraw
            // starts from an empty map.
            aMap.clear();
            MarkerOptions targetMarkerOptions = new MarkerOptions();
            targetMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.attend_blue_dot));
            //扫描中心点
            targetMarkerOptions.anchor(0.5f, 0.5f);
            // The dot position is also stored in markerLatitude and markerLongitude, in the same
            // coordinates used on the map.
            if (locationType == 1) {
                double[] gcjPos = CoordinateUtils.bd09ToGcj(currentPoi.latitude, currentPoi.longitude);
                targetMarkerOptions.position(new LatLng(gcjPos[0], gcjPos[1]));
                markerLatitude = gcjPos[0];
                markerLongitude = gcjPos[1];
            } else {
                targetMarkerOptions.position(new LatLng(currentPoi.latitude, currentPoi.longitude));
                markerLatitude = currentPoi.latitude;
                markerLongitude = currentPoi.longitude;
            }
            if (span != null && span.site_list != null && span.site_list.size() > 0) {
                for (int i = 0; i < span.site_list.size(); i++) {
                    // Sites missing latitude, longitude or allowed distance are skipped. Site
                    // coordinates always pass through bd09ToGcj, whatever locationType is.
                    if (span.site_list.get(i).latitude != null && span.site_list.get(i).longitude != null && span.site_list.get(i).allow_distance != null) {
                        double[] gcjPos = CoordinateUtils.bd09ToGcj(span.site_list.get(i).latitude, span.site_list.get(i).longitude);
                        drawSiteCircle(gcjPos[0], gcjPos[1], span.site_list.get(i).allow_distance);
                    }
                }
            }
            aMap.addMarker(targetMarkerOptions).showInfoWindow();
        }
    }

    /**
     * The radius is in metres, as AMap circles take it. Stroke and fill share the same RGB, with
     * the fill at alpha 0x1F, about 12% opacity, so the map stays visible under the area.
     */
    private void drawSiteCircle(double latitude, double longitude, double radius) {
        //画区域圆形
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(new LatLng(latitude, longitude));
        circleOptions.radius(radius);
        circleOptions.strokeWidth(1);
        circleOptions.strokeColor(0XFFF44236);
        circleOptions.fillColor(0X1FF44236);
        aMap.addCircle(circleOptions).setVisible(true);
        //画中心点
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.kaoqin_place_icon));
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(new LatLng(latitude, longitude));
        aMap.addMarker(markerOptions).showInfoWindow();
    }

    /**
     * 保存地理位置前进行坐标转换
     */
    public void convertMarkerLocation() {
        // currentPoi must be non-null. For any type other than 1 the point goes through gcjToBd09,
        // while type 1 is copied unchanged. A later showAttendanceMarkers call sets these fields
        // back to display coordinates, so call this just before saving.
        if (locationType != 1) {
            double[] bdPos = CoordinateUtils.gcjToBd09(currentPoi.latitude, currentPoi.longitude);
            markerLatitude = bdPos[0];
            markerLongitude = bdPos[1];
        } else {
            markerLatitude = currentPoi.latitude;
            markerLongitude = currentPoi.longitude;
        }
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    /**
     * Prompts only if an enabled-provider list comes back without GPS and the process-wide
     * hasRemindGps flag is still false. The flag is set first, so later checks stay quiet.
     */
    public void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if ((providers != null && !providers.contains(LocationManager.GPS_PROVIDER)) &&
                !WbgApplicationLike.hasRemindGps) {
            WbgApplicationLike.hasRemindGps = true;//提醒过就记录下
            showGpsDialog();
        }
    }

    private void showGpsDialog() {
        if (!activity.isFinishing()) {
            // The dialog is built once and reused, and both of its buttons dismiss it.
            if (null == gpsDialog) {
                View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_guide_open_gps, null);
                dialogView.findViewById(R.id.img_cancle).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (null != gpsDialog) {
                            gpsDialog.dismiss();
                        }
                    }
                });
                dialogView.findViewById(R.id.setting_btn).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Opening location settings stops all helpers and sets
                        // AttendanceActivity.ifMapClientDestoried. If launching throws, a toast
                        // tells the user to turn GPS on by hand.
                        try {
                            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivityForResult(locationIntent, 0);
                            AttendanceActivity.ifMapClientDestoried = true;
                            stopLocating();
                        } catch (Exception e) {
                            AppHelper.showToast("跳转失败,请到 设置-位置 中手动打开GPS");
                        }
                        if (null != gpsDialog) {
                            gpsDialog.dismiss();
                        }
                    }
                });
                gpsDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
            }
            gpsDialog.show();
        }
    }

    /**
     * Asks for at most one permission per call: fine location with code 10003, then coarse
     * location with 10004. Only when both are granted does it go on to the GPS check.
     */
    public void requestLocationPermission() {
        if (!hasPermission(permission.ACCESS_FINE_LOCATION))
        {
            ActivityCompat.requestPermissions(activity, new String[]{permission.ACCESS_FINE_LOCATION}, 10003);
        } else if (!hasPermission(permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission.ACCESS_COARSE_LOCATION}, 10004);
        } else {
            checkGpsEnabled();
        }
    }

    private boolean hasPermission(@NonNull String permission) {
        return AndroidUtils.checkPermission(activity, permission);
    }
}
