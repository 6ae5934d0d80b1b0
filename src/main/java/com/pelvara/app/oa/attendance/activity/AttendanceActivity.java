/*
 * Runs the attendance punch screen: a map with the located position, a clock corrected to server
 * time, the day's punch slots and a punch button. On creation it binds views, starts the map and
 * location controller (only when FeatureFlags.isEnabled() is false), and requests login info. A
 * successful login response computes diffMs and requests the attendance span; the span callback
 * builds an AttendanceChecker, sets the workday flags, refreshes the views and rebuilds reminder
 * alarms. A weakly held handler updates the clock every 3 s and shows a help dialog if no location
 * arrives within 15 s. doPunch validates through the checker, sends location and network details
 * to the punch endpoint, then shows a result dialog and writes a local log stamped with
 * server-corrected time.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Marker;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.dialog.SignInResultDialog;
import com.pelvara.app.oa.attendance.adapter.ArrangementAdapter;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.reminder.AttendanceAlarmManager;
import com.pelvara.app.oa.attendance.reminder.AttendanceChecker;
import com.pelvara.app.oa.attendance.reminder.AttendanceLogger;
import com.pelvara.app.oa.attendance.reminder.AttendanceMapController;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.database.MainDbHelper;
import com.pelvara.app.oa.core.dialog.AttendanceInfoDialog;
import com.pelvara.app.oa.core.dialog.LocationFailedDialog;
import com.pelvara.app.oa.core.dialog.MapChooserDialog;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.FeatureFlags;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, MapChooserDialog.MapChooseListener {
    /**
     * Static, so the value outlives this activity instance and is shared with any other instance.
     * Set in the span callback: true only when the span code is "1010".
     */
    public static boolean isNoArranged = false;
    /**
     * Set when the management screen is opened, right after location is stopped. onResume clears
     * it and calls switchMap so locating restarts on return.
     */
    public static boolean ifMapClientDestoried = false;
    /**
     * Map choice passed to the chooser dialog and reapplied in onActivityResult. switchMap handles
     * the values 1, 2 and 4; any other value only redraws markers.
     */
    public int mCurrentMapFlag = 1;
    /**
     * Computed once per login response and added to System.currentTimeMillis() wherever this class
     * displays or logs time; it stays 0 until login succeeds.
     */
    public long diffMs;// 服务器时间与手机时间的差值
    @BindView(R.id.mGaoDeMapView)
    MapView mGaoDeMapView;
    @BindView(R.id.mCurTime)
    TextView mCurTime;
    @BindView(R.id.mNetRefresh)
    View mNetRefresh;
    @BindView(R.id.mReposition)
    ImageView mReposition;
    @BindView(R.id.mDay)
    TextView mDay;
    @BindView(R.id.mSignBtn)
    ImageView mSignBtn;
    @BindView(R.id.mSignText)
    TextView mSignText;
    @BindView(R.id.mSignSpan)
    TextView mSignSpan;
    @BindView(R.id.mSignSpanTitle)
    TextView mSignSpanTitle;
    @BindView(R.id.mWifiInfo)
    ImageView mWifiInfo;
    @BindView(R.id.mSignspanView)
    LinearLayout mSignspanView;
    @BindView(R.id.mChangeMapBtn)
    ImageView mChangeMapBtn;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.mEmpty_view)
    EmptyView mEmptyView;
    @BindView(R.id.mBottomBar)
    View mBottomBar;
    @BindView(R.id.mFrameLayout)
    View mFrameLayout;
    @BindView(R.id.myAttend)
    View myAttend;
    @BindView(R.id.myAttend2)
    View myAttend2;
    @BindView(R.id.mExceptAttend)
    View mExceptAttend;
    @BindView(R.id.mManageAttend)
    View mManageAttend;
    @BindView(R.id.mBottomBtns)
    LinearLayout mBottomBtns;
    @BindView(R.id.mMaskParent)
    View mMaskParent;
    @BindView(R.id.mHelpBtn)
    ImageView mHelpBtn;
    @BindView(R.id.mTextViewLastTime)
    TextView mTextViewLastTime;
    @BindView(R.id.mSwitchMap)
    ImageView mSwitchMap;
    @BindView(R.id.mSwitchMapText)
    TextView mSwitchMapText;
    @BindView(R.id.mWifi_info_mseg)
    View mWifi_info_mseg;
    @BindView(R.id.mLastPunchView)
    View mLastPunchView;
    private AttendanceMapController mapController;
    private LocationFailedDialog helpDialog;
    private MapChooserDialog mapSwitchDialog;
    /**
     * Cleared after the guide is shown, so later refreshViews calls in this instance do not reread
     * the preference.
     */
    private boolean showGuide = true;
    private AMap aMap;
    private CancelListener cancelListener;
    private AttendanceLogin login;
    private AttendanceSpan attendSpan;
    private SignInResultDialog resultDialog;
    /**
     * Time of the latest successful punch, truncated to whole seconds by getCurrent(false) and
     * checked against the checker's start and stop windows.
     */
    private Date punchDate;
    /**
     * True only when the span code is "1032"; it then selects the non-workday result text after a
     * punch.
     */
    private boolean notWorkday;
    /**
     * Rebuilt on every span response and null until the first one arrives; doPunch logs an error
     * and returns while it is null.
     */
    private AttendanceChecker punchHelper;
    /**
     * Formats hours and minutes in the device's default time zone, for the clock, the last punch
     * time and the punch_time result.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private AttendanceLogger punchLogger;
    private AttendanceInfoDialog loadingDialog;

    /**
     * Keeps only a weak reference so pending delayed messages do not hold a destroyed activity,
     * and drops every message once the activity is gone or finishing.
     */
    public static class ActivityHandler extends Handler {
        WeakReference<AttendanceActivity> activityRef;

        ActivityHandler(AttendanceActivity activity) {
            activityRef = new WeakReference<AttendanceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AttendanceActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    // Sent by mapTimeoutRunnable 15 s after the map is set up; the help dialog
                    // appears only if no POI has been located by then.
                    case 0:
                        if (!activity.isLocationReady()) {
                            activity.showHelpDialog();
                        }
                        break;
                    case 256:
                        // 显示时间
                        activity.onTimer();
                        // Reposts itself, so after the first message from onCreate the clock
                        // refreshes every 3 s until onDestroy removes what 256.
                        sendEmptyMessageDelayed(256, 3000);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created during field initialization on the thread that builds the activity, so its messages
     * run on that thread's looper.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Account and environment are reloaded before any request, because loadLoginInfo reads the
        // access token from Account.getInstance().
        Account.reInit();
        ServerEnv.reloadEnv();
        MainDbHelper.getInstance();
        setContentView(R.layout.attendence_activity);
        // Views must be bound before initViews and initMapUnlessEmulator touch them, or those
        // fields would still be null.
        ButterKnife.bind(this);
        initViews(savedInstanceState);
        loadLoginInfo();
        initMapUnlessEmulator();
        // mapController is created only in the non-emulator branch of initMapUnlessEmulator. When
        // FeatureFlags.isEnabled() is true it is still null here, and the dialog's finish() path
        // is the one expected to run.
        if (mapController != null) {
            mapController.requestLocationPermission();
        }
        // The first clock tick comes 1 s after creation; each tick then schedules the next one.
        handler.sendEmptyMessageDelayed(256, 1000);
    }

    /**
     * When FeatureFlags.isEnabled() is true, it shows a single-button dialog whose confirm action
     * finishes the activity, and no map or controller is created. Otherwise it creates the map and
     * controller and arms the 15 s location timeout.
     */
    private void initMapUnlessEmulator() {
        if (FeatureFlags.isEnabled()) {
            // Avoids showing a dialog on an activity that is already finishing.
            if (isFinishing()) {
                return;
            }
            new MaterialDialog.Builder(this)
                    .positiveText("确定")
                    .title("提示")
                    .content("检测到您正在使用模拟器，不能使用考勤功能")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .build()
                    .show();
        } else {
            initAMap();
            // The controller is constructed only after initAMap has assigned aMap, because it
            // receives that map instance.
            mGaoDeMapView.onResume();
            mapController = new AttendanceMapController(this, aMap, mGaoDeMapView);
            if (null != handler) {
                handler.postDelayed(mapTimeoutRunnable, 15000L);
            }
        }
    }

    private void showGuide() {
        // getPreferences is private to this activity, so the first-time flag is not shared with
        // other screens.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean first = preferences.getBoolean("first_time_load_kaoqin", true);
        if (first) {
            // The guide step is anchored to the remind menu item in the toolbar, so it needs the
            // options menu to be inflated already.
            new UserGuideWindow.Builder(this)
                    .addStep(toolbar.findViewById(R.id.remind), 1, getString(R.string.guide_kaoqin_remind))
                    .setCancelable(false)
                    .build()
                    .show();
            // 引导显示一次
            preferences.edit().putBoolean("first_time_load_kaoqin", false).apply();
            showGuide = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        menu.findItem(R.id.remind).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.remind:
                startActivity(new Intent(this, AttendanceSettingsActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void onTimer() {
        // Shows a placeholder only when login has loaded with a zero timestamp. If login is still
        // null, it shows device time plus diffMs, which is 0 at that point.
        if ((login != null) && login.getTimestamp() == 0) {
            mCurTime.setText("--:--");
        } else {
            Date date = getCurrent(true);
            mCurTime.setText(timeFormat.format(date));
        }
    }

    private void initViews(Bundle savedInstanceState) {
        // The map view must receive the saved state in onCreate before other map calls, matching
        // the map SDK's lifecycle forwarding.
        mGaoDeMapView.onCreate(savedInstanceState);
        initToolbar2();
        setTitle("考勤");

        loadingDialog = new AttendanceInfoDialog(this, R.drawable.loading,
                getString(R.string.please_wait), true);
        // The loading dialog cannot be dismissed by an outside touch; only dismissDialog calls in
        // the response callbacks close it.
        loadingDialog.setCanceledOnTouchOutside(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        punchLogger = new AttendanceLogger(this);
    }

    private void refreshArrangement() {
        if (attendSpan != null) {
            // A new adapter is built on each refresh from the span's time_info and the two day
            // flags; it reads login, so it runs only after login is set.
            ArrangementAdapter eventAdapter = new ArrangementAdapter(this, attendSpan.time_info, notWorkday, isNoArranged, login.ifShowInfo());
            mRecyclerView.setAdapter(eventAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGaoDeMapView.onResume();
        if (ifMapClientDestoried) {
            ifMapClientDestoried = false;
            // Restarts locating with the controller's stored location type after returning from
            // the management screen.
            switchMap(mapController.locationType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mGaoDeMapView.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Both the location timeout and the repeating clock message are removed so neither
            // runs after destroy.
            handler.removeCallbacks(mapTimeoutRunnable);
            handler.removeMessages(256);
        }
        // mapController exists only if initMapUnlessEmulator created it.
        if (mapController != null) {
            mapController.stopLocating();
        }
        if (mGaoDeMapView != null) {
            mGaoDeMapView.onDestroy();
        }
        if (mapSwitchDialog != null) {
            mapSwitchDialog.dismiss();
        }
        if (helpDialog != null) {
            helpDialog.dismiss();
        }
        if (cancelListener != null) {
            cancelListener.onCancel();
        }

        // If a request tagged with this activity is still queued or running, a note that the punch
        // result never arrived is appended and saved with server-corrected time.
        if (hasPendingPunch()) {
            punchLogger.appendRecord("打卡结果未反馈，提前离开了考勤");
            punchLogger.writeLog(punchLogger.getContent(), System.currentTimeMillis() + diffMs);
        }
    }

    /**
     * Scans the OkHttp dispatcher's queued calls, then its running calls, for a request whose tag
     * equals this activity. The first match decides the result through isExecuted(); with no match
     * it returns false.
     */
    private boolean hasPendingPunch() {
        for (Call call : PelvaraRestClient.getOkHttpClient().dispatcher().queuedCalls()) {
            if (equals(call.request().tag())) {
                return call.isExecuted();
            }
        }
        for (Call call : PelvaraRestClient.getOkHttpClient().dispatcher().runningCalls()) {
            if (equals(call.request().tag())) {
                return call.isExecuted();
            }
        }
        return false;
    }

    private void initAMap() {
        // Only the first call configures the map, so switchMap can call this again without
        // registering listeners twice.
        if (aMap == null) {
            // 普通地图
            aMap = mGaoDeMapView.getMap();
            // 设置地图控件
            UiSettings uiSettings = aMap.getUiSettings();
            aMap.setMyLocationEnabled(true);
            // 隐藏定位功能
            uiSettings.setMyLocationButtonEnabled(false);
            // 显示比例尺
            uiSettings.setScaleControlsEnabled(true);
            // 隐藏地图缩放工具按钮
            uiSettings.setZoomControlsEnabled(false);
            // 地图加载完成
            aMap.setOnMapLoadedListener(this);
            // 设置点标记的点击事件监听器
            aMap.setOnMarkerClickListener(this);
            // 设置信息窗口点击监听
            aMap.setOnInfoWindowClickListener(this);
            // 自定义信息窗口内容
            aMap.setInfoWindowAdapter(this);
        }
    }

    /**
     * Returns early if the view is not bound. Type values other than 1, 2 and 4 leave the current
     * icon unchanged.
     */
    private void updateMapIcon(int type) {
        if (mChangeMapBtn == null) {
            return;
        }
        switch (type) {
            case 1:
                mChangeMapBtn.setImageResource(R.drawable.change_img_baidu_selector);
                break;
            case 2:
                mChangeMapBtn.setImageResource(R.drawable.change_img_gaode_selector);
                break;
            case 4:
                mChangeMapBtn.setImageResource(R.drawable.change_img_tencent_selector);
                break;

            default:
                break;
        }

    }

    /**
     * 在三种地图之间切换
     */
    private void switchMap(int type) {
        // For each known type, the map overlays are cleared and currentPoi is replaced by the
        // controller's stored POI for that choice. Then locating starts with a different code:
        // type 1 uses 3, type 2 uses 2, type 4 uses 1. Markers and camera are redrawn for every
        // type, including unknown ones.
        if (aMap == null) {
            initAMap();
        }
        updateMapIcon(type);
        switch (type) {
            case 1:
                aMap.clear();
                mapController.currentPoi = mapController.bdPoi;
                mapController.startLocating(3);
                break;
            case 2:
                aMap.clear();
                mapController.currentPoi = mapController.aMapPoi;
                mapController.startLocating(2);
                break;
            case 4:
                aMap.clear();
                mapController.currentPoi = mapController.tencentPoi;
                mapController.startLocating(1);
                break;

            default:
                break;
        }
        mapController.showAttendanceMarkers(attendSpan);
        mapController.moveCameraToPoi(mapController.currentPoi, aMap, mGaoDeMapView, attendSpan);
    }

    @OnClick({R.id.mChangeMapBtn, R.id.mHelpBtn, R.id.mReposition, R.id.mNetRefresh,
            R.id.mLastPunchView, R.id.mWifiInfo, R.id.mSignBtn, R.id.mSwitchMap,
            R.id.myAttend, R.id.mExceptAttend, R.id.mManageAttend, R.id.mSwitchMapText, R.id.myAttend2})
    void click(View view) {
        switch (view.getId()) {
            case R.id.mChangeMapBtn:
                showSwitchDialog();
                StatisticFacade.trackCustomEvent("M10129");
                break;
            case R.id.mHelpBtn:
                showHelpDialog();
                break;
            case R.id.mReposition:
                mapController.moveCameraToPoi(mapController.currentPoi, aMap, mGaoDeMapView, attendSpan);
                break;
            case R.id.mNetRefresh:
                // Retry path after a login failure: restores the bottom bar hidden by onError and
                // repeats the login request.
                mNetRefresh.setVisibility(View.INVISIBLE);
                mBottomBar.setVisibility(View.VISIBLE);
                loadLoginInfo();
                break;
            case R.id.mLastPunchView:
                openPunchRecord();
                break;
            case R.id.mWifiInfo:
                AttendanceManagerActivity.startAction(this, 2);
                break;
            case R.id.mSignBtn:
                doPunch();
                break;

            case R.id.mSwitchMap:
            case R.id.mSwitchMapText:
                // Toggles between the mask (schedule) view and the map view. The last punch row
                // reappears only when login allows showing info, and the label and icon swap each
                // time.
                if (mMaskParent.getVisibility() == View.GONE) {
                    mMaskParent.setVisibility(View.VISIBLE);
                    mHelpBtn.setVisibility(View.GONE);
                    mChangeMapBtn.setVisibility(View.GONE);
                    if ((login != null) && login.ifShowInfo()) {
                        mLastPunchView.setVisibility(View.VISIBLE);
                    }
                    mReposition.setVisibility((View.GONE));
                    mSignspanView.setVisibility(View.VISIBLE);
                    mSwitchMapText.setText("查看地图");
                    mSwitchMap.setImageResource(R.drawable.attend_showmap_bg);
                } else {
                    mMaskParent.setVisibility(View.GONE);
                    mHelpBtn.setVisibility(View.VISIBLE);
                    mChangeMapBtn.setVisibility(View.VISIBLE);
                    mReposition.setVisibility((View.VISIBLE));
                    mSignspanView.setVisibility(View.INVISIBLE);
                    mLastPunchView.setVisibility(View.GONE);
                    mSwitchMapText.setText("关闭地图");
                    mSwitchMap.setImageResource(R.drawable.attend_closemap_bg);
                }
                break;
            case R.id.myAttend:
            case R.id.myAttend2:
                openPunchRecord();
                break;
            case R.id.mExceptAttend:
                AttendanceDayStatistcActivity.startAction(this, login.getTimestamp());
                break;
            case R.id.mManageAttend:
                AttendanceSettingActivity.startAction(this);
                // The flag is set and locating stopped before leaving, so onResume restarts
                // location when the user comes back.
                ifMapClientDestoried = true;
                mapController.stopLocating();
                break;
            default:
                break;
        }
    }

    private void openPunchRecord() {
        // Does nothing until login has both a token and a company id, since both are needed to
        // build the record page URL.
        if (login == null || login.getAccess_token() == null
                || login.getCompany_id() == null) {
            return;
        }
        AttendanceWebActivity.loadUrl(this, AttendanceDayStatistcActivity.SpliceH5Url(login, "/summary.html?identity=mine&type=record"));
    }

    public void showSwitchDialog() {
        // The chooser is created lazily and reused; the current flag is set before each show so
        // the dialog marks the active choice.
        if (mapSwitchDialog == null) {
            mapSwitchDialog = new MapChooserDialog(this, this);
        }
        mapSwitchDialog.setMapType(mCurrentMapFlag);
        if (!isFinishing()) {
            mapSwitchDialog.show();
        }
    }

    private void showHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new LocationFailedDialog(this);
        }
        if (!isFinishing()) {
            helpDialog.show();
        }
    }

    @Override
    public void onItemClick(View view, int flag) {
        mapSwitchDialog.dismiss();
        mCurrentMapFlag = flag;
        mapController.setLocationType(flag);
        switchMap(flag);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated for every marker that shows an info window, and the controller
        // fills in its contents.
        View view = getLayoutInflater().inflate(R.layout.location_poi_info_dialog, null);
        AttendanceMapController.fillInfoWindow(marker, view);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onMapLoaded() {
        // 地图加载完成再启动定位
        mapController.startLocating(3);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 重置定位
        mapController.resetLocators();
        // 返回后启动定位
        switchMap(mCurrentMapFlag);
    }


    public interface CancelListener {
        void onCancel();
    }

    private void refreshViews() {
        // Date.getYear() counts from 1900 and getMonth() is zero-based, hence the +1900 and +1 in
        // the formatted day.
        if (login.getTimestamp() != 0) {
            Date date = getCurrent(true);
            String datestr = String.format("%d年%d月%d日 %s", date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
                    DateUtils.getWeekdayName(date));
            mDay.setText(datestr);
        }
        if (login.ifShowInfo() && mMaskParent.getVisibility() == View.VISIBLE) {
            mLastPunchView.setVisibility(View.VISIBLE);

        }
        // Reads static check flags from AttendanceChecker, so they reflect the checker state left
        // by the latest span response.
        if (AttendanceChecker.gpsCheck || AttendanceChecker.wifiCheck) {
            mWifiInfo.setVisibility(View.VISIBLE);
            mWifi_info_mseg.setVisibility(View.VISIBLE);

        }
        if (attendSpan != null) {
            // On a non-workday or with no schedule arranged, the list is refreshed even without
            // time_info; otherwise it needs time_info to be present.
            if (notWorkday || isNoArranged) {
                refreshArrangement();
            } else {
                if (attendSpan.time_info != null) {
                    refreshArrangement();
                }
            }
        }
        // 显示上一个打卡的时间
        String s = "--:--";
        if (attendSpan != null) {
            // -1 or a missing value marks "no previous punch" and keeps the placeholder.
            s = attendSpan.last_punch != null && attendSpan.last_punch != -1 ? timeFormat.format(attendSpan.last_punch) : s;
            mTextViewLastTime.setText(s);
        }
        // The slot text and its title are shown only when at least one time slot exists; otherwise
        // both are hidden but keep their layout space.
        if (attendSpan != null && attendSpan.time_info != null && attendSpan.time_info.size() > 0) {
            mSignSpan.setText(AttendanceChecker.formatTimeSlots(attendSpan));
            mSignSpanTitle.setText("打卡区间");
            mSignSpanTitle.setVisibility(View.VISIBLE);
            mSignSpan.setVisibility(View.VISIBLE);
        } else {
            mSignSpan.setVisibility(View.INVISIBLE);
            mSignSpanTitle.setVisibility(View.INVISIBLE);
        }
        // Admins get the whole bottom button row; other users get only the second record entry,
        // and only when showing info is allowed.
        if (login.isAdmin()) {
            mBottomBtns.setVisibility(View.VISIBLE);
        } else {
            if (login.ifShowInfo()) {
                myAttend2.setVisibility(View.VISIBLE);
            }
        }
        if (showGuide && !isFinishing()) {
            showGuide();
        }
        if (mapController != null) {
            // The null check is needed because the controller is absent when
            // FeatureFlags.isEnabled() is true.
            mapController.showAttendanceMarkers(attendSpan);
        }
    }


    /**
     * Location counts as ready once the controller holds any current POI.
     */
    private boolean isLocationReady() {
        return mapController.currentPoi != null;
    }

    /**
     * Posts what 0 to the handler, which shows the help dialog only if location is still not
     * ready.
     */
    private Runnable mapTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * 获取登录信息，token，company_id，是否是admin等。timestamp等
     */
    private void loadLoginInfo() {
        // Offline, it shows the network error view, hides the map frame, bottom area and last
        // punch row, and sends no request.
        if (!NetworkUtils.isNetworkConnected()) {
            AttendanceChecker.showNetworkErrorView(mEmptyView);
            mFrameLayout.setVisibility(View.GONE);
            findViewById(R.id.mBottomParent).setVisibility(View.GONE);
            mLastPunchView.setVisibility(View.GONE);
            return;
        }
        hideView(mEmptyView);
        showDialog();
        final long t1 = System.currentTimeMillis();
        PelvaraRestClient.getBuilder(AttendanceApi.buildUrl("api/portal/wbg_app"))
                .params("access_token", Account.getInstance().getAccessToken())
                .cacheKey("cachekey_login")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        login = response.data;
                        long t2 = System.currentTimeMillis();
                        // The server timestamp is compared with the midpoint of the request round
                        // trip. For example, t1 = 1000, t2 = 1400 and a server timestamp of 5000
                        // give a midpoint of 1200 and diffMs = 3800.
                        diffMs = login.getTimestamp() - (t1 + (t2 - t1) / 2);
                        // The schedule is requested only when company id and token are both
                        // present; otherwise punching is disabled and the loading dialog closed.
                        if (!TextUtils.isEmpty(login.getCompany_id()) && !TextUtils.isEmpty(login.getAccess_token())) {
                            AttendanceAlarmManager.getInstance().fetchAlertSetting(false);
                            loadAttendSpan(true);
                        } else {
                            dismissDialog();
                            mSignBtn.setEnabled(false);
                            AppHelper.showToast("token为空");
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        super.onError(code, msg);
                        // Only error code "-5" shows the retry button, but every error hides the
                        // bottom bar and shows the message.
                        if ("-5".equals(code)) {
                            mNetRefresh.setVisibility(View.VISIBLE);
                        }
                        mBottomBar.setVisibility(View.INVISIBLE);
                        dismissDialog();
                        AppHelper.showToast(msg);
                    }
                });
    }

    private void loadAttendSpan(final boolean showProgress) {
        // Returns silently without a company id or token; no request is sent and the views stay as
        // they were.
        if (TextUtils.isEmpty(login.getCompany_id()) || TextUtils.isEmpty(login.getAccess_token())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", login.getAccess_token());
        params.put("company_id", login.getCompany_id());
        params.put("version", "1.0.1");
        params.put("timezone", DateUtils.getTimeZoneOffsetString());

        PelvaraRestClient.getBuilder(AttendanceApi.buildUrl("api/interval/info_ex"))
                .tag(this).params(params).cacheKey("cachekey_span")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<AttendanceSpan>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceSpan> response) {
                        super.onSuccess(response);
                        // showProgress is true only from the login path, which opened the loading
                        // dialog; the post-punch reload passes false.
                        if (showProgress) dismissDialog();
                        attendSpan = response.data;
                        // 创建考勤帮助类
                        punchHelper = new AttendanceChecker(attendSpan, login, mapController, punchLogger, AttendanceActivity.this);
                        mapController.span = attendSpan;
                        // Only codes "1032" and "1010" set a day flag; every other code clears
                        // both flags.
                        if ("1032".equals(attendSpan.code)) {
                            notWorkday = true;
                            isNoArranged = false;
                        } else if ("1010".equals(attendSpan.code)) {
                            isNoArranged = true;
                            notWorkday = false;
                        } else {
                            notWorkday = false;
                            isNoArranged = false;
                        }
                        // The checker's mode is applied and the camera moved before refreshViews,
                        // which then draws the markers and slot text for this span.
                        punchHelper.applyCheckMode();
                        mapController.moveCameraToPoi(mapController.currentPoi, aMap, mGaoDeMapView, attendSpan);
                        // 设置当前显示的日期和时间
                        refreshViews();
                        // The span is cached for the alarm manager before its alarms are rebuilt
                        // from it.
                        AttendanceAlarmManager.getInstance().cacheSpan(attendSpan);
                        AttendanceAlarmManager.getInstance().rebuildAlarms();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        super.onError(code, msg);
                        // On failure punching is disabled, but refreshViews still runs with
                        // whatever span is already held.
                        hideView(mEmptyView);
                        showToast(msg);
                        mSignBtn.setEnabled(false);
                        dismissDialog();
                        refreshViews();
                    }
                });
    }

    private void doPunch() {
        // Each tap is logged with server-corrected time before any check, so refused taps also
        // appear in the log.
        punchLogger.appendRecord(DateUtils.formatDateTimeFull(System.currentTimeMillis() + diffMs) + ",click");
        punchLogger.writeLog(punchLogger.getContent(), System.currentTimeMillis() + diffMs);
        if (punchHelper == null) {
            punchLogger.appendRecord(DateUtils.formatDateTimeFull(System.currentTimeMillis() + diffMs) + ",服务器错误");
            punchLogger.writeLog(punchLogger.getContent(), System.currentTimeMillis() + diffMs);
            return;
        }
        punchLogger.appendWithSeparator(DateUtils.formatDateTimeFull(System.currentTimeMillis() + diffMs), false);
        // A true result from the checker ends the punch here with only the log written; no request
        // is sent.
        if (punchHelper.checkAttendanceAllowed()) {
            punchLogger.writeLog(punchLogger.getContent(), System.currentTimeMillis() + diffMs);
            return;
        }
        // The button stays disabled until the response callback re-enables it, so a second punch
        // cannot be sent while one is pending.
        mSignBtn.setImageResource(R.drawable.attend_sign_disable);
        mSignBtn.setEnabled(false);
        mSignText.setText("打卡中");
        showDialog();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", login.getAccess_token());
        param.put("company_id", login.getCompany_id());
        param.put("type", "android");
        param.put("longitude", String.valueOf(mapController.markerLongitude));
        param.put("latitude", String.valueOf(mapController.markerLatitude));
        param.put("device_id", WbgApplicationLike.getUDID());
        param.put("device_name", AttendanceChecker.getDeviceName());
        param.put("version", "1.0.1");
        param.put("magic", AttendanceChecker.generateSignKey(login));
        // The key is sent exactly as spelled, with the static timestamp read right after
        // generateSignKey(login) is called.
        param.put("timestramp", AttendanceChecker.timestamp);
        // In Wi-Fi or GPS mode, the MAC and network name matched by the checker are sent only when
        // the device is on Wi-Fi and the network is a known one; otherwise the site name is sent
        // instead.
        if (AttendanceChecker.wifiCheck || AttendanceChecker.gpsCheck) {
            if (NetworkUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI && punchHelper.isInKnownWifi(attendSpan)) {
                param.put("mac_address", punchHelper.matchedMac);
                param.put("wifi_name", punchHelper.matchedWifiName);
            } else {
                param.put("site_name", punchHelper.siteName);
            }
        }
        // Position mode also sends the site name, overwriting any site name set above with the
        // same field.
        if (AttendanceChecker.positionCheck) {
            param.put("site_name", punchHelper.siteName);
        }
        // Extra mode adds the current address only when a controller and a located POI both exist.
        if (AttendanceChecker.extraCheck) {
            if (mapController != null) {
                if (mapController.currentPoi != null) {
                    param.put("current_site_name", mapController.currentPoi.addressDetail);
                }
            }
        }
        PelvaraRestClient.getWithResultCallback(this, AttendanceApi.buildUrl("api/punch/do"),
                param, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject result,
                                         JSONArray resultArray, String errorCode) {
                        // The button and loading dialog are restored first, for both success and
                        // error, before the response is read.
                        dismissDialog();
                        mSignBtn.setEnabled(true);
                        mSignBtn.setImageResource(R.drawable.attend_sign_bg);
                        mSignText.setText("打卡");
                        String timestampStr = JsonUtils2.getString(result, "punch_time");
                        String timeStr = null;
                        // punch_time is parsed as a long and formatted as hours and minutes; when
                        // it is empty, timeStr stays null and the dialog gets null.
                        if (!TextUtils.isEmpty(timestampStr)) {
                            long timestamp = StringUtils.toLong(timestampStr);
                            timeStr = timeFormat.format(timestamp);
                        }
                        if (error == null) {
                            // A successful punch reloads the span without the loading dialog, so
                            // the last punch time and slots refresh.
                            loadAttendSpan(false);
                            boolean result_type = false;
                            Date curTime = getCurrent(false);
                            punchDate = curTime;
                            // Result type 1 with the non-workday text, type 0 for a punch inside a
                            // start or stop window, and type 1 with the no-punch text otherwise;
                            // result_last is false in every case.
                            if (notWorkday) {
                                result_type = false;
                                showResultDialog(timeStr, getString(R.string.kaoqin_notworkday), 1, result_type);
                                punchLogger.appendRecord(getString(R.string.kaoqin_notworkday));
                                punchLogger.writeLog(punchLogger.getContent(), System.currentTimeMillis() + diffMs);
                            } else {
                                if (punchHelper.isInStartWindow(punchDate) || punchHelper.isInStopWindow(punchDate)) {
                                    result_type = false;
                                    showResultDialog(timeStr, "打卡成功", 0, result_type);
                                    punchLogger.appendRecord("打卡成功");
                                    punchLogger.writeLog(punchLogger.getContent(), System.currentTimeMillis() + diffMs);
                                } else {
                                    result_type = false;
                                    showResultDialog(timeStr, getString(R.string.kaoqin_no_punch), 1, result_type);
                                    punchLogger.appendRecord(getString(R.string.kaoqin_no_punch));
                                    punchLogger.writeLog(punchLogger.getContent(), System.currentTimeMillis() + diffMs);
                                }
                            }
                        } else {
                            // Error code "1036" shows a type 2 dialog with no time; other errors
                            // show a toast. Both are logged.
                            if ("1036".equals(errorCode)) {
                                showResultDialog("", getString(R.string.kaoqin_has_punched), 2, false);
                            } else {
                                AppHelper.showToast(error);
                            }
                            punchLogger.appendRecord(error);
                            punchLogger.writeLog(punchLogger.getContent(), System.currentTimeMillis() + diffMs);
                        }
                    }
                });
    }

    /**
     * With millis true, it returns server-corrected time as is. Otherwise it formats to whole
     * seconds and parses back, so 12:00:05.789 becomes 12:00:05.000; the result is null if parsing
     * throws.
     */
    public Date getCurrent(boolean millis) {
        if (millis) {
            return new Date(System.currentTimeMillis() + diffMs);
        }
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sysDate = simpleFormat.format(new Date(System.currentTimeMillis() + diffMs));
        SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = fullFormat.parse(sysDate);
        } catch (ParseException e) {
        }
        return date;
    }

    private void showResultDialog(final String timeStr, final String result, int result_type, boolean result_last) {
        // A new dialog replaces the stored one on each call. Its dismiss listener reads login,
        // which is set before any punch can succeed.
        resultDialog = new SignInResultDialog(this, timeStr, result, result_type, result_last);
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 不显示考勤信息时，打卡已被记录则提示“最新打卡已记录”
                if (!login.ifShowInfo()) {
                    // When login hides info, the toast appears after dismissal if the result text
                    // contains one of the three success-path messages, matched by substring.
                    if (result.contains(getString(R.string.kaoqin_notworkday)) ||
                            result.contains("打卡成功") ||
                            result.contains(getString(R.string.kaoqin_no_punch))
                            ) {
                        showToast("最新打卡已记录");
                    }
                }
            }
        });
        if (!isFinishing()) {
            resultDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key notifies cancelListener before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
