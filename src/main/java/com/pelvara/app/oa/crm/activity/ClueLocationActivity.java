/*
 * Shows one company location on an AMap map: the name and address from the starting intent, a
 * marker, a button that re-centres on it, a navigation row, and a menu item that opens the
 * nearby-clue list. onCreate reads the extras and creates the MapView, and onResume obtains the
 * map and registers the load callback. Once the map has loaded, the location permission is
 * checked; showLocation then centres the camera and adds the marker, either at once or after the
 * permission result. The activity's lifecycle calls are forwarded to the MapView.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.pelvara.app.oa.crm.util.AddressStore;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class ClueLocationActivity extends RootActivity implements AMap.OnMapLoadedListener {
    @BindView(R.id.progressBar_map_gaode)
    ProgressBar mProgressBar;
    @BindView(R.id.iv_location)
    ImageView btnLocation;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.tv_current_location)
    TextView tvLocation;
    @BindView(R.id.layout_navigation)
    View layoutNavigation;

    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private String companyName;
    private PoiData poiData;

    /**
     * The map re-centres only when a location was passed. The navigation row hands poiData to
     * AddressStore as is.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btnLocation && poiData != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiData.latitude, poiData.longitude), 16));
            } else if (v == layoutNavigation) {
                AddressStore.navigateToPoi(ClueLocationActivity.this, poiData);
            }
        }
    };

    /**
     * Keys must match what initViews reads: the company name as a string extra, and poiData read
     * back with getSerializableExtra.
     */
    public static Intent buildIntent(Context context, String companyName, PoiData poiData) {
        Intent intent = new Intent(context, ClueLocationActivity.class);
        intent.putExtra("company_name", companyName);
        intent.putExtra("poidata", poiData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_location);
        ButterKnife.bind(this);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        a();
        setTitle("地址");
        companyName = getIntent().getStringExtra("company_name");
        poiData = (PoiData) getIntent().getSerializableExtra("poidata");
        tvCompanyName.setText(companyName);

        btnLocation.setOnClickListener(clickListener);
        layoutNavigation.setOnClickListener(clickListener);

        // The map view is found by hand rather than bound. It receives onCreate with the saved
        // state before any of the other forwarded lifecycle calls.
        mapView = (MapView) findViewById(R.id.gaode_mapview);
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map and its settings are fetched again on every resume. The user's location layer is
        // turned on, while the built-in location button, scale and zoom controls are turned off.
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        aMap.setMyLocationEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy are forwarded so the map follows the activity's lifecycle.
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Requests fine location only when neither fine nor coarse location is granted; holding either
     * one goes straight to showLocation. 45 is the request code matched in
     * onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (!AndroidUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !AndroidUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 45);
        } else {
            showLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45) {
            // An empty grantResults, as on a cancelled request, counts as denied: only a toast is
            // shown and the camera is not moved.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showLocation();
            } else {
                Toast.makeText(ClueLocationActivity.this, "应用程序未授予微办公定位权限，无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Without poiData nothing happens, so the progress bar stays visible. Zoom level 16 is the
     * same one the re-centre button uses.
     */
    private void showLocation() {
        if (poiData != null) {
            mProgressBar.setVisibility(View.GONE);
            tvLocation.setText(poiData.addressDetail);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiData.latitude, poiData.longitude), 16));
            addLocationMarker();
        }
    }

    @Override
    public void onMapLoaded() {
        checkLocationPermission();
    }

    /**
     * Everything on the map is cleared first, so repeated calls leave a single marker. The anchor
     * puts the location at the icon's bottom edge, 30% across from its left.
     */
    private void addLocationMarker() {
        aMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        if (poiData != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_location_red));
            markerOptions.anchor(0.3f, 1.0f);
            markerOptions.position(new LatLng(poiData.latitude, poiData.longitude));
            markerOptions.draggable(false);
            Marker marker = aMap.addMarker(markerOptions);
            marker.hideInfoWindow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("附近线索");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.tv_right && poiData != null) {
            // Only the address and coordinates are copied into a new PoiData for the nearby list.
            // The event is then still passed to super.
            PoiData tempPoi = new PoiData();
            tempPoi.addressDetail = poiData.addressDetail;
            tempPoi.latitude = poiData.latitude;
            tempPoi.longitude = poiData.longitude;
            startActivity(NearbyClueListActivity.buildIntent(this, tempPoi));
        }

        return super.onOptionsItemSelected(item);
    }
}
