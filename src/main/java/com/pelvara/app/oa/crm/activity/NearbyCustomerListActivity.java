/*
 * Lists the customers within 5 km of where the user is, nearest first, for the list mode the
 * customer list was in (1 all of mine, 2 owned, 3 joint, 4 my subordinates'). The position is
 * taken once when the screen opens; pulling down locates again. The menu item shows the same
 * customers on a map.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.location.AMapLocationHelper;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的客户（列表）
 */
public class NearbyCustomerListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    private static final int PAGE_SIZE = 20;
    private static final double RADIUS = 5.0;

    private CustomSwipeRefreshView refreshView;
    private View emptyView;
    private final List<CustomerModel> customers = new ArrayList<>();
    private CrmCustomerAdapter adapter;
    private int mode;
    private PoiData poiData;
    private int total;
    private AMapLocationHelper currentLocationHelper;

    public static Intent buildIntent(Activity activity, int mode) {
        Intent intent = new Intent(activity, NearbyCustomerListActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_customer_list);
        setupToolbar();
        setTitle("附近" + (int) RADIUS + "公里的客户");
        mode = getIntent().getIntExtra("mode", 1);

        refreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("附近没有客户");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("");
        emptyView.setVisibility(View.GONE);

        adapter = new CrmCustomerAdapter(customers, this, "updatedAt");
        adapter.setShowDistance(true);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerDetailActivity.navToCustomerDetail(NearbyCustomerListActivity.this, customers.get(position).getId());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);
        refreshView.setPageSize(PAGE_SIZE);

        locate();
    }

    private void locate() {
        if (!AndroidUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !AndroidUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 45);
            return;
        }
        showLoading();
        if (currentLocationHelper != null) {
            currentLocationHelper.stop();
        }
        final AMapLocationHelper locationHelper = new AMapLocationHelper();
        currentLocationHelper = locationHelper;
        locationHelper.setCallback(new AMapLocationHelper.AMapLocationCallback() {
            @Override
            public void onLocated(AMapLocation location) {
                locationHelper.stop();
                poiData = new PoiData();
                poiData.isLocation = true;
                poiData.latitude = location.getLatitude();
                poiData.longitude = location.getLongitude();
                poiData.addressDetail = location.getAddress();
                customers.clear();
                adapter.notifyDataSetChanged();
                loadCustomers();
            }
        });
        locationHelper.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locate();
            } else {
                refreshView.setRefreshing(false);
                Toast.makeText(this, "应用程序未授予微办公定位权限，无法定位", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the next page after what is shown; mode 4 asks for subordinates' customers.
     */
    private void loadCustomers() {
        CustomerApi.Callback callback = new CustomerApi.Callback() {
            @Override
            public void onResult(Object... args) {
                dismissLoading();
                refreshView.setRefreshing(false);
                total = (Integer) args[0];
                List<CustomerModel> page = (List<CustomerModel>) args[1];
                customers.addAll(page);
                adapter.notifyDataSetChanged();
                refreshView.setState(page.isEmpty() || customers.size() >= total
                        ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
                emptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                refreshView.setRefreshing(false);
                refreshView.setState(LoadingFooter.State.Normal);
                Toast.makeText(NearbyCustomerListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };
        if (mode == CustomerListActivity.MODE_SUB) {
            CustomerApi.fetchNearbySubCustomers(this, poiData, RADIUS, "", customers.size(), PAGE_SIZE, callback);
        } else {
            CustomerApi.fetchNearbyCustomers(this, poiData, RADIUS, "", nearbyCategory(), customers.size(), PAGE_SIZE, callback);
        }
    }

    /**
     * The category the nearby search takes for the list mode, as on the map.
     */
    private String nearbyCategory() {
        if (mode == CustomerListActivity.MODE_MY) {
            return "OWNED";
        } else if (mode == CustomerListActivity.MODE_MY_JOINT) {
            return "JOINT";
        }
        return "ALL";
    }

    @Override
    public void onRefresh() {
        locate();
    }

    @Override
    protected void onDestroy() {
        if (currentLocationHelper != null) {
            currentLocationHelper.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        if (poiData == null || customers.size() >= total) {
            refreshView.setState(LoadingFooter.State.TheEnd);
            return;
        }
        refreshView.setLoadMore(true);
        loadCustomers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("地图");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (poiData != null) {
                startActivity(NearbyCustomerMapActivity.buildIntent(this, mode, Math.max(total, customers.size()), RADIUS, poiData, null));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
