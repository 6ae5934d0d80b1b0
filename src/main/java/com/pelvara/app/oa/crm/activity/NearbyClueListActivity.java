/*
 * Shows a paged list of sales clues near a location, filtered by an industry and a distance range.
 * onCreate binds the views, registers with EventBus, builds the scope popup and the list, then
 * starts two things at once: resolving a location (from the intent extra, or from an AMap fix once
 * permission is granted) and three server loads (default industry, industry list, remaining
 * contact count). The list fetches only when both mIndustryLoaded and mLocationReady are true, so
 * whichever callback finishes last triggers the first fetch. Later changes to scope, industry or
 * location call refresh again. Pages are appended using the current list size as the offset.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.model.ClueIndustryModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;
import com.pelvara.app.oa.outdoor.location.AMapLocationHelper;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own item-click and refresh/load-more listener for the RefreshRecyclerView,
 * so onRefresh, onLoadMore and onItemClick below are driven by that view.
 */
public class NearbyClueListActivity extends RootActivity implements ItemClickListener, RefreshRecyclerView.RecyclerViewRefreshListener {

    @BindView(R.id.layout_scope)
    View mLayoutScope;
    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.layout_industry)
    View mLayoutIndustry;
    @BindView(R.id.tv_industry)
    TextView mTvIndustry;
    @BindView(R.id.layout_location)
    View mLayoutLocation;
    @BindView(R.id.tv_current_location)
    TextView mTvLocation;
    @BindView(R.id.rv_list)
    RefreshRecyclerView mRecyclerView;
    @BindView(R.id.tv_contact_count)
    TextView mTvContactCount;
    @BindView(R.id.cover_layout)
    View mCoverLayout;

    private OneLinkagePopupWindow mScopePopup;//查询距离范围
    private OneLinkagePopupWindow mIndustryPopup;//行业
    /**
     * Filled from the server in loadIndustryList; initIndustryPopup builds its items in this same
     * order, so a popup position indexes straight into this list.
     */
    private List<ClueIndustryModel> mIndustryList = new ArrayList<>();
    /**
     * The adapter is given this same list, so changing it and then calling notify updates the
     * rows; its size also serves as the paging offset in loadClues.
     */
    private List<ClueModel> mClueList = new ArrayList<>();
    private ClueAdapter mAdapter;
    /**
     * In meters, as produced by parseScopeDistance; it starts at 200000 from initRecyclerView.
     */
    private double mScopeDistance;
    /**
     * The location sent with each clue query: from the intent extra, an AMap fix, or the map
     * picker result.
     */
    private PoiData mPoiData;
    private AMapLocationHelper mLocationHelper;
    private ClueIndustryModel mSelectedIndustry;

    private Drawable mDownArrow;
    private Drawable mUpArrow;
    /**
     * Together with mLocationReady this gates onRefresh; both must be true before any clue request
     * is made.
     */
    private boolean mIndustryLoaded = false;
    private boolean mLocationReady = false;

    /**
     * Stores the location under "poidata", the key locateCurrent reads; a null PoiData makes the
     * screen use the device location instead.
     */
    public static Intent buildIntent(Context context, PoiData poiData) {
        Intent intent = new Intent(context, NearbyClueListActivity.class);
        intent.putExtra("poidata", poiData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_clue_list);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; while registered, onEvent receives contact
        // events.
        EventBus.getDefault().register(this);
        initViews();
        initRecyclerView();
        // This may call refresh at once (intent extra present), but onRefresh returns early until
        // the default industry has also loaded.
        checkLocationPermission();
        loadData();
    }

    private void initViews() {
        initToolbar();
        setTitle("附近的线索");
        // setCompoundDrawables uses the drawable's own bounds, so each arrow is given a 16dp
        // square first; otherwise it would not be drawn at a usable size.
        mUpArrow = getResources().getDrawable(R.drawable.icon_up_arrow);
        mUpArrow.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
        mDownArrow = getResources().getDrawable(R.drawable.icon_down_arrow);
        mDownArrow.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
        mLayoutScope.setOnClickListener(mOnClickListener);
        mLayoutIndustry.setOnClickListener(mOnClickListener);
        mLayoutLocation.setOnClickListener(mOnClickListener);
        // The industry popup is not built here, because its items come from the server in
        // loadIndustryList.
        initScopePopup();
    }

    private void initScopePopup() {
        List<String> items = new ArrayList<>();
        items.add("智能范围");
        items.add("10公里");
        items.add("20公里");
        items.add("50公里");
        mTvScope.setText("智能范围");
        // The initial selection matches the default mScopeDistance of 200000 that
        // parseScopeDistance gives for this label.
        mScopePopup = new OneLinkagePopupWindow(this, items, "智能范围", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String item) {
                mScopePopup.dismiss();
                mTvScope.setText(item);
                mScopeDistance = parseScopeDistance(item);
                // refresh leads to onRefresh, which clears the list and reloads from offset 0 with
                // the new distance.
                mRecyclerView.refresh();
            }
        });
        // The down arrow marks the closed state; the click listener swaps in the up arrow while
        // the popup is open, and the dismiss listener restores it.
        mTvScope.setCompoundDrawables(null, null, mDownArrow, null);
        mScopePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvScope.setCompoundDrawables(null, null, mDownArrow, null);
                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initIndustryPopup() {
        List<String> items = new ArrayList<>();
        for (ClueIndustryModel model : mIndustryList) {
            items.add(model.industryName);
        }
        // Preselects the current industry name, or an empty string if the default industry has not
        // arrived yet; loadIndustry updates the selection later if this popup already exists.
        mIndustryPopup =
                new OneLinkagePopupWindow(this, items, mSelectedIndustry == null ? "" : mSelectedIndustry.industryName, new OneLinkagePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String item) {
                        mIndustryPopup.dismiss();
                        // position is valid here because the items were built from mIndustryList
                        // in the same order.
                        mSelectedIndustry = mIndustryList.get(position);
                        mTvIndustry.setText(mSelectedIndustry.industryName);
                        mRecyclerView.refresh();
                    }
                });
        mIndustryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvIndustry.setCompoundDrawables(null, null, mDownArrow, null);
                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps a scope label to meters, for example "20公里" gives 20000 and "智能范围" gives 200000; any
     * other label returns 0.
     */
    private double parseScopeDistance(String item) {
        double distance = 0;
        if (TextUtils.equals(item, "10公里")) {
            distance = 10000;
        } else if (TextUtils.equals(item, "20公里")) {
            distance = 20000;
        } else if (TextUtils.equals(item, "50公里")) {
            distance = 50000;
        } else if (TextUtils.equals(item, "智能范围")) {
            distance = 200000;
        }
        return distance;
    }

    private void initRecyclerView() {
        mRecyclerView.setCanRefresh(true);
        mRecyclerView.setCanLoad(true);
        mRecyclerView.setRefreshListener(this);
        mAdapter = new ClueAdapter(this, mClueList);
        mAdapter.setViewType(10);
        mAdapter.setShowDistance(true);
        mAdapter.setShowRecommendReason(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener(this);
        // Matches the default "智能范围" label set in initScopePopup.
        mScopeDistance = 200000;
    }

    private void checkLocationPermission() {
        // A request is made only when neither fine nor coarse location is granted; if either one
        // is held, locating starts directly.
        if (!AndroidUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && !AndroidUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Request code 45 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    45);
        } else {
            locateCurrent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locateCurrent();
            } else {
                Toast.makeText(this, "应用程序未授予微办公定位权限，无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void locateCurrent() {
        // A location passed in the intent takes precedence over the device location.
        mPoiData = (PoiData) getIntent().getSerializableExtra("poidata");
        if (mPoiData != null) {
            mTvLocation.setText(mPoiData.addressDetail);
                mLocationReady = true;
            mRecyclerView.refresh();
        } else {
            // The helper and its callback are created once and reused if locateCurrent runs again.
            if (mLocationHelper == null) {
                mLocationHelper = new AMapLocationHelper();
                mLocationHelper
                        .setCallback(new AMapLocationHelper.AMapLocationCallback() {
                            @Override
                            public void onLocated(AMapLocation aMapLocation) {
                                // Stopping on the first fix means one location per start; the list
                                // is not reloaded as the device moves.
                                mLocationHelper.stop();
                                Logger.log("devuser", aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                                // mPoiData is null on this path (no intent extra), so fillPoiData
                                // creates a new one.
                                fillPoiData(aMapLocation);
                                mTvLocation.setText(mPoiData.addressDetail);
                                mLocationReady = true;
                                mRecyclerView.refresh();
                            }
                        });
            }
            mLocationHelper.start();
        }
    }

    /**
     * Copies the AMap fix into a PoiData so it can be sent with clue queries and passed to the
     * location picker.
     */
    private void fillPoiData(AMapLocation aMapLocation) {
        if (mPoiData == null) {
            mPoiData = new PoiData();
        }
        mPoiData.mapVendor = 2;
        mPoiData.longitude = aMapLocation.getLongitude();
        mPoiData.latitude = aMapLocation.getLatitude();
        mPoiData.province = aMapLocation.getProvince();
        mPoiData.cityCode = aMapLocation.getCityCode();
        mPoiData.city = aMapLocation.getCity();
        mPoiData.district = aMapLocation.getDistrict();
        // The title wraps the address in a string resource format; addressDetail keeps the raw
        // address for display.
        mPoiData.addressTitle = String.format(getString(R.string.location_poi_info_title), aMapLocation.getAddress());
        mPoiData.accuracy = aMapLocation.getAccuracy();
        mPoiData.addressDetail = aMapLocation.getAddress();
    }

    /**
     * The three requests run independently and each shows and dismisses the loading indicator on
     * its own.
     */
    private void loadData() {
        loadIndustry();
        loadIndustryList();
        loadContactCount();
    }

    /**
     * Takes the default industry from the condition response: args[3] becomes the id and args[1]
     * the name.
     */
    private void loadIndustry() {
        showLoading();
        TourcApi.getClueCondition(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                mSelectedIndustry = new ClueIndustryModel();
                mSelectedIndustry.industryId = (String) args[3];
                mSelectedIndustry.industryName = (String) args[1];
                mTvIndustry.setText(mSelectedIndustry.industryName);
                mTvIndustry.setCompoundDrawables(null, null, mDownArrow, null);
                // If the industry list arrived first, the popup exists and needs its selection
                // updated; otherwise initIndustryPopup reads mSelectedIndustry when it is built.
                if (mIndustryPopup != null) {
                    mIndustryPopup.setCurrentSelection(mSelectedIndustry.industryName);
                }
                mIndustryLoaded = true;
                // If the location is already ready, this is the refresh that triggers the first
                // clue fetch.
                mRecyclerView.refresh();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(NearbyClueListActivity.this, msg, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    private void loadIndustryList() {
        showLoading();
        TourcApi.getClueIndustries(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                List<ClueIndustryModel> industryList = (List<ClueIndustryModel>) args[0];
                // The contents are replaced rather than the list object, and the popup is rebuilt,
                // so its positions stay aligned with this list.
                mIndustryList.clear();
                mIndustryList.addAll(industryList);
                initIndustryPopup();
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(NearbyClueListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadContactCount() {
        showLoading();
        TourcApi.getClueLeftTime(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                // The count arrives boxed in args[0] and is unboxed here.
                int leftCount = (int) args[0];
                mTvContactCount.setText(String.valueOf(leftCount));
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
            }
        });
    }

    private void loadClues() {
        // Offset is mClueList.size() and page size is 20: after a refresh the offset is 0; after
        // one full page, onLoadMore asks from offset 20. Reads mSelectedIndustry, which
        // loadIndustry sets.
        TourcApi.getNearbyClues(this, mSelectedIndustry.industryId, mPoiData, mScopeDistance, mClueList.size(), 20, new ResultCallback() {
            @Override
            public void onSuccess(Object... args) {
                mRecyclerView.stopRefresh(true);
                List<ClueModel> list = (List<ClueModel>) args[0];
                // A non-empty page is appended and load-more stays enabled; an empty page after
                // earlier results ends load-more; an empty first page leaves the load-more state
                // as it was.
                if (CollectionUtils.isNotEmpty(list)) {
                    mClueList.addAll(list);
                    mRecyclerView.stopLoadMore(true);
                } else if (!CollectionUtils.isNotEmpty(list) && !mClueList.isEmpty()) {
                    mRecyclerView.stopLoadMore(false);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(NearbyClueListActivity.this, msg, Toast.LENGTH_SHORT).show();
                // Both are stopped because this one method serves both refresh and load-more, and
                // the caller is unknown here.
                mRecyclerView.stopRefresh(false);
                mRecyclerView.stopLoadMore(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so cancelling the picker keeps the current location.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4146: {
                    // The picker returns its location under the same "poidata" key used by
                    // buildIntent.
                    PoiData poi = (PoiData) data.getSerializableExtra("poidata");
                    if (poi != null) {
                        // A manually picked location replaces the current one and counts as a
                        // ready location, so the refresh loads once the industry is known.
                        mPoiData = poi;
                        mLocationReady = true;
                        mTvLocation.setText(mPoiData.addressDetail);
                        mRecyclerView.refresh();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(View clickView, int position) {
        // position indexes mClueList directly because the adapter shows that same list.
        ClueModel clueModel = mClueList.get(position);
        startActivity(ClueDetailActivity.getIntent(this, clueModel.clueId, ClueDetailActivity.ROUTE_CLUE_LIST));
    }

    @Override
    public void onRefresh() {
        // Example: if the location arrives first, this returns early; when the default industry
        // loads, its own refresh call passes both checks and fetches.
        if (!mIndustryLoaded || !mLocationReady) return;
        // Clearing resets the paging offset to 0, and the notify removes old rows before the
        // request returns.
        mClueList.clear();
        mAdapter.notifyDataSetChanged();
        loadClues();
    }

    @Override
    public void onLoadMore() {
        // No clearing here, so the next page is requested from the current list size and appended.
        loadClues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops location updates so the callback does not fire after the activity is gone.
        if (mLocationHelper != null) {
            mLocationHelper.stop();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The three filter bars share this listener, which tells them apart by view identity.
     */
    private View.OnClickListener mOnClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mLayoutLocation) {
                // Request code 4146 must match onActivityResult; the current mPoiData, possibly
                // null, is passed to the picker.
                startActivityForResult(CustomerLocationActivity.buildIntent(NearbyClueListActivity.this, "地图标记", "", mPoiData, true, true), 4146);
            } else if (v == mLayoutScope && mScopePopup != null) {
                // The cover is shown while a popup is open; each popup's dismiss listener hides it
                // again.
                mCoverLayout.setVisibility(View.VISIBLE);
                mTvScope.setCompoundDrawables(null, null, mUpArrow, null);
                mScopePopup.showAsDropDown(findViewById(R.id.divider1));
            } else if (v == mLayoutIndustry && mIndustryPopup != null) {
                mCoverLayout.setVisibility(View.VISIBLE);
                mTvIndustry.setCompoundDrawables(null, null, mUpArrow, null);
                mIndustryPopup.showAsDropDown(findViewById(R.id.divider1));
            }
        }
    };

    /**
     * EventBus delivers OnContactClueEvent here by the onEvent method name. The count is always
     * updated; for flag 2, the first clue with a matching id is marked called and only its row is
     * redrawn.
     */
    public void onEvent(OnContactClueEvent event) {
        mTvContactCount.setText(String.valueOf(event.contactCount));
        if (event.flag == 2) {
            final int size = mClueList.size();
            for (int i = 0; i < size; i++) {
                final ClueModel clue = mClueList.get(i);
                if (TextUtils.equals(event.mClueId, clue.clueId)) {
                    clue.called = 1;
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
