/*
 * Shows one employee's attendance for a chosen year and period under three tabs: exceptions,
 * normal days and overtime. When its view is created it fetches the available periods, stores them
 * as parallel per-year lists, picks the current year and month, and then requests the selected
 * tab's list. Each reply replaces the RecyclerView adapter with one that reads the matching data
 * field. Tab clicks slide an arrow under the tab, pulse its button and reload, while the period
 * dialog, the approval dialog and approval-submit events all lead back into loadAttendance.
 * selectedTab, selectedYearIndex and selectedMonthIndex are the shared state every request reads.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.hrm.HrmTableActivity;
import com.pelvara.app.oa.hrm.dialog.ApprovalSelectDialog;
import com.pelvara.app.oa.hrm.dialog.TimeSelectDialog;
import com.pelvara.app.oa.hrm.model.AttendanceExceptionItem;
import com.pelvara.app.oa.hrm.model.ExceptionAttendances;
import com.pelvara.app.oa.hrm.model.NormalAttendanceItem;
import com.pelvara.app.oa.hrm.model.NormalAttendances;
import com.pelvara.app.oa.hrm.model.OverTimeAttendances;
import com.pelvara.app.oa.hrm.model.OverTimeItem;
import com.pelvara.app.oa.hrm.model.TimeRecordItem;
import com.pelvara.app.oa.hrm.remind.HrmRemindUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both dialogs: the period picker reports a year index and a period
 * index, and the approval picker reports an index into approvalTypes.
 */
public class AttendenceSelfFragment extends BaseFragment implements ApprovalSelectDialog.OnItemSelectListener, TimeSelectDialog.OnTimeSelectListener {

    /**
     * Indexed by tab number 0 to 2, so tab order must match this array; loadAttendance sends no
     * request for any other value, so the index stays in range.
     */
    private static final String[] attendanceUrls = {"attendance/exception", "attendance/normalList", "attendance/overTimeList"};

    @BindView(R.id.time_btn)
    TextView timeSelectBtn;
    @BindView(R.id.attendance_error)
    TextView errorCountTv;
    @BindView(R.id.error_btn)
    LinearLayout errorBtn;
    @BindView(R.id.attendance_normal)
    TextView normalCountTv;
    @BindView(R.id.normal_btn)
    LinearLayout normalBtn;
    @BindView(R.id.attendance_over)
    TextView overCountTv;
    @BindView(R.id.over_btn)
    LinearLayout overBtn;
    @BindView(R.id.up_arrow)
    ImageView upArrow;
    @BindView(R.id.emptyview)
    LinearLayout emptyView;
    @BindView(R.id.process_bar)
    ProgressBar processBar;

    @BindView(R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.show_all_btn)
    LinearLayout selfAllBtn;

    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;

    /**
     * Filled in onCreate from a string-array resource; onItemSelected maps the approval dialog's
     * index into it.
     */
    private String[] approvalTypes;

    View rootView;

    /**
     * Current tab: 0 for exceptions, 1 for normal, 2 for overtime. It changes only when the arrow
     * animation ends, so it still holds the old tab while a click is being handled.
     */
    int selectedTab = 0;
    /**
     * Arrow translationX targets for each tab, recomputed by updateArrowPositions on every global
     * layout until the first tab click detaches the listener.
     */
    int errorArrowX;
    int normalArrowX;
    int overArrowX;
    int arrowHalfWidth;
    int initialArrowX;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        approvalTypes = getResources().getStringArray(R.array.hrm_approval_type);
        // Registered for the whole fragment lifetime so onEvent receives StatusEvent posts;
        // onDestroy removes the registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the current tab after an approval submission that carries a non-empty id, except
     * submissions of type hrm_member; all other events are ignored.
     */
    public void onEvent(StatusEvent event) {
        if(event.isApprovalSubmitEvent()) {
            String formId = event.getId();
            if(null != formId && !TextUtils.isEmpty(formId) && !TextUtils.equals(event.getApprovalType(), "hrm_member")) {
                loadAttendance(selectedTab);
            }
        }
    }

