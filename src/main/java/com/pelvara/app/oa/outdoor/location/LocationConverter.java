/*
 * Turns location fixes from the Baidu, AMap and Tencent SDKs into the app's PoiData record, and
 * turns a PoiData back into an AMap LatLng. Each from* method stamps its own mapVendor code (1, 2
 * or 4). toLatLng reads that code to decide whether the stored coordinates need converting. Every
 * converter returns null for null input instead of throwing. Two small helpers pull files out of
 * an AttachmentContainer.
 */
package com.pelvara.app.oa.outdoor.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.view.AttachmentContainer;

import java.util.ArrayList;
import java.util.List;

public class LocationConverter {

    private static String prefixFormat = "当前位置:%s";
    private static String failureText = "定位失败";

    public static LatLng toLatLng(PoiData location) {
        LatLng latLng = null;
        if (location != null) {
            // Only vendor 1 records, which fromBaidu produces, pass through
            // CoordinateUtils.bd09ToGcj. AMap and Tencent records are used as they are;
            // TencentLocator asks its SDK for GCJ-02 coordinates. The converted array is read as
            // {latitude, longitude}.
            if (location.mapVendor == 1) {
                double[] degrees = CoordinateUtils.bd09ToGcj(location.latitude, location.longitude);
                latLng = new LatLng(degrees[0], degrees[1]);
            } else {
                latLng = new LatLng(location.latitude, location.longitude);
            }
        }
        return latLng;
    }

    public static PoiData fromBaidu(BDLocation bdLocation) {
        PoiData poiData = null;
        if (bdLocation != null) {
            poiData = new PoiData();
            poiData.longitude = bdLocation.getLongitude();
            poiData.latitude = bdLocation.getLatitude();
            poiData.province = bdLocation.getProvince();

            poiData.cityCode = bdLocation.getCityCode();
            poiData.city = bdLocation.getCity();
            poiData.district = bdLocation.getDistrict();
            // The one address string fills both the title and the detail; no separate place name
            // is taken.
            poiData.addressDetail = bdLocation.getAddrStr();
            poiData.addressTitle = bdLocation.getAddrStr();

            // Baidu's radius is stored as the accuracy.
            poiData.accuracy = bdLocation.getRadius();
            poiData.mapVendor = 1;
        }
        return poiData;
    }

    public static PoiData fromAmap(AMapLocation amapLocation) {
        PoiData poiData = null;
        if (amapLocation != null) {
            poiData = new PoiData();
            poiData.longitude = amapLocation.getLongitude();
            poiData.latitude = amapLocation.getLatitude();
            poiData.province = amapLocation.getProvince();

            poiData.cityCode = amapLocation.getCityCode();
            poiData.city = amapLocation.getCity();
            poiData.district = amapLocation.getDistrict();
            // As with Baidu, the single address fills both address fields.
            poiData.addressDetail = amapLocation.getAddress();
            poiData.addressTitle = amapLocation.getAddress();

            poiData.accuracy = amapLocation.getAccuracy();
            poiData.mapVendor = 2;
        }
        return poiData;
    }

    public static PoiData fromTencent(TencentLocation location) {
        PoiData poiData = null;
        if (location != null) {
            poiData = new PoiData();
            poiData.longitude = location.getLongitude();
            poiData.latitude = location.getLatitude();
            poiData.province = location.getProvince();

            poiData.cityCode = location.getCityCode();
            poiData.city = location.getCity();
            poiData.district = location.getDistrict();
            // The address comes from the first nearby POI. With no POIs, or a null first entry,
            // both address fields keep PoiData's defaults. This is the case for TencentLocator's
            // failure placeholder, whose POI list is empty.
            List<TencentPoi> poiList = location.getPoiList();
            if (poiList != null && !poiList.isEmpty()) {
                TencentPoi firstPoi = poiList.get(0);
                if (firstPoi != null) {
                    poiData.addressDetail = firstPoi.getAddress();
                    poiData.addressTitle = firstPoi.getAddress();
                }
            }

            poiData.accuracy = location.getAccuracy();
            poiData.mapVendor = 4;
        }
        return poiData;
    }

    /**
     * Builds a new list of only the LocalFileWrapper entries from container.getFiles(), in their
     * original order.
     */
    public static List<LocalFileWrapper> getLocalFiles(AttachmentContainer container) {
        List<LocalFileWrapper> fileWrappers = new ArrayList<>();
        for (CommonFileModel file : container.getFiles()) {
            if (file instanceof LocalFileWrapper) {
                fileWrappers.add((LocalFileWrapper)file);
            }
        }

        return fileWrappers;
    }

    /**
     * Returns the container's pending-files list as given, with no filtering.
     */
    public static List<CommonFileModel> getAllFiles(AttachmentContainer container) {
        return container.getPendingFiles();
    }
}
