/*
 * Shows an attendance report web page, either the user's own report or the HR report, and lets the
 * user pick a year and an attendance period. onCreate reads the page type and a starting selection
 * from the intent, sets up the WebView and the user cookie, then fetches attendance/dateList. The
 * response fills years, monthValues and monthLabels as parallel lists indexed by year. As each
 * year is added, loadSelectedPage builds the report URL from the shared selection indices and
 * loads it. The time dialog is built from the same lists on first tap, and its onSelect callback
 * changes the indices and reloads the page.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.dialog.TimeSelectDialog;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人事的报表和我的报表
 */
public class HrmTableActivity extends BaseActivity implements TimeSelectDialog.OnTimeSelectListener {
    private static final String INTENT_PAGE_TYPE = "_intent_page_type";
    private static final String INTENT_PARAMS_YEAR = "_intent_params_year";
    private static final String INTENT_PARAMS_MONTH = "_intent_params_month";
    /**
     * onCreate reads only one kind of extra: the year and month extras when the type is
     * PAGE_TYPE_SELF, and this time extra for any other type.
     */
    private static final String INTENT_PARAMS_TIME = "_intent_params_time";
    // 我的报表和人事管理的报表
    public static final int PAGE_TYPE_SELF = 0;
    public static final int PAGE_TYPE_ALL = 1;

