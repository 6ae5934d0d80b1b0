/*
 * Lets the user search places by keyword within the city passed in the intent, shows the hits in a
 * paged pull-to-refresh list, and returns the tapped place to the caller. Every text change and
 * every pull-down goes through reloadResults, which resets page and the shared poiList before
 * calling searchPoi. Scrolling to the bottom goes through onLoad, which advances page so the next
 * results are appended. Each reply is checked against the keyword that is current when it arrives,
 * so replies for older text are dropped.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerPoiAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的客户--POI搜索
 */
public class CrmPoiSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.et_search)
    ClearEditText etSearch;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.poi_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.tv_search_result)
    TextView tvSearchResult;
    private CustomerPoiAdapter adapter;
    private String cityCode;
    /**
     * Handed to the adapter at setup; the code only clears and appends to it, never reassigns it,
     * and onItemClick indexes it with adapter positions.
     */
    private List<PoiData> poiList = new ArrayList<PoiData>();
    /**
     * Page index sent with each query, reset to 0 on every reload; onLoad raises it and an empty
     * follow-up page steps it back.
     */
    private int page;
    /**
     * Compared with the keyword captured per request when a reply comes back.
     */
    private String keyword = "";
    /**
     * Raised on every reload; replies from requests issued before the latest reload are dropped.
     */
    private int searchGeneration;

    /**
     * The city code is read back in onCreate under the same "city_code" key and scopes every
     * query.
     */
    public static Intent buildIntent(Context context, String cityCode) {
        Intent intent = new Intent(context, CrmPoiSearchActivity.class);
        intent.putExtra("city_code", cityCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_poi);
        ButterKnife.bind(this);
        initToolbar();
        // May be null if the caller omitted the extra; it is passed unchanged into every query.
        cityCode = getIntent().getStringExtra("city_code");

        setupViews();
    }

    private void setupViews() {
        etSearch.setVisibility(View.VISIBLE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CustomerPoiAdapter(this, poiList);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including clearing the box, restarts the search from page 0 with the
                // new text.
                keyword = String.valueOf(editable);
                reloadResults();
            }
        });
        initEmptyView();
    }

    /**
     * Resets paging and the footer before querying so results for a new keyword never mix with
     * earlier pages; poiList is emptied at once, before any reply arrives.
     */
    private void reloadResults() {
        page = 0;
        searchGeneration++;
        poiList.clear();
        mRefreshView.setState(LoadingFooter.State.Normal);
        searchPoi();
    }

    /**
     * 高德API关键词查询
     */
    private void searchPoi() {
        // Built from the keyword and cityCode current at call time, for the current page.
        PoiSearch.Query poiQuery = new PoiSearch.Query(keyword, "", cityCode);
        poiQuery.setPageSize(20);//设置泛查姚的每页条数,20条
        poiQuery.setPageNum(page);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, poiQuery);
        // Snapshot for this request. For example, typing "a" then "ab" quickly fires two searches;
        // if the "a" reply arrives last, requestKeyword "a" differs from keyword "ab" and that
        // reply is ignored.
        final String requestKeyword = keyword;
        final int requestGeneration = searchGeneration;
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                // Ignore results of a search whose keyword is no longer current or that a later reload superseded
                if (TextUtils.equals(requestKeyword, keyword) && requestGeneration == searchGeneration) {
                    // Stops the pull-down spinner for both reloads and page loads.
                    mRefreshView.setRefreshing(false);
                    if (poiResult == null || poiResult.getPois() == null) {
                        return;
                    }
                    Logger.info("jdoe", "size" + poiResult.getPois().size());
                    List<PoiItem> pois = poiResult.getPois();
                    if (pois.size() > 0) {
                        tvSearchResult.setVisibility(View.VISIBLE);
                        for (PoiItem poi : pois) {
                            PoiData poiData = new PoiData();
                            poiData.latitude = poi.getLatLonPoint().getLatitude();
                            poiData.longitude = poi.getLatLonPoint().getLongitude();
                            poiData.addressTitle = poi.getTitle();
                            poiData.addressDetail = poi.getSnippet();
                            poiData.province = poi.getProvinceName();
                            poiData.city = poi.getCityName();
                            poiData.district = poi.getAdName();
                            // Hits lacking a title or a detail address are skipped, so a page of
                            // 20 hits can add fewer than 20 rows, or none.
                            if (!TextUtils.isEmpty(poiData.addressTitle) && !TextUtils.isEmpty(poiData.addressDetail)) {
                                poiList.add(poiData);
                            }
                        }
                        // Keeps the footer in its normal state so scrolling down can request
                        // another page.
                        mRefreshView.setState(LoadingFooter.State.Normal);
                    } else if (pois.size() == 0 && poiList.size() != 0) {
                        // An empty page after earlier rows means the results are exhausted: the
                        // footer shows the end and page steps back to the last index that had
                        // hits. With no rows at all, only the empty view changes.
                        mRefreshView.setState(LoadingFooter.State.TheEnd);
                        page--;
                    }

                    adapter.notifyDataSetChanged();
                    // Shown whenever no row survived, including when every hit was filtered out.
                    mEmptyView.setVisibility(poiList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {

            }
        });
        // Issues the query configured above; results are handled only in onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    /**
     * Fills the shared empty-state layout with this screen's image and title, and blanks its hint.
     */
    private void initEmptyView() {
        ((ImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_search);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("没有搜索到相关结果");
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_hint)).setText("");
    }

    @Override
    public void onRefresh() {
        reloadResults();
    }

    @Override
    public void onLoad() {
        // Advances page before searching; if that page comes back empty while rows exist, the
        // listener undoes the increment.
        page++;
        searchPoi();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes poiList directly, so it must match the inner adapter's row order.
        PoiData poiData = poiList.get(position);
        if (poiData != null) {
            Intent intent = new Intent();
            intent.putExtra("poidata", poiData);
            // Returns the chosen place under the "poidata" key with RESULT_OK and closes the
            // screen.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
