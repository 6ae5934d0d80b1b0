/*
 * Wraps the Tencent location SDK to send fixes to one LocationCallback. start() gets the manager,
 * sets GCJ-02 coordinates and requests updates every 2000 ms. The SDK then calls
 * onLocationChanged, which forwards fixes until the first delivery when oneShot is true, or every
 * fix when it is false. A failed fix becomes a placeholder location whose fields are all zero,
 * empty or empty collections, so the callback is reached on both success and failure. setCallback
 * and setOneShot are read on each update, so set them before start.
 */
package com.pelvara.app.oa.outdoor.location;

import android.os.Bundle;

import com.pelvara.lib.sdk.utils.AppHelper;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.List;

public class TencentLocator implements TencentLocationListener {

    private TencentLocationManager manager;
    private LocationCallback callback;
    /**
     * Cleared on the first delivery, whether a success or a failure. Together with oneShot it
     * decides whether later updates are forwarded.
     */
    private boolean awaitingFirstFix = true; // 未获取到定位
    /**
     * When true, only the first delivered result reaches the callback. Later updates are ignored,
     * but the SDK keeps sending them until stop().
     */
    private boolean oneShot = true; // 单次定位

    public interface LocationCallback {
        void onLocated(TencentLocation location);
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public void start() {
        initManager();
        requestLocation(1);
    }

    private void requestLocation(int requestLevel) {
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(2000)
                .setRequestLevel(requestLevel);
        manager.requestLocationUpdates(request, this);
    }

    public void stop() {
        // Does nothing if start was never called, since only initManager sets manager.
        // awaitingFirstFix is reset neither here nor in start, so in one-shot mode a locator
        // delivers at most one result over its lifetime.
        if (manager != null)
            manager.removeUpdates(this);
    }

    private void initManager() {
        // AppHelper.application is used, so the locator needs no Context passed in.
        manager = TencentLocationManager.getInstance(AppHelper.application);
        manager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
    }

    // 定位失败时回调一个空位置
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // With oneShot true, this passes until the first delivery; with oneShot false, it always
        // passes. For example, with oneShot true: update 1 succeeds, is delivered, and clears the
        // flag; update 2 is ignored.
        if (awaitingFirstFix || !oneShot) {
            if (TencentLocation.ERROR_OK == error) {
                // A successful update with no callback set, or with a null location, is dropped
                // without clearing awaitingFirstFix, so the next update gets another chance.
                if (null != location && null != callback) {
                    awaitingFirstFix = false;
                    callback.onLocated(location);
                }
            } else {
                if (null != callback) {
                    awaitingFirstFix = false;
                    // The placeholder reports 0,0 coordinates, zero accuracy and an empty POI
                    // list, so LocationConverter.fromTencent turns it into a PoiData at 0,0 with
                    // no address. The error code and reason are not passed on; the callback can
                    // only tell a failure from those values.
                    callback.onLocated(new TencentLocation() {
                        @Override
                        public String getProvider() {
                            return "";
                        }

                        @Override
                        public double getLatitude() {
                            return 0;
                        }

                        @Override
                        public double getLongitude() {
                            return 0;
                        }

                        @Override
                        public double getAltitude() {
                            return 0;
                        }

                        @Override
                        public float getAccuracy() {
                            return 0;
                        }

                        @Override
                        public String getName() {
                            return "";
                        }

                        @Override
                        public String getAddress() {
                            return "";
                        }

                        @Override
                        public String getNation() {
                            return "";
                        }

                        @Override
                        public String getProvince() {
                            return "";
                        }

                        @Override
                        public String getCity() {
                            return "";
                        }

                        @Override
                        public String getDistrict() {
                            return "";
                        }

                        @Override
                        public String getTown() {
                            return "";
                        }

                        @Override
                        public String getVillage() {
                            return "";
                        }

                        @Override
                        public String getStreet() {
                            return "";
                        }

                        @Override
                        public String getStreetNo() {
                            return "";
                        }

                        @Override
                        public Integer getAreaStat() {
                            return 0;
                        }

                        @Override
                        public List<TencentPoi> getPoiList() {
                            return new ArrayList<TencentPoi>();
                        }

                        @Override
                        public float getBearing() {
                            return 0;
                        }

                        @Override
                        public float getSpeed() {
                            return 0;
                        }

                        @Override
                        public long getTime() {
                            return 0;
                        }

                        @Override
                        public long getElapsedRealtime() {
                            return 0;
                        }

                        @Override
                        public int getGPSRssi() {
                            return 0;
                        }

                        @Override
                        public String getIndoorBuildingId() {
                            return "";
                        }

                        @Override
                        public String getIndoorBuildingFloor() {
                            return "";
                        }

                        @Override
                        public int getIndoorLocationType() {
                            return 0;
                        }

                        @Override
                        public double getDirection() {
                            return 0;
                        }

                        @Override
                        public String getCityCode() {
                            return "";
                        }

                        @Override
                        public String getCityPhoneCode() {
                            return "";
                        }

                        @Override
                        public int getCoordinateType() {
                            return 0;
                        }

                        @Override
                        public int isMockGps() {
                            return 0;
                        }

                        @Override
                        public Bundle getExtra() {
                            return new Bundle();
                        }
                    });
                }
            }
        }
    }


    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }
}
