package com.pelvara.app.oa.outdoor.other.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.model.ODShowMapModel;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访地点: where a visit was signed in and, when it was signed out, where that happened, with the
 * warning of a sign-out far from the sign-in place. Takes the visit as the "outdoorDetail" extra.
 */
public class ODShowLocationActivity extends BaseOrientationActivity {

    private static final int TYPE_SIGN_IN = 0;
    private static final int TYPE_SIGN_OUT = 1;

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_show_location_activity);
        initToolbar2();
        setTitle(getString(R.string.od_show_location_title));
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);

        OutdoorDetail detail = (OutdoorDetail) getIntent().getSerializableExtra("outdoorDetail");
        List<ODShowMapModel> points = buildPoints(detail);
        showTexts(points);
        showOnMap(points);
    }

    private static List<ODShowMapModel> buildPoints(OutdoorDetail detail) {
        List<ODShowMapModel> points = new ArrayList<>();
        if (detail == null) {
            return points;
        }
        int vendor = StringUtils.toInt(detail.mapServiceVendor);
        LatLng in = toMapLatLng(detail.coordinate, vendor);
        if (in != null) {
            ODShowMapModel model = new ODShowMapModel();
            model.type = TYPE_SIGN_IN;
            model.title = "签到";
            model.latLng = in;
            model.place = detail.place;
            model.poi = detail.poi;
            model.mapVendor = vendor;
            points.add(model);
        }
        LatLng out = toMapLatLng(detail.leaveCoordinate, vendor);
        if (out != null) {
            ODShowMapModel model = new ODShowMapModel();
            model.type = TYPE_SIGN_OUT;
            model.title = "签退";
            model.latLng = out;
            model.place = detail.leavePlace;
            model.leaveException = detail.leaveException;
            model.leaveExceptionDistance = detail.leaveExceptionDistance;
            if (detail.leaveException == 1 && !TextUtils.isEmpty(detail.leaveExceptionDistance)) {
                model.titleWarn = "距签到地点" + detail.leaveExceptionDistance;
            }
            model.mapVendor = vendor;
            points.add(model);
        }
        return points;
    }

    /**
     * A stored ["latitude","longitude"] in the map's coordinates (Baidu ones, vendor 1, are
     * converted); null when there is none.
     */
    private static LatLng toMapLatLng(String coordinate, int vendor) {
        double[] loc = CoordinateUtils.parseLatLngJson(coordinate);
        if (loc == null || (loc[0] == -1 && loc[1] == -1)) {
            return null;
        }
        if (vendor == 1) {
            loc = CoordinateUtils.bd09ToGcj(loc[0], loc[1]);
        }
        return new LatLng(loc[0], loc[1]);
    }

    private void showTexts(List<ODShowMapModel> points) {
        TextView inText = (TextView) findViewById(R.id.mSignInTV);
        TextView outText = (TextView) findViewById(R.id.mSignOutTV);
        TextView warnText = (TextView) findViewById(R.id.mWarnTV);
        inText.setVisibility(View.GONE);
        outText.setVisibility(View.GONE);
        warnText.setVisibility(View.GONE);
        for (ODShowMapModel point : points) {
            String place = !TextUtils.isEmpty(point.poi) ? point.poi : point.place;
            TextView view = point.type == TYPE_SIGN_IN ? inText : outText;
            view.setVisibility(View.VISIBLE);
            view.setText(point.title + ": " + (place == null ? "" : place));
            if (!TextUtils.isEmpty(point.titleWarn)) {
                warnText.setVisibility(View.VISIBLE);
                warnText.setText(point.titleWarn);
            }
        }
    }

    private void showOnMap(List<ODShowMapModel> points) {
        AMap map = mapView.getMap();
        if (map == null || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (ODShowMapModel point : points) {
            map.addMarker(new MarkerOptions().position(point.latLng).title(point.title));
            bounds.include(point.latLng);
        }
        if (points.size() == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0).latLng, 16));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 200));
        }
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
        mapView.onDestroy();
    }
}
