package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.activity.AttendanceSiteCreateOrEditActivity;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.location.LocationConverter;
import com.pelvara.app.oa.outdoor.model.ODPoiInfo;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.adapter.PoiAdapter;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.listener.LocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.provider.LocationProvider;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.LocationPermissionHelper;
import com.pelvara.app.oa.outdoor.other.event.PageEvent;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置: locates the device, shows it on the map and lists the places around it, one tab a kind
 * of place. The place the user ticks (else the located position) goes back to the caller as
 * "_current_location"; a caller asking with location_from 103 (an attendance site) gets the site
 * result code.
 */
public class ODSelectLocationActivity extends BaseOrientationActivity implements LocationListener {

    public static final String DATA_CURRENT_LOCATION = "_current_location";

    /** location_from of the attendance-site screen. */
    private static final int FROM_ATTENDANCE_SITE = 103;

    private static final String[][] CATEGORIES = {
            {"全部", "", "汽车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|地名地址信息"},
            {"写字楼", "", "商务住宅"},
            {"小区", "", "住宅区"},
            {"学校", "", "科教文化服务"},
            {"公司", "", "公司企业"},
    };

    private MapView mapView;
    private TextView locationText;
    private ViewPager viewPager;
    private PoiAdapter poiAdapter;
    private LocationProvider locationProvider;
    private PoiData currentPoi;
    private PoiData selectedPoi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_select_location_activity);
        initToolbar2();
        setTitle(getString(R.string.od_select_location_title));
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        locationText = (TextView) findViewById(R.id.mLocationTV);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.mTabLayout);

        List<ODPoiInfo> poiInfos = new ArrayList<>();
        for (int i = 0; i < CATEGORIES.length; i++) {
            ODPoiInfo info = new ODPoiInfo();
            info.id = i;
            info.tab = CATEGORIES[i][0];
            info.keyWord = CATEGORIES[i][1];
            info.searchKey = CATEGORIES[i][2];
            poiInfos.add(info);
        }
        poiAdapter = new PoiAdapter(getSupportFragmentManager(), poiInfos, null, null);
        viewPager.setAdapter(poiAdapter);
        tabLayout.setupWithViewPager(viewPager);

        EventBus.getDefault().register(this);
        locate();
    }

    private void locate() {
        if (!new LocationPermissionHelper(this).hasLocationPermission()) {
            locationText.setText(R.string.od_out_door_no_location);
            return;
        }
        locationText.setText(R.string.not_located);
        if (locationProvider == null) {
            locationProvider = new LocationProvider();
            locationProvider.setLocationListener(this);
        }
        locationProvider.start();
    }

    @Override
    public void onLocationStart() {
    }

    @Override
    public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
        PoiData poiData = null;
        if (bdLocation != null) {
            poiData = LocationConverter.fromBaidu(bdLocation);
        } else if (aMapLocation != null) {
            poiData = LocationConverter.fromAmap(aMapLocation);
        } else if (tencentLocation != null) {
            poiData = LocationConverter.fromTencent(tencentLocation);
        }
        if (poiData == null || isFinishing()) {
            return;
        }
        poiData.isLocation = true;
        currentPoi = poiData;
        locationText.setText(TextUtils.isEmpty(poiData.addressTitle) ? getString(R.string.od_out_door_no_location) : poiData.addressTitle);
        LatLng latLng = LocationConverter.toLatLng(poiData);
        AMap map = mapView.getMap();
        if (map != null && latLng != null) {
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
        poiAdapter.setCurrentPoi(currentPoi);
    }

    @Override
    public void onErrorLocation(int errorCode, int platform, String errorInfo) {
        locationText.setText(R.string.od_out_door_no_location);
    }

    public void onEventMainThread(PageEvent event) {
        if (event != null && event.getPoiData() != null) {
            selectedPoi = event.getPoiData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_plan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.commit) {
            PoiData result = selectedPoi != null ? selectedPoi : currentPoi;
            if (result == null) {
                showToast(getString(R.string.od_out_door_no_location));
                return true;
            }
            Intent data = new Intent();
            data.putExtra(DATA_CURRENT_LOCATION, result);
            int from = getIntent().getIntExtra("location_from", 0);
            setResult(from == FROM_ATTENDANCE_SITE ? AttendanceSiteCreateOrEditActivity.KAOQIN_SITE_SELECTED_CODE : RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (locationProvider != null) {
            locationProvider.release();
        }
        mapView.onDestroy();
    }
}
