/*
 * Shows an AMap MapView with the layout's change, help and locate buttons hidden, passes the
 * fragment's lifecycle to the MapView, and reports to a callback when the map has loaded.
 * onCreateView inflates the layout and calls mapView.onCreate. onResume fetches the AMap once,
 * sets up its UI settings and registers the fragment as the load listener. onMapLoaded hides the
 * progress bar and passes the AMap to the callback. addLocationMarker uses aMap directly, so it
 * needs initMap to have run first.
 */
package com.pelvara.app.oa.outdoor.other.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseFragment;

public class GaoDeLocationShowFragment extends BaseFragment implements AMap.OnMapLoadedListener {
    private MapView mapView;
    /**
     * Must be set before the map finishes loading; onMapLoaded only checks it for null, so a late
     * callback misses the event.
     */
    private GaoDeMapLoadCallback mapLoadCallback;
    private AMap aMap;
    private UiSettings uiSettings;
    private ProgressBar progressBar;


    public void setMapLoadCallback(GaoDeMapLoadCallback mapLoadCallback) {
        this.mapLoadCallback = mapLoadCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_mapview_gaode, container, false);
        mapView = (MapView) rootView.findViewById(R.id.gaode_mapview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_map_gaode);
        View changeBtn = rootView.findViewById(R.id.change_btn);
        View helpBtn = rootView.findViewById(R.id.help_btn);
        View locateBtn = rootView.findViewById(R.id.locate_btn);

        changeBtn.setVisibility(View.GONE);
        helpBtn.setVisibility(View.GONE);
        locateBtn.setVisibility(View.GONE);
        // MapView needs the fragment's lifecycle passed to it, starting here with the saved state
        // that onSaveInstanceState writes.
        mapView.onCreate(savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initMap runs before mapView.onResume; its null check means later resumes neither
        // reconfigure the map nor register the listener again.
        initMap();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            setupMap();
        }
    }

    private void setupMap() {
        // Turns on the my-location layer but hides its built-in button and the zoom controls, and
        // keeps the scale bar visible.
        aMap.setMyLocationEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);

        registerMapListener();
    }


    private void registerMapListener() {
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void onMapLoaded() {
        // Goes through the null-safe helper so a missing progress bar does not fail the callback.
        setViewVisibility(progressBar, View.GONE);
        if (mapLoadCallback != null) {
            mapLoadCallback.onGaoDeMapLoadCompleted(aMap);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Jumps the camera at once, without animation, to lat/log at zoomLevel, then adds a draggable
     * red pin. Each call adds another marker and replaces the map-wide info window adapter.
     */
    public void addLocationMarker(double lat, double log, final String title, float zoomLevel) {
        LatLng latLng = new LatLng(lat, log);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,zoomLevel));
        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red))
                .draggable(true));

        // Both methods build a new plain TextView with the captured title, so every marker's info
        // window shows the title of the most recent call.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                TextView textView = new TextView(getActivity());
                textView.setText(title);

                return textView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                TextView textView = new TextView(getActivity());
                textView.setText(title);
                return textView;
            }
        });

        // Opens the info window at once instead of waiting for a tap on the marker.
        marker.showInfoWindow();

    }

    /**
     * Receives the AMap instance once onMapLoaded fires.
     */
    public interface GaoDeMapLoadCallback {
        void onGaoDeMapLoadCompleted(AMap aMap);
    }


}
