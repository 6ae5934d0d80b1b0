/*
 * Shows report submission statistics for one report type, template and period: who has and has not
 * submitted, plus a paged list of reports. Arguments set the type and template, and the date
 * picker sets the period. Every reload goes through refreshData, which clears state and calls
 * loadData with offset 0; scrolling to the end calls loadData with the current item count. The two
 * ReportHeaderView sections sit as removable headers above the list, and the expand/collapse
 * toggle adds or removes them. It listens on EventBus from onCreate to onDestroy for reload
 * requests.
 */
package com.pelvara.app.oa.report;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.adapter.ReportManagerAdapter;
import com.pelvara.app.oa.report.date.DateUtils;
import com.pelvara.app.oa.report.header.ReportCodes;
import com.pelvara.app.oa.report.header.ReportHeaderView;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.app.oa.report.templates.model.TemplateSimpleInfo;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReportManagerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.tv_date)
    TextView mTextViewDate;
    @BindView(R.id.tv_report_manager_switch)
    TextView mTextViewExpand;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.rl_date_select)
    View mLayoutDateSelect;
    @BindView(R.id.ll_no_sub_view)
    LinearLayout mViewNo;

    /**
     * Built once in initViews and reused for every load. Each response pushes new data into them
     * instead of creating new views.
     */
    ReportHeaderView uncommittedSection, committedSection;
    private int reportType = 1; //1 日报
    private int year, month, day;
    /**
     * Stays at the long default of 0 until a date is confirmed in the picker. It is sent as-is in
     * buildParams, and onDateSelected sets it.
     */
    private long reportDate;
    /**
     * True when the header sections are attached to the adapter. onClick toggles it and loadData
     * reads it to decide whether to re-add headers.
     */
    private boolean expanded = true;
    private String templateId;
    private TemplateSimpleInfo templateInfo;

    private Dialog dateDialog;
    /**
     * Holds the first non-null response since the last refreshData. It is never replaced by later
     * pages; it only gates the toggle and the reload in onResume.
     */
    private ReportManagerModel reportData;
    private ReportManagerAdapter reportAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportType = getArguments().getInt("type", 1);
        templateId = getArguments().getString("templateId");
        templateInfo = (TemplateSimpleInfo) getArguments().getSerializable("template_simple_info");

        GregorianCalendar calendar = new GregorianCalendar(Locale.getDefault());
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives 0 and is stored as 1. The picker is
        // seeded with these one-based values.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Registered here and unregistered in onDestroy, so reload events reach onEventMainThread
        // for the whole fragment lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view means ButterKnife.bind and initViews run only once per
        // fragment instance, even when the view is recreated.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.report_manager_fragment, null);
        ButterKnife.bind(this, rootView);

        initViews();
        return rootView;
    }

    private void initViews() {
        mTextViewExpand.setOnClickListener(this);
        mLayoutDateSelect.setOnClickListener(this);
        mTextViewDate.setText(getDateText());

        // Both sections get the reportDate value at this moment, which is still 0 on first
        // creation. Later date picks change only this fragment's field.
        uncommittedSection = new ReportHeaderView(getActivity(), templateInfo, reportDate, 2);
        committedSection = new ReportHeaderView(getActivity(), templateInfo, reportDate, 1);

        reportAdapter = new ReportManagerAdapter(getActivity(), null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(reportAdapter);
        mRecyclerView.setAdapter(headerAdapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_date_select:
                if (dateDialog == null) {
                    dateDialog = createDatePicker();
                }
                // The dialog is reused until a date is confirmed; onDateSelected nulls it so the
                // next open builds a picker seeded with the new date.
                dateDialog.setCanceledOnTouchOutside(true);
                if (!dateDialog.isShowing()) {
                    dateDialog.show();
                }
                break;
            case R.id.tv_report_manager_switch:
                // Ignored until a load has produced data, so the toggle cannot add headers whose
                // sections were never filled.
                if (reportData != null) {
                    if (expanded) {
                        headerAdapter.removeHeaderViews();
                        mTextViewExpand.setText("展开");
                    } else {
                        // On expand, only sections reporting data are re-added, in the same
                        // uncommitted-then-committed order that loadData uses.
                        if (!uncommittedSection.hasNoData()) {
                            headerAdapter.addHeaderView(uncommittedSection.getView());
                        }
                        if (!committedSection.hasNoData()) {
                            headerAdapter.addHeaderView(committedSection.getView());
                        }
                        mTextViewExpand.setText("收起");
                    }
                    expanded = !expanded;
                }
                break;
        }
    }

    public void onEventMainThread(ReportCodes event) {
        // 111: report list needs to be reloaded
        if (event.defaultValue == 111) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private String getDateText() {
        if (reportType == 1) {
            // Daily shows today's date and weekday. Weekly shows the start and end of the current
            // week. Any other type falls through to the current month.
            return DateUtils.formatToday() + " " + DateUtils.getTodayWeekday();
        } else if (reportType == 2) {
            return DateUtils.formatWeekStart(new GregorianCalendar()) + "-" + DateUtils.formatWeekEnd(new GregorianCalendar());
        } else {
            return DateUtils.formatCurrentMonth();
        }
    }

    private void refreshData() {
        // Clearing reportData and the adapter before loading means onSuccess stores this response
        // as the new reportData, and onResume will retry if the load fails.
        mSwipeRefreshView.showLoading();
        reportData = null;
        reportAdapter.updateData((List) null);
        loadData(0);
    }

    private void loadData(final int offset) {
        PelvaraRestClient.getWithListener(this, "reports/statistics", buildParams(offset), new ResponseCallback<WbgResponse<ReportManagerModel>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                // On failure the empty view replaces the list whatever the offset, so a failed
                // next-page load also hides rows already shown.
                mSwipeRefreshView.dissmissLoading();
                mViewNo.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(WbgResponse<ReportManagerModel> response) {
                mSwipeRefreshView.dissmissLoading();
                ReportManagerModel data = response.data;
                if (data == null) {
                    // A null body is treated like an empty result: paging stops and the empty view
                    // is shown.
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                    mViewNo.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    if (reportData == null) {
                        reportData = data;
                    }
                    // Headers are dropped and rebuilt from this response only while expanded. When
                    // collapsed, the sections still get the new data, so the next expand shows it.
                    if (expanded) {
                        headerAdapter.removeHeaderViews();
                    }
                    uncommittedSection.setUncommittedData(data.uncommittedUsersInfo, data.uncommitted);
                    // A section is attached only when its list exists and its count is positive.
                    // The toggle in onClick uses hasNoData instead to make this choice.
                    if (data.uncommittedUsersInfo != null && data.uncommitted > 0) {
                        if (expanded) {
                            headerAdapter.addHeaderView(uncommittedSection.getView());
                        }
                    }
                    committedSection.setCommittedData(data.committedUsers, data.committed);
                    if (data.committedUsers != null && data.committed > 0) {
                        if (expanded) {
                            headerAdapter.addHeaderView(committedSection.getView());
                        }
                    }
                    // An empty page marks the footer as finished so onLoad stops firing. Otherwise
                    // the items go to the adapter and paging stays open.
                    if (ListUtils.isListEmpty(data.reportList.items)) {
                        mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        reportAdapter.updateData(data.reportList.items);
                        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                    }

                    // The empty view is shown only for a first-page response with both user lists
                    // empty. The report list itself is not checked here.
                    if (offset == 0
                            && ListUtils.isListEmpty(data.committedUsers)
                            && ListUtils.isListEmpty(data.uncommittedUsersInfo)) {
                        mViewNo.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewExpand.setVisibility(View.GONE);
                    } else {
                        mTextViewExpand.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mViewNo.setVisibility(View.GONE);
                    }
                    // Both sections get the current period text shown in the date header, read
                    // after any change by onDateSelected.
                    committedSection.setReporterName(mTextViewDate.getText().toString());
                    uncommittedSection.setReporterName(mTextViewDate.getText().toString());
                    mRecyclerView.setAdapter(headerAdapter);
                }
            }
        });
    }

    /**
     * Each request asks for pages of 20 reports starting at offset, and passes 12 as userLimit.
     * The type and template come from the fragment arguments and the date from reportDate.
     */
    public HashMap<String, String> buildParams(int offset) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(reportType));
        params.put("template", templateId);
        params.put("reportDate", String.valueOf(reportDate));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(20));
        params.put("userLimit", "12");
        return params;
    }

    private Dialog createDatePicker() {
        // monthly reports use a different picker mode than daily and weekly ones
        int flag;
        if (reportType == 3) {
            flag = 3;
        } else {
            flag = 7;
        }
        return new TimePickerDialog.Builder(getActivity())
                .addFlags(flag)
                .setYear(year)
                .setMonth(month)
                .setDay(day)
                .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        ReportManagerFragment.this.year = year;
                        ReportManagerFragment.this.month = month;
                        ReportManagerFragment.this.day = day;
                    }
                })
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        ReportManagerFragment.this.year = year;
                        ReportManagerFragment.this.month = month;
                        ReportManagerFragment.this.day = day;
                        onDateSelected();
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        // Cancelling also keeps the wheel values, so the reused dialog and the
                        // next confirm start from them.
                        ReportManagerFragment.this.year = year;
                        ReportManagerFragment.this.month = month;
                        ReportManagerFragment.this.day = day;
                    }
                }).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reportData == null) {
            refreshData();
        }
    }

    /**
     * Each branch builds a Chinese-format date string from the picked fields, converts it to
     * reportDate, sets the header text, drops the dialog and reloads. Weekly and daily strings
     * match the "yyyy年M月d日" pattern parsed below.
     */
    private void onDateSelected() {
        if (reportType == 1) {
            String dateString = String.valueOf(year) + "年" + month + "月" + day + "日";
            String weekday = "";
            try {
                reportDate = StringUtils.parseChineseDate(dateString);
                SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
                Date date = format.parse(dateString);
                weekday = DateUtils.getWeekdayOf(date);
            } catch (ParseException e) {
                // If parsing fails, reportDate keeps its previous value and the weekday stays
                // empty, so the header shows only the date string and a trailing space.
                e.printStackTrace();
            }
            mTextViewDate.setText(dateString + " " + weekday);
            dateDialog = null;
            refreshData();
        } else if (reportType == 2) {
            String dateString = String.valueOf(year) + "年" + month + "月" + day + "日";
            String startDate = "";
            String endDate = "";
            try {
                reportDate = StringUtils.parseChineseDate(dateString);
                SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
                // The picked day is parsed once for each call, and the header shows the week that
                // contains it.
                startDate = DateUtils.formatWeekStartOf(format.parse(dateString));
                endDate = DateUtils.formatWeekEndOf(format.parse(dateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTextViewDate.setText(startDate + "-" + endDate);
            dateDialog = null;
            refreshData();
        } else {
            // Monthly uses year and month only; the picked day is ignored.
            String dateString = String.valueOf(year) + "年" + month + "月";
            try {
                reportDate = StringUtils.parseChineseYearMonth(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTextViewDate.setText(dateString);
            dateDialog = null;
            refreshData();
        }
    }

    @Override
    public void onLoad() {
        // The adapter's item count is used as the next offset; with a page size of 20, two full
        // pages give offset 40.
        loadData(reportAdapter.getItemCount());
    }

    @Override
    public void onRefresh() {
        refreshData();
    }
}
