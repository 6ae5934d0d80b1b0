/*
 * Wraps the Baidu LocationClient, asking for bd09ll coordinates with address and location
 * description. start always stops any previous client and then builds a new one. A Handler loop
 * calls requestLocation right away and every 3 seconds until stop removes the pending message.
 * onReceiveLocation forwards only the first non-null fix when onlyOnce is set (the default),
 * otherwise every fix. Polling continues after that first fix, and later fixes are dropped.
 */
package com.pelvara.app.oa.outdoor.location;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

public class BaiduLocationHelper implements BDLocationListener {
    private LocationClient client;
    private boolean firstFix = true;
    private boolean onlyOnce = true;
    private BaiduLocationCallback callback;


    public void setCallback(BaiduLocationCallback callback) {
        this.callback = callback;
    }

    public interface BaiduLocationCallback {
        void onLocated(BDLocation bdLocation);
    }


    // requests a new location every 3 seconds until stopped
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                client.requestLocation();
                handler.sendEmptyMessageDelayed(1, 3 * 1000);
            }
        }
    };

    public void setOnlyOnce(boolean onlyOnce) {
        this.onlyOnce = onlyOnce;
    }

    public void start() {
        // Stopping first keeps an old client from polling or calling back alongside the new one.
        stop();
        startLocating();
    }

    public void stop() {
        // client is not nulled here, so calling stop again unregisters and stops the same client
        // again.
        if (client != null) {
            handler.removeMessages(1);
            client.unRegisterLocationListener(this);
            client.stop();
        }
    }

    private void startLocating() {
        // Any exception while starting is logged; no callback follows.
        try {
            client = new LocationClient(AppHelper.application);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedAddress(true);
            client.setLocOption(option);
            firstFix = true;
            client.start();
            registerListener();
            // Starts polling at once; the handler then reschedules itself every 3 seconds.
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            Logger.error("outdoor", "error", e);
        }
    }

    private void registerListener() {
        client.registerLocationListener(this);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        Logger.debug("outdoor", "baidu onReceiveLocation");
        if (firstFix || !onlyOnce) {
            if (bdLocation == null) return;
            // Exceptions thrown by the callback are logged rather than propagated into the SDK.
            try {
                if (callback != null) {
                    firstFix = false;
                    callback.onLocated(bdLocation);
                }
            } catch (Exception e) {
                Logger.error("outdoor", "error", e);
            }
        }
    }
}