    /**
     * Indexed by the page type, so PAGE_TYPE_SELF (0) loads mylist.html and PAGE_TYPE_ALL (1)
     * loads list.html; any other type value makes loadSelectedPage index past the end of this
     * array.
     */
    private static String[] pageUrls = new String[]{"web-static/attendance/mylist.html", "web-static/attendance/list.html"};
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.time_select)
    TextView timeSelect;


    /**
     * years.get(i), monthValues.get(i) and monthLabels.get(i) describe the same year, and inside a
     * year the value at j and the label at j describe the same period: for example value "3" with
     * label "start date-end date".
     */
    List<String> years = new ArrayList<>();
    List<List<String>> monthValues = new ArrayList<>();
    List<List<String>> monthLabels = new ArrayList<>();
    /**
     * These are positions in years and in that year's period lists, not calendar numbers; for self
     * pages they are taken directly from the intent's year and month extras.
     */
    int selectedYearIndex = 0;
    int selectedMonthIndex = 0;
    /**
     * Epoch milliseconds used to choose the preselected year and month; 0 means loadDateList uses
     * the current time.
     */
    long targetTime = 0;
    String baseUrl = Account.getInstance().getSslHttpUrl();
    /**
     * Stays null until the first tap on timeSelect.
     */
    TimeSelectDialog timeDialog;

    /**
     * 跳转到考勤报表界面
     */
    public static void navHrmTableActivity(Context context, int year, int month, int pageType) {
        // year and month are read back as list indices, and only when pageType is PAGE_TYPE_SELF.
        Intent intent = new Intent(context, HrmTableActivity.class);
        intent.putExtra(INTENT_PAGE_TYPE, pageType);
        intent.putExtra(INTENT_PARAMS_YEAR, year);
        intent.putExtra(INTENT_PARAMS_MONTH, month);
        context.startActivity(intent);
    }

    /**
     * 根据报表所在时间戳跳转
     */
    public static void navHrmTableActivity(Context context, long targetTime, int pageType) {
        // targetTime is read only when pageType is not PAGE_TYPE_SELF, and only its year and month
        // are used.
        Intent intent = new Intent(context, HrmTableActivity.class);
        intent.putExtra(INTENT_PAGE_TYPE, pageType);
        intent.putExtra(INTENT_PARAMS_TIME, targetTime);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hrm_table_activity_layout);
        // Binding has to come first, because initViews and every page load use webView and
        // timeSelect.
        ButterKnife.bind(this);
        initToolbar2();
        if (getActionBar() != null)
            getActionBar().setDisplayShowTitleEnabled(false);
        if (getIntent().getIntExtra(INTENT_PAGE_TYPE, PAGE_TYPE_SELF) == PAGE_TYPE_SELF) {
            selectedYearIndex = getIntent().getIntExtra(INTENT_PARAMS_YEAR, 0);
            selectedMonthIndex = getIntent().getIntExtra(INTENT_PARAMS_MONTH, 0);
        } else {
            targetTime = getIntent().getLongExtra(INTENT_PARAMS_TIME, 0);
        }
        // Runs before loadDateList so the WebView settings and cookie are in place before the
        // response callback loads any URL.
        initViews();
        loadDateList();
        //考勤水印
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when toolbar.getHeight() returns the measured
                // height instead of 0.
                WatermarkUtil.addWatermark(HrmTableActivity.this, toolbar.getHeight(), 0);
            }
        });
    }


    @Override
    public void onSelect(int primaryIndex, int secondaryIndex) {
        // Both values are positions from the dialog, used as indices into years and into that
        // year's period lists.
        selectedYearIndex = primaryIndex;
        selectedMonthIndex = secondaryIndex;
        loadSelectedPage();
    }


    /**
     * Sets up the WebView, stores the user id as the HZUID cookie for the account base URL, and
     * makes timeSelect open the period dialog.
     */
    private void initViews() {
        setTitle("人事管理");
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // With no cache, every load fetches the report from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        CookieManager.getInstance().setCookie(Account.getInstance().getSslHttpUrl(), "HZUID=" + SettingsStore.getInstance().getUid());
        // createInstance must run before getInstance, which fails if no instance has been created.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        timeSelect.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The dialog is built on the first tap from the lists and indices as they are at
                // that moment; later taps reuse the same dialog.
                if (timeDialog == null) {
                    createTimeDialog();
                }
                if (!timeDialog.isShowing())
                    timeDialog.show();
            }
        });
    }


    private void createTimeDialog() {
        // The dialog starts at the current indices, shows years as its first column and period
        // labels as its second, and reports the choice through onSelect.
        timeDialog = new TimeSelectDialog(this, selectedYearIndex, selectedMonthIndex);
        timeDialog.setPrimaryItems(years);
        timeDialog.setSecondaryItems(monthLabels);
        timeDialog.setListener(this);
    }


    /**
     * 在选中了日期（年和月）之后加载相应的页面
     */
    private void loadSelectedPage() {
        if (years == null || monthValues == null) {
            return;
        }
        int type = getIntent().getIntExtra(INTENT_PAGE_TYPE, PAGE_TYPE_SELF);
        StringBuilder sb = new StringBuilder();
        // The URL has the form baseUrl + page path + "?at=token&year=Y&month=M". For example,
        // years ["Y"], index 0, month values ["3","4"] and month index 1 give
        // "...list.html?at=T&year=Y&month=4&" minus the last "&", since month is appended without
        // one.
        sb.append(baseUrl).append(pageUrls[type]).append("?");
        //添加Auth的Token
        sb.append("at=").append(Account.getInstance().getAccessToken()).append("&");
        // If an index is out of range, its parameter is left out and the page still loads, with
        // the token alone or with token and year; timeSelect changes only when a period label is
        // found.
        if (selectedYearIndex < years.size()) {
            sb.append("year=").append(years.get(selectedYearIndex)).append("&");
            // This get stays in range because each year's values and labels are appended together
            // with the year before this method runs.
            List<String> currentYearMonthValues = monthValues.get(selectedYearIndex);
            List<String> currentYearMonthStrings = monthLabels.get(selectedYearIndex);
            if (selectedMonthIndex < currentYearMonthValues.size()) {
                sb.append("month=").append(currentYearMonthValues.get(selectedMonthIndex));
                if (selectedMonthIndex < currentYearMonthStrings.size()) {
                    timeSelect.setText(currentYearMonthStrings.get(selectedMonthIndex));
                }
            }
        }
        webView.loadUrl(sb.toString());
    }


    private void loadDateList() {
        Calendar calendar = Calendar.getInstance();
        final int currentYear, currentMonth;
        if (targetTime > 0)
            calendar.setTimeInMillis(targetTime);
        else
            calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so March gives 2; adding 1 makes 3, which matches the
        // server's month strings once StringUtils.toInt parses them.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        PelvaraRestClient.getWithCallbacks(this, "attendance/dateList", null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String response, JSONObject jsonObject) {
                // Each item holds a year and an attendanceDates array of periods, each with
                // startDate, endDate and month.
                JSONArray yearList = JsonUtils2.getJSONArray(jsonObject, "items");
                JSONObject currentYearObject;
                JSONArray monthList;
                try {
                    for (int i = 0; i < yearList.length(); i++) {
                        List<String> monthStringList = new ArrayList<>();
                        List<String> monthValueList = new ArrayList<>();
                        currentYearObject = yearList.getJSONObject(i);
                        int year = JsonUtils2.getInt(currentYearObject, "year");
                        // Only the HR page moves the selection to the reference year; self pages
                        // keep the indices from the intent.
                        if (year == currentYear && getIntent().getIntExtra(INTENT_PAGE_TYPE, PAGE_TYPE_SELF) == PAGE_TYPE_ALL) {
                            //跳转到当年
                            selectedYearIndex = i;
                        }
                        years.add(JsonUtils2.getString(currentYearObject, "year"));
                        monthList = JsonUtils2.getJSONArray(currentYearObject, "attendanceDates");
                        for (int j = 0; j < monthList.length(); j++) {
                            JSONObject yearObject = monthList.getJSONObject(j);
                            // startDate and endDate are epoch milliseconds, and the label shows
                            // the whole period range rather than only a month name.
                            String startDate = DateUtils.formatTime(yearObject.getLong("startDate"), "yyyy年M月dd日");
                            String endDate = DateUtils.formatTime(yearObject.getLong("endDate"), "yyyy年M月dd日");
                            String month = yearObject.getString("month");
                            int monthValue = StringUtils.toInt(month);
                            // Compares the month number parsed from the string value with the
                            // reference month to preselect that period on the HR page.
                            if (year == currentYear && currentMonth == monthValue && getIntent().getIntExtra(INTENT_PAGE_TYPE, PAGE_TYPE_SELF) == PAGE_TYPE_ALL) {
                                //跳转到本月
                                selectedMonthIndex = j;
                            }
                            String label = startDate + "-" + endDate;
                            monthStringList.add(label);
                            monthValueList.add(month);
                        }
                        monthLabels.add(monthStringList);
                        monthValues.add(monthValueList);
                        // Called once for each year added, so with N years the page loads N times,
                        // and the last load sees the full lists.
                        loadSelectedPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int errCode, String response, String errMsg) {
                // On failure the lists stay empty and no page is loaded; only the error message is
                // shown.
                AppHelper.showToast(errMsg);
            }
        });
    }


}
