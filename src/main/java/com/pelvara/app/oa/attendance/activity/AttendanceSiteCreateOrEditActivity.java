/*
 * Shows a screen that creates a new attendance site or edits an existing one, chosen by an int
 * extra that startAction sets. onCreate gets the login from the network cache, or fetches it if
 * absent, and reads the optional site passed in. It then starts the location widget and fills in
 * the title, the button and the fields. The point to submit is held in poiData and can come from
 * the passed site, from the widget in create mode, or from the map picker. The radius exists only
 * as the distance view's text, and the submit button sends both values as a POST for a new site or
 * a PUT for an existing one, closing the screen on success.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.widget.LocationTextView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 考勤点创建及编辑
 */
public class AttendanceSiteCreateOrEditActivity extends BaseActivity {

    @BindView(R.id.tv_location)
    RelativeLayout mLocationView;
    @BindView(R.id.rl_distance)
    RelativeLayout mDistanceView;
    /**
     * Shows the site name, and its current text is sent as the site field on submit, so whatever
     * it displays is what gets saved.
     */
    @BindView(R.id.tv_site)
    LocationTextView mLocationText;
    /**
     * Holds the radius as text such as 300米; getDistancePosition and both requests parse this
     * text, as no separate number is kept.
     */
    @BindView(R.id.tv_distance)
    TextView mTextViewDistence;
    @BindView(R.id.tv_add_site)
    TextView mTextView;

    public static final String KAOQIN_SITE_SELECTED_POSTION = "position";
    /**
     * Intent extra key for the mode: 0 means create and 1 means edit, and readLaunchData falls
     * back to create when the extra is absent.
     */
    public static String KAOQIN_SITE_TYPE = "kaoqin_site_type";
    public static int KAOQIN_SITE_TYPE_CREATE = 0;
    public static int KAOQIN_SITE_TYPE_EDITE = 1;

    /**
     * Codes 3 and 5 are request codes for launching the distance and map screens, while 4 and 6
     * are the result codes those screens return; onActivityResult matches only on the result
     * codes.
     */
    public static int KAOQIN_DISTANCE_SELECT_CODE_ = 3;
    public static int KAOQIN_DISTANCE_SELECTED_CODE = 4;

    public static int KAOQIN_SITE_SELECT_CODE = 5;
    public static int KAOQIN_SITE_SELECTED_CODE = 6;

