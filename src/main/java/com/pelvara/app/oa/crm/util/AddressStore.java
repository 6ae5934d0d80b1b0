/*
 * Helpers for a PoiData location: one checks whether it has a province or city, and one rewrites
 * municipality and special-region names to a single fixed form. The rest navigate to the location
 * through an external map app, in stages. navigateToPoi requests the device's current position,
 * and its callback passes the coordinates to showMapChooser. The chosen item then calls one of the
 * open methods, each of which builds a route URI from the device position to the POI and starts an
 * activity for it. The open methods take the origin as a two-element array holding latitude, then
 * longitude.
 */
package com.pelvara.app.oa.crm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.MapItemDialog;
import com.pelvara.app.oa.outdoor.location.AMapLocationHelper;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.net.URISyntaxException;

public class AddressStore {
    public static boolean hasLocation(PoiData addressInfo) {
        // Null gives false; otherwise a non-empty province or a non-empty city is enough, so a POI
        // with only a city counts as located.
        return addressInfo != null
                && (!TextUtils.isEmpty(addressInfo.province)
                || !TextUtils.isEmpty(addressInfo.city));
    }

    /**
     * Mutates the given PoiData in place; a null argument throws on the first field read.
     */
    public static void normalizeMunicipality(PoiData poiData) {
        String province = poiData.province;
        String city = poiData.city;
        String district = poiData.district;

        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return;
        }

        // Empty values become "" so the startsWith checks below never run on null.
        if (TextUtils.isEmpty(province)) {
            province = "";
        }
        if (TextUtils.isEmpty(city)) {
            city = "";
        }
        // A match in either field is enough, and both fields get the same full name. For example,
        // province "上海" with an empty city becomes province and city "上海市". Names that match none
        // of the six prefixes are left as they are.
        if (province.startsWith("北京") || city.startsWith("北京")) {
            poiData.province = "北京市";
            poiData.city = "北京市";
        } else if (province.startsWith("天津") || city.startsWith("天津")) {
            poiData.province = "天津市";
            poiData.city = "天津市";
        } else if (province.startsWith("上海") || city.startsWith("上海")) {
            poiData.province = "上海市";
            poiData.city = "上海市";
        } else if (province.startsWith("重庆") || city.startsWith("重庆")) {
            poiData.province = "重庆市";
            poiData.city = "重庆市";
        } else if (province.startsWith("香港") || city.startsWith("香港")) {
            poiData.province = "香港特别行政区";
            poiData.city = "香港特别行政区";
        } else if (province.startsWith("澳门") || city.startsWith("澳门")) {
            poiData.province = "澳门特别行政区";
            poiData.city = "澳门特别行政区";
        }

        // String.replace swaps every occurrence of that last character, not only the final one;
        // "中西區" becomes "中西区".
        if (!TextUtils.isEmpty(district) && district.endsWith("區")) {// 兼容繁体/简体
            String target = "区";
            String src = district.charAt(district.length() - 1) + "";
            district = district.replace(src, target);
            poiData.district = district;
        }
    }

    public static void navigateToPoi(final Context context, final PoiData poi) {
        // Shared between the location callback, which fills it, and the map chooser's handlers,
        // which read it.
        final double[] coords = new double[2];
        final AMapLocationHelper locationHelper = new AMapLocationHelper();
        locationHelper.setCallback(new AMapLocationHelper.AMapLocationCallback() {
            @Override
            public void onLocated(AMapLocation aMapLocation) {
                // Stopping at once means only the first fix is used and the chooser is shown a
                // single time.
                locationHelper.stop();
                Logger.i("map-dev", aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                coords[0] = aMapLocation.getLatitude();
                coords[1] = aMapLocation.getLongitude();

                showMapChooser(context, coords, poi);
            }
        });
        locationHelper.start();
    }

    private static void showMapChooser(final Context context, final double[] coords, final PoiData poi) {
        MapItemDialog mapItemDialog = new MapItemDialog(context);
        mapItemDialog.setTitle(AppHelper.getString(R.string.find_way_by));
        mapItemDialog.setView(mapItemDialog.buildView());
        mapItemDialog.setListener(new MapItemDialog.MapSelectListener() {
            @Override
            public void onBaiduMapSelected() {
                openBaiduMap(context, coords, poi);
            }

            @Override
            public void onGaodeMapSelected() {
                openGaodeMap(context, coords, poi);
            }

            @Override
            public void onTencentMapSelected() {
                openTencentMap(context, coords, poi);
            }
        });
        mapItemDialog.show();
    }

    public static void openBaiduMap(Context context, double[] originCoords, PoiData poi) {
        try {
            StringBuilder sb = new StringBuilder("intent://map/direction?")
                    .append("origin=latlng:").append(originCoords[0]).append(",").append(originCoords[1])
                    .append("|name:我的位置").append("&destination=latlng:").append(poi.latitude)
                    .append(",").append(poi.longitude).append("|name:").append(poi.addressDetail)
                    .append("&mode=driving&coord_type=gcj02&src=demoapp")
                    .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            Logger.d("map", " Baidu: " + sb.toString());
            Intent intent = Intent.parseUri(sb.toString(), 0);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            Logger.e("map-dev", "FAILED to launch Baidu map");
            Toast.makeText(context, R.string.failed_to_launch_baidu_map, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openTencentMap(Context context, double[] originCoords, PoiData poi) {
        Intent intent = new Intent();
        // The POI detail text is appended as the destination name exactly as stored.
        StringBuilder sb = new StringBuilder("qqmap://map/routeplan?")
                .append("type=drive&from=我的位置").append("&fromcoord=").append(originCoords[0]).append(",").append(originCoords[1])
                .append("&to=").append(poi.addressDetail)
                .append("&tocoord=").append(poi.latitude).append(",").append(poi.longitude)
                .append("&coord_type=2&policy=0&referer=demoapp");
        Logger.d("map", " Tencent: " + sb.toString());
        intent.setData(Uri.parse(sb.toString()));
        context.startActivity(intent);
    }

    public static void openGaodeMap(Context context, double[] originCoords, PoiData poi) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The start point is slat/slon from the device fix, and the destination is dlat/dlon from
        // the POI.
        StringBuilder sb = new StringBuilder("androidamap://route?sourceApplication=demoapp")
                .append("&slat=").append(originCoords[0]).append("&slon=").append(originCoords[1])
                .append("&sname=我的位置").append("&dlat=").append(poi.latitude)
                .append("&dlon=").append(poi.longitude).append("&dname=").append(poi.addressDetail)
                .append("&dev=0&m=0&t=2");
        Logger.d("map", " Gaode: " + sb.toString());
        intent.setData(Uri.parse(sb.toString()));
        context.startActivity(intent);
    }
}
