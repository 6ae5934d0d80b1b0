/*
 * Lets the user pick a point on an AMap view and returns it together with a saved screenshot of
 * the map. A fix from the chosen vendor's locator (Baidu, AMap or Tencent) becomes both the
 * located and the selected point. It moves the camera and starts a nearby POI search whose results
 * fill the list under the map. Dragging the map reverse-geocodes the screen center into a new
 * selection, and a PoiSelectedEvent replaces the selection outright. Results are cached per vendor
 * so switching back reuses them, and a check 15 seconds after each resume opens a help dialog if
 * nothing is selected yet.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.dialog.LocationFailedDialog;
import com.pelvara.app.oa.core.dialog.MapChooserDialog;
import com.pelvara.app.oa.outdoor.location.AMapLocationHelper;
import com.pelvara.app.oa.outdoor.location.BaiduLocationHelper;
import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.location.TencentLocator;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.event.PoiSelectedEvent;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;
import com.tencent.map.geolocation.TencentLocation;
import com.lanritor.file.util.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list refresh and load-more callbacks, the map's touch, marker, info-window, load
 * and screenshot callbacks and the vendor chooser callback, so all of these events land on this
 * one instance and share its fields.
 */
public class SelectChatLocationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,AMap.InfoWindowAdapter,AMap.OnMapLoadedListener,
        AMap.OnMapScreenShotListener, AMap.OnMapTouchListener, AMap.OnMarkerClickListener,
        MapChooserDialog.MapChooseListener,
        CustomSwipeRefreshView.OnLoadListener{
    @BindView(R.id.poi_list)
    RecyclerView mPoiListView;

    /**
     * Request code checked in onActivityResult; a result code of 1001 for it closes this screen as
     * well.
     */
    public static final int REQUEST_CODE_START = 10001;
    public static final String DATA_MAP_VENDOR = "_map_vendor";
    public static final String DATA_OUTDOOR_CONFIG = "_outdoor_config";
    public static final String DATA_CURRENT_LOCATION = "_current_location";
    public static final String DATA_CURRENT_POI = "_current_poi";

    /**
     * Message sent by pollRunnable; pollHandler answers it by opening the help dialog when nothing
     * is selected yet.
     */
    public static final int MSG_CHECK_RESPONSE_DATA = 0;

    @BindView(R.id.change_btn)
    ImageView mChangeMapBtn;
    @BindView(R.id.locate_btn)
    ImageView mLocateBtn;
    @BindView(R.id.help_btn)
    ImageView mHelpBtn;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    // 1: Baidu, 2: Gaode, 4: Tencent
    private int mapVendor = 1;

    private MapView mapView;

    private AMap aMap;
    private UiSettings uiSettings;

    private Marker centerMarker;

    /**
     * The point the confirm action returns; it is row 0 of the list and is null while a tap on the
     * map is being reverse-geocoded.
     */
    private PoiData selectedPoi;
    /**
     * Last fix from a locator; the search action requires it and refreshMarkers draws the blue dot
     * at it.
     */
    private PoiData locatedPoi;

    /**
     * Per-vendor fix, reused together with the matching list below so switching back to a vendor
     * skips a new locate.
     */
    private PoiData baiduPoi;
    private PoiData gaodePoi;
    private PoiData tencentPoi;

    private PoiListAdapter poiListAdapter;

    /**
     * Rows shown by poiListAdapter; this instance is the adapter's data and is only cleared and
     * refilled, never reassigned.
     */
    private ArrayList<PoiData> poiList = new ArrayList<>();
    /**
     * Copy of poiList saved after each page for that vendor; resetSelection clears all three.
     */
    private ArrayList<PoiData> baiduPoiList = new ArrayList<>();
    private ArrayList<PoiData> gaodePoiList = new ArrayList<>();
    private ArrayList<PoiData> tencentPoiList = new ArrayList<>();

    /**
     * Replaced by each searchPois call; the listener attached to it depends on mapVendor at that
     * moment.
     */
    private PoiSearch mPoiSearch;
    private BaiduPoiSearchListener baiduPoiListener;
    private GaodePoiSearchListener gaodePoiListener;
    private TencentPoiSearchListener tencentPoiListener;

    /**
     * Search result held until a selection exists; handlePoiResult consumes it once selectedPoi is
     * set.
     */
    private PoiResult pendingSearchResult;

    private ProgressBar progressBar;

    private BaiduLocationHelper baiduLocator;
    private AMapLocationHelper gaodeLocator;
    private TencentLocator tencentLocator;

    private AlertDialog gpsDialog;

    private MapChooserDialog mapVendorDialog;
    private LocationFailedDialog helpDialog;

    /**
     * Request codes passed to ActivityCompat.requestPermissions.
     */
    public static final int ACCESS_FINE_LOCATION = 103;
    public static final int ACCESS_COARSE_LOCATION = 104;

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, SelectChatLocationActivity.class));
    }

    /**
     * True once a point is selected; pollHandler opens the help dialog only when this is false.
     */
    private boolean hasSelectedPoi() {
        return selectedPoi != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.reInit();
        setContentView(R.layout.select_chat_location_layout);

        initToolbar2();
        ButterKnife.bind(this);
        initViews(savedInstanceState);
        setListeners();
        requestLocationPermission();

        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the chat list menu, hiding its chat item and showing the confirm item.
        getMenuInflater().inflate(R.menu.menu_chat_list, menu);
        menu.findItem(R.id.chat).setVisible(false);
        menu.findItem(R.id.ok).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.ok:
                // Confirm does nothing without a selection; otherwise the screenshot arrives later
                // in onMapScreenShot, which saves it and finishes the screen.
                if (selectedPoi != null){
                    aMap.getMapScreenShot(this);
                }
                break;
            case R.id.search:
                // Search needs a fix, so the search screen gets the located point as its
                // reference.
                if (locatedPoi != null){
                    Intent intent = new Intent(this, SelectChatPoiSearchActivity.class);
                    intent.putExtra("title", "搜索位置");
                    intent.putExtra("_current_poi", locatedPoi);
                    startActivity(intent);
                }else {
                    showToast(getString(R.string.not_located));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters: the adapter must wrap poiList before any location result fills it, and
     * mapView.onCreate must run before switchMapVendor calls ensureMap, which reads the map from
     * the view.
     */
    private void initViews(Bundle savedInstanceState) {
        setTitle("选择位置");
        mPoiListView.setLayoutManager(new LinearLayoutManager(this));
        poiListAdapter = new PoiListAdapter(this, poiList, 0);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(poiListAdapter);
        mPoiListView.setAdapter(mHeaderAndFooterAdapter);
        poiListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row 0 is the selected point itself, because handlePoiResult puts it first, so
                // tapping it changes nothing; other rows become the selection and recenter the map
                // without a new search.
                if (position > 0) {
                    selectedPoi = poiList.get(position);
                    moveCameraTo(selectedPoi);
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar_map_gaode);
        mapView = (MapView) findViewById(R.id.gaode_mapview);
        mapView.onCreate(savedInstanceState);
        // The stored vendor overrides the field's default before the first locate.
        mapVendor = OutdoorSettings.getMapVendor();
        switchMapVendor(mapVendor);
        refreshMarkers();
    }


    /**
     * Wires the three buttons and the list's refresh and load-more callbacks to this activity.
     */
    private void setListeners() {
        mChangeMapBtn.setOnClickListener(this);
        mHelpBtn.setOnClickListener(this);
        mLocateBtn.setOnClickListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) returns only enabled providers; a null list skips the reminder.
        List<String> providers = locationManager.getProviders(true);
        if(providers != null){
            if(!providers.contains(LocationManager.GPS_PROVIDER)){
                // The application-wide flag limits the reminder to once per process, even across
                // new instances of this screen.
                if(!WbgApplicationLike.hasRemindGps) {
                    WbgApplicationLike.hasRemindGps = true;
                    showGpsDialog();
                }
            }
        }
    }

    /**
     * Builds the dialog on first use and reuses it afterwards; nothing is shown while the activity
     * is finishing.
     */
    private void showGpsDialog() {
        if (!isFinishing()) {
            if (gpsDialog == null) {
                View view = getLayoutInflater().inflate(R.layout.layout_dialog_guide_open_gps, null);
                view.findViewById(R.id.img_cancle).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        if (gpsDialog != null) {
                            gpsDialog.dismiss();
                        }
                    }
                });
                view.findViewById(R.id.setting_btn).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // If the location settings screen cannot be opened, a toast tells the user
                        // where to enable GPS by hand; the dialog closes either way.
                        try {
                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(settingsIntent, 0);
                        } catch (Exception e) {
                            AppHelper.showToast("跳转失败,请到 设置-位置 中手动打开GPS");
                        }

                        if (gpsDialog != null) {
                            gpsDialog.dismiss();
                        }
                    }
                });
                gpsDialog = new AlertDialog.Builder(this).setView(view).create();
            }

            if (!gpsDialog.isShowing()) {
                gpsDialog.show();
            }
        }
    }

    /**
     * Null views are ignored, so callers need not check the progress bar first.
     */
    private void setViewVisibility(View view, int visible) {
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ensureMap runs before mapView.onResume so aMap and its listeners exist when the map
        // resumes.
        ensureMap();
        mapView.onResume();
        // Schedules the selection check 15000 ms after every resume; onDestroy removes any that is
        // still pending.
        if (pollHandler != null) {
            pollHandler.postDelayed(pollRunnable, 15000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (pollHandler != null) {
            pollHandler.removeCallbacks(pollRunnable);
        }
        if (null != baiduLocator) {
            baiduLocator.stop();
        }
        if (null != gaodeLocator) {
            gaodeLocator.stop();
        }
        if (null != tencentLocator) {
            tencentLocator.stop();
        }
        if (null != mapView) {
            mapView.onDestroy();
        }
        if (null != mapVendorDialog){
            mapVendorDialog.dismiss();
        }
        if (null != helpDialog){
            helpDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fetches the map from mapView once and configures it; later calls do nothing while aMap is
     * set.
     */
    private void ensureMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            configureMap();
        }
    }

    private void configureMap() {
        // The built-in location button and zoom and scale controls are turned off because the
        // screen has its own locate and vendor buttons; every map callback is routed to this
        // activity.
        aMap.setMyLocationEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapTouchListener(this);
    }

    /**
     * Starts an asynchronous POI search within 500 of lat/lng for the given page, where page 0 is
     * the first and onLoad passes later ones; the result reaches handlePoiResult through the
     * vendor listener attached here.
     */
    private void searchPois(double lat, double lng, int page) {
        Logger.debug("lijun-outdoor", "initPoiSearchParams " + page);
        PoiSearch.Query query = new PoiSearch.Query("", "购物服务|住宿服务|商务住宅|" +
                "政府机构及社会团体|科教文化服务|公司企业|地名地址信息|这类相对会是地标性建筑", "");
        query.setPageSize(30);
        query.setPageNum(page);
        Logger.debug("lijun-outdoor", "curPage: " + page);
        // A new PoiSearch is built for every call, so the listener must be attached again each
        // time.
        mPoiSearch = new PoiSearch(this, query);
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 500);
        mPoiSearch.setBound(searchBound);
        applyPoiSearchListener();
        mPoiSearch.searchPOIAsyn();
    }

    private void applyPoiSearchListener() {
        StatisticFacade.trackCustomEvent("");

        // Each listener is created once and drops results if mapVendor has changed by the time the
        // search returns; an unknown vendor leaves the search without a listener.
        if (mapVendor == 1) {
            if (mPoiSearch != null) {
                if (baiduPoiListener == null) {
                    baiduPoiListener = new BaiduPoiSearchListener();
                }
                mPoiSearch.setOnPoiSearchListener(baiduPoiListener);
            }
        } else if (mapVendor == 2) {
            if (mPoiSearch != null) {
                if (gaodePoiListener == null) {
                    gaodePoiListener = new GaodePoiSearchListener();
                }
                mPoiSearch.setOnPoiSearchListener(gaodePoiListener);
            }
        }else if (mapVendor == 4){
            if (mPoiSearch != null) {
                if (tencentPoiListener == null) {
                    tencentPoiListener = new TencentPoiSearchListener();
                }
                mPoiSearch.setOnPoiSearchListener(tencentPoiListener);
            }
        }
    }

    /**
     * Shows the chosen vendor on the switch button; any other value leaves the icon unchanged.
     */
    private void updateMapVendorIcon(int vendor) {
        if (mChangeMapBtn != null) {
            switch (vendor) {
                case 1:
                    mChangeMapBtn.setImageResource(R.drawable.change_img_baidu_selector);
                    break;
                case 2:
                    mChangeMapBtn.setImageResource(R.drawable.change_img_gaode_selector);
                    break;
                case 4:
                    mChangeMapBtn.setImageResource(R.drawable.change_img_tencent_selector);
                default:
                    break;
            }
        }
    }

    /**
     * Resets the load-more footer so paging can resume, updates the icon and starts locating with
     * the new vendor.
     */
    private void switchMapVendor(int vendor) {
        if (aMap == null) {
            ensureMap();
        }
        if (mSwipeRefreshView != null) {
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        }
        updateMapVendorIcon(vendor);
        loadVendorLocation(vendor);
    }

    /**
     * Clears the visible rows, shows the spinner and then either restores that vendor's cache or
     * starts its locator; an unknown vendor only clears the rows.
     */
    private void loadVendorLocation(int vendor) {
        poiList.clear();
        switch (vendor) {
            case 1:
                setViewVisibility(progressBar, View.VISIBLE);
                locateWithBaidu();
                break;
            case 2:
                setViewVisibility(progressBar, View.VISIBLE);
                locateWithGaode();
                break;
            case 4:
                setViewVisibility(progressBar,View.VISIBLE);
                locateWithTencent();
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_btn:
                showHelpDialog();
                break;
            case R.id.change_btn:
                showDialog();
                StatisticFacade.trackCustomEvent("M10129");
                break;
            case R.id.locate_btn:
                // Dropping the cached fixes and locators forces a fresh locate instead of a
                // restore from the cache.
                resetSelection();
                loadVendorLocation(mapVendor);
                break;
        }
    }


    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        String savePath = PhotoUtils.saveBitmap(bitmap);
        if (savePath != null){
            if (selectedPoi != null){
                if (selectedPoi.addressTitle.startsWith("当前位置:")){
                    selectedPoi.addressTitle = selectedPoi.addressTitle.substring(5);
                }
                Intent intent = new Intent();
                intent.putExtra("position", selectedPoi);
                intent.putExtra("path", savePath);
                setResult(RESULT_OK,intent);
                finish();
            }
        }else {
            AppHelper.showToast("图片保存失败");
        }
    }


    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {

    }


    /**
     * Clears the selection, every cached fix and list, stops the locators and drops their
     * references, and moves the highlight back to row 0; locatedPoi is kept.
     */
    private void resetSelection() {
        selectedPoi = null;
        baiduPoi = null;
        gaodePoi = null;
        tencentPoi = null;
        if (null != baiduLocator) {
            baiduLocator.stop();
        }
        if (null != gaodeLocator) {
            gaodeLocator.stop();
        }
        if (null != tencentLocator) {
            tencentLocator.stop();
        }
        tencentLocator = null;
        baiduLocator = null;
        gaodeLocator = null;
        poiList.clear();
        baiduPoiList.clear();
        gaodePoiList.clear();
        tencentPoiList.clear();
        ((PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter()).setSelectedPosition(0);
        mPoiListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showDialog() {
        if (null == mapVendorDialog){
            mapVendorDialog = new MapChooserDialog(this, this, mapVendor);
        }
        mapVendorDialog.setMapType(mapVendor);
        if (!isFinishing()){
            mapVendorDialog.show();
        }
    }

    private void showHelpDialog(){
        if (null == helpDialog){
            helpDialog = new LocationFailedDialog(this);
        }
        if (!isFinishing()){
            helpDialog.show();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        mapVendorDialog.dismiss();
        if (mapVendor != position) {
            mapVendor = position;
            OutdoorSettings.setMapVendor(mapVendor);
            switchMapVendor(position);
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Only the finger lifting counts, so one drag triggers a single reverse-geocode of where
        // the map came to rest.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            reverseGeocodeCenter();
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.location_poi_info_dialog, null);
        render(marker, view);
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_START) {
            if (resultCode == 1001){
                finish();
            }
        }
    }

    /**
     * Created during activity construction, so its messages run on the UI thread, where
     * showHelpDialog can show a dialog.
     */
    private final Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_RESPONSE_DATA:
                    if (!hasSelectedPoi()) {
                        showHelpDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted from onResume with a 15000 ms delay; it only forwards MSG_CHECK_RESPONSE_DATA to
     * pollHandler.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (pollHandler != null) {
                pollHandler.sendEmptyMessage(MSG_CHECK_RESPONSE_DATA);
            }
        }
    };

    /**
     * The event's point replaces every cached result, the map moves to it and a first page is
     * searched around it. Because selectedPoi is already set, the search result is merged as soon
     * as it arrives, with the point as row 0.
     */
    public void onEvent(PoiSelectedEvent event) {
        if (event != null) {
            resetSelection();
            poiList.clear();
            poiListAdapter.setSelectedPosition(0);
            selectedPoi = event.poiData;
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            moveCameraTo(selectedPoi);
            refreshMarkers();
            searchPois(selectedPoi.latitude, selectedPoi.longitude, 0);
        }
    }

    /**
     * The marker title goes to the detail view and the snippet to the title view.
     */
    public void render(Marker marker, View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView infoTitle = (TextView) view.findViewById(R.id.poi_info_title);
        TextView infoDetail = (TextView) view.findViewById(R.id.poi_info_detail);
        infoDetail.setText(marker.getTitle());
        infoTitle.setText(marker.getSnippet());
    }


    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onMapLoaded() {
        loadVendorLocation(mapVendor);
        Logger.debug("lijun-outdoor","onMapLoaded: " + mapVendor);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The window shown is the one built by getInfoWindow.
        marker.showInfoWindow();
        return false;
    }

    @Override
    public void onLoad() {
        if (selectedPoi != null && poiList != null && !poiList.isEmpty()) {
            int curPage = poiList.size() / 30 + ((poiList.size() - 1) % 30 == 0 ? 0 : 1);
            if (selectedPoi != null) {
                searchPois(selectedPoi.latitude, selectedPoi.longitude, curPage);
            }
        }
    }

    private class BaiduPoiSearchListener implements PoiSearch.OnPoiSearchListener {
        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {
            // Accepts the result only while Baidu is still the vendor, then hides the spinner and
            // passes it on.
            if (mapVendor == 1) {
                setViewVisibility(progressBar, View.GONE);
                setPendingSearchResult(poiResult);
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }

    }

    private class GaodePoiSearchListener implements PoiSearch.OnPoiSearchListener {
        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {
            // Accepts the result only while AMap is still the vendor.
            if (mapVendor == 2) {
                setViewVisibility(progressBar, View.GONE);
                setPendingSearchResult(poiResult);
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
        }
    }

    private class TencentPoiSearchListener implements PoiSearch.OnPoiSearchListener{
        @Override
        public void onPoiSearched(PoiResult poiResult, int resultCode) {
            // Accepts the result only while Tencent is still the vendor.
            if (mapVendor == 4){
                setViewVisibility(progressBar, View.GONE);
                setPendingSearchResult(poiResult);
            }
        }


        @Override
        public void onPoiItemSearched(PoiItem item, int resultCode) {

        }
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshView.setRefreshing(false);
    }

    private void handlePoiResult() {
        // Both a selection and a pending result are needed, so whichever of the search result and
        // the reverse-geocode arrives second triggers the merge. The pending result is cleared
        // before use so it is merged only once.
        if (selectedPoi != null && pendingSearchResult != null) {
            PoiResult searchResult = pendingSearchResult;
            pendingSearchResult = null;
            // An empty list means a first page, so the selected point becomes row 0 ahead of the
            // results.
            if (poiList.size() == 0){
                poiList.add(selectedPoi);
            }
            ArrayList<PoiItem> poiItems = searchResult.getPois();
            if (poiItems != null && poiItems.size() > 0) {
                // For Tencent, the selected point takes its province, city and district from the
                // first result.
                if (mapVendor == 4) {
                    selectedPoi.province = poiItems.get(0).getProvinceName();
                    selectedPoi.city = poiItems.get(0).getCityName();
                    selectedPoi.district = poiItems.get(0).getAdName();
                }
                for (PoiItem poiItem : poiItems) {
                    PoiData poiData = new PoiData();
                    poiData.mapVendor = mapVendor;
                    poiData.latitude = poiItem.getLatLonPoint().getLatitude();
                    poiData.longitude = poiItem.getLatLonPoint().getLongitude();
                    poiData.addressTitle = poiItem.getTitle();
                    poiData.addressDetail = poiItem.getSnippet();
                    poiData.cityCode = poiItem.getCityCode();
                    poiData.province = poiItem.getProvinceName();
                    poiData.city = poiItem.getCityName();
                    poiData.district = poiItem.getAdName();
                    poiList.add(poiData);
                }
                // A non-empty page keeps load-more enabled; an empty page marks the end of the
                // list.
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            } else {
                mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
            }
            mPoiListView.getAdapter().notifyDataSetChanged();
            // The whole current list is saved as that vendor's cache so the locateWith methods can
            // restore it after a vendor switch.
            switch (mapVendor){
                case 1:
                    baiduPoiList.clear();
                    baiduPoiList.addAll(poiList);
                    break;
                case 2:
                    gaodePoiList.clear();
                    gaodePoiList.addAll(poiList);
                    break;
                case 4:
                    tencentPoiList.clear();
                    tencentPoiList.addAll(poiList);
                    break;
            }
        }
    }

    private void setPendingSearchResult(PoiResult result) {
        // A null result is dropped, and so is one of a search that a later searchPois replaced
        // (another place or page); any earlier pending result stays in place.
        if (result != null && result.getBound().equals(mPoiSearch.getBound())
                && result.getQuery().equals(mPoiSearch.getQuery())) {
            pendingSearchResult = result;
            handlePoiResult();
        }
    }

    private void refreshMarkers() {
        // Clearing the map removes every marker, so both are recreated: a blue dot at the located
        // point and a red pin anchored at its bottom tip. The pin is added at 0,0 and then fixed
        // by pixels to the middle of the map view, so it stays at screen center while the map
        // moves under it.
        aMap.clear();
        //添加当前位置蓝点
        if (locatedPoi != null) {
            MarkerOptions markerOption1 = new MarkerOptions();
            markerOption1.icon(BitmapDescriptorFactory.fromResource(R.drawable.attend_blue_dot));
            markerOption1.anchor(0.5f, 0.5f);
            markerOption1.position(new LatLng(locatedPoi.latitude, locatedPoi.longitude));
            markerOption1.draggable(false);
            Marker marker1 = aMap.addMarker(markerOption1);
            marker1.hideInfoWindow();
        }

        // 添加红色图钉
        MarkerOptions markerOption2 = new MarkerOptions();
        markerOption2.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_mark));
        markerOption2.anchor(0.5f, 1.0f);
        markerOption2.position(new LatLng(0, 0));
        markerOption2.draggable(false);
        Marker marker2 = aMap.addMarker(markerOption2);
        marker2.hideInfoWindow();
        marker2.setPositionByPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
        centerMarker = marker2;
    }

    /**
     * Drops the center pin from 90 pixels above the view center down to the center over 1500 ms
     * with a bounce, redrawing every 16 ms. With a 1000-pixel-tall view, y starts at 410 and ends
     * at 500; once the interpolated value reaches 1 the pin is set exactly to the center.
     */
    private void bounceMarker() {
        if (centerMarker == null) {
            refreshMarkers();
        }
        final int width = mapView.getWidth();
        final int height = mapView.getHeight();
        final float centerY = height / 2;
        final float startY = centerY - 90;
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final BounceInterpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                float t = interpolator.getInterpolation((float) (now - startTime) / 1500);
                if (t < 1.0d) {
                    float y = startY * (1 - t) + centerY * t;
                    centerMarker.setPositionByPixels(width / 2, (int) y);
                    handler.postDelayed(this, 16);
                } else {
                    centerMarker.setPositionByPixels(width / 2,  height / 2);
                }
            }
        });
    }

    private void onBaiduLocated(BDLocation baiduLocation) {
        if (baiduPoi == null){
            baiduPoi = new PoiData();
        }
        baiduPoi.mapVendor = 1;
        // The Baidu coordinates go through convertBdToGcj before use, and index 0 of the returned
        // pair is the latitude. The fix then becomes both the selection and the located point, and
        // the camera moves to it.
        double[] latLng = AMapLocationHelper.convertBdToGcj(baiduLocation.getLatitude(), baiduLocation.getLongitude());
        baiduPoi.longitude = latLng[1];
        baiduPoi.latitude = latLng[0];
        baiduPoi.province = baiduLocation.getProvince();
        baiduPoi.cityCode = baiduLocation.getCityCode();
        baiduPoi.city = baiduLocation.getCity();
        baiduPoi.district = baiduLocation.getDistrict();
        baiduPoi.addressTitle = String.format(getString(R.string.location_poi_info_title), baiduLocation.getAddrStr());
        baiduPoi.accuracy = baiduLocation.getRadius();
        baiduPoi.addressDetail = baiduLocation.getAddrStr();
        selectedPoi = baiduPoi;
        locatedPoi = selectedPoi;
        moveCameraTo(selectedPoi);
    }

    private void onGaodeLocated(AMapLocation amapLocation) {
        if (gaodePoi == null){
            gaodePoi = new PoiData();
        }
        gaodePoi.mapVendor = 2;
        // Same flow as onBaiduLocated, but the fix's coordinates are used unchanged.
        gaodePoi.longitude = amapLocation.getLongitude();
        gaodePoi.latitude = amapLocation.getLatitude();
        gaodePoi.province = amapLocation.getProvince();
        gaodePoi.cityCode = amapLocation.getCityCode();
        gaodePoi.city = amapLocation.getCity();
        gaodePoi.district = amapLocation.getDistrict();
        gaodePoi.addressTitle = String.format(getString(R.string.location_poi_info_title), amapLocation.getAddress());
        gaodePoi.accuracy = amapLocation.getAccuracy();
        gaodePoi.addressDetail = amapLocation.getAddress();
        selectedPoi = gaodePoi;
        locatedPoi = selectedPoi;
        moveCameraTo(selectedPoi);
    }

    private void onTencentLocated(TencentLocation tecentLocation){
        if (tencentPoi == null){
            tencentPoi = new PoiData();
        }
        tencentPoi.mapVendor = 4;
        // Same flow as onGaodeLocated, with the coordinates used unchanged.
        tencentPoi.longitude = tecentLocation.getLongitude();
        tencentPoi.latitude = tecentLocation.getLatitude();
        tencentPoi.province = tecentLocation.getProvince();
        tencentPoi.city = tecentLocation.getCity();
        tencentPoi.district = tecentLocation.getDistrict();
        tencentPoi.cityCode = tecentLocation.getCityCode();
        tencentPoi.addressTitle = String.format(getString(R.string.location_poi_info_title), tecentLocation.getAddress());
        tencentPoi.accuracy = tecentLocation.getAccuracy();
        tencentPoi.addressDetail = tecentLocation.getAddress();
        selectedPoi = tencentPoi;
        locatedPoi = selectedPoi;
        moveCameraTo(selectedPoi);
    }

    private void moveCameraTo(PoiData poi) {
        if (poi != null) {
            // Centers at zoom level 16; a null point leaves the camera where it is.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.latitude, poi.longitude), 16));
        }
    }

    private void locateWithBaidu() {
        Logger.debug("lijun-outdoor","locateWithBaidu");
        // With a cached fix and list, the cache is restored at once. Otherwise the locator is
        // created on first use and started; its callback stops it after the first fix and ignores
        // that fix if the vendor has been switched in the meantime.
        if (baiduPoi != null && baiduPoiList.size() != 0) {
            Logger.debug("lijun-outdoor","BaiduPoiList not null");
            setViewVisibility(progressBar, View.GONE);
            selectedPoi = baiduPoi;
            poiList.addAll(baiduPoiList);
            locatedPoi = selectedPoi;
            moveCameraTo(selectedPoi);
            refreshMarkers();
            ((PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter()).setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();
        } else {
            if (baiduLocator == null) {
                baiduLocator = new BaiduLocationHelper();
                baiduLocator.setCallback(new BaiduLocationHelper.BaiduLocationCallback() {
                    @Override
                    public void onLocated(BDLocation baiduLocation) {
                        baiduLocator.stop();
                        if (mapVendor == 1) {
                            Logger.debug("lijun-outside","Baidu locate!---->baidu location:" + baiduLocation.getLongitude() + "," + baiduLocation.getLatitude());
                            onBaiduLocated(baiduLocation);
                            refreshMarkers();
                            double[] gaodeLatLng = AMapLocationHelper.convertBdToGcj(baiduLocation.getLatitude(), baiduLocation.getLongitude());
                            Logger.debug("lijun-outside", "Baidu locate!---->gaode location:" + gaodeLatLng[1] + "," + gaodeLatLng[0]);
                            // The POI search uses the converted coordinates, matching the marker
                            // and the camera.
                            searchPois(gaodeLatLng[0], gaodeLatLng[1], 0);
                        }
                    }
                });
            }
            baiduLocator.start();
        }
    }

    private void locateWithGaode() {
        // Restores the AMap cache or starts the AMap locator, with the same stop-after-first-fix
        // and vendor check as locateWithBaidu.
        if (gaodePoi != null && gaodePoiList != null && gaodePoiList.size() != 0) {
            setViewVisibility(progressBar, View.GONE);
            selectedPoi = gaodePoi;
            poiList.addAll(gaodePoiList);
            locatedPoi = selectedPoi;
            moveCameraTo(selectedPoi);
            refreshMarkers();
            ((PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter()).setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();
        } else {
            if (gaodeLocator == null) {
                gaodeLocator = new AMapLocationHelper();
                gaodeLocator.setCallback(new AMapLocationHelper.AMapLocationCallback() {
                    @Override
                    public void onLocated(AMapLocation amapLocation) {
                        gaodeLocator.stop();
                        if (mapVendor == 2) {
                            Logger.debug("lijun-outside", "Gaode locate!---->gaode location:" + amapLocation.getLongitude() + "," + amapLocation.getLatitude());
                            onGaodeLocated(amapLocation);
                            refreshMarkers();
                            searchPois(amapLocation.getLatitude(), amapLocation.getLongitude(), 0);
                        }
                    }
                });
            }
            gaodeLocator.start();
        }
    }

    private void locateWithTencent(){
        // Restores the Tencent cache or starts the Tencent locator, with the same
        // stop-after-first-fix and vendor check.
        if (tencentPoi != null && tencentPoiList != null && tencentPoiList.size() != 0){
            setViewVisibility(progressBar, View.GONE);
            selectedPoi = tencentPoi;
            poiList.addAll(tencentPoiList);
            locatedPoi = selectedPoi;
            moveCameraTo(selectedPoi);
            refreshMarkers();
            ((PoiListAdapter) ((HeaderAndFooterRecyclerViewAdapter) mPoiListView.getAdapter()).getInnerAdapter()).setSelectedPosition(0);
            mPoiListView.getAdapter().notifyDataSetChanged();
        }else {
            if (null == tencentLocator){
                tencentLocator = new TencentLocator();
                tencentLocator.setCallback(new TencentLocator.LocationCallback() {
                    @Override
                    public void onLocated(TencentLocation tencentLocation) {
                        tencentLocator.stop();
                        if (mapVendor == 4) {
                            Logger.debug("lijun-outside", "Tencent locate!---->tencent location:" + tencentLocation.getLongitude() + "," + tencentLocation.getLatitude());
                            onTencentLocated(tencentLocation);
                            refreshMarkers();
                            searchPois(tencentLocation.getLatitude(), tencentLocation.getLongitude(), 0);
                        }
                    }
                });
            }
            tencentLocator.start();
        }
    }

    private void requestLocationPermission(){
        // Asks for fine location first, then coarse; the GPS reminder is checked only when both
        // are already granted.
        if (!hasPermission2(Manifest.permission.ACCESS_FINE_LOCATION)){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
        }else if (!hasPermission2(Manifest.permission.ACCESS_COARSE_LOCATION)){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION);
        }else {
            checkGpsEnabled();
        }
    }

    private void reverseGeocodeCenter() {
        // Reads the camera target first, bounces the pin, clears the selection, a result still held
        // for the former place and the list, then starts the POI search and a reverse-geocode
        // together. Because selectedPoi is now null, a search result that arrives first waits in
        // pendingSearchResult; if the address arrives first, handlePoiResult does nothing and the
        // search result is merged when it lands.
        CameraPosition cameraPosition = aMap.getCameraPosition();
        final double latitude = cameraPosition.target.latitude;
        final double longitude = cameraPosition.target.longitude;
        bounceMarker();
        selectedPoi = null;
        pendingSearchResult = null;
        poiList.clear();
        poiListAdapter.setSelectedPosition(0);
        mSwipeRefreshView.setState(LoadingFooter.State.Loading);
        searchPois(latitude, longitude, 0);
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        LatLonPoint center = new LatLonPoint(latitude, longitude);
        // Asks for the address within 500 of the center.
        RegeocodeQuery query = new RegeocodeQuery(center, 500f, "autonavi");
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener(){
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (result != null && result.getRegeocodeAddress() != null) {
                    RegeocodeAddress addrInfo = result.getRegeocodeAddress();
                    // This local gaodePoi is a new object, not the field, so the cached AMap fix
                    // is left as it was; accuracy is 0 because the point comes from the map rather
                    // than from a fix.
                    PoiData gaodePoi = new PoiData();
                    gaodePoi.mapVendor = 2;
                    gaodePoi.latitude = latitude;
                    gaodePoi.longitude = longitude;
                    gaodePoi.province = addrInfo.getProvince();
                    gaodePoi.cityCode = addrInfo.getCityCode();
                    gaodePoi.city = addrInfo.getCity();
                    gaodePoi.district = addrInfo.getDistrict();
                    gaodePoi.addressTitle = addrInfo.getFormatAddress();
                    gaodePoi.accuracy = 0;
                    gaodePoi.addressDetail = addrInfo.getFormatAddress();
                    selectedPoi = gaodePoi;
                    handlePoiResult();
                } else {
                    // With no address the selection stays null, so any search result remains
                    // pending and the list stays empty.
                    AppHelper.showToast("兴趣点列表获取失败");
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
        geocoderSearch.getFromLocationAsyn(query);
    }


}
