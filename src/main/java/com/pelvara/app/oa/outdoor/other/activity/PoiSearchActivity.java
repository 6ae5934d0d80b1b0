package com.pelvara.app.oa.outdoor.other.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地点 for a schedule: the places matching the typed words, led by the typed text itself as a
 * place without coordinates (latitude -1). The pick goes back as "data_poi", with the schedule as
 * "scheduleData", result code 107.
 */
public class PoiSearchActivity extends BaseOrientationActivity implements PoiSearch.OnPoiSearchListener {

    /** Request code the schedule screen uses for this picker. */
    public static final int REQUEST_SELECT_LOCATION = 80;
    public static final int RESULT_POI_SELECTED = 107;

    private static final int PAGE_SIZE = 30;

    private EditText searchEdit;
    private PoiListAdapter adapter;
    private final List<PoiData> poiList = new ArrayList<>();
    private ScheduleData scheduleData;
    /** The words of the search running now; answers for older words are dropped. */
    private String searching;

    public static void actionStartFromScheduleForResult(Activity activity, PoiData poiData, ScheduleData scheduleData) {
        Intent intent = new Intent(activity, PoiSearchActivity.class);
        intent.putExtra("data_poi", poiData);
        intent.putExtra("scheduleData", scheduleData);
        activity.startActivityForResult(intent, REQUEST_SELECT_LOCATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_poi_search_activity);
        initToolbar2();
        setTitle(getString(R.string.od_poi_search_title));
        scheduleData = (ScheduleData) getIntent().getSerializableExtra("scheduleData");
        PoiData seed = (PoiData) getIntent().getSerializableExtra("data_poi");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PoiListAdapter(this, poiList);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0 && position < poiList.size()) {
                    select(poiList.get(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);

        searchEdit = (EditText) findViewById(R.id.mSearchEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        if (seed != null && !TextUtils.isEmpty(seed.addressTitle)) {
            searchEdit.setText(seed.addressTitle);
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

    private void search(String keyword) {
        searching = keyword;
        poiList.clear();
        if (!TextUtils.isEmpty(keyword)) {
            PoiData typed = new PoiData();
            typed.addressTitle = keyword;
            typed.latitude = -1;
            typed.longitude = -1;
            poiList.add(typed);
            PoiSearch.Query query = new PoiSearch.Query(keyword, "");
            query.setPageSize(PAGE_SIZE);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        if (result == null || result.getQuery() == null || !TextUtils.equals(result.getQuery().getQueryString(), searching)) {
            return;
        }
        List<PoiItem> items = result.getPois();
        if (items != null) {
            for (PoiItem item : items) {
                PoiData data = new PoiData();
                data.mapVendor = 2;
                if (item.getLatLonPoint() != null) {
                    data.latitude = item.getLatLonPoint().getLatitude();
                    data.longitude = item.getLatLonPoint().getLongitude();
                }
                data.addressTitle = item.getTitle();
                data.addressDetail = item.getSnippet();
                data.cityCode = item.getCityCode();
                data.province = item.getProvinceName();
                data.city = item.getCityName();
                data.district = item.getAdName();
                poiList.add(data);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {
    }

    private void select(PoiData poiData) {
        Intent data = new Intent();
        data.putExtra("data_poi", poiData);
        data.putExtra("scheduleData", scheduleData);
        setResult(RESULT_POI_SELECTED, data);
        finish();
    }
}
