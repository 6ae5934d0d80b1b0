/*
 * Shows customers near a position on an AMap map. onCreate reads the mode, the count, the radius,
 * an optional starting position and an optional preselected customer from the intent, then checks
 * location permission. startLocating either uses the given position or runs a location helper
 * whose callback fills poiData. Once a position exists, a blue marker is drawn for it, a
 * nearby-customer query chosen by mode is sent, and each result gets a numbered marker that
 * carries its CustomerModel. Marker clicks move the orange highlight, tracked in selectedCustomer
 * and selectedMarker, and fill the info panel. The locate button resets this shared state and
 * starts again.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.cache.CustomerDictTable;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.util.AddressStore;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.location.AMapLocationHelper;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity handles marker clicks itself. It is registered on the map in bindClickListeners,
 * which runs after initMap has created the map.
 */
public class NearbyCustomerMapActivity extends RootActivity implements AMap.OnMarkerClickListener {

    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_owner_name)
    TextView tvOwnerName;
    @BindView(R.id.tv_customer_location)
    TextView tvCustomerLocation;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.layout_detail)
    LinearLayout layoutDetail;
    @BindView(R.id.layout_navigation)
    LinearLayout layoutNavigation;
    @BindView(R.id.progressBar_map_gaode)
    ProgressBar mProgressBar;
    @BindView(R.id.iv_location)
    ImageView ivLocation;
    @BindView(R.id.rl_customer_info)
    RelativeLayout layoutCustomerInfo;

    private MapView mapView;
    private AMap map;
    private UiSettings uiSettings;
    private PoiData poiData;
    /**
     * Forwarded to both fetch calls after a literal 0. It is 0 when the intent has no extra.
     */
    private int customerCount;
    /**
     * Collects query results in order, and each entry's index plus one is its marker number. It is
     * cleared on relocation or when a query returns nothing.
     */
    private List<CustomerModel> customers = new ArrayList<CustomerModel>();
    /**
     * May arrive through the intent. addCustomerMarkers matches it by id and swaps in the loaded
     * instance.
     */
    private CustomerModel selectedCustomer;
    /** 附近范围（公里）-- 默认5公里 */
    private double radius = 5.0;
    /**
     * 1 requests ALL, 2 OWNED, 3 JOINT, and any other value uses the sub-customer query.
     */
    private int mode;
    /**
     * Created lazily in startLocating. It is stopped after each fix, on relocation and in
     * onDestroy.
     */
    private AMapLocationHelper locator;
    /**
     * The orange marker of selectedCustomer. onMarkerClick hides it and draws a plain copy in its
     * place.
     */
    private Marker selectedMarker;

    /**
     * The keys must match the ones onCreate reads, and the radius travels under "double". A null
     * poiData makes the screen use the device location; a null customerModel means nothing is
     * preselected.
     */
    public static Intent buildIntent(Context context,
                                     int mode,
                                     int customerCount,
                                     double radius,
                                     PoiData poiData,
                                     @Nullable CustomerModel customerModel) {
        Intent intent = new Intent(context, NearbyCustomerMapActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("customer_count", customerCount);
        intent.putExtra("selected_customer", customerModel);
        intent.putExtra("double", radius);
        intent.putExtra("poi_data", poiData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_customer_map);
        ButterKnife.bind(this);
        initToolbar();
        customerCount = getIntent().getIntExtra("customer_count", 0);
        mode = getIntent().getIntExtra("mode", 1);
        // The radius is in kilometres and falls back to 5 when the extra is missing.
        radius = getIntent().getDoubleExtra("double", 5);
        selectedCustomer = (CustomerModel) getIntent().getSerializableExtra("selected_customer");
        poiData = (PoiData) getIntent().getSerializableExtra("poi_data");
        // The title truncates the radius, so 2.5 is shown as 2.
        setTitle("附近" + ((int) radius) + "公里的客户");
        // The panel becomes visible early, but its texts are filled only when the loaded list
        // contains a customer with the same id.
        if (selectedCustomer != null) {
            findViewById(R.id.rl_customer_info).setVisibility(View.VISIBLE);
        }
        // initMap must come first, because bindClickListeners registers on the map and
        // startLocating draws markers on it.
        initMap(savedInstanceState);
        bindClickListeners();
        checkLocationPermission();
    }

    /**
     * mapView.onCreate gets the saved state before getMap is called. The later lifecycle callbacks
     * are forwarded in onResume, onPause and onDestroy.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.gaode_mapview);
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        uiSettings.setScaleControlsEnabled(false);//比例尺
        uiSettings.setZoomControlsEnabled(false);//缩放图标
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_location:
                    // Re-locating resets selection, list state and position. The old helper is
                    // stopped and a fresh one is created, so the old callback is dropped.
                    customers.clear();
                    selectedCustomer = null;
                    selectedMarker = null;
                    if (locator != null) {
                        locator.stop();
                    }
                    locator = null;
                    // Clearing poiData makes startLocating take the device-location path, even if
                    // a position came in the intent.
                    poiData = null;
                    // Only the texts are blanked. The panel's visibility is left unchanged.
                    clearCustomerInfo();
                    startLocating();
                    break;
                case R.id.layout_navigation:
                    // Nothing happens until a customer has been selected by preload or by a click.
                    if (selectedCustomer != null) {
                        // This navigates to the selected customer's address.
                        AddressStore.navigateToPoi(NearbyCustomerMapActivity.this, selectedCustomer.getPoiData());
                    }
                    break;
                case R.id.layout_detail:
                    if (selectedCustomer != null) {
                        CustomerDetailActivity.navToCustomerDetail(NearbyCustomerMapActivity.this, selectedCustomer.getId());
                    }
                    break;
            }
        }
    };

    private void bindClickListeners() {
        layoutDetail.setOnClickListener(clickListener);
        layoutNavigation.setOnClickListener(clickListener);
        ivLocation.setOnClickListener(clickListener);
        map.setOnMarkerClickListener(this);
    }

    /**
     * With no position, the helper is created once and reused, and its callback stops it after the
     * first fix. With a position already set, the helper is skipped and the camera is not moved
     * here.
     */
    private void startLocating() {
        if (poiData == null) {
            if (locator == null) {
                locator = new AMapLocationHelper();
                locator.setCallback(new AMapLocationHelper.AMapLocationCallback() {
                    @Override
                    public void onLocated(AMapLocation aMapLocation) {
                        locator.stop();
                        mProgressBar.setVisibility(View.GONE);
                        Logger.debug("zhangsan", aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                        // updateLocation must fill poiData before addLocationMarker and
                        // loadCustomers read it.
                        updateLocation(aMapLocation);
                        addLocationMarker();
                        loadCustomers();
                    }
                });
            }
            locator.start();
        } else {
            mProgressBar.setVisibility(View.GONE);
            tvLocation.setText(poiData.addressDetail);
            addLocationMarker();
            loadCustomers();
        }
    }

    /**
     * Copies the fix into poiData, reusing the existing object when there is one. It then shows
     * the address and centres the camera.
     */
    private void updateLocation(AMapLocation aMapLocation) {
        if (poiData == null) {
            poiData = new PoiData();
        }
        poiData.mapVendor = 2;
        poiData.longitude = aMapLocation.getLongitude();
        poiData.latitude = aMapLocation.getLatitude();
        poiData.province = aMapLocation.getProvince();
        poiData.cityCode = aMapLocation.getCityCode();
        poiData.city = aMapLocation.getCity();
        poiData.district = aMapLocation.getDistrict();
        // The title is built from a string resource with the address inserted.
        poiData.addressTitle = String.format(getString(R.string.location_poi_info_title), aMapLocation.getAddress());
        poiData.accuracy = aMapLocation.getAccuracy();
        poiData.addressDetail = aMapLocation.getAddress();

        tvLocation.setText(poiData.addressDetail);
        moveCameraTo(poiData);
    }

    /**
     * Uses zoom 13 only when the radius is exactly 5 km and 12 otherwise, so a radius of 10 gives
     * 12. A null position is ignored.
     */
    private void moveCameraTo(PoiData poiData) {
        if (poiData != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiData.latitude, poiData.longitude),
                    radius == 5d ? 13 : 12));
        }
    }

    /**
     * Either fine or coarse permission is enough to start. The request asks for fine only, with
     * code 45, which onRequestPermissionsResult matches.
     */
    private void checkLocationPermission() {
        if (AndroidUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                AndroidUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocating();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 45);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45) {
            // Only the first result is checked. An empty array, as from a cancelled request, takes
            // the toast branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocating();
            } else {
                Toast.makeText(this, "应用程序未授予微办公定位权限，无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches on mode. The choice is made for each load, so relocating reuses the same mode.
     */
    private void loadCustomers() {
        if (mode == 1) {
            loadCustomersByType("ALL");
        } else if (mode == 2) {
            loadCustomersByType("OWNED");
        } else if (mode == 3) {
            loadCustomersByType("JOINT");
        } else {
            loadAllCustomers();
        }
    }

    private void loadCustomersByType(String type) {
        CustomerApi.fetchNearbyCustomers(this, poiData, radius, "", type, 0, customerCount, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... args) {
                // The list is expected at args[1]. The cast is unchecked, so any other type fails
                // when the value is read.
                List<CustomerModel> data = (List<CustomerModel>) args[1];
                showCustomers(data);
            }

            @Override
            public void onError(String hErr) {
                Toast.makeText(NearbyCustomerMapActivity.this, hErr, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    private void loadAllCustomers() {
        CustomerApi.fetchNearbySubCustomers(this, poiData, radius, "", 0, customerCount, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... args) {
                List<CustomerModel> data = (List<CustomerModel>) args[1];
                showCustomers(data);
            }

            @Override
            public void onError(String hErr) {
                Toast.makeText(NearbyCustomerMapActivity.this, hErr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Results are appended rather than replaced. addCustomerMarkers then adds a marker for every
     * entry in the list. A null or empty result clears the list but leaves the markers already on
     * the map.
     */
    private void showCustomers(List<CustomerModel> newCustomers) {
        if (newCustomers != null && !newCustomers.isEmpty()) {
            customers.addAll(newCustomers);
            addCustomerMarkers();
        } else {
            customers.clear();
        }
    }

    /**
     * map.clear removes every marker, so this must run before customer markers are added. The icon
     * is centred on the position, and poiData must be set.
     */
    private void addLocationMarker() {
        map.clear();
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_location_blue));
        options.anchor(0.5f, 0.5f);
        options.position(new LatLng(poiData.latitude, poiData.longitude));
        options.draggable(false);
        Marker marker = map.addMarker(options);
        marker.hideInfoWindow();
    }

    /**
     * One MarkerOptions object is reused: icon, anchor, position and draggable are set again on
     * each pass before addMarker. Labels run from 1, so the third customer shows "3".
     */
    private void addCustomerMarkers() {
        int len = customers.size();
        MarkerOptions options = new MarkerOptions();
        for (int i = 0; i < len; i++) {
            CustomerModel customer = customers.get(i);
            View view = View.inflate(this, R.layout.marker_customer_map, null);
            ((TextView) view.findViewById(R.id.tv_customer_order)).setText(String.valueOf(i + 1));
            // When the id matches a preselected customer, the loaded instance replaces it, the
            // camera centres on it, its icon turns orange and the panel is filled.
            if (selectedCustomer != null && selectedCustomer.getId() == customer.getId()) {
                // Later indexOf(selectedCustomer) calls in onMarkerClick then look up an instance
                // held in customers.
                selectedCustomer = customer;
                moveCameraTo(customer.getPoiData());
                ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_customer_marker);
                ivMarker.setImageResource(R.drawable.marker_customer_orange);
                showCustomerInfo(customer);
            }
            options.icon(BitmapDescriptorFactory.fromBitmap(CustomerModeSwitch.captureView(view)));
            // The bottom-centre anchor puts the pin's tip on the coordinate.
            options.anchor(0.5f, 1.0f);
            options.position(new LatLng(customer.getPoiData().latitude, customer.getPoiData().longitude));
            options.draggable(false);
            Marker marker = map.addMarker(options);
            if (selectedCustomer != null && selectedCustomer.getId() == customer.getId()) {
                selectedMarker = marker;
            }
            marker.hideInfoWindow();
            // The attached customer is what onMarkerClick reads. The location marker has none, so
            // clicks on it are ignored.
            marker.setObject(customer);
        }
    }

    /**
     * The number prefix is indexOf plus one, matching the marker label. The distance string is
     * parsed as kilometres: below 0.1 it reads "100m以内", 0.25 becomes "250m", and 3.5 becomes
     * "3.50km".
     */
    private void showCustomerInfo(CustomerModel customer) {
        layoutCustomerInfo.setVisibility(View.VISIBLE);
        tvCustomerName.setText((customers.indexOf(customer) + 1) + "." + customer.getName());
        // The status name is looked up by id in the cached customer dictionary.
        tvStatus.setText(CustomerDictTable.getInstance().findStatusById(customer.getStatus()).getName());
        tvOwnerName.setText(customer.getOwnerInfo() == null ? "" : customer.getOwnerInfo().fullname);
        tvCustomerLocation.setText(customer.getPoiData().addressDetail);
        double distance = StringUtils.toDouble(customer.getDistance());
        String address = "";

        if (distance < 0.1) {
            address = "100m以内";
        } else if (distance >= 0.1 && distance < 1) {
            address = ((int) (distance * 1000)) + "m";
        } else {
            address = new DecimalFormat("#.00").format(distance) + "km";
        }
        tvDistance.setText("距你" + address);
    }

    /**
     * Only the texts are emptied. The panel stays visible if it was shown.
     */
    private void clearCustomerInfo() {
        tvCustomerName.setText("");
        tvStatus.setText("");
        tvOwnerName.setText("");
        tvCustomerLocation.setText("");
        tvDistance.setText("");
    }

    /**
     * The map view needs the activity lifecycle forwarded to it. Its matching pause and destroy
     * calls follow below.
     */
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
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the helper keeps a late fix from running the callback after the views are gone.
        if (locator != null) {
            locator.stop();
        }
        mapView.onDestroy();
    }

    /**
     * Markers without a customer return false at once, and clicking the already selected customer
     * changes nothing. Otherwise both affected markers are hidden and redrawn, not removed. The
     * old one gets a plain numbered icon and the clicked one an orange icon. Returning false lets
     * the map's default click handling run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        CustomerModel customer = (CustomerModel) marker.getObject();
        if (customer == null) {
            return false;
        }
        if (selectedCustomer == null || customer.getId() != selectedCustomer.getId()) {
            showCustomerInfo(customer);
            // The same options object serves both replacement markers, and every property is set
            // again before the second addMarker.
            MarkerOptions options = new MarkerOptions();
            // On the first selection there is no previous marker, so only the new orange one is
            // drawn.
            if (selectedMarker != null) {
                selectedMarker.setVisible(false);
                View view = View.inflate(this, R.layout.marker_customer_map, null);
                ((TextView) view.findViewById(R.id.tv_customer_order)).setText(String.valueOf(customers.indexOf(selectedCustomer) + 1));
                options.icon(BitmapDescriptorFactory.fromBitmap(CustomerModeSwitch.captureView(view)));
                options.anchor(0.5f, 1f);
                options.position(new LatLng(selectedCustomer.getPoiData().latitude, selectedCustomer.getPoiData().longitude));
                options.draggable(false);
                Marker oldMarker = map.addMarker(options);
                oldMarker.hideInfoWindow();
                oldMarker.setObject(selectedCustomer);
            }
            marker.setVisible(false);
            View view = View.inflate(this, R.layout.marker_customer_map, null);
            ((TextView) view.findViewById(R.id.tv_customer_order)).setText(String.valueOf(customers.indexOf(customer) + 1));
            ((ImageView) view.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_orange);
            options.icon(BitmapDescriptorFactory.fromBitmap(CustomerModeSwitch.captureView(view)));
            options.anchor(0.5f, 1f);
            options.position(new LatLng(customer.getPoiData().latitude, customer.getPoiData().longitude));
            options.draggable(false);
            Marker newMarker = map.addMarker(options);
            newMarker.hideInfoWindow();
            newMarker.setObject(customer);
            selectedCustomer = customer;
            selectedMarker = newMarker;
        }
        return false;
    }
}
