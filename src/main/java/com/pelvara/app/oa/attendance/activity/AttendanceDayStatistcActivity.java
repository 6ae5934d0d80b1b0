/*
 * Offers two statistics entries, the abnormal-attendance summary and the daily summary, each
 * opening an H5 page in AttendanceWebActivity. Both pages need an AttendanceLogin; onCreate takes
 * it from the network cache under "cachekey_login" and, if it is absent, requests it with
 * fetchLogin. A tap before the login exists starts a new fetch instead of opening a page.
 * SpliceH5Url turns the login into the page URL's query string.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.utils.AppHelper;

public class AttendanceDayStatistcActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.day_statistic)
    View mDayStatistic;
    @BindView(R.id.exception)
    View mExceptionView;
    /**
     * Stays null until it is read from the cache or set by a successful fetchLogin response;
     * onClick checks it before building any URL.
     */
    private AttendanceLogin attendanceLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_kaoqin_day_statistic);
        ButterKnife.bind(this);
        initToolbar2();
        setTitle("统计");
        mExceptionView.setOnClickListener(this);
        mDayStatistic.setOnClickListener(this);
        // Reads the same key that fetchLogin passes to the client as its cache key.
        attendanceLogin = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
        // Without a cached login the request refills attendanceLogin; a tap before it returns
        // requests the login again instead of building a URL.
        if (attendanceLogin == null) fetchLogin();
    }

    @Override
    public void onClick(View v) {
        if (attendanceLogin == null) {
            fetchLogin();
            return;
        }
        switch (v.getId()) {
            case R.id.exception:
                // The currentTab=abnormal parameter opens the summary page on its abnormal tab.
                AttendanceWebActivity.loadUrl(this, SpliceH5Url(attendanceLogin, "/summary.html?currentTab=abnormal"));
                break;
            case R.id.day_statistic:
                AttendanceWebActivity.loadUrl(this, SpliceH5Url(attendanceLogin, "/summary_day.html?"));
                break;
        }
    }

    /**
     * Intent extra key under which startAction stores the timestamp.
     */
    public static final String TIME_STAMP = "time_stamp";

    /**
     * A Long argument matches putExtra's Serializable overload rather than the long one, so a null
     * timeStamp is stored instead of being unboxed.
     */
    public static void startAction(Context context, Long timeStamp) {
        Intent intent = new Intent(context, AttendanceDayStatistcActivity.class);
        intent.putExtra(TIME_STAMP, timeStamp);
        context.startActivity(intent);
    }

    /**
     * Appends the login's token, company id and timestamp to the given path, then prefixes the H5
     * host. Example: with type "/summary_day.html?" and plan "35" the result is the H5 base, then
     * "/summary_day.html?&access_token=…&company_id=…&timestamp=…&is_only_for_kaoqin=true&app_version=1.0.1".
     * The type must already contain the '?', because every parameter is joined with '&'.
     */
    public static String SpliceH5Url(AttendanceLogin attendanceLogin, String type) {
        String planTag = Account.getInstance().getProfile().plan;
        // Calling equals on the literal keeps a null plan from throwing; it simply yields false.
        boolean isKaoqin = "35".equals(planTag);
        String url = type + "&access_token=" + attendanceLogin.getAccess_token()
                + "&company_id=" + attendanceLogin.getCompany_id() + "&timestamp=" + attendanceLogin.getTimestamp()
                + "&is_only_for_kaoqin=" + String.valueOf(isKaoqin) + "&app_version=1.0.1";
        return AttendanceApi.getH5Url() + url;
    }

    private void fetchLogin() {
        // The progress dialog opened here is closed in both onSuccess and onError.
        showDialog();
        PelvaraRestClient.getBuilder(AttendanceApi.getHostUrl() + "api/portal/wbg_app")
                .param("access_token", Account.getInstance().getAccessToken())
                .cacheKey("cachekey_login")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        dismissDialog();
                        // A response without data leaves attendanceLogin null, so the next tap
                        // fetches the login again.
                        attendanceLogin = response.data;
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        super.onError(errorCode, message);
                        dismissDialog();
                        // On error attendanceLogin stays null, so a later tap requests the login
                        // again.
                        AppHelper.showToast(message);
                    }
                });
    }
}
