/*
 * Lets the user type a place name, look it up with the AMap PoiSearch service, and return the
 * chosen point of interest to the caller. Text edits are debounced through searchHandler, which
 * calls searchPois; the keyboard search action calls it at once; and the load-more footer calls it
 * again so new results are added to the list. Results from searchPois, and from its fallback
 * loadMorePois, are filtered and appended to poiList, the list given to PoiListAdapter. A tapped
 * item is handed to EventBus in a PoiSelectedEvent and returned as the "data_poi" extra, and then
 * the activity finishes.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.event.PoiSelectedEvent;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.qiyu.wbg.AnimUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectChatPoiSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, TextView.OnEditorActionListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Result code set on every returned selection, whether it comes from a list tap or from the ok
     * menu item.
     */
    public static final int RESULT_CODE_SEARCH_LOCATION = 107;
    /**
     * Radius of the search bound that loadMorePois draws around currentPoi; the plain keyword
     * query in searchPois has no bound.
     */
    public static final int SEARCH_RADIUS = 5000;

    /**
     * Request code used to recognise the answer in onRequestPermissionsResult.
     */
    public static final int PERMISSION_LOCATION = 17;

    @BindView(R.id.layout_search_bar)
    LinearLayout mLLtSearch;
    @BindView(R.id.edit_text_search)
    EditText mEdtSearch;
    @BindView(R.id.search_result)
    TextView mTxtSearchResult;
    @BindView(R.id.poi_list)
    RecyclerView mRclPoiList;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.empty_view)
    View mViewEmpty;

    /**
     * Value returned as "data_poi". It is null until an item is tapped or the search text first
     * changes; at that point afterTextChanged stores an empty PoiData here so the ok item has
     * something to return.
     */
    private PoiData selectedPoi;
    /**
     * Read from the "_current_poi" extra. Its cityCode and coordinates scope loadMorePois, and
     * when it is null the empty message is never shown.
     */
    private PoiData currentPoi;

    /**
     * Search results, appended to across loads and cleared when a new search starts; its size also
     * decides the value passed to query.a.
     */
    private List<PoiData> poiList;
    /**
     * When true (its initial value), each text edit schedules a search; when false, one edit is
     * passed over and the flag goes back to true.
     */
    private boolean skipTextSearch = true;
    /**
     * Created with the looper of the thread that builds the activity, so searchPois runs there;
     * its messages use what 0 and carry the trimmed keyword in obj.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            searchPois((String) msg.obj);
        }
    };

    @Override
    protected void onDestroy() {
        cancelPendingSearch();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.reInit();
        setContentView(R.layout.activity_select_chat_poi_search);
        ButterKnife.bind(this);

        // Order matters: currentPoi is read first, then the views and poiList are set up, and
        // listeners are attached last, so no text callback can run before poiList exists.
        loadCurrentPoi(getIntent());
        initViews();
        initSearch();

        // Asks only when neither precise nor approximate location is granted; the answer arrives
        // in onRequestPermissionsResult.
        if (!hasPermission2(Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission2(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_LOCATION) {
            // Only the first entry, fine location, is checked. An empty array comes back when the
            // request is cancelled, and that case also shows the long Snackbar saying results may
            // be inaccurate and where to enable the permission.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mSwipeRefreshView, "定位权限被禁止, 您将无法获取准确的搜索结果,\n" +
                        "您可以去设置>权限管理中打开", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void loadCurrentPoi(Intent data) {
        currentPoi = (PoiData) data.getSerializableExtra("_current_poi");
    }

    private void initViews() {
        initToolbar2();
        setTitle(getIntent().getStringExtra("title"));
        mEdtSearch.setHint("请输入搜索位置");

        poiList = new ArrayList<>();
        mRclPoiList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given poiList and then wrapped in HeaderAndFooterRecyclerViewAdapter, so
        // the list can show a loading footer.
        PoiListAdapter mAdapter = new PoiListAdapter(this, poiList);
        HeaderAndFooterRecyclerViewAdapter wrapAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mRclPoiList.setAdapter(wrapAdapter);

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // The picked item goes out twice: to EventBus in a PoiSelectedEvent, and as the
                // "data_poi" result extra set before finish.
                EventBus.getDefault().post(new PoiSelectedEvent(poiList.get(pos)));

                Intent data = new Intent();
                selectedPoi = poiList.get(pos);
                data.putExtra("data_poi", selectedPoi);
                setResult(RESULT_CODE_SEARCH_LOCATION, data);
                finish();
            }
        });

        // The empty view stays hidden until a search finds nothing.
        mViewEmpty.setVisibility(View.GONE);
    }

    private void initSearch() {
        mEdtSearch.setOnEditorActionListener(this);
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (selectedPoi == null) {
                    selectedPoi = new PoiData();
                }
                // Debounce: every edit clears poiList, drops any queued search and queues a new
                // one 500 ms out. If the user types "a" and then "ab" 300 ms later, only "ab" is
                // searched, 500 ms after the last keystroke.
                if (skipTextSearch) {
                    poiList.clear();
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                    cancelPendingSearch();
                    // what 0 matches the removeMessages call in cancelPendingSearch.
                    Message msg = searchHandler.obtainMessage(0);
                    msg.obj = mEdtSearch.getText().toString().trim();
                    searchHandler.sendMessageDelayed(msg, 500);
                } else {
                    skipTextSearch = true;
                }
            }
        });
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Fallback run by searchPois when a keyword query returns no items. It sends the same keyword
     * with currentPoi.cityCode, limits the search to SEARCH_RADIUS metres around currentPoi, and
     * then filters and appends matches as searchPois does; it does nothing when currentPoi is null.
     */
    private void loadMorePois(String keyword) {
        if (currentPoi == null) {
            return;
        }
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", currentPoi.cityCode);
        query.setPageSize(30);
        // The value given to query.a is poiList.size() divided by 30, rounded up: 0 items give 0,
        // 30 give 1, and 45 give 1 + 1 = 2.
        int totalPage = poiList.size() / 30;
        int perPageLeft = (poiList.size() % 30 == 0) ? 0 : 1;
        query.setPageNum(totalPage + perPageLeft);
        PoiSearch poiSearch = new PoiSearch(SelectChatPoiSearchActivity.this, query);

        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(currentPoi.latitude, currentPoi.longitude), SEARCH_RADIUS));
        mSwipeRefreshView.showLoading();
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int code) {
                mSwipeRefreshView.dissmissLoading();
                if (result == null) {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                    return;
                }
                List<PoiItem> poiItems = result.getPois();
                if (poiItems != null && poiItems.size() > 0) {
                    for (PoiItem item : poiItems) {
                        PoiData data = new PoiData();
                        data.latitude = item.getLatLonPoint().getLatitude();
                        data.longitude = item.getLatLonPoint().getLongitude();
                        data.addressTitle = item.getTitle();
                        data.addressDetail = item.getSnippet();
                        data.province = item.getProvinceName();
                        data.city = item.getCityName();
                        data.district = item.getAdName();
                        // Items missing either a title or a detail line are dropped, so poiList
                        // can grow by fewer entries than the service returned.
                        if (!TextUtils.isEmpty(data.addressTitle) && !TextUtils.isEmpty(data.addressDetail)) {
                            poiList.add(data);
                        }
                    }
                    Logger.debug("alex-outdoor-search", "size after filter: " + poiList.size());
                    // If every item was filtered out, the empty text replaces the list, but only
                    // when currentPoi is set; otherwise the list and the result label are shown.
                    if (poiList.size() == 0 && currentPoi != null) {
                        showEmptyMessage("找到0个搜索结果");
                    } else {
                        mTxtSearchResult.setVisibility(View.VISIBLE);
                        showResultList();
                    }
                    // Normal lets the footer trigger another load; TheEnd marks that the service
                    // returned nothing.
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                } else {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }

            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * Runs a keyword query with no city and no bound, appending filtered results to poiList. If it
     * returns nothing, the search is retried through loadMorePois. A blank keyword runs no query
     * at all.
     */
    private void searchPois(final String keyword) {
        // Shows the list first, so an earlier empty message is hidden even when the keyword is
        // blank and no query runs.
        showResultList();
        if (!TextUtils.isEmpty(keyword)) {
            PoiSearch.Query query = new PoiSearch.Query(keyword, "");
            query.setPageSize(30);
            int totalPage = poiList.size() / 30;
            int perPageLeft = (poiList.size() % 30 == 0) ? 0 : 1;
            query.setPageNum(totalPage + perPageLeft);
            PoiSearch poiSearch = new PoiSearch(SelectChatPoiSearchActivity.this, query);
            mSwipeRefreshView.showLoading();
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int code) {
                    mSwipeRefreshView.dissmissLoading();
                    if (result == null) {
                        mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                        return;
                    }
                    List<PoiItem> poiItems = result.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        for (PoiItem item : poiItems) {
                            PoiData data = new PoiData();
                            data.latitude = item.getLatLonPoint().getLatitude();
                            data.longitude = item.getLatLonPoint().getLongitude();
                            data.addressTitle = item.getTitle();
                            data.addressDetail = item.getSnippet();
                            data.province = item.getProvinceName();
                            data.city = item.getCityName();
                            data.district = item.getAdName();
                            if (!TextUtils.isEmpty(data.addressTitle) && !TextUtils.isEmpty(data.addressDetail)) {
                                poiList.add(data);
                            }
                        }
                        Logger.debug("alex-outdoor-search", "size after filter: " + poiList.size());
                        if (poiList.size() == 0 && currentPoi != null) {
                            showEmptyMessage("找到0个搜索结果");
                        } else {
                            mTxtSearchResult.setVisibility(View.VISIBLE);
                            showResultList();
                        }
                        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                    } else {
                        mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                        // No results here starts the city-scoped and radius-bound retry with the
                        // same keyword.
                        loadMorePois(keyword);
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                }
            });

            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * Removes only queued what 0 messages, which are the pending debounced searches.
     */
    private void cancelPendingSearch() {
        searchHandler.removeMessages(0);
    }

    /**
     * The cast requires empty_view in the layout to be a TextView.
     */
    private void showEmptyMessage(String msg) {
        mSwipeRefreshView.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.VISIBLE);
        ((TextView) mViewEmpty).setText(msg);
    }

    private void showResultList() {
        mSwipeRefreshView.setVisibility(View.VISIBLE);
        mViewEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onLoad() {
        // Load-more keeps poiList and uses the untrimmed text, so new results are appended and the
        // rounded-up size sends a larger value to query.a.
        searchPois(mEdtSearch.getText().toString());
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the spinner; it does not search again.
        mSwipeRefreshView.setRefreshing(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ok:
                // Returns a result only when selectedPoi is set; after any text edit, that is at
                // least an empty PoiData.
                if (selectedPoi != null) {
                    Intent data = new Intent();
                    data.putExtra("data_poi", selectedPoi);
                    setResult(RESULT_CODE_SEARCH_LOCATION, data);
                    finish();
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key clears results and searches at once with the untrimmed text, without
        // waiting for the debounce; returning false lets the editor's default handling continue.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Logger.debug("alex-outdoor", "search");
            cancelPendingSearch();
            poiList.clear();
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            searchPois(mEdtSearch.getText().toString());
            hideSoftKeyboard(mEdtSearch);
        }
        return false;
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing, while the edit text is still attached.
        hideSoftKeyboard(mEdtSearch);
        super.finish();
        // zoomOutOnFinish is inherited; it is not declared in this class.
        if (zoomOutOnFinish) {
            super.overridePendingTransition(0, AnimUtils.getAnimResId("zoomout"));
        }
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Unlike finish, this always applies the zoom-out transition.
        super.overridePendingTransition(0, AnimUtils.getAnimResId("zoomout"));
    }
}
