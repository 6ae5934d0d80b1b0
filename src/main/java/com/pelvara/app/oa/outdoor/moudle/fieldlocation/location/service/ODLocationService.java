/*
 * Reports the device location periodically while it runs as a foreground service. onCreate posts
 * the notification, builds a BaiduLocator with the configured interval (60 000 when the setting is
 * 0) and registers a listener. The listener turns each fix into a FieldLocation and starts a
 * LocationUploadTask for it. Two flags travel with each upload: isFirstReport, true only for the
 * first upload after creation, and needConfigUpdate, read from OutdoorSettings and cleared in
 * memory and in settings after the first upload that carries it. A LocationEvent on the main
 * thread re-applies the configured interval.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.location.NotificationHelper;
import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.model.FieldLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.BaiduLocator;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.listener.LocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.provider.LocationProvider;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationConverter;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUploadTask;
import com.pelvara.app.oa.outdoor.other.event.LocationEvent;
import com.pelvara.lib.sdk.log.Logger;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;

/**
 * 外勤定时上报服务
 */

public class ODLocationService extends BaseForegroundService {

    private LocationProvider locationProvider;

    /**
     * 首次上传位置标志
     */
    private boolean isFirstReport = true;

    /**
     * 是否需要配置标志
     */
    private boolean needConfigUpdate;

    /**
     * A null context is ignored; repeated calls reach onStartCommand of the running instance and
     * do not create a second service.
     */
    public static void startService(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ODLocationService.class);
            context.startService(intent);
        }
    }

    /**
     * Stopping runs onDestroy, which leaves the foreground state and stops location updates.
     */
    public static void stopService(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ODLocationService.class);
            context.stopService(intent);
        }
    }

    @Override
    public void onCreate() {
        // Must run first, because the superclass resolves the foreground methods and
        // NotificationManager that showNotification, called from setupNotification, relies on.
        super.onCreate();
        setupNotification();
        // Reset on every creation, so a restarted service marks its next upload as the first
        // again.
        isFirstReport = true;
        needConfigUpdate = OutdoorSettings.isOtherDeviceEnabled();
        // intervalMillis is initialised at construction, so it already holds 60 000 here although
        // it is declared at the end of the class. Example: a configured time of 0 gives 60 000,
        // and a configured 30 000 is used as is.
        if (locationProvider == null)
            locationProvider = new BaiduLocator(OutdoorSettings.getFieldConfigTime() == 0 ? intervalMillis : OutdoorSettings.getFieldConfigTime());
        locationProvider.setLocationListener(new LocationListener() {
            @Override
            public void onLocationStart() {

            }

            @Override
            public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
                FieldLocation fieldLocation = null;
                long date = 0l;
                // Only one source is used per callback, checked in the order Baidu, AMap, Tencent;
                // the Baidu time is a string parsed with dateTimePattern and stays 0 when empty,
                // while the other two supply a long time directly.
                if (bdLocation != null) {
                    fieldLocation = LocationConverter.fromBaidu(bdLocation);
                    if (!TextUtils.isEmpty(bdLocation.getTime()))
                        date = DateUtils.parseDate(bdLocation.getTime(), DateUtils.dateTimePattern).getTime();
                } else if (aMapLocation != null) {
                    fieldLocation = LocationConverter.fromAMap(aMapLocation, 1);
                    date = aMapLocation.getTime();
                } else if (tencentLocation != null) {
                    fieldLocation = LocationConverter.fromTencent(tencentLocation, 1);
                    date = tencentLocation.getTime();
                }
                // When every source is null nothing is uploaded, and both flags keep their values
                // for the next fix.
                if (fieldLocation != null) {
                    new LocationUploadTask(fieldLocation, date, isFirstReport, needConfigUpdate).start();
                    // Flags are cleared only after the task is created with their current values,
                    // so this upload still carries them.
                    if (isFirstReport) {
                        isFirstReport = false;
                    }
                    if (needConfigUpdate) {
                        needConfigUpdate = false;
                        // Persisting false keeps a later onCreate from reading the setting as
                        // enabled again.
                        OutdoorSettings.setOtherDeviceEnabled(false);
                    }
                }
            }

            @Override
            public void onErrorLocation(int errorCode, int locType, String errorInfo) {

            }
        });
        locationProvider.start();
        // From here until onDestroy unregisters, the onEvent methods below receive posted
        // LocationEvents.
        EventBus.getDefault().register(this);
    }

    public void setupNotification() {
        NotificationHelper.NotificationContent content = new NotificationHelper.NotificationContent();
        content.setTitle(getResources().getString(R.string.od_out_door_field_name));
        content.setText(getResources().getString(R.string.od_field_location_notify));
        content.setTicker(getResources().getString(R.string.od_field_location_notify));
        NotificationHelper notificationHelper = new NotificationHelper(this);
        Notification notification = notificationHelper.build(content);
        // The notification uses the superclass's notificationId, so onDestroy removes this same
        // one.
        showNotification(notification);
    }

    @Override
    public void onDestroy() {
        // The superclass leaves the foreground first; the provider is then stopped and dropped so
        // no further fixes start uploads.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (locationProvider != null) {
            locationProvider.stop();
            locationProvider = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("ODLocationService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    public void onEvent(LocationEvent event) {

    }

    public void onEventMainThread(LocationEvent event) {
        if (event != null && event.data != null) {
            // Only this main-thread handler acts: an event with data re-reads the configured time
            // and applies it, falling back to 60 000 when it is 0.
            locationProvider.setInterval(OutdoorSettings.getFieldConfigTime() == 0 ? intervalMillis : OutdoorSettings.getFieldConfigTime());
        }
    }

    public void onEventBackgroundThread(LocationEvent event) {

    }

    public void onEventAsync(LocationEvent event) {

    }

    /**
     * 默认上报频率 每60s上报一次
     */
    private int intervalMillis = 60 * 1000;

}