    /**
     * Filled from the cache under cachekey_login or by fetchLogin; both submit methods refuse to
     * send while it is null.
     */
    private AttendanceLogin login;
    /**
     * Null until a site is passed in, a location arrives in create mode, or the map picker
     * returns.
     */
    private PoiData poiData;
    /**
     * Scratch result of toCoordinates, overwritten on every call.
     */
    private double[] coordinates;
    private int siteType;
    /**
     * Set only when the screen is launched with site_data; updateSite reads its id.
     */
    private AttendanceSiteModel.SiteModel siteModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqinsite_layout);
        ButterKnife.bind(this);
        initToolbar2();
        // Must run before setupLocation and showSite: it sets siteType and siteModel,
        // which both of them read.
        readLaunchData();
        setupLocation();
        showSite();
    }

    /**
     * Sets the title and button text by mode; the name and radius are written only when a site was
     * passed in, so allow_distance 300 shows as 300米.
     */
    private void showSite() {
        if (siteType == KAOQIN_SITE_TYPE_CREATE) {
            setTitle("添加考勤地点");
            mTextView.setText("立即添加");
        } else {
            setTitle("编辑考勤地点");
            mTextView.setText("立即保存");
        }
        if (siteModel != null) {
            mLocationText.setText(siteModel.site);
            mTextViewDistence.setText(siteModel.allow_distance + "米");
        }
    }

    private void readLaunchData() {
        // Uses the same cache key that fetchLogin stores under, so a login cached earlier avoids a
        // request.
        login = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
        siteType = getIntent().getIntExtra(KAOQIN_SITE_TYPE, 0);
        if (getIntent().hasExtra("site_data")) {
            siteModel = (AttendanceSiteModel.SiteModel) getIntent().getSerializableExtra("site_data");
            if (siteModel != null) {
                poiData = toPoiData(siteModel);
            }
        }
        if (login == null) {
            fetchLogin();
        }
    }

    /**
     * Copies only longitude, latitude and name; mapVendor is not set here, so toCoordinates sees
     * whatever value PoiData starts with.
     */
    private PoiData toPoiData(AttendanceSiteModel.SiteModel siteModel) {
        PoiData poiData = new PoiData();
        poiData.longitude = siteModel.longitude;
        poiData.latitude = siteModel.latitude;
        poiData.addressTitle = siteModel.site;
        return poiData;
    }

    private void setupLocation() {
        // Edit mode sets the widget's no-update flag; onClickLocation clears it again once the
        // user opens the map picker.
        if (siteType == KAOQIN_SITE_TYPE_EDITE) {
            mLocationText.setIfNotUpdateSite(true);
        }
        mLocationText.setClickable(true);
        mLocationText.startLocation();
        mLocationText.setLocationCallBack(new LocationTextView.LocationCallBack() {
            @Override
            public void onPoiReceived(PoiData poidata) {
                // Locations are applied only in create mode, so an edited site keeps the point
                // taken from site_data until the map picker returns.
                if (siteType == KAOQIN_SITE_TYPE_CREATE) {
                    setLocation(poidata);
                }
            }

            @Override
            public void onStart() {
                // The progress dialog opens and closes with the widget's location start and
                // finish.
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * A non-null point with an empty title keeps the old text, while a null point shows the
     * outside text resource.
     */
    private void setLocation(PoiData poidata) {
        poiData = poidata;
        if (poiData != null) {
            if (!TextUtils.isEmpty(poiData.addressTitle)) {
                mLocationText.setText(poiData.addressTitle);
            }
        } else {
            mLocationText.setText(R.string.outside_root_text);
        }
    }

    /**
     * Create entry point; no site_data is sent, so siteModel stays null and the name and distance
     * fields keep their layout text.
     */
    public static void startAction(Context context, int siteType) {
        Intent intent = new Intent(context, AttendanceSiteCreateOrEditActivity.class);
        intent.putExtra(KAOQIN_SITE_TYPE, siteType);
        context.startActivity(intent);
    }

    /**
     * Edit entry point; the site goes in as a Serializable extra that readLaunchData casts back.
     */
    public static void startAction(Context context, int siteType, AttendanceSiteModel.SiteModel siteModel) {
        Intent intent = new Intent(context, AttendanceSiteCreateOrEditActivity.class);
        intent.putExtra(KAOQIN_SITE_TYPE, siteType);
        intent.putExtra("site_data", siteModel);
        context.startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        return true;
    }

    /**
     * Any of the three views opens the map picker, and its answer comes back through
     * onActivityResult with result code 6.
     */
    @OnClick({R.id.tv_location, R.id.tv_site, R.id.iv_site_next})
    public void onClickLocation() {
        mLocationText.setIfNotUpdateSite(false);
        Bundle data = new Bundle();
        data.putInt("location_from", 103);
        MapActivity.runSelectLocationActivityForResult(this,
                data, KAOQIN_SITE_SELECT_CODE);
    }

    @OnClick(R.id.rl_distance)
    public void onClickDistance() {
        Intent intent = new Intent(this, AttendanceDistanceSelectActivity.class);
        // Passes the list index that matches the current radius so the picker can preselect it.
        intent.putExtra(KAOQIN_SITE_SELECTED_POSTION, getDistancePosition());
        startActivityForResult(intent, KAOQIN_DISTANCE_SELECT_CODE_);
    }

    /**
     * Turns the radius text into a zero-based index by removing 00米, so 300米 becomes 3 and then 2;
     * this depends on the text being whole hundreds followed by 米.
     */
    private int getDistancePosition() {
        String distance = mTextViewDistence.getText().toString();
        distance = distance.replace("00米", "");
        int position = Integer.parseInt(distance) - 1;
        return position;
    }

    /**
     * Runs in cache-first mode under cachekey_login, and on success replaces the login field so
     * later submits can pass its token and company id.
     */
    private void fetchLogin() {
        PelvaraRestClient.getBuilder(AttendanceApi.getHostUrl() + "api/portal/wbg_app")
                .param("access_token", Account.getInstance().getAccessToken())
                .cacheKey("cachekey_login")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        login = response.data;
                    }

                    @Override
                    public void onError(String error, String message) {
                        super.onError(error, message);
                        AppHelper.showToast(message);
                    }
                });
    }

    @OnClick(R.id.tv_add_site)
    public void addLocation() {
        if (siteType == KAOQIN_SITE_TYPE_CREATE) {
            addLocationAction();
        } else {
            updateSite();
        }
    }

    /**
     * Edit path: the same guards as create except the network check, then a PUT that carries the
     * site id.
     */
    private void updateSite() {
        if (poiData == null) {
            showToast("定位中，请稍后");
            return;
        }
        if (login == null) {
            showToast("token为空");
            return;
        }
        // The button stays disabled and the dialog stays shown until a callback runs, so repeated
        // taps cannot send duplicate requests; both callbacks restore the button.
        mTextView.setEnabled(false);
        mTextView.setBackgroundResource(R.drawable.add_kaoqin_wifi_disable_bg);
        showDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", login.getAccess_token());
        map.put("company_id", login.getCompany_id());
        // siteModel comes from site_data, so this path relies on the edit entry point having
        // passed it.
        map.put("id", siteModel.id);
        // toCoordinates returns {latitude, longitude}, so index 1 is the longitude and index 0 the
        // latitude; it is computed separately for each value.
        map.put("longitude", String.valueOf(toCoordinates(poiData)[1]));
        map.put("latitude", String.valueOf(toCoordinates(poiData)[0]));
        // Strips the unit, so 300米 is sent as 300.
        map.put("allow_distance", mTextViewDistence.getText().toString().replace("米", ""));
        map.put("site", mLocationText.getText().toString());
        PelvaraRestClient.putWithCallbacks(this,
                AttendanceApi.buildUrl("api/admin/site"), map, null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String json, JSONObject o) {
                        super.onJsonObject(json, o);
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作成功");
                        finish();
                    }
                }, new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context, int code, String data, String message) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作失败");
                    }
                });
    }


    /**
     * Dispatches on resultCode, not requestCode: the distance picker answers with 4 and text under
     * data, and the map picker answers with 6 and a PoiData under _current_location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == KAOQIN_DISTANCE_SELECTED_CODE) {
            String distenceText = data.getStringExtra("data");
            mTextViewDistence.setText(distenceText);
        } else if (resultCode == KAOQIN_SITE_SELECTED_CODE) {
            poiData = (PoiData) data.getSerializableExtra("_current_location");
            mLocationText.setText(poiData.addressTitle);
        }
    }

    /**
     * Create path: checks the network, a point and a login in that order, and any failed check
     * shows a toast and sends nothing.
     */
    public void addLocationAction() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.network_error_hint));
            return;
        }
        if (poiData == null) {
            showToast("定位中，请稍后");
            return;
        }
        if (login == null) {
            showToast("token为空");
            return;
        }
        mTextView.setEnabled(false);
        mTextView.setBackgroundResource(R.drawable.add_kaoqin_wifi_disable_bg);
        showDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", login.getAccess_token());
        map.put("company_id", login.getCompany_id());
        map.put("longitude", String.valueOf(toCoordinates(poiData)[1]));
        map.put("latitude", String.valueOf(toCoordinates(poiData)[0]));
        map.put("allow_distance", mTextViewDistence.getText().toString().replace("米", ""));
        map.put("site", mLocationText.getText().toString());
        // POSTs to the same path that the edit uses with PUT, and no id is sent.
        PelvaraRestClient.postWithCallbacks(this,
                AttendanceApi.buildUrl("api/admin/site"), map, null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String json, JSONObject o) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作成功");
                        finish();
                        super.onJsonObject(json, o);
                    }
                }, new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context, int code, String data, String message) {
                        mTextView.setEnabled(true);
                        mTextView.setBackgroundResource(R.drawable.add_wifi_button_bg);
                        dismissDialog();
                        showToast("操作失败");
                    }
                });
    }

    /**
     * 返回 {纬度, 经度}；地图厂商不为 1 时先做坐标转换
     */
    private double[] toCoordinates(PoiData poiData) {
        // A vendor other than 1 is converted through CoordinateUtils.gcjToBd09, while vendor 1 is
        // copied unchanged.
        if (poiData.mapVendor != 1) {
            coordinates = CoordinateUtils.gcjToBd09(poiData.latitude, poiData.longitude);
        } else {
            coordinates = new double[2];
            coordinates[0] = poiData.latitude;
            coordinates[1] = poiData.longitude;
        }
        return coordinates;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location widget; the null check covers a view that was never bound.
        if (mLocationText != null) {
            mLocationText.onDestory();
        }
    }
}
