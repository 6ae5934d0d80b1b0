/*
 * Shows a paged ranking of people by a CRM statistic: customers or contacts entered, follow-up
 * records, contract amount or contract payments received. Settings come either from intent extras
 * or from deep-link string extras, with saved per-user preferences as a fallback. They fill
 * timeMillis, periodType, activityType, selectedIds and scopeType. Each filter control (period
 * picker, department/person picker, sort toggle, scope popup and statistic-type menu) changes one
 * of these fields and then calls reloadRankList. That call clears rankItems and asks
 * CrmStatisticsApi for the first page. dataCallback appends each returned page to rankItems, which
 * the adapter shares, and drives the refresh and footer states.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.crm.adapter.CrmCcRankAdapter;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.CrmStatisticsApi;
import com.pelvara.app.oa.crm.controller.TextThreeLinkageController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员负责对象数排行
 */
@DeepLink("qywzk://crm/rank")
public class CrmRankActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Builds an explicit launch with the period start time, the period type (1 month, 2 week, 3
     * day, 4 quarter) and the statistic scene (1 to 4). initViews reads these back.
     */
    public static Intent buildIntent(Context context, long timeInMillis, int type, int sceneType) {
        Intent intent = new Intent(context, CrmRankActivity.class);
        intent.putExtra(RANK_TIME, timeInMillis);
        intent.putExtra(RESULT_TYPE, type);
        intent.putExtra(RANK_ACTIVITY_TYPE, sceneType);
        return intent;
    }

    /**
     * Without extras, initViews falls back to the start of the current month, period type 1 and
     * scene 1.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmRankActivity.class);
    }

    /**
     * Sort orders passed to every CrmStatisticsApi call; sortOrder starts at DESC and the
     * rank-type button toggles between the two.
     */
    public static final String ASC = "ASC";
    public static final String DESC = "DESC";
    /**
     * Intent extra keys read in initViews; initFromDeepLink uses separate string keys instead.
     */
    public static final String RANK_TIME = "rank_time";
    public static final String RESULT_TYPE = "resultType";
    public static final String RANK_ACTIVITY_TYPE = "activityType";

    /**
     * Label of the statistic-type menu; it is made visible only for scenes 1 and 2, which are the
     * only scenes whose menu gets items.
     */
    private TextView textWithIconView;

    private TextView dateText;

    /**
     * Statistic-type menu; its listener writes countMode and, for scene 2, statType before
     * reloading.
     */
    private QuickMenu typeSelector;

    private TextView departmentText;

    private TextView rankTypeText;

    private CustomSwipeRefreshView swipeLayout;

    private RecyclerView recyclerView;

    /**
     * initDateControllers builds only the controller that matches periodType. The other three stay
     * null, and the date button shows only the matching one.
     */
    private TextTwoLinkageController dateController;

    private TextThreeLinkageController weekController;

    private TextThreeLinkageController dayController;

    private TextThreeLinkageController quarterController;

    /**
     * 负责人或签约人
     */
    private TextView scopeText;
    /**
     * Popup for choosing between the responsible person and the signer, used for the contract
     * scenes 3 and 4; each choice maps to scopeType 1 or 2.
     */
    private OneLinkagePopupWindow scopePopup;
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    /**
     * Dimming layer made visible when a popup opens and hidden again by each popup's dismiss
     * listener.
     */
    private View coverLayout;

    /**
     * Holds the same list object as rankItems, so appending to or clearing that list followed by
     * notifyDataSetChanged is how rows change.
     */
    private CrmCcRankAdapter rankAdapter;

    /**
     * Start instant of the chosen period. The year sent with each request and periodValue are both
     * derived from it, so every picker sets it first and then calls updatePeriodValue.
     */
    private long timeMillis;
    private int periodType;
    /**
     * Number of the period within its year: month 1-12, week of year, day of year or quarter 1-4,
     * matching periodType.
     */
    private int periodValue;
    private int countMode; //0 对应" 录入客户数" 1 对应"录入联系人数"
    private int activityType; //1 客户/联系人，2 跟进记录，3 合同金额，4 合同回款
    /**
     * True while a pull-to-refresh or a load-more is running; it suppresses the blocking loading
     * dialog, and both callback branches reset it to false.
     */
    private boolean isLoadingMore = false;
    private boolean isContactMode;
    private String sortOrder = DESC;
    /**
     * 1 ranks by the responsible person, 2 by the signer; it is sent only for scenes 3 and 4.
     */
    private int scopeType = 1;
    private ContactScopeLoader departmentPicker;
    /**
     * Department or person ids sent with every request as the ranking filter. The picker replaces
     * this list wholesale, and it is also passed to the contact book as the preselection.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Server category key for scene 2, kept in step with the menu position in the typeSelector
     * listener; "TOTAL" matches the first menu item.
     */
    private String statType = "TOTAL";
    /**
     * Per-user preference file, opened in initViews, from which saved filter ids and contract
     * scope types are read.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the adapter is built, because it sets activityType from the
        // intent, and the adapter receives that value.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_cc_rank);
        initToolbar();
        initViews();

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        // 适配器
        rankAdapter = new CrmCcRankAdapter(this, rankItems, activityType);
        // The header/footer wrapper lets the swipe view show its loading footer under the rank
        // rows.
        HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(rankAdapter);

        recyclerView.setAdapter(mAdapter);
        // A deep link of type "contact" selects menu item 1 (the contact count) here instead of
        // requesting directly. In every other case the first page is requested at once with the
        // defaults.
        if (isContactMode) {
            typeSelector.select(1);
        } else {
            requestRankData();
        }
    }

    /**
     * Binds views, restores settings from the deep link or the intent plus preferences, builds the
     * statistic menu and period pickers, then wires the filter buttons. updatePeriodValue,
     * updateDateText and initDateControllers all read timeMillis, periodType and activityType, so
     * those must be set first.
     */
    private void initViews() {
        textWithIconView = (TextView) findViewById(R.id.tv_text_with_icon);
        dateText = (TextView) findViewById(R.id.tv_month);
        departmentText = (TextView) findViewById(R.id.tv_department);
        rankTypeText = (TextView) findViewById(R.id.tv_rank_type);
        scopeText = (TextView) findViewById(R.id.tv_scope_type);
        swipeLayout = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // 选择器
        View dateButton = findViewById(R.id.condition_date_btn);
        View departmentButton = findViewById(R.id.condition_department_btn);
        View rankTypeButton = findViewById(R.id.condition_rank_type_btn);
        View scopeButton = findViewById(R.id.condition_scope_type_btn);
        coverLayout = findViewById(R.id.cover_layout);

        // 箭头图标
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        // getDrawable can yield null; bounds are set only when a drawable exists, because
        // setCompoundDrawables draws nothing without bounds.
        if (arrowDownDrawable != null) {
            arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
        }
        departmentText.setCompoundDrawables(null, null, arrowDownDrawable, null);

        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        if (arrowUpDrawable != null) {
            arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
        }

        // 选择器的数据填充
        String contactIds = "";
        String userId = Account.getInstance().getUserId();
        // The file name includes the user id, so each account on the device keeps its own saved
        // filters.
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + userId, Context.MODE_PRIVATE);
        // Deep-link launches carry string extras and are decoded in initFromDeepLink; this branch
        // never consults preferences.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            initFromDeepLink();
        } else {

            Intent intent = getIntent();
            // Without a time extra, the period starts at the current month, with the month taken
            // as the zero-based Calendar.MONTH value.
            timeMillis = intent.getLongExtra(RANK_TIME, DateUtils.getMonthStartTime(
                    Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH)));
            activityType = intent.getIntExtra(RANK_ACTIVITY_TYPE, 1);
            //1 月排行 2 周排行 3 日排行 4 季度排行
            periodType = intent.getIntExtra(RESULT_TYPE, 1);

            // Each scene has its own saved contact list key. An unknown scene reads nothing and
            // leaves selectedIds empty.
            if (activityType == 1) {
                contactIds = preferences.getString("ccDepContacts", "");
            } else if (activityType == 2) {
                contactIds = preferences.getString("commentDepContacts", "");
            } else if (activityType == 3) {
                contactIds = preferences.getString("contractDepContacts", "");
                scopeButton.setVisibility(View.VISIBLE);
            } else if (activityType == 4) {
                contactIds = preferences.getString("contractPlanDepContacts", "");
                scopeButton.setVisibility(View.VISIBLE);
            }
            // Saved ids are joined with "、". For example, "12、34" splits into ["12","34"], which
            // become the ids 12 and 34 and are then resolved to contacts for the button label.
            if (!TextUtils.isEmpty(contactIds)) {
                List<String> contactList = Arrays.asList(contactIds.split("、"));
                selectedIds.addAll(Contact.toLongIds(contactList));
                List<Contact> contactList1 = ContactManager.getInstance().getContacts(selectedIds);
                departmentText.setText(formatDepartmentText(contactList1));
            }
        }


        // 选择器辅助字段更新
        updatePeriodValue();
        // Runs after timeMillis and periodType are final on both branches, so the label and
        // periodValue describe the restored period.
        updateDateText();

        // 统计类型菜单
        List<QuickMenu.MenuItem> items = new ArrayList<>();
        // Only scenes 1 and 2 get menu entries. Scenes 3 and 4 instead set the title, show the
        // scope button and restore scopeType from their own preference key, defaulting to 1.
        if (activityType == 1) {
            items.add(new QuickMenu.MenuItem(0, "录入客户数"));
            items.add(new QuickMenu.MenuItem(1, "录入联系人数"));
        } else if (activityType == 2) {
            items.add(new QuickMenu.MenuItem(0, "总计"));
            items.add(new QuickMenu.MenuItem(1, "普通"));
            items.add(new QuickMenu.MenuItem(2, "拜访"));
            items.add(new QuickMenu.MenuItem(3, "任务"));
            items.add(new QuickMenu.MenuItem(4, "汇报"));
            items.add(new QuickMenu.MenuItem(5, "日程"));
            items.add(new QuickMenu.MenuItem(6, "项目"));
            items.add(new QuickMenu.MenuItem(7, "审批"));
        } else if (activityType == 3) {
            setTitle("合同金额");
            scopeButton.setVisibility(View.VISIBLE);
            scopeType = preferences.getInt("contract_scope_type", 1);
            updateScopeText();
        } else if (activityType == 4) {
            setTitle("合同回款");
            scopeButton.setVisibility(View.VISIBLE);
            scopeType = preferences.getInt("contract_plan_scope_type", 1);
            updateScopeText();
        }

        // The callback stores the chosen position as countMode. For scene 1 that picks the
        // customer (0) or contact (1) API. For scene 2 the position is mapped to statType before
        // reloading; scenes 3 and 4 never reach this with items.
        typeSelector = new QuickMenu(this, textWithIconView, items, new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String text) {
                countMode = position;
                textWithIconView.setText(text);
                if (activityType == 1) {
                    reloadRankList();
                } else if (activityType == 2) {
                    // The positions follow the order of the menu items added above. For example,
                    // position 2 ("拜访") becomes "OUTDOOR".
                    if (position == 0) {
                        statType = "TOTAL";
                    } else if (position == 1) {
                        statType = "NORMAL";
                    } else if (position == 2) {
                        statType = "OUTDOOR";
                    } else if (position == 3) {
                        statType = "TASK";
                    } else if (position == 4) {
                        statType = "REPORT";
                    } else if (position == 5) {
                        statType = "SCHEDULE";
                    } else if (position == 6) {
                        statType = "PROJECT";
                    } else if (position == 7) {
                        statType = "APPROVAL";
                    }
                    reloadRankList();
                }
            }
        });
        // The menu label is shown only for the two scenes that have statistic types; it starts
        // with the menu's selected label.
        if (activityType == 1 || activityType == 2) {
            textWithIconView.setText(typeSelector.getSelectedLabel());
            textWithIconView.setVisibility(View.VISIBLE);
        }

        // 初始化日期选择器
        initDateControllers();

        // 绑定事件
        dateButton.setOnClickListener(clickListener);
        // All four buttons share one SafeClickListener, which branches on the view id.
        departmentButton.setOnClickListener(clickListener);
        rankTypeButton.setOnClickListener(clickListener);
        scopeButton.setOnClickListener(clickListener);
    }

    /**
     * Decodes the string extras of a deep link. A missing or unmatched "type" leaves activityType
     * at its field default 0 unless the value is one of the five names. A missing "type" defaults
     * to "customer". "contact" also uses scene 1 but sets isContactMode, so onCreate starts on the
     * contact count.
     */
    private void initFromDeepLink() {
        String activityTypeStr = getIntent().getStringExtra("type") == null ? "customer" : getIntent().getStringExtra("type");
        if (TextUtils.equals(activityTypeStr, "customer")) {
            activityType = 1;
        } else if (TextUtils.equals(activityTypeStr, "contact")) {
            activityType = 1;
            isContactMode = true;
        } else if (TextUtils.equals(activityTypeStr, "comment")) {
            activityType = 2;
        } else if (TextUtils.equals(activityTypeStr, "contractAccount")) {
            activityType = 3;
        } else if (TextUtils.equals(activityTypeStr, "contractPlan")) {
            activityType = 4;
        }

        // A missing "resultType" counts as "month"; any unrecognised value also falls to period
        // type 1.
        String resultTypeStr = getIntent().getStringExtra("resultType") == null ? "month" : getIntent().getStringExtra("resultType");
        if (TextUtils.equals(resultTypeStr, "week")) {
            periodType = 2;
        } else if (TextUtils.equals(resultTypeStr, "day")) {
            periodType = 3;
        } else if (TextUtils.equals(resultTypeStr, "quarter")) {
            periodType = 4;
        } else {
            periodType = 1;
        }

        String time = getIntent().getStringExtra("time");
        if (!TextUtils.isEmpty(time)) {
            // The "time" extra is parsed as epoch milliseconds; a non-numeric value makes
            // Long.parseLong throw a NumberFormatException.
            timeMillis = Long.parseLong(time);
        } else {
            timeMillis = DateUtils.getMonthStartTime(
                    Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH));
        }

        // Deep-link ids are comma-separated, unlike the "、" separator used in the saved
        // preferences.
        String scope = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(scope)) {
            List<String> contactList = Arrays.asList(scope.split(","));
            selectedIds.addAll(Contact.toLongIds(contactList));
            List<Contact> contactList1 = ContactManager.getInstance().getContacts(selectedIds);
            departmentText.setText(formatDepartmentText(contactList1));
        }
    }

    /**
     * Derives periodValue from timeMillis for the current periodType. For example, a month period
     * starting in March gives getMonth 2 plus 1, so periodValue is 3. An unknown periodType leaves
     * the previous value.
     */
    private void updatePeriodValue() {
        if (periodType == 1) {
            periodValue = (DateUtils.getMonth(timeMillis) + 1);
        } else if (periodType == 2) {
            periodValue = DateUtils.getWeekOfYear(timeMillis);
        } else if (periodType == 3) {
            periodValue = DateUtils.getDayOfYear(timeMillis);
        } else if (periodType == 4) {
            periodValue = DateUtils.getQuarter(timeMillis);
        }
    }

    /**
     * Renders the selected period as text: year and month, year and week number, an ISO date for a
     * day period, or year and quarter.
     */
    private void updateDateText() {

        int year = DateUtils.getYear(timeMillis);
        if (periodType == 1) {
            int month = DateUtils.getMonth(timeMillis) + 1;
            String desc = String.format("%s年%s月", year, month);
            dateText.setText(desc);

        } else if (periodType == 2) {
            int week = DateUtils.getWeekOfYear(timeMillis);
            String desc = String.format("%s年第%s周", year, week);
            dateText.setText(desc);

        } else if (periodType == 3) {
            // The day period is formatted by the SDK's DateUtils, not the CRM one imported above,
            // from the millisecond value given as a string.
            dateText.setText(com.pelvara.lib.sdk.utils.DateUtils.formatDateIso(String.valueOf(timeMillis)));
        } else if (periodType == 4) {
            int quarter = DateUtils.getQuarter(timeMillis);
            String desc = String.format("%s年第%s季度", year, quarter);
            dateText.setText(desc);
        }
    }

    /**
     * Builds the period picker that matches periodType, plus the scope popup. Each picker's
     * selection handler converts the chosen labels back into timeMillis, refreshes periodValue and
     * the label, and then reloads. Each dismiss handler hides the cover, restores the down arrow
     * and resets the picker's selection to timeMillis.
     */
    private void initDateControllers() {
        List<String> oneLevel = new ArrayList<>();

        List<String> twoWay = new ArrayList<>();

        Map<String, List<String>> dataMap = new HashMap<>();
        // One shared list of month labels, "1月" to "12月", is used by every year entry and as the
        // day picker's month level.
        for (int i = 1; i <= 12; i++) {
            twoWay.add(i + "月");

        }
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        if (activityType == 3 || activityType == 4) {
            // The contract scenes list 30 years beyond the current one, for example from Y+30 down
            // to 2000 when the current year is Y.
            startYear += 30;
        }
        // Years are listed newest first, down to 2000 inclusive, each as "N年".
        for (int i = startYear; i >= 2000; --i) {
            oneLevel.add(i + "年");
            dataMap.put(i + "年", twoWay);
        }


        //绑定年-月二级联动
        if (periodType == 1) {


            dateController = new TextTwoLinkageController(this, oneLevel, dataMap);
            dateController.setOnSelectedListener(new TextTwoLinkageController.TwoLevelListener() {
                @Override
                public void onSelected(String selectedText1, int position1, String selectedText2, int position2) {
                    // Labels are parsed back by cutting at the unit character. For example,
                    // "2020年" gives 2020 and "3月" gives 3; the month is then made zero-based for
                    // getMonthStartTime.
                    int year = StringUtils.toInt(selectedText1.split("年")[0]);
                    int month = StringUtils.toInt(selectedText2.split("月")[0]);
                    timeMillis = DateUtils.getMonthStartTime(year, month - 1);
                    updatePeriodValue();
                    updateDateText();
                    reloadRankList();
                }
            });
            // Resetting the selection on dismiss means a picker closed without choosing shows the
            // period that is actually in effect the next time it opens.
            dateController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    dateText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    dateController.setSelection(DateUtils.getDateField(Calendar.YEAR, timeMillis) + "年", DateUtils.getDateField(Calendar.MONTH, timeMillis) + "月");
                }
            });
            dateController.setSelection(DateUtils.getDateField(Calendar.YEAR, timeMillis) + "年", DateUtils.getDateField(Calendar.MONTH, timeMillis) + "月");
            //绑定年-周二级联动
        } else if (periodType == 2) {

            // Year-to-week picker in two-level mode; the week list is rebuilt for each year from
            // that year's week count.
            weekController = new TextThreeLinkageController(this, oneLevel, new TextThreeLinkageController.LinkageDataProvider() {
                @Override
                public List<String> fetchSecondLevel(String firstLevel, int position) {
                    List<String> weeks = new ArrayList<>();
                    int year = StringUtils.toInt(firstLevel.split("年")[0]);
                    int weekCount = DateUtils.getWeekCountOfYear(year);
                    for (int i = 1; i <= weekCount; ++i) {
                        weeks.add("第" + i + "周");
                    }
                    return weeks;
                }

                @Override
                public List<String> fetchThirdLevel(String firstLevel, int position, String secondLevel, int position1) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);

            weekController.setOnThreeLevelSelectedListener(new TextThreeLinkageController.ThreeLevelListener() {
                @Override
                public void onTwoLevelSelected(String selected1, int position1, String selected2, int position2) {
                    int year = StringUtils.toInt(selected1.split("年")[0]);
                    // position2 is the zero-based index into the "第N周" list, so position 0 is week
                    // 1.
                    timeMillis = DateUtils.getWeekStartTime(year, position2 + 1);
                    updatePeriodValue();
                    updateDateText();
                    reloadRankList();
                }

                @Override
                public void onThreeLevelSelected(String selectedText1, int position1, String selectedText2, int position2, String selectedText3, int position3) {
                }
            });
            weekController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    dateText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    weekController.setSelection(DateUtils.getDateField(Calendar.YEAR, timeMillis) + "年", "第" + DateUtils.getWeekOfYear(timeMillis) + "周", "");
                }
            });
            weekController.setSelection(DateUtils.getDateField(Calendar.YEAR, timeMillis) + "年", "第" + DateUtils.getWeekOfYear(timeMillis) + "周", "");
            //绑定年-月-日三级联动
        } else if (periodType == 3) {
            //第二级仍然是固定的
            final List<String> monthData = twoWay;

            // Year/month/day picker with three levels; the month level is the fixed list, and the
            // day level depends on both the year and the month.
            dayController = new TextThreeLinkageController(this, oneLevel, new TextThreeLinkageController.LinkageDataProvider() {
                @Override
                public List<String> fetchSecondLevel(String firstLevel, int position) {
                    return monthData;
                }

                @Override
                public List<String> fetchThirdLevel(String firstLevel, int position1, String secondLevel, int position2) {

                    // The zero-based month position goes straight to getMaxDayOfMonth, and the day
                    // labels run from 1 to that maximum, for example 1日 to 29日 when it returns 29.
                    int maxDays = DateUtils.getMaxDayOfMonth(StringUtils.toInt(firstLevel.split("年")[0]), position2);

                    List<String> dayData = new ArrayList<>();
                    for (int i = 1; i <= maxDays; ++i) {
                        dayData.add(i + "日");
                    }
                    return dayData;
                }
            });
            dayController.setOnThreeLevelSelectedListener(new TextThreeLinkageController.ThreeLevelListener() {
                @Override
                public void onTwoLevelSelected(String selectedText1, int position1, String selectedText2, int position2) {
                }

                @Override
                public void onThreeLevelSelected(String selectedText1, int position1, String selectedText2, int position2, String selectedText3, int position3) {
                    int year = StringUtils.toInt(selectedText1.split("年")[0]);
                    // The month position is passed as-is (zero-based), and the day position is
                    // made one-based.
                    timeMillis = DateUtils.getDayStartTime(year, position2, position3 + 1);
                    updatePeriodValue();
                    updateDateText();
                    reloadRankList();
                }
            });

            dayController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    dateText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    dayController.setSelection(DateUtils.getDateField(Calendar.YEAR, timeMillis) + "年",
                            DateUtils.getDateField(Calendar.MONTH, timeMillis) + "月",
                            DateUtils.getDayOfMonth(timeMillis) + "日");
                }
            });
            dayController.setSelection(DateUtils.getDateField(Calendar.YEAR, timeMillis) + "年", DateUtils.getDateField(Calendar.MONTH, timeMillis) + "月", DateUtils.getDayOfMonth(timeMillis) + "日");
            //绑定年-季度二级联动
        } else if (periodType == 4) {


            // Year-to-quarter picker; every year offers the same four labels, 第1季度 to 第4季度.
            quarterController = new TextThreeLinkageController(this, oneLevel, new TextThreeLinkageController.LinkageDataProvider() {
                @Override
                public List<String> fetchSecondLevel(String firstLevel, int position) {
                    List<String> quarters = new ArrayList<>();
                    for (int i = 1; i < 5; ++i) {
                        quarters.add("第" + i + "季度");
                    }
                    return quarters;
                }

                @Override
                public List<String> fetchThirdLevel(String firstLevel, int position, String secondLevel, int position1) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            quarterController.setOnThreeLevelSelectedListener(new TextThreeLinkageController.ThreeLevelListener() {
                @Override
                public void onTwoLevelSelected(String selected1, int position1, String selected2, int position2) {
                    int year = StringUtils.toInt(selected1.split("年")[0]);
                    // The zero-based index becomes the quarter number. For example, position 2
                    // ("第3季度") asks for quarter 3's start time.
                    timeMillis = DateUtils.getQuarterStartTime(year, position2 + 1);
                    updatePeriodValue();
                    updateDateText();
                    reloadRankList();
                }

                @Override
                public void onThreeLevelSelected(String selectedText1, int position1, String selectedText2, int position2, String selectedText3, int position3) {
                }
            });
            quarterController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    dateText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    quarterController.setSelection(DateUtils.getDateField(Calendar.YEAR, timeMillis) + "年", "第" + DateUtils.getQuarter(timeMillis) + "季度", "");
                }
            });
            quarterController.setSelection(DateUtils.getDateField(Calendar.YEAR, timeMillis) + "年", "第" + DateUtils.getQuarter(timeMillis) + "季度", "");
        }

        // The order of scopeData fixes the mapping. Index 0 is the responsible person (scopeType
        // 1) and any other index is the signer (scopeType 2); the popup opens on the entry
        // matching the current scopeType.
        List<String> scopeData = new ArrayList<>();
        scopeData.add("负责人");
        scopeData.add("签约人");
        String defaultValue = scopeType == 1 ? "负责人" : "签约人";
        scopePopup = new OneLinkagePopupWindow(this, scopeData, defaultValue, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                scopePopup.dismiss();
                int newType = index == 0 ? 1 : 2;
                // The list is reloaded only when the scope actually changes, so picking the
                // current entry again only closes the popup.
                if (scopeType != newType) {
                    scopeType = newType;
                    updateScopeText();
                    reloadRankList();
                }
            }
        });
        scopePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverLayout.setVisibility(View.GONE);
                scopeText.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });
    }

    /**
     * Builds the department button label from the chosen contacts and also recolours the button,
     * grey for the prompt and orange when a filter is set.
     */
    private String formatDepartmentText(List<Contact> contacts) {
        String content;
        if (contacts.isEmpty()) {
            departmentText.setTextColor(getResources().getColor(R.color.color_333333));
            content = "选择部门或人员";
        } else {
            departmentText.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder sb = new StringBuilder();
            for (Contact contact : contacts) {
                sb.append(contact.getFullName()).append('、');
            }

            // Drops the trailing "、" left by the loop.
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
                sb.deleteCharAt(sb.length() - 1);
            }
            // Labels longer than 8 characters are cut to 8 plus "...". For example, the names
            // "Alpha" and "Beta" join to "Alpha、Beta", which has 10 characters and is shown as
            // "Alpha、Be...".
            if (sb.length() > 8) {
                String part = sb.subSequence(0, 8).toString();
                content = part + "...";
            } else {
                content = sb.toString();
            }
        }
        return content;
    }

    /**
     * Starts the list over from offset 0: it empties the shared list, resets the footer, then
     * requests the first page. The adapter is notified only when data arrives, so the rows on
     * screen stay until then.
     */
    private void reloadRankList() {
        rankItems.clear();
        swipeLayout.setState(LoadingFooter.State.Normal);
        requestRankData();
    }

    /**
     * Sends the request for the current scene and filters to CrmStatisticsApi, with the year of
     * timeMillis, the period type and value, the filter ids and the sort order. The current list
     * size is the offset and each page holds 20 items; for example, after two full pages the next
     * request asks from offset 40.
     */
    private void requestRankData() {
        // Refreshes and load-more keep the swipe or footer indicator instead of the blocking
        // dialog.
        if (!isLoadingMore) {
            showLoading();
        }
        if (activityType == 1) {

            // Scene 1 chooses the API by countMode. Any countMode other than 0 or 1 sends no
            // request.
            if (countMode == 0) {
                CrmStatisticsApi.loadCustomerRating(this,
                        DateUtils.getYear(timeMillis),
                        periodType, periodValue,
                        selectedIds, sortOrder,
                        rankItems.size(), 20, dataCallback);
            } else if (countMode == 1) {
                CrmStatisticsApi.loadContactRating(this,
                        DateUtils.getYear(timeMillis),
                        periodType, periodValue,
                        selectedIds, sortOrder,
                        rankItems.size(), 20, dataCallback);
            }
        } else if (activityType == 2) {
            // Scene 2 also sends statType to select the follow-up category.
            CrmStatisticsApi.loadCommentRatingByType(this,
                    DateUtils.getYear(timeMillis),
                    periodType, periodValue,
                    selectedIds, sortOrder, rankItems.size(), 20, statType, dataCallback);
        } else if (activityType == 3) {
            // The contract scenes also send scopeType, so the ranking is by responsible person or
            // by signer.
            CrmStatisticsApi.loadContractAmountRating(this,
                    DateUtils.getYear(timeMillis),
                    periodType, periodValue,
                    selectedIds, sortOrder,
                    rankItems.size(), 20, scopeType, dataCallback);
        } else if (activityType == 4) {
            CrmStatisticsApi.loadContractPaidRating(this,
                    DateUtils.getYear(timeMillis),
                    periodType, periodValue,
                    selectedIds, sortOrder,
                    rankItems.size(), 20, scopeType, dataCallback);
        }
    }

    /**
     * Shows the direction that the sortOrder value stands for, and marks the control orange once
     * it has been used.
     */
    private void updateRankTypeText() {
        if (TextUtils.equals(sortOrder, DESC)) {
            rankTypeText.setText("排名从高到低");
        } else {
            rankTypeText.setText("排名从低到高");
        }
        rankTypeText.setTextColor(getResources().getColor(R.color.crm_color_orange));
    }

    /**
     * Any scopeType other than 1 is shown as the signer.
     */
    private void updateScopeText() {
        if (scopeType == 1) {
            scopeText.setText("按负责人");
        } else {
            scopeText.setText("按签约人");
        }
        scopeText.setTextColor(getResources().getColor(R.color.crm_color_orange));
    }

    /**
     * Load-more asks for the next page; the offset comes from the number of items already loaded.
     */
    @Override
    public void onLoad() {
        isLoadingMore = true;
        requestRankData();
    }

    /**
     * Pull-to-refresh reloads from the first page. Setting isLoadingMore first keeps the blocking
     * dialog from showing over the swipe spinner.
     */
    @Override
    public void onRefresh() {
        isLoadingMore = true;
        reloadRankList();
    }

    /**
     * The one result list, shared with rankAdapter. Requests read its size as the paging offset,
     * and dataCallback appends to it.
     */
    List<StatisticRankItem> rankItems = new ArrayList<>();
    /**
     * Handles the four filter buttons. The date and scope buttons open popups over the cover; the
     * department button opens the contact picker; the rank-type button flips the sort order and
     * reloads.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.condition_date_btn:
                    dateText.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    coverLayout.setVisibility(View.VISIBLE);
                    // Only the controller built for periodType exists, so the branch must match
                    // the one taken in initDateControllers.
                    if (periodType == 1) {
                        dateController.show(findViewById(R.id.divider));
                    } else if (periodType == 2) {
                        weekController.show(findViewById(R.id.divider));
                    } else if (periodType == 3) {
                        dayController.show(findViewById(R.id.divider));
                    } else if (periodType == 4) {
                        quarterController.show(findViewById(R.id.divider));
                    }
                    break;
                case R.id.condition_scope_type_btn:
                    scopeText.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    coverLayout.setVisibility(View.VISIBLE);
                    scopePopup.showAsDropDown(findViewById(R.id.divider));
                    break;

                case R.id.condition_department_btn:

                    // The scope loader and its callback are created once and reused, but
                    // loadPrincipalScope runs on every click. Each resolved scope then opens the
                    // contact book again.
                    if (departmentPicker == null) {
                        departmentPicker = new ContactScopeLoader(CrmRankActivity.this);
                        departmentPicker.setCallback(new ContactScopeLoader.ScopeCallback() {
                            @Override
                            public void onScopeResolved(List<Long> departmentIds, List<Long> personnelIds) {
                                // The contact book opens in multi-select with the current filter
                                // preselected. On confirm the chosen ids replace selectedIds, the
                                // label is rebuilt and the list reloads; returning true accepts
                                // the selection.
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                        selectedIds, new ContactBookParam.SelectCallback() {
                                            @Override
                                            public boolean onSelect(List<Long> selectedIds, int tag) {
                                                CrmRankActivity.this.selectedIds.clear();
                                                CrmRankActivity.this.selectedIds.addAll(selectedIds);
                                                departmentText.setText(formatDepartmentText(ContactManager.getInstance().getContacts(selectedIds)));
                                                reloadRankList();
                                                return true;
                                            }
                                        });

                                // The contact book's sections are built with the resolved
                                // departments first, as one group titled "部门" (only when there are
                                // any), followed by the sections built from the resolved people.
                                ArrayList<ContactGroup> sections = new ArrayList<>();
                                ArrayList<ContactGroup> prev = new ArrayList<>();
                                if (!departmentIds.isEmpty()) {
                                    ContactGroup group = new ContactGroup();
                                    group.selected = true;
                                    group.name = "部门";
                                    group.contacts = ContactManager.getInstance().getContacts(departmentIds);
                                    prev.add(group);
                                }

                                ArrayList<ContactGroup> g = new ArrayList<>();
                                ContactManager.buildSections(ContactManager.getInstance().getContacts(personnelIds), g);
                                sections.addAll(prev);
                                sections.addAll(g);
                                param.sourceSections = sections;
                                // Search is limited to the sections supplied here.
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CrmRankActivity.this, param);
                            }
                        });
                    }
                    departmentPicker.loadPrincipalScope();
                    break;

                case R.id.condition_rank_type_btn:
                    // Any value other than ASC, including the initial DESC, switches to ASC, so
                    // the order alternates on each tap.
                    if (TextUtils.equals(sortOrder, ASC)) {
                        sortOrder = DESC;
                    } else {
                        sortOrder = ASC;
                    }
                    updateRankTypeText();
                    reloadRankList();
                    break;
            }
        }
    };

    /**
     * Receives each page. The first element of the result is cast to the list of rank items.
     */
    private ResultCallback dataCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object... report) {
            // The dialog was shown only for non-background loads, so it is dismissed only in that
            // case.
            if (!isLoadingMore) {
                dismissLoading();
            }
            List<StatisticRankItem> rankItems = (List<StatisticRankItem>) report[0];
            // A non-empty page is appended and the footer is set back to normal. An empty page
            // after earlier data marks the end of the list. An empty first page changes nothing,
            // so the list stays empty.
            if (com.pelvara.app.oa.crm.util.CollectionUtils.isNotEmpty(rankItems)) {
                CrmRankActivity.this.rankItems.addAll(rankItems);
                rankAdapter.notifyDataSetChanged();
                swipeLayout.setState(LoadingFooter.State.Normal);
            } else if (CrmRankActivity.this.rankItems.size() > 0 &&
                    rankItems.size() == 0) {
                swipeLayout.setState(LoadingFooter.State.TheEnd);
            }
            // Both outcomes stop the swipe spinner and clear isLoadingMore, so the next load
            // starts in a known state.
            swipeLayout.setRefreshing(false);
            isLoadingMore = false;
        }

        @Override
        public void onError(String error) {
            // The server's error text is shown as a toast. The dialog is dismissed whether or not
            // it was shown, and rankItems keeps whatever was already loaded.
            Toast.makeText(CrmRankActivity.this, error, Toast.LENGTH_SHORT).show();
            dismissLoading();
            swipeLayout.setRefreshing(false);
            isLoadingMore = false;
        }
    };
}
