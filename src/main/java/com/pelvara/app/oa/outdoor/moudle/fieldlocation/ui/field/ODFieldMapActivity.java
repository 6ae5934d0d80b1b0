/*
 * Shows one day's field trace on a map. A FieldInfo arrives in the Intent with a type flag saying
 * whether this is the user's own record or a tracked one; the flag sets the title and picks which
 * list screen the menu opens. Once ODMapView reports it has loaded, loadTrace fetches the trace
 * for the record's id and configured time window. It then shows the total distance, filters the
 * stay points, draws segments between them and places markers. The fetched FieldLocationAll is
 * kept so the list menu can pass it on, and the activity's lifecycle calls are forwarded to the
 * map view.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.model.FieldLocationAll;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationConverter;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ODFieldMapActivity extends BaseOrientationActivity {
    /**
     * The Intent key for the type flag, whose values are TYPE_MINE and TYPE_FIELD.
     */
    private static String TYPE_KEY = "type_tag";
    private static int TYPE_MINE = 0; // 我的外勤
    private static int TYPE_FIELD = 1; // 外勤跟踪
    private FieldInfo fieldInfo; // 某天的外勤主信息
    private ODMapView mapView;
    private int type;
    private TextView dateText, farText;
    private FieldLocationAll locationAll; // 外勤轨迹详细信息

    /**
     * Passes the record under "bundle_key" and flags it as the user's own. A null context starts
     * nothing.
     */
    public static void runMineActivity(Context context, FieldInfo info) {
        if (context != null) {
            Intent intent = new Intent(context, ODFieldMapActivity.class);
            intent.putExtra("bundle_key", info);
            intent.putExtra(TYPE_KEY, TYPE_MINE);
            context.startActivity(intent);
        }
    }

    /**
     * Same as runMineActivity, but the flag makes the screen titled with the record creator's full
     * name.
     */
    public static void runActivity(Context context, FieldInfo info) {
        if (context != null) {
            Intent intent = new Intent(context, ODFieldMapActivity.class);
            intent.putExtra("bundle_key", info);
            intent.putExtra(TYPE_KEY, TYPE_FIELD);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_field_map_activity);
        // Null when the activity is started without the extra; every later use of fieldInfo checks
        // for null.
        fieldInfo = (FieldInfo)getIntent().getSerializableExtra("bundle_key");
        // A missing flag falls back to 0, the same value as TYPE_MINE.
        type = getIntent().getIntExtra(TYPE_KEY, 0);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        initToolbar2();
        if (type == TYPE_FIELD) {
            if (fieldInfo != null && fieldInfo.getCreatedByIdInfo() != null && !TextUtils.isEmpty(fieldInfo.getCreatedByIdInfo().fullname)) {
                setTitle(fieldInfo.getCreatedByIdInfo().fullname + "");
            }
        } else {
            setTitle("");
        }
        mapView = (ODMapView)findViewById(R.id.mapview);
        // The map view needs the saved state before use, like the other lifecycle calls forwarded
        // below.
        mapView.onCreate(savedInstanceState);
        // The trace is fetched only after the map has loaded, so drawing happens on a ready map.
        mapView.setOnMapLoadListener(new ODMapView.OnMapLoadListener() {
            @Override
            public void onMapLoaded() {
                loadTrace(fieldInfo);
            }
        });
        dateText = (TextView)findViewById(R.id.date_text);
        farText = (TextView)findViewById(R.id.far_text);
        if (fieldInfo != null) {
            // traceDate is stored in the compact pattern and shown in datePattern. If the
            // conversion gives an empty string, the text view keeps its current text.
            String dateStr = DateUtils.convertDateFormat(fieldInfo.getTraceDate(), DateUtils.compactDatePattern, DateUtils.datePattern);
            if (!TextUtils.isEmpty(dateStr)) {
                dateText.setText(dateStr);
            }
        }
    }

    private void loadTrace(FieldInfo info) {
        if (info != null) {
            // The record id is part of the path, and the configured start and end times go as
            // parameters.
            String url = "outdoorTrace/" + info.getId();
            Map<String, String> params = new HashMap<>();
            params.put("startTime", String.valueOf(info.getConfigStartTime()));
            params.put("endTime", String.valueOf(info.getConfigEndTime()));
            showDialog();
            PelvaraRestClient.getWithResultCallback(this, url, params, new PelvaraRestClient.ResultCallback() {
                @Override
                public void onResult(String apiUrl, JSONObject jsonObject, JSONArray jsonArray, String error) {
                    // The dialog is closed before anything else, so it also closes when the
                    // request fails. A null jsonObject leaves the map empty and locationAll null,
                    // and the list menu later passes that null on.
                    dismissDialog();
                    if (jsonObject != null) {
                        locationAll = JsonUtils.fromJson(jsonObject.toString(), FieldLocationAll.class);
                        showTotalDistance(locationAll);
                        List<FieldStay> stayList = extractStayPoints(locationAll);
                        List<FieldStay> list = new ArrayList<>();
                        for (FieldStay stay : stayList) {
                            // Replaces each stay's coordinate string with parseAMapLatLng's
                            // result, which LocationConverter.toLatLng reads while drawing.
                            stay.coordinate = stay.parseAMapLatLng();
                            list.add(stay);
                        }
                        drawRoute(list);
                        drawMarkers(list);
                    }
                }
            });
        }
    }

    /**
     * 提取留驻点构成的轨迹
     */
    private List<FieldStay> extractStayPoints(FieldLocationAll locationAll) {
        // Assumes getStayPoints is non-null. Two or fewer points give an empty list. The size
        // check leaves at least one point after both removals, so the last-element lookup always
        // has an element. For example, five points of types 3, 0, 0, 0, 3, with one middle point
        // lacking a coordinate, yield two points.
        List<FieldStay> stayList = new ArrayList<>();
        List<FieldStay> result = locationAll.getStayPoints();
        if (result.size() > 2) {
            List<FieldStay> list = new ArrayList<>(result);
            if (list.get(0).tracePointType == 3) {
                list.remove(0);
            }
            if (list.get(list.size() - 1).tracePointType == 3) {
                list.remove(list.size() - 1);
            }
            for (FieldStay stay : list) {
                if (!TextUtils.isEmpty(stay.coordinate)) {
                    stayList.add(stay);
                }
            }
        }
        return stayList;
    }

    /**
     * 显示总路程
     */
    private void showTotalDistance(FieldLocationAll locationAll) {
        if (locationAll != null) {
            // od_field_far is a format string filled with the total distance.
            farText.setText(getResources().getString(R.string.od_field_far, locationAll.getTotalDistance()));
        }
    }

    private void drawRoute(List<FieldStay> list) {
        if (list != null && !list.isEmpty()) {
            // Reverses the caller's list in place, so drawMarkers, which gets the same list next,
            // sees it in reversed order.
            Collections.reverse(list);
            if (!list.isEmpty()) {
                List<LatLng> latLangList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    FieldStay stay = list.get(i);
                    latLangList.add(LocationConverter.toLatLng(stay.coordinate));
                    // With several points, each point after the first is joined to the one before
                    // it. The style depends on that later point: normal points get a blue arrowed
                    // segment, and others get a red dashed line. A lone point gets only a blue dot
                    // here.
                    if (list.size() > 1) {
                        if (i > 0) {
                            // 画线
                            FieldStay lastStay = list.get(i - 1);
                            if (LocationConverter.isNormalPoint(stay)) { // 画带箭头的线
                                drawSegment(LocationConverter.toLatLng(lastStay.coordinate), LocationConverter.toLatLng(stay.coordinate), getResources().getColor(R.color.od_map_blue_line));
                            } else { // 画虚线
                                drawSegment(LocationConverter.toLatLng(lastStay.coordinate), LocationConverter.toLatLng(stay.coordinate), getResources().getColor(R.color.od_map_red_line), true);
                            }
                        }
                    } else {
                        mapView.drawMarker(LocationConverter.toLatLng(stay.coordinate), R.drawable.od_ic_map_blue_point, stay, 0.5f, 0.56f, 0f);
                    }
                }
                // One point centres the camera on it; several points fit the camera to the whole
                // list, passing 300 as the second argument.
                if (latLangList.size() == 1) {
                    mapView.moveCamera(latLangList.get(0));
                } else {
                    mapView.moveCamera(latLangList, 300);
                }
            }
        }
    }

    private void drawSegment(LatLng start, LatLng end, int color) {
        drawSegment(start, end, color, false);
    }

    /**
     * A null start draws nothing. Both line styles are drawn with width 10.
     */
    private void drawSegment(LatLng start, LatLng end, int color, boolean isDottedLine) {
        if (start != null) {
            if (isDottedLine) {
                mapView.drawLine(start, end, color, 10, true);
            } else {
                mapView.drawLineWithArrow(start, end, color, 10, 0);
            }
        }
    }

    /**
     * Every stay gets a blue dot. The first and last also get the start and end badges, and index
     * 0 is the last point extractStayPoints returned, because drawRoute reversed the list. With
     * one stay, only the start badge is added, and its dot is drawn on top of the one drawRoute
     * placed.
     */
    private void drawMarkers(List<FieldStay> stayList) {
        if (stayList != null) {
            for (int i = 0; i < stayList.size(); i++) {
                FieldStay stay = stayList.get(i);
                if (stay != null) {
                    LatLng latLng = LocationConverter.toLatLng(stay.coordinate);
                    if (i == 0) {
                        mapView.drawMarker(latLng, R.drawable.od_start_point_bg_new, stay, 0.5f, 1.25f, 1f);
                    } else if (i == stayList.size() - 1) {
                        mapView.drawMarker(latLng, R.drawable.od_end_point_bg_new, stay, 0.5f, -0.25f, 1f);
                    }
                    mapView.drawMarker(latLng, R.drawable.od_ic_map_blue_point, stay, 0.5f, 0.56f, 0f);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards the call to the map view under ODMapView's own method names.
        mapView.onSaveInstanceSate(outState);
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_map_right_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes along the fetched locationAll, which is still null if the trace has not loaded or
        // the request failed.
        if (item.getItemId() == R.id.list) {
            if (fieldInfo != null) {
                if (type == TYPE_FIELD) {
                    ODFieldListActivity.runActivity(this, fieldInfo, locationAll);
                } else {
                    ODFieldListActivity.runMineActivity(this, fieldInfo, locationAll);
                }
            } else {
                Logger.error(TAG, "");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
