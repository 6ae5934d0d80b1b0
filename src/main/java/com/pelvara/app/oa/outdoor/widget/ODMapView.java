package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.pelvara.app.oa.outdoor.model.FieldStay;

import java.util.List;

/**
 * The AMap map of the field-work trace: draws the segments between stay points (solid with an
 * arrow head, or dotted) and the stay markers, and frames the trace.
 */
public class ODMapView extends MapView {

    /** Zoom used to show a single point. */
    private static final float POINT_ZOOM = 16f;

    /** Length of the arrow head's sides, as a share of the segment. */
    private static final double ARROW_SHARE = 0.15;

    /** Half opening of the arrow head, in radians. */
    private static final double ARROW_ANGLE = Math.PI / 7;

    private OnMapLoadListener onMapLoadListener;

    public interface OnMapLoadListener {
        void onMapLoaded();
    }

    public ODMapView(Context context) {
        super(context);
    }

    public ODMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ODMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listener is called once the map has loaded; drawing should wait for it.
     */
    public void setOnMapLoadListener(OnMapLoadListener listener) {
        this.onMapLoadListener = listener;
        AMap map = getMap();
        if (map != null) {
            map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    if (onMapLoadListener != null) {
                        onMapLoadListener.onMapLoaded();
                    }
                }
            });
        }
    }

    public void onSaveInstanceSate(Bundle outState) {
        onSaveInstanceState(outState);
    }

    public void onDestory() {
        onDestroy();
    }

    public void drawLine(LatLng start, LatLng end, int color, int width, boolean dotted) {
        AMap map = getMap();
        if (map == null || start == null || end == null) {
            return;
        }
        map.addPolyline(new PolylineOptions().add(start, end).color(color).width(width).setDottedLine(dotted));
    }

    /**
     * A solid segment with an arrow head at its end, showing the direction of travel.
     */
    public void drawLineWithArrow(LatLng start, LatLng end, int color, int width, int zIndex) {
        AMap map = getMap();
        if (map == null || start == null || end == null) {
            return;
        }
        map.addPolyline(new PolylineOptions().add(start, end).color(color).width(width).zIndex(zIndex));
        double dLat = start.latitude - end.latitude;
        double dLng = start.longitude - end.longitude;
        if (dLat == 0 && dLng == 0) {
            return;
        }
        LatLng left = rotate(end, dLat * ARROW_SHARE, dLng * ARROW_SHARE, ARROW_ANGLE);
        LatLng right = rotate(end, dLat * ARROW_SHARE, dLng * ARROW_SHARE, -ARROW_ANGLE);
        map.addPolyline(new PolylineOptions().add(left, end, right).color(color).width(width).zIndex(zIndex));
    }

    private static LatLng rotate(LatLng origin, double dLat, double dLng, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new LatLng(origin.latitude + dLat * cos - dLng * sin, origin.longitude + dLat * sin + dLng * cos);
    }

    /**
     * A marker for a stay point; its title is the place of the stay and the stay is the marker's
     * object.
     */
    public void drawMarker(LatLng latLng, int iconRes, FieldStay stay, float anchorU, float anchorV, float zIndex) {
        AMap map = getMap();
        if (map == null || latLng == null) {
            return;
        }
        MarkerOptions options = new MarkerOptions().position(latLng).anchor(anchorU, anchorV).zIndex(zIndex)
                .icon(BitmapDescriptorFactory.fromResource(iconRes));
        if (stay != null && !TextUtils.isEmpty(stay.getStayPlace())) {
            options.title(stay.getStayPlace());
        }
        Marker marker = map.addMarker(options);
        if (marker != null) {
            marker.setObject(stay);
        }
    }

    public void moveCamera(LatLng latLng) {
        AMap map = getMap();
        if (map != null && latLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, POINT_ZOOM));
        }
    }

    /**
     * Frames all the points, padding pixels from the edges.
     */
    public void moveCamera(List<LatLng> points, int padding) {
        AMap map = getMap();
        if (map == null || points == null || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            if (point != null) {
                builder.include(point);
            }
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }
}
