package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.listener;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.tencent.map.geolocation.TencentLocation;

/**
 * Receives the fixes of a location provider. Exactly one of the three locations of
 * onLocationChanged is non-null: the one of the vendor that produced the fix.
 */
public interface LocationListener {

    void onLocationStart();

    void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation);

    /**
     * @param errorCode the vendor's error code
     * @param platform  the vendor code (1 Baidu, 2 AMap, 4 Tencent)
     */
    void onErrorLocation(int errorCode, int platform, String errorInfo);
}
