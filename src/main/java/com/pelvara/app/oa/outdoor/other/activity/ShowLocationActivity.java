package com.pelvara.app.oa.outdoor.other.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.amap.api.maps.AMap;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.location.AMapLocationHelper;
import com.pelvara.app.oa.outdoor.location.MapNavigator;
import com.pelvara.app.oa.outdoor.other.fragment.GaoDeLocationShowFragment;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

@DeepLink("qywzk://map/showLocation")
public class ShowLocationActivity extends BaseActivity implements GaoDeLocationShowFragment.GaoDeMapLoadCallback {

    /**
     * Coordinates drawn on the map; for vendor 1 they hold the converted values.
     */
    private double latitude;
    private double longitude;
    private String place;
    private float zoomScale;
    private GaoDeLocationShowFragment mapFragment;
    private ImageView logoView;
    private String mapServiceVendor;
    /**
     * Coordinates as received. Conversion always starts from these, so repeated resumes never
     * convert twice, and the map jump gets them unconverted together with the vendor.
     */
    private double originLatitude;
    private double originLongitude;

    /**
     * Puts the coordinates in as doubles and sets no vendor extra, so these launches fall back to
     * vendor "2".
     */
    public static Intent getStartIntent(Context cxt, double latitude, double longitude, String place) {
        Intent startIntent = new Intent(cxt, ShowLocationActivity.class);
        startIntent.putExtra("latitude", latitude);
        startIntent.putExtra("longitude", longitude);
        startIntent.putExtra("place", place);
        return startIntent;
    }

    public static void runActivity(Context cxt, double latitude, double longitude, String place) {
        cxt.startActivity(getStartIntent(cxt, latitude, longitude, place));
    }

    /**
     * Same as the shorter overload, plus a "zoom_scale" extra that replaces the default of 16.
     */
    public static void runActivity(Context cxt, double latitude, double longitude, String place, float zoomScale) {
        Intent startIntent = getStartIntent(cxt, latitude, longitude, place);
        startIntent.putExtra("zoom_scale", zoomScale);
        cxt.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.reInit();
        setContentView(R.layout.location_show_layout);

        initToolbar2();
        initViews();
        readIntentExtras();
    }

    @Override
    protected void onResumeFragments() {
        // Runs on every resume, after fragments resume, so the map fragment is rebuilt each time
        // the activity returns.
        super.onResumeFragments();
        rebuildMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_jump, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mapJump:
                // When no intent is returned, nothing starts; every item returns true, so the base
                // class never handles a selection.
                Intent intent = MapNavigator.getMapAmapFallbackIntent(this, mapServiceVendor, originLatitude, originLongitude, place);
                if (intent != null) {
                    startActivity(intent);
                }
                break;
        }
        return true;
    }

    private void rebuildMap() {
        showMap();
    }

    private void showMap() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A missing vendor becomes "2" and is stored, so later resumes and the map jump see the
        // same value.
        if (TextUtils.isEmpty(mapServiceVendor)) {
            mapServiceVendor = String.valueOf(2);
        }
        // Vendor 1 supplies Baidu coordinates, which are converted for the AMap view
        if (StringUtils.toInt(mapServiceVendor) == 1) {
            double[] cover = AMapLocationHelper.convertBdToGcj(originLatitude, originLongitude);
            latitude = cover[0];
            longitude = cover[1];
        }
        mapFragment = new GaoDeLocationShowFragment();
        // The callback is set before commit, so the finished map load reaches this activity.
        mapFragment.setMapLoadCallback(this);
        transaction.replace(R.id.current_mapview, mapFragment);
        transaction.commit();
    }

    /**
     * 2 and 3 share one logo; any other unlisted vendor leaves the image unchanged but still makes
     * the view visible.
     */
    public void setLocationLogo(int vendor) {
        switch (vendor) {
            case 1:
                logoView.setImageResource(R.drawable.location_logo_baidu);
                break;
            case 2:
            case 3:
                logoView.setImageResource(R.drawable.location_logo_gaode);
                break;
            case 4:
                logoView.setImageResource(R.drawable.location_logo_tencent);
                break;
        }
        logoView.setVisibility(View.VISIBLE);
    }

    protected void initViews() {
        setTitle("地图位置");
        // logoView must be found before readIntentExtras calls setLocationLogo, which the call
        // order in onCreate ensures.
        logoView = (ImageView) findViewById(R.id.imageview_location_logo);
    }

    private void readIntentExtras() {
        // Only warns; loading continues without a network.
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        }
        final Intent mIntent = getIntent();
        // Deep-link extras arrive as strings and are parsed, while regular launches pass doubles.
        // Either way, a missing value falls back to the fixed point 39.904965, 116.327764.
        final boolean fromLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (fromLink) {
            String latitude = mIntent.getStringExtra("latitude");
            if (TextUtils.isEmpty(latitude)) {
                this.latitude = 39.904965;
            } else {
                this.latitude = StringUtils.toDouble(latitude);
            }
            String longitude = mIntent.getStringExtra("longitude");
            if (TextUtils.isEmpty(longitude)) {
                this.longitude = 116.327764;
            } else {
                this.longitude = StringUtils.toDouble(longitude);
            }
        } else {
            this.latitude = mIntent.getDoubleExtra("latitude", 39.904965);
            this.longitude = mIntent.getDoubleExtra("longitude", 116.327764);
        }

        this.originLatitude = this.latitude;
        this.originLongitude = this.longitude;
        this.place = mIntent.getStringExtra("place");
        this.mapServiceVendor = mIntent.getStringExtra("mapServiceVendor");
        this.zoomScale = mIntent.getFloatExtra("zoom_scale", 16);
        // The logo appears only when the intent names a vendor; the defaulted "2" set later shows
        // no logo.
        if (!TextUtils.isEmpty(mapServiceVendor)) {
            setLocationLogo(StringUtils.toInt(mapServiceVendor));
        }
    }

    @Override
    public void onGaoDeMapLoadCompleted(AMap aMap) {
        // Uses the fragment from the latest showMap and the possibly converted
        // coordinates.
        mapFragment.addLocationMarker(latitude, longitude, place, zoomScale);
        if (!TextUtils.isEmpty(place)) {
            Toast.makeText(this, place, Toast.LENGTH_LONG).show();
        }
    }
}
