/*
 * Shows one of three attendance lists, chosen by the SHOW_WIFI_TYPE extra: every company WiFi
 * (admin), the WiFi networks bound for the user (worker), or attendance sites. onCreate reads the
 * cached login, and onResume starts the load for the current mode. Each load checks the network
 * and loginInfo, then sends company_id and access_token. Its callback stores the result in a field
 * and calls the matching show method, which builds a new adapter. The adapter reports edits
 * through onChange, which reloads the list.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.AttendanceManagerAdapter;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.app.oa.attendance.model.AttendanceWIFIModel;
import com.pelvara.app.oa.attendance.model.WifiListModel;
import com.pelvara.app.oa.attendance.reminder.AttendanceChecker;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is the adapter's ChangeListener, and each show method passes itself when it builds
 * a new adapter.
 */
public class AttendanceManagerActivity extends BaseActivity implements AttendanceManagerAdapter.ChangeListener {
    /**
     * These three values are both the intent extra and the type passed to onChange. Any other
     * extra value, including the default 0, gets the WiFi title and makes onResume load nothing.
     */
    public static final int ADMIN_WIFI_TYPE = 1;
    public static final int WORKER_WIFI_TYPE = 2;
    public static final int SHOW_LOCATION = 3;
    public static final String SHOW_WIFI_TYPE = "show_type";

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.mEmpty_view)
    EmptyView mEmptyView;
    @BindView(R.id.tv_connect_wifi)
    View mWifiConnectView;
    @BindView(R.id.tv_break_wifi)
    View mViewWifiBreake;

    private AttendanceManagerAdapter adapter;
    /**
     * Filled by loadAllWifi and never left null once set, because an absent server list becomes an
     * empty ArrayList.
     */
    private List<AttendanceWIFIModel> allWifiList;
    /**
     * Filled by loadBoundWifi and shown only in worker mode. It is replaced with an empty list
     * when the server omits it.
     */
    private List<AttendanceWIFIModel> boundWifiList;
    private int showType;
    /**
     * The last site response; showSites reads site_list from it.
     */
    private AttendanceSiteModel siteModel;
    /**
     * Supplies company_id and access_token for every list request; the load methods stop with a
     * toast while it is null.
     */
    private AttendanceLogin loginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqin_wifi_layout);
        initToolbar2();
        // Binding must come after setContentView and before initViews, which calls
        // setLayoutManager on the bound RecyclerView.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // "cachekey_login" is the same cache key that fetchLogin gives its request, so a
        // stored login response is read back here.
        loginInfo = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
        if (loginInfo == null) {
            // The login request is asynchronous, so loginInfo is still null when this returns and
            // is set only in the success callback.
            fetchLogin();
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The mode is read once here. onCreateOptionsMenu, onResume, onChange and the adapters all
        // depend on it.
        showType = getIntent().getIntExtra(SHOW_WIFI_TYPE, 0);
        if (showType == SHOW_LOCATION) {
            setTitle("考勤地点");
        } else {
            setTitle("考勤WiFi");
        }
    }

    /**
     * Fetches the login with the account's access token and keeps the response under
     * "cachekey_login". A successful response stores loginInfo and loads the list for the current
     * mode. Later loads come from onResume or onChange.
     */
    private void fetchLogin() {
        showDialog();
        PelvaraRestClient.getBuilder(AttendanceApi.getHostUrl() + "api/portal/wbg_app")
                .param("access_token", Account.getInstance().getAccessToken())
                .cacheKey("cachekey_login")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        dismissDialog();
                        super.onSuccess(response);
                        loginInfo = response.data;
                        if (showType == ADMIN_WIFI_TYPE) {
                            loadAllWifi();
                        } else if (showType == WORKER_WIFI_TYPE) {
                            loadBoundWifi();
                        } else if (showType == SHOW_LOCATION) {
                            loadSites();
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        dismissDialog();
                        AppHelper.showToast(message);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        // The add item is made visible for every mode except worker WiFi, so a worker can only
        // view bound networks.
        if (showType != WORKER_WIFI_TYPE) {
            menu.findItem(R.id.add).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                // Location mode opens the site editor and breaks to the superclass call. WiFi
                // modes open the add-WiFi screen and report the item as handled. Either screen
                // leads back to onResume, which reloads the list.
                if (showType == SHOW_LOCATION) {
                    AttendanceSiteCreateOrEditActivity.startAction(this, AttendanceSiteCreateOrEditActivity.KAOQIN_SITE_TYPE_CREATE);
                } else {
                    AddKaoQinWifiActivity.startActivityAction(this);
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Worker mode: fetches the bound WiFi list and then shows whether the device is on one of
     * those networks.
     */
    private void loadBoundWifi() {
        // Offline, the list and both connection banners are hidden and mEmptyView shows the
        // network error.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            mViewWifiBreake.setVisibility(View.GONE);
            mWifiConnectView.setVisibility(View.GONE);
            AttendanceChecker.showNetworkErrorView(mEmptyView);
            return;
        }
        if (loginInfo == null) {
            showToast("token为空");
            return;
        }
        showDialog();
        HashMap<String, String> entity = new HashMap<>();
        entity.put("company_id", loginInfo.getCompany_id());
        entity.put("access_token", loginInfo.getAccess_token());
        PelvaraRestClient.getWithJsonCallback(this, AttendanceApi.buildUrl("api/wifi/get_wifi"), entity, new ResponseCallback<WbgResponse<WifiListModel>>() {
            @Override
            public void onSuccess(WbgResponse<WifiListModel> response) {
                // dismissDialog is not called here; showBoundWifi does it first.
                WifiListModel data = response.data;
                boundWifiList = data.wifi_list;
                // Replacing null with an empty list keeps boundWifiList.size() in showBoundWifi
                // from throwing.
                if (boundWifiList == null) {
                    boundWifiList = new ArrayList<>();
                }
                showBoundWifi();
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                dismissDialog();
                showToast(message);
            }
        });
    }

    private void showBoundWifi() {
        dismissDialog();
        hideView(mEmptyView);
        mRecyclerView.setVisibility(View.VISIBLE);
        // A fresh adapter is built on every load, so no rows are kept from an earlier request.
        adapter = new AttendanceManagerAdapter(this, this, showType);
        adapter.setWifiList(boundWifiList);
        mRecyclerView.setAdapter(adapter);
        // An empty bound list shows the network-error view, not an empty-state picture.
        if (boundWifiList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            AttendanceChecker.showNetworkErrorView(mEmptyView);
        } else {
            // network type 1: connected over WiFi
            if (NetworkUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI && AttendanceManagerAdapter.containsMac(boundWifiList, AttendanceChecker.getWifiBssid())) {
                mWifiConnectView.setVisibility(View.VISIBLE);
                mViewWifiBreake.setVisibility(View.GONE);
            } else {
                mViewWifiBreake.setVisibility(View.VISIBLE);
                mWifiConnectView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Admin WiFi mode: fetches all company WiFi entries, then shows them without the connection
     * banners.
     */
    private void loadAllWifi() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            AttendanceChecker.showNetworkErrorView(mEmptyView);
            return;
        }
        if (loginInfo == null) {
            showToast("token为空");
            return;
        }
        showDialog();
        HashMap<String, String> entity = new HashMap<>();
        entity.put("company_id", loginInfo.getCompany_id());
        entity.put("access_token", loginInfo.getAccess_token());
        // page 0 with limit 1000 fetches the list in a single request, and no further pages are
        // requested.
        entity.put("limit", "1000");
        entity.put("page", "0");
        PelvaraRestClient.getWithJsonCallback(this, AttendanceApi.buildUrl("api/wifi/list"), entity, new ResponseCallback<WbgResponse<WifiListModel>>() {
            @Override
            public void onSuccess(WbgResponse<WifiListModel> response) {
                WifiListModel data = response.data;
                allWifiList = data.wifi_list;
                if (allWifiList == null) {
                    allWifiList = new ArrayList<>();
                }
                showAllWifi();
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                dismissDialog();
                showToast(message);
            }
        });
    }

    private void showAllWifi() {
        dismissDialog();
        hideView(mEmptyView);
        adapter = new AttendanceManagerAdapter(this, this, showType);
        adapter.setWifiList(allWifiList);
        mRecyclerView.setAdapter(adapter);
        // An empty list shows the add-WiFi empty picture and message. A non-empty list hides both
        // banners, which belong only to worker mode.
        if (allWifiList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            AttendanceChecker.showEmptyView(mEmptyView, R.drawable.empty_kaoqin_wifi, getString(R.string.add_kaoqin_wifi_meg3));
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            hideView(mEmptyView);
            mWifiConnectView.setVisibility(View.GONE);
            mViewWifiBreake.setVisibility(View.GONE);
        }
    }

    /**
     * Location mode: fetches attendance sites with the same single-page parameters used for the
     * WiFi list.
     */
    private void loadSites() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.errcode_network_response_timeout));
            mRecyclerView.setVisibility(View.GONE);
            AttendanceChecker.showNetworkErrorView(mEmptyView);
            return;
        }
        if (loginInfo == null) {
            showToast("token为空");
            return;
        }
        showDialog();
        HashMap<String, String> entity = new HashMap<>();
        entity.put("access_token", loginInfo.getAccess_token());
        entity.put("company_id", loginInfo.getCompany_id());
        entity.put("page", "0");
        entity.put("limit", "1000");
        PelvaraRestClient.getWithJsonCallback(this, AttendanceApi.buildUrl("api/admin/site"), entity, new ResponseCallback<WbgResponse<AttendanceSiteModel>>() {
            @Override
            public void onSuccess(WbgResponse<AttendanceSiteModel> response) {
                super.onSuccess(response);
                // The whole response model is kept, and showSites reads its site_list.
                siteModel = response.data;
                dismissDialog();
                showSites();
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                dismissDialog();
                showToast(message);
            }
        });
    }

    private void showSites() {
        hideView(mEmptyView);
        // Unlike the WiFi views, the adapter is built only when there are sites. An empty list
        // leaves the previous adapter attached, with the RecyclerView hidden behind the outdoor
        // empty picture.
        if (siteModel.site_list.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            AttendanceChecker.showEmptyView(mEmptyView, R.drawable.empty_outdoor, getString(R.string.not_add_kaoqin_location));
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            adapter = new AttendanceManagerAdapter(this, this, showType);
            adapter.setSiteList(siteModel.site_list);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * The type lands in SHOW_WIFI_TYPE and decides the title, the menu and which list onResume
     * loads.
     */
    public static void startAction(Context context, int type) {
        Intent intent = new Intent(context, AttendanceManagerActivity.class);
        intent.putExtra(SHOW_WIFI_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void onChange(int type) {
        if (type == ADMIN_WIFI_TYPE) {
            loadAllWifi();
        } else {
            if (showType == SHOW_LOCATION) {
                loadSites();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showType == ADMIN_WIFI_TYPE) {
            loadAllWifi();
        } else if (showType == WORKER_WIFI_TYPE) {
            loadBoundWifi();
        } else if (showType == SHOW_LOCATION) {
            loadSites();
        }
    }
}
