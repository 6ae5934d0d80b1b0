/*
 * A text view that obtains one location fix through LocationProvider, shows the resulting address
 * as its own text and reports progress to an optional LocationCallBack. startLocation checks the
 * outdoor config's root setting and location permission before starting the provider, which
 * reports back through this view's LocationListener methods; each of those forwards to the
 * callback. The callback should be set before startLocation, and onDestory releases the provider
 * when the owner is done.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.location.LocationConverter;
import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.listener.LocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.provider.LocationProvider;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.LocationPermissionHelper;
import com.pelvara.lib.sdk.log.Logger;
import com.tencent.map.geolocation.TencentLocation;

public class LocationTextView extends AppCompatTextView implements LocationListener {

    private Context mContext;
    private LocationProvider mLocationChange;

    private OutdoorConfig mOutdoorConfig;
    private LocationCallBack mLocationCallBack;
    /**
     * When true, a received address does not replace the text, though a missing address or an
     * error still shows the no-location string.
     */
    private boolean ifNotUpdateSite = false;

    public void setIfNotUpdateSite(boolean ifNotUpdateSite) {
        this.ifNotUpdateSite = ifNotUpdateSite;
    }

    public LocationTextView(Context context) {
        this(context, null);
    }

    public LocationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // The config is loaded once here, so later changes to the settings are not seen by this
        // view.
        mOutdoorConfig = OutdoorSettings.loadConfig();
    }


    public void startLocation() {

        try {
            if (mLocationChange == null) {
                mLocationChange = new LocationProvider();
            }

            // The provider is created once and reused; the listener is set again on every call,
            // before any check can return.
            mLocationChange.setListener(this);

            // A null config skips this check; when it rejects, the provider is not started and the
            // callback gets a PoiData carrying the forbid string as both title and detail, then
            // onFinish.
            if (mOutdoorConfig != null
                    && !OutdoorConfig.isAllowRoot(mOutdoorConfig.allowRoot)) {
                setText(R.string.outside_root_text);
                if (mLocationCallBack != null) {
                    PoiData data = new PoiData();
                    data.addressTitle = mContext.getString(R.string.outside_root_forbid_text);
                    data.addressDetail = mContext.getString(R.string.outside_root_forbid_text);
                    mLocationCallBack.onPoiReceived(data);
                    mLocationCallBack.onFinish();
                }
                return;
            }

            // The context must be an Activity; any other type throws ClassCastException, which the
            // catch below turns into a log entry and onFinish.
            LocationPermissionHelper locationPermissionHelper = new LocationPermissionHelper((Activity) mContext);

            // Without permission this returns without calling onStart or onFinish.
            if (!locationPermissionHelper.hasLocationPermission()) {
                return;
            }

            mLocationChange.start();
        } catch (Exception e) {
            Logger.error("LocationActivity", "" + e.getMessage());
            if (mLocationCallBack != null) {
                mLocationCallBack.onFinish();
            }
            e.printStackTrace();
        }

    }

    @Override
    public void onLocationStart() {
        if (mLocationCallBack != null) {
            mLocationCallBack.onStart();
        }
    }

    public void onLocationFinish() {
        if (mLocationCallBack != null) {
            mLocationCallBack.onFinish();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onDestory() {
        if (mLocationChange != null) {
            mLocationChange.release();
        }
    }

    public void setLocationCallBack(LocationCallBack locationCallBack) {
        this.mLocationCallBack = locationCallBack;
    }

    @Override
    public void onLocationChanged(BDLocation bdLocation, AMapLocation amapLocation, TencentLocation tencentLocation) {

        // onFinish fires before the text is set and before onPoiReceived, so callers see finish
        // first.
        if (mLocationCallBack != null) {
            mLocationCallBack.onFinish();
        }

        String address = "";
        // Baidu takes priority over AMap, which takes priority over Tencent; with only an AMap fix
        // carrying an address, that address becomes the text and fromAmap builds the PoiData.
        if (bdLocation != null) {
            address = bdLocation.getAddrStr();
        } else if (amapLocation != null) {
            address = amapLocation.getAddress();
        } else if (tencentLocation != null) {
            address = tencentLocation.getAddress();
        }

        if (!TextUtils.isEmpty(address)) {
            if (!ifNotUpdateSite) {
                setText(address);
            }
        } else {
            setText(R.string.od_out_door_no_location);
        }

        if (mLocationCallBack != null) {
            if (bdLocation != null) {
                mLocationCallBack.onPoiReceived(LocationConverter.fromBaidu(bdLocation));
            } else if (amapLocation != null) {
                mLocationCallBack.onPoiReceived(LocationConverter.fromAmap(amapLocation));
            } else if (tencentLocation != null) {
                mLocationCallBack.onPoiReceived(LocationConverter.fromTencent(tencentLocation));
            }
        }

        // Stopping after the first result makes each startLocation call yield a single fix.
        mLocationChange.stop();
    }

    @Override
    public void onErrorLocation(int locationCode, int platform, String error) {

        // The code, platform and error text are ignored; every error shows the same no-location
        // string.
        if (mLocationCallBack != null) {
            mLocationCallBack.onFinish();
        }
        setText(R.string.od_out_door_no_location);
    }

    /**
     * onPoiReceived can also carry the root-forbid placeholder rather than a real location.
     */
    public interface LocationCallBack {
        void onStart();

        void onPoiReceived(PoiData poiData);

        void onFinish();
    }

}