    /**
     * adapter is replaced on every successful load, and updateListVisibility reads its item count.
     * The three data fields hold the latest reply for each tab and are read by the adapters only
     * when rows bind.
     */
    BaseRecyclerAdapter adapter;
    ExceptionAttendances exceptionData;
    NormalAttendances normalData;
    OverTimeAttendances overTimeData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hrm_attendece_self_fragment_layout, container, false);
        ButterKnife.bind(this, rootView);
        setupRecyclerView();
        // The date list request starts here, before onViewCreated; its callback calls
        // loadAttendance for the selected tab once the periods are parsed.
        loadDateList();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added here and removed in onPause. It is also removed at the first tab click, so
        // positions are measured only until the user picks a tab.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onPause() {
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onPause();
    }

    /**
     * Each layout pass remeasures the tabs and snaps the arrow to initialArrowX, which is why
     * animateArrowTo detaches this listener before moving the arrow elsewhere.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateArrowPositions();
        }
    };

    @TargetApi(11)
    @OnClick(R.id.error_btn)
    public void onClickError(){
        // updateTabSelection compares against selectedTab, which changes only when the arrow
        // animation ends, so a click on another tab still counts as a change there.
        animateArrowTo(errorArrowX, 0);
        updateTabSelection(0);
    }

    @TargetApi(11)
    @OnClick(R.id.normal_btn)
    public void onClickNormal(){
        animateArrowTo(normalArrowX, 1);
        updateTabSelection(1);
        StatisticFacade.trackCustomEvent("M10525");
    }

    @TargetApi(11)
    @OnClick(R.id.over_btn)
    public void onClickOver(){
        animateArrowTo(overArrowX, 2);
        updateTabSelection(2);
        StatisticFacade.trackCustomEvent("M10526");
    }

    @OnClick(R.id.show_all_btn)
    public void onClickShowAll(){
        // Passes the current year and period indexes, with 0 as the last argument, to the table
        // screen.
        HrmTableActivity.navHrmTableActivity(getActivity(), selectedYearIndex, selectedMonthIndex, 0);
        StatisticFacade.trackCustomEvent("M10527");
    }

    List<String> years = new ArrayList<>();
    List<List<String>> monthLabels = new ArrayList<>();

    TimeSelectDialog timePicker;
    List<List<String>> dateRanges = new ArrayList<>();
    List<List<String>> dateRangeLabels = new ArrayList<>();
    int selectedYearIndex = 0;
    int selectedMonthIndex = 0;

    @OnClick(R.id.time_btn)
    public void onClickTimeSelect() {
        // The picker is built once, on first use, with the indexes current at that moment; later
        // opens reuse the same dialog.
        if (null == timePicker) {
            createTimePicker();
        }
        if (!timePicker.isShowing()) {
            timePicker.show();
        }
    }

    @Override
    public void onSelect(int firstIndex, int secondIndex) {
        // Stores the picked year and period indexes and then acts like an error-tab click. If tab
        // 0 is already active it reloads at once; otherwise the arrow slides back and the load
        // follows when the animation ends.
        selectedYearIndex = firstIndex;
        selectedMonthIndex = secondIndex;
        onClickError();
    }

    ApprovalSelectDialog approvalDialog;
    AttendanceExceptionItem selectedException;

    @Override
    public void onItemSelected(int index) {
        // Indexes past the end of approvalTypes are ignored. Otherwise the chosen type and the
        // exception remembered when its row was clicked are passed to DataPreprocessUtil.
        if (index < approvalTypes.length) {
            String approvalType = approvalTypes[index];
            if (null != approvalType && !TextUtils.isEmpty(approvalType)) {
                DataPreprocessUtil.loadOptions(getContext(), approvalType,
                        HrmRemindUtils.buildAttendanceExceptionParams(selectedException));
            }
        }
    }

    @TargetApi(11)
    private void animateArrowTo(int xPosition, final int tab){
        // Detaching the layout listener keeps later layout passes from snapping the arrow back to
        // initialArrowX after it has moved.
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);

        // A second click on the active tab reloads at once without animating; a click on another
        // tab loads only after the arrow arrives.
        if (tab == selectedTab) {
            loadAttendance(tab);
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(upArrow, "translationX", xPosition);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only here does selectedTab change, and the list for the new tab is requested
                    // right after.
                    selectedTab = tab;
                    loadAttendance(selectedTab);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * The parameter shadows the field. An unchanged tab does nothing, while a new tab pulses its
     * button and marks it as the only selected one; values outside 0 to 2 change nothing.
     */
    private void updateTabSelection(int selectedTab) {
        if (selectedTab == this.selectedTab) {
            return;
        }

        switch (selectedTab) {
            case 0:
                createPulseAnimator(errorBtn, 0.85f, 1.1f).start();
                errorBtn.setSelected(true);
                normalBtn.setSelected(false);
                overBtn.setSelected(false);
                break;
            case 1:
                createPulseAnimator(normalBtn, 0.85f, 1.1f).start();
                normalBtn.setSelected(true);
                errorBtn.setSelected(false);
                overBtn.setSelected(false);
                break;
            case 2:
                createPulseAnimator(overBtn, 0.85f, 1.1f).start();
                overBtn.setSelected(true);
                errorBtn.setSelected(false);
                normalBtn.setSelected(false);
                break;
            default:
                break;
        }
    }

    private void setupRecyclerView() {
        // LayoutTransition animates visibility changes among contentLayout's children as loading,
        // empty and list states swap.
        contentLayout.setLayoutTransition(new LayoutTransition());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        // An empty ErrorAdapter is set first so the list has an adapter before any data arrives,
        // and the error tab starts selected to match the initial selectedTab of 0.
        adapter = new ErrorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        errorBtn.setSelected(true);
    }

    private void loadDateList() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        final int currentYear = now.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added before comparing with the server's month
        // strings.
        final int currentMonth = now.get(Calendar.MONTH) + 1;

        PelvaraRestClient.getWithCallbacks(getContext(),
                "attendance/dateList",
                null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String respCode, JSONObject json) {
                        // Each item is one year. Three lists are built in step for it, so index j
                        // in dateRanges, dateLabels and months refers to the same period, and
                        // index i in the fragment's lists refers to the same year.
                        JSONArray items = JsonUtils2.getJSONArray(json, "items");
                        try {
                            for (int i = 0; i < items.length(); i++) {

                                List<String> dateRanges = new ArrayList<>();
                                List<String> months = new ArrayList<>();
                                List<String> dateLabels = new ArrayList<>();

                                JSONObject dateJson = items.getJSONObject(i);
                                // If the current year appears more than once, the last match sets
                                // the index.
                                if (JsonUtils2.getInt(dateJson, "year") == currentYear) {
                                    // selectedMonthIndex is taken only from the dates of the
                                    // year that matches the current year.
                                    selectedYearIndex = i;
                                }
                                AttendenceSelfFragment.this.years.add(JsonUtils2.getString(dateJson, "year"));
                                JSONArray dates = JsonUtils2.getJSONArray(dateJson, "attendanceDates");
                                for (int j = 0; j < dates.length(); j++) {
                                    JSONObject date = dates.getJSONObject(j);
                                    String startDate = DateUtils.formatTime(date.getLong("startDate"), "yyyy年M月dd日");
                                    String endDate = DateUtils.formatTime(date.getLong("endDate"), "yyyy年M月dd日");
                                    String monthStr = date.getString("month");

                                    int monthInt = StringUtils.toInt(monthStr);
                                    // For example, if the current month is 3 and a period in the
                                    // current year has a month string that parses to 3,
                                    // selectedMonthIndex becomes that period's position j. Without
                                    // a match, both indexes keep their earlier values.
                                    if (currentMonth == monthInt && JsonUtils2.getInt(dateJson, "year") == currentYear) {
                                        selectedMonthIndex = j;
                                    }

                                    // dateRanges always keeps both full dates and feeds the period
                                    // picker, while dateLabels feeds the time button text.
                                    dateRanges.add(startDate + "-" + endDate);

                                    // within one year the end date is shown without its year
                                    if (startDate.substring(0, 4).equals(endDate.substring(0, 4))) {
                                        // substring(0, 4) compares the leading year digits of the
                                        // two formatted dates.
                                        dateLabels.add(startDate + "-" + DateUtils.formatTime(date.getLong("endDate"), "M月dd日"));
                                    } else {
                                        dateLabels.add(startDate + "-" + endDate);
                                    }
                                    months.add(monthStr);
                                }
                                AttendenceSelfFragment.this.dateRanges.add(dateRanges);
                                AttendenceSelfFragment.this.dateRangeLabels.add(dateLabels);
                                AttendenceSelfFragment.this.monthLabels.add(months);
                            }
                            // Reached only if every item parses. A JSONException stops the loop,
                            // keeps the years already added and skips this first load.
                            loadAttendance(selectedTab);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context, int statusCode, String err, String msg) {
                        // A failed date list leaves the lists empty, so later loads go out without
                        // year and month parameters.
                        AppHelper.showToast(msg);
                    }
                }
        );
    }

    /**
     * Builds the query from the selected indexes, picks the reply callback for the tab, shows the
     * spinner and sends the request; tabs outside 0 to 2 send nothing.
     */
    private void loadAttendance(int tab) {

        if (null == years || null == monthLabels) {
            return;
        }

        Map<String, String> params = new HashMap<>();

        // Before the date list arrives, years is empty and the request carries no period. The
        // month is added only when selectedMonthIndex fits that year's month list, and the button
        // label only when it also fits the label list.
        if (selectedYearIndex < years.size()) {
            params.put("attendanceYear", years.get(selectedYearIndex));
            List<String> months = monthLabels.get(selectedYearIndex);
            List<String> dates = dateRangeLabels.get(selectedYearIndex);
            if (selectedMonthIndex < months.size()) {
                params.put("attendanceMonth", months.get(selectedMonthIndex));
                if (selectedMonthIndex < dates.size()) {
                    timeSelectBtn.setText(dates.get(selectedMonthIndex));
                }
            }
        }

        // Left as a raw type because the three branches use different reply types.
        ResponseCallback listener = null;
        switch (tab) {
            case 0:
                listener = new ResponseCallback<WbgResponse<ExceptionAttendances>>() {
                    @Override
                    public void onSuccess(WbgResponse<ExceptionAttendances> response) {
                        super.onSuccess(response);
                        AttendenceSelfFragment.this.exceptionData = response.data;
                        if (null != exceptionData) {
                            // Only the exception reply carries the summary counts, so the three
                            // tab counters refresh only when tab 0 loads.
                            errorCountTv.setText(String.valueOf(exceptionData.exceptionDays));
                            normalCountTv.setText(String.valueOf(exceptionData.normalDays));
                            overCountTv.setText(String.valueOf(exceptionData.overTimes));
                        }
                        // A fresh adapter for each reply makes the list rebuild against the new
                        // data field.
                        AttendenceSelfFragment.this.adapter = new ErrorAdapter();
                        recyclerView.setAdapter(AttendenceSelfFragment.this.adapter);
                        AttendenceSelfFragment.this.adapter.notifyDataSetChanged();

                        updateListVisibility();
                    }

                    @Override
                    public void onError(String code, String error) {
                        super.onError(code, error);
                        AppHelper.showToast(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish also runs after errors, so the spinner always hides and the
                        // list or empty view is chosen from whichever adapter is current.
                        updateListVisibility();
                    }
                };
                break;
            case 1:
                listener = new ResponseCallback<WbgResponse<NormalAttendances>>() {

                    @Override
                    public void onSuccess(WbgResponse<NormalAttendances> response) {
                        super.onSuccess(response);
                        AttendenceSelfFragment.this.normalData = response.data;
                        AttendenceSelfFragment.this.adapter = new NormalAdapter();
                        recyclerView.setAdapter(AttendenceSelfFragment.this.adapter);
                        AttendenceSelfFragment.this.adapter.notifyDataSetChanged();

                        updateListVisibility();
                    }

                    @Override
                    public void onError(String code, String error) {
                        super.onError(code, error);
                        AppHelper.showToast(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        updateListVisibility();
                    }
                };
                break;
            case 2:
                listener = new ResponseCallback<WbgResponse<OverTimeAttendances>>() {
                    @Override
                    public void onSuccess(WbgResponse<OverTimeAttendances> response) {
                        super.onSuccess(response);
                        AttendenceSelfFragment.this.overTimeData = response.data;
                        AttendenceSelfFragment.this.adapter = new OverTimeAdapter();
                        // Reads the field, which was assigned just above, so it is the new
                        // overtime adapter.
                        recyclerView.setAdapter(adapter);
                        AttendenceSelfFragment.this.adapter.notifyDataSetChanged();

                        updateListVisibility();
                    }

                    @Override
                    public void onError(String code, String error) {
                        super.onError(code, error);
                        AppHelper.showToast(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        updateListVisibility();
                    }
                };
                break;
            default:
                break;
        }

        if (null != listener) {
            showLoading();
            // The tab index doubles as the position in attendanceUrls; the spinner is shown only
            // when a request is actually sent.
            PelvaraRestClient.getWithListener(this, attendanceUrls[tab], params, listener);
        }
    }

    /**
     * Hides the spinner and shows either the list or the empty view, chosen by the current
     * adapter's item count.
     */
    private void updateListVisibility() {
        processBar.setVisibility(View.GONE);
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        processBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void createTimePicker() {
        // Created with the indexes current at that moment, with years as the primary items and
        // each year's dateRanges as the secondary items.
        timePicker = new TimeSelectDialog(getActivity(), selectedYearIndex, selectedMonthIndex);
        timePicker.setPrimaryItems(years);
        timePicker.setSecondaryItems(dateRanges);
        timePicker.setListener(this);
    }

    private void createApprovalDialog() {
        // Created lazily on the first row click; the fragment receives the chosen index in
        // onItemSelected.
        approvalDialog = new ApprovalSelectDialog(getActivity());
        approvalDialog.setListener(this);
    }

    // centers the arrow under each tab's hint text and moves it under the error hint
    private void updateArrowPositions() {
        // Each tab's target adds the button's x to its hint's x, then centres the arrow on the
        // hint.
        int errorHintWidth = rootView.findViewById(R.id.error_hint).getMeasuredWidth();
        int errorHintX = (int) rootView.findViewById(R.id.error_hint).getX();
        int errorBtnX = (int) rootView.findViewById(R.id.error_btn).getX();
        int normalHintWidth = rootView.findViewById(R.id.normal_hint).getMeasuredWidth();
        int normalHintX = (int) rootView.findViewById(R.id.normal_hint).getX();
        int normalBtnX = (int) rootView.findViewById(R.id.normal_btn).getX();
        int overHintWidth = rootView.findViewById(R.id.over_hint).getMeasuredWidth();
        int overHintX = (int) rootView.findViewById(R.id.over_hint).getX();
        int overBtnX = (int) rootView.findViewById(R.id.over_btn).getX();
        arrowHalfWidth = upArrow.getMeasuredWidth() / 2;
        initialArrowX = errorHintWidth / 2 + errorHintX - arrowHalfWidth / 2;
        // For example, a hint 100 px wide at x 20 in a button at x 200, with a 40 px arrow, gives
        // arrowHalfWidth 20 and a target of 50 + 220 - 10 = 260. initialArrowX leaves out the
        // button's x.
        errorArrowX = errorHintWidth / 2 + (errorHintX + errorBtnX) - arrowHalfWidth / 2;
        normalArrowX = normalBtnX + normalHintX + normalHintWidth / 2 - arrowHalfWidth / 2;
        overArrowX = overBtnX + overHintX + overHintWidth / 2 - arrowHalfWidth / 2;
        // Runs on every layout pass until the listener is detached, so the arrow returns to
        // initialArrowX each time.
        ObjectAnimator.ofFloat(upArrow, "translationX", initialArrowX).start();
    }

    /**
     * Rows come from normalData.items. The fragment assigns normalData before installing a new
     * adapter, so rows bind against the latest reply.
     */
    class NormalAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindNormalItem((AttendanceNormalViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createNormalViewHolder(parent, viewType);
        }

        public AttendanceNormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attdence_normal_list_item, parent, false);
            AttendanceNormalViewHolder holder = new AttendanceNormalViewHolder(view);
            return holder;
        }

        public void bindNormalItem(AttendanceNormalViewHolder holder, int position) {
            // Positions are bounded by getItemCount over the same list. A null entry leaves the
            // recycled row showing its previous content.
            NormalAttendanceItem item = normalData.items.get(position);
            if (null != item) {
                holder.bind(item);
            }
        }

        @Override
        public int getItemCount() {
            return (null != normalData && null != normalData.items) ? normalData.items.size() : 0;
        }
    }

    class OverTimeAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOverItem((AttendanceOverViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOverViewHolder(parent, viewType);
        }

        public AttendanceOverViewHolder createOverViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attdence_over_list_item, parent, false);
            AttendanceOverViewHolder holder = new AttendanceOverViewHolder(view);
            return holder;
        }

        public void bindOverItem(AttendanceOverViewHolder holder, int position) {
            // Same lookup as the other adapters; a null entry skips bind and the recycled row
            // keeps its previous text.
            OverTimeItem item = overTimeData.items.get(position);
            if (null != item) {
                holder.bind(item);
            }
        }

        @Override
        public int getItemCount() {
            return (null != overTimeData && null != overTimeData.items) ? overTimeData.items.size() : 0;
        }
    }

    /**
     * Also the initial adapter; before any exception data arrives it reports zero rows.
     */
    class ErrorAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindErrorItem((AttendanceErrorViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createErrorViewHolder(parent, viewType);
        }

        public AttendanceErrorViewHolder createErrorViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attdence_error_list_item, parent, false);
            AttendanceErrorViewHolder holder = new AttendanceErrorViewHolder(view);
            return holder;
        }

        public void bindErrorItem(AttendanceErrorViewHolder holder, int position) {
            AttendanceExceptionItem item = exceptionData.attendanceExceptions.get(position);
            if (null != item) {
                holder.bind(item);
            }
        }

        @Override
        public int getItemCount() {
            return (null != exceptionData && null != exceptionData.attendanceExceptions) ? exceptionData.attendanceExceptions.size() : 0;
        }
    }

    class AttendanceErrorViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        public TextView date;
        @BindView(R.id.time)
        public TextView time;
        @BindView(R.id.desc)
        public TextView desc;
        @BindView(R.id.content)
        public TextView content;
        @BindView(R.id.process_tv)
        public TextView process;
        @BindView(R.id.arrow)
        public ImageView arrow;
        @BindView(R.id.process)
        public LinearLayout processLayout;

        public AttendanceErrorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills one exception row and makes the whole row open the approval-type picker for this
         * item.
         */
        public void bind(final AttendanceExceptionItem item) {
            date.setText(DateUtils.formatDayOfMonth(item.attendanceDate));
            time.setText(DateUtils.getWeekdayShortName(StringUtils.toLong(item.attendanceDate)));

            // A clock time of zero or less is treated as no punch, so the time line is hidden.
            // Visibility is set on every bind because rows are recycled.
            if (item.clockTime > 0) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(DateUtils.formatDefault(String.valueOf(item.clockTime)));
            } else {
                desc.setVisibility(View.GONE);
            }

            process.setText("申诉");
            // Tapping the row records a statistic, creates the approval dialog if needed, and
            // stores the item in selectedException just before showing it, so onItemSelected
            // builds parameters for this row.
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    StatisticFacade.trackCustomEvent("M10528");
                    if (null == approvalDialog) {
                        createApprovalDialog();
                    }
                    if (null != approvalDialog && !approvalDialog.isShowing()) {
                        selectedException = item;
                        approvalDialog.show();
                    }
                }
            });
            // Always shown, and the row's action text is fixed, so every exception row offers the
            // same action.
            arrow.setVisibility(View.VISIBLE);

            content.setText(item.exception);
        }
    }

    class AttendanceOverViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.from_date)
        public TextView from_date;
        @BindView(R.id.from_time)
        public TextView from_time;
        @BindView(R.id.to_date)
        public TextView to_date;
        @BindView(R.id.to_time)
        public TextView to_time;

        public AttendanceOverViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(OverTimeItem item) {
            // Each end of the overtime shows a month-day label with the weekday name after a
            // slash, and its time goes in a separate view.
            from_date.setText(String.format("%s/%s", DateUtils.formatTime(StringUtils.toLong(item.startDate), "MM月dd日"), DateUtils.getWeekdayName(item.startDate)));
            from_time.setText(DateUtils.formatDefault(item.startDate));
            to_date.setText(String.format("%s/%s", DateUtils.formatTime(StringUtils.toLong(item.endDate), "MM月dd日"), DateUtils.getWeekdayName(item.endDate)));
            to_time.setText(DateUtils.formatDefault(item.endDate));
        }
    }

    class AttendanceNormalViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        public TextView date;
        @BindView(R.id.time)
        public TextView time;
        @BindView(R.id.time_content)
        public TextView time_content;

        public AttendanceNormalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Builds one HTML string from the day's clock records and renders it with Html.fromHtml.
         */
        public void bind(NormalAttendanceItem item) {
            date.setText(DateUtils.formatDayOfMonth(item.date));
            time.setText(DateUtils.getWeekdayShortName(item.date));

            StringBuilder content = new StringBuilder();
            if (null != item.attendanceDatas) {
                for (int i = 0; i < item.attendanceDatas.size(); i++) {
                    TimeRecordItem timeItem = item.attendanceDatas.get(i);
                    // A clockTime of 0 falls back to the scheduled timePoint.
                    if (0 == timeItem.clockTime) {
                        content.append(DateUtils.formatDefault(String.valueOf(timeItem.timePoint)));
                    } else {
                        content.append(DateUtils.formatDefault(String.valueOf(timeItem.clockTime)));
                    }
                    // A type 1 record is followed by a grey slash, and a type 2 record by a line
                    // break unless it is the last. For example, records of types 1, 2, 1, 2 render
                    // as two lines, each with two times joined by a slash.
                    if (1 == timeItem.clockType) {
                        content.append("<font color=\"#CCCCCC\"> / </font>");
                    } else if (2 == timeItem.clockType) {
                        if (i != item.attendanceDatas.size() - 1) {
                            content.append("<br>");
                        }
                    }
                }
            }
            time_content.setText(Html.fromHtml(content.toString()));
        }
    }

    /**
     * Called from updateTabSelection with 0.85 and 1.1: the button shrinks to 85% by 27.5% of the
     * run (11/40), grows to 110% by 69%, and ends at its normal size. Scaling both axes with the
     * same keyframes keeps the pulse uniform.
     */
    @TargetApi(11)
    private ObjectAnimator createPulseAnimator(View view, float biggerScale, float smallerScale) {
        // scale 1 -> biggerScale -> smallerScale -> 1 on both axes
        Keyframe frame0 = Keyframe.ofFloat(0.0f, 1.0f);
        Keyframe frame1 = Keyframe.ofFloat(11.0f / 40, biggerScale);
        Keyframe frame2 = Keyframe.ofFloat(69.0f / 100, smallerScale);
        Keyframe frame3 = Keyframe.ofFloat(1.0f, 1.0f);

        return ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofKeyframe("scaleX", frame0, frame1, frame2, frame3),
                PropertyValuesHolder.ofKeyframe("scaleY", frame0, frame1, frame2, frame3)
        );
    }
}
