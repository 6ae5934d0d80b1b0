/*
 * Shows a paged list of contracts for a statistics view, filtered by a time period, a set of
 * chosen departments or people, and a scope type, and fetches each page through ContractApi. On
 * creation it finds the views, restores the filters from a per-user SharedPreferences file, builds
 * the one date picker that matches resultType, and loads the first page. Every filter change,
 * pull-to-refresh and EventBus event goes through reloadContracts, which empties the shared
 * contracts list so the next request starts at offset zero. Scrolling to the end calls
 * loadContracts to append the next page. Each popup shows a cover layout and an up arrow while
 * open, and its dismiss listener hides the cover and restores the down arrow.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.controller.TextThreeLinkageController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.TimeUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh, load-more and item-click listener, so the swipe view and the adapter
 * call back into onRefresh, onLoad and onItemClick.
 */
public class ContractStatisticListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    private IconCompoundText yearCondition;                 //  时间条件
    private IconCompoundText departmentCondition;           //  选择的部门
    private IconCompoundText scopeTypeCondition;            //  范围类型
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private View emptyView;

    private ContractListAdapter adapter;
    /**
     * The adapter holds this same list, and its size doubles as the paging offset sent with each
     * request, so clearing it restarts paging at offset zero.
     */
    private List<ContractModel> contracts = new ArrayList<>();

    /**
     * Per-user preference file read in loadPreferences for the saved year, time, result type,
     * scope type and department ids.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Only the controller matching resultType is built in initLinkageControllers and the others
     * stay null; the click handler branches on the same resultType value.
     */
    private TextTwoLinkageController twoLevelLinkageController;
    private TextThreeLinkageController halfYearLinkageController;
    private TextThreeLinkageController quarterLinkageController;
    private TextThreeLinkageController seasonLinkageController;
    private OneLinkagePopupWindow scopePopupWindow;

    /**
     * Created on the first department click and reused afterwards.
     */
    private ContactScopeLoader departmentPicker;

    /**
     * Shown while no popup is open; arrowUpDrawable replaces it on a condition while that
     * condition's popup is showing.
     */
    private Drawable arrowDownDrawable;//  带箭头的绘制
    private Drawable arrowUpDrawable;

    private int resultType;//  条件统计的类型：1 月、2 周、3 日、4 季度
    private int year;
    private int period;//  时间段：月、年内第几周、年内第几天、季度
    /**
     * Start of the chosen period; pickers compare new start times against it to skip redundant
     * reloads, and both period and the year label are derived from it.
     */
    private long selectedTime;//  指定的时间戳
    /**
     * Either 1 or 2, matching the scope popup's first and second item, and sent as-is to the API.
     */
    private int scopeType = 1;
    /**
     * Ids chosen in the contact book; they are pre-selected when the picker opens and sent with
     * every contract request.
     */
    private List<Long> departmentIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list_in_condition);
        // Registered here and unregistered in onDestroy so the onEvent handlers at the end reload
        // the list while the activity exists.
        EventBus.getDefault().register(this);
        // Must come first: loadPreferences writes into the condition views and reloadContracts
        // uses swipeRefreshView, both found here.
        initViews();
        // Sets resultType, selectedTime and period, which the first request reads.
        loadPreferences();
        reloadContracts();
    }

    private void initViews() {
        initToolbar();
        setTitle("");
        yearCondition = (IconCompoundText) findView(R.id.condition_year);
        departmentCondition = (IconCompoundText) findView(R.id.condition_department);
        scopeTypeCondition = (IconCompoundText) findView(R.id.condition_scope_type);

        // setCompoundDrawables draws with the drawable's own bounds, so each arrow gets its
        // intrinsic size as bounds first; without that it would have zero size.
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        if (arrowDownDrawable != null) {
            arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
        }
        yearCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
        departmentCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
        scopeTypeCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);

        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        if (arrowUpDrawable != null) {
            arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
        }

        swipeRefreshView = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findView(R.id.empty_view);

        // The adapter gets the contracts list itself, so appending to or clearing that list is
        // what changes its rows; it is wrapped in a header/footer adapter.
        adapter = new ContractListAdapter(this, contracts);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_contract);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("");

        // All three conditions share one SafeClickListener that dispatches on view id.
        yearCondition.setOnClickListener(singleClickListener);
        departmentCondition.setOnClickListener(singleClickListener);
        scopeTypeCondition.setOnClickListener(singleClickListener);

        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
    }

    private void loadPreferences() {
        // The file name includes the user id, so each account keeps its own filters.
        sharedPreferences = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), MODE_PRIVATE);
        year = sharedPreferences.getInt("contract_year", Calendar.getInstance().get(Calendar.YEAR));// 默认当年
        selectedTime = sharedPreferences.getLong("contract_amount_selected_time", System.currentTimeMillis());// 默认当前时间
        resultType = sharedPreferences.getInt("contract_result_type", 1);// 默认统计月度
        // Defaults to 1, the first scope item.
        scopeType = sharedPreferences.getInt("contract_scope_type", 1);
        // Must run after resultType is read, since it builds only the picker for that type and
        // positions it from year and selectedTime.
        initLinkageControllers();
        initScopePopup();
        updateYearText();
        // Derives period from the restored selectedTime before onCreate's first request.
        updateSelectedPeriod();
        updateScopeText();
        // Saved ids are one string joined by '、'; each piece becomes an id through
        // Contact.toLongIds and the ids are looked up to build the label. With nothing saved,
        // departmentIds stays empty and the label keeps its layout text.
        String contacts = sharedPreferences.getString("contractDepContacts", "");
        if (!TextUtils.isEmpty(contacts)) {
            List<String> contactList = Arrays.asList(contacts.split("、"));
            departmentIds.addAll(Contact.toLongIds(contactList));
            ArrayList<Contact> _contacts = ContactManager.getInstance().getContacts(departmentIds);
            departmentCondition.setText(formatDepartmentNames(_contacts));
        }
    }

    private void initLinkageControllers() {
        List<String> yearList = new ArrayList<>();
        List<String> monthList = new ArrayList<>();
        Map<String, List<String>> twoLevelData = new HashMap<>();
        // The same monthList instance, holding "1" to "12", is the second level for every year
        // here and for the day picker below.
        for (int i = 1; i <= 12; i++) {
            monthList.add(i + "");
        }
        // Years run from 30 past the current year down to 2000, newest first, so the list has
        // (current year minus 1969) entries.
        for (int i = Calendar.getInstance().get(Calendar.YEAR) + 30; i >= 2000; i--) {
            yearList.add(i + "");
            twoLevelData.put(i + "", monthList);
        }
        // Builds exactly one picker; resultType is not reassigned anywhere in this class after
        // loadPreferences, so the branch chosen here still matches the one the click handler
        // takes.
        if (resultType == 1) {
            twoLevelLinkageController = new TextTwoLinkageController(this, yearList, twoLevelData);
            twoLevelLinkageController.setOnSelectedListener(new TextTwoLinkageController.TwoLevelListener() {
                @Override
                public void onSelected(String year, int yearIndex, String month, int monthIndex) {
                    int yearInt = StringUtils.toInt(year.replace("", ""));
                    int monthInt = StringUtils.toInt(month.replace("", ""));
                    // Returns without a reload when year and month are unchanged; the picked month
                    // text is compared to DateUtils.getMonth after subtracting one, so picking "3"
                    // matches a stored value of 2.
                    if (ContractStatisticListActivity.this.year == yearInt && DateUtils.getMonth(selectedTime) == monthInt - 1) {
                        return;
                    }
                    ContractStatisticListActivity.this.year = yearInt;
                    // The stored time becomes the start of the picked month, using the same value
                    // minus one.
                    ContractStatisticListActivity.this.selectedTime = DateUtils.getMonthStartTime(yearInt, monthInt - 1);
                    // period must be refreshed before reloadContracts because the request sends
                    // period, not selectedTime; every picker listener below keeps this order.
                    updateSelectedPeriod();
                    updateYearText();
                    reloadContracts();
                }
            });
            // Dismissing hides the cover, flips the arrow back and moves the wheels to the last
            // applied selection, so a scroll that was never confirmed is not shown next time.
            twoLevelLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    // restore last selected date
                    twoLevelLinkageController.setSelection(year + "", DateUtils.getDateField(Calendar.MONTH, selectedTime) + "");
                }
            });
            // Initial wheel position from the restored state.
            twoLevelLinkageController.setSelection(year + "", DateUtils.getDateField(Calendar.MONTH, selectedTime) + "");

        } else if (resultType == 2) {
            // Week picker with two levels, year then week numbers; the third level is unused here
            // and returns null.
            halfYearLinkageController = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.LinkageDataProvider() {

                @Override
                public List<String> fetchSecondLevel(String firstLevelText, int firstLevelIndex) {
                    List<String> weeks = new ArrayList<>();
                    // The week count depends on the chosen year, so the list is rebuilt per year;
                    // a count of 52 gives texts "1" to "52".
                    int weekOfYear = DateUtils.getWeekCountOfYear(StringUtils.toInt(firstLevelText));
                    for (int i = 1; i <= weekOfYear; i++) {
                        weeks.add("" + i + "");
                    }
                    return weeks;
                }

                @Override
                public List<String> fetchThirdLevel(String firstLevelText, int firstLevelIndex, String secondLevelText, int secondLevelIndex) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            halfYearLinkageController.setOnThreeLevelSelectedListener(new TextThreeLinkageController.ThreeLevelListener() {
                @Override
                public void onTwoLevelSelected(String year, int yearIndex, String week, int weekIndex) {
                    int yearInt = StringUtils.toInt(year);
                    // Wheel index 0 is week 1, hence the shift by one; comparing start times means
                    // reselecting the same week does nothing.
                    long startTime = DateUtils.getWeekStartTime(yearInt, weekIndex + 1);
                    if (selectedTime == startTime) {
                        return;
                    }
                    ContractStatisticListActivity.this.year = yearInt;
                    ContractStatisticListActivity.this.selectedTime = startTime;
                    updateSelectedPeriod();
                    updateYearText();
                    reloadContracts();
                }

                @Override
                public void onThreeLevelSelected(String year, int yearIndex, String secondLevelText, int secondLevelIndex, String thirdLevelText, int thirdLevelIndex) {

                }
            });
            halfYearLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    // restore last selected date
                    halfYearLinkageController.setSelection(year + "", DateUtils.getWeekOfYear(selectedTime) + "" + "", "");
                }
            });
            halfYearLinkageController.setSelection(year + "", DateUtils.getWeekOfYear(selectedTime) + "" + "", "");

        } else if (resultType == 3) {
            // Day picker with three levels: year, month, then the days of that month.
            quarterLinkageController = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.LinkageDataProvider() {

                @Override
                public List<String> fetchSecondLevel(String firstLevelText, int firstLevelIndex) {
                    // Reuses the 12-entry month list for every year.
                    return monthList;
                }

                @Override
                public List<String> fetchThirdLevel(String firstLevelText, int firstLevelIndex, String secondLevelText, int secondLevelIndex) {
                    // The zero-based month index goes to getMaxDayOfMonth unchanged, and the day
                    // list is rebuilt for each year and month with one entry per day from 1 to
                    // that maximum.
                    int monthIndex = secondLevelIndex;
                    int year = StringUtils.toInt(firstLevelText);
                    int maxDayOfMonth = DateUtils.getMaxDayOfMonth(year, monthIndex);
                    List<String> dayList = new ArrayList<>();
                    for (int i = 1; i <= maxDayOfMonth; i++) {
                        dayList.add(i + "");
                    }
                    return dayList;
                }
            });
            quarterLinkageController.setOnThreeLevelSelectedListener(new TextThreeLinkageController.ThreeLevelListener() {
                @Override
                public void onTwoLevelSelected(String year, int yearIndex, String month, int monthIndex) {

                }

                @Override
                public void onThreeLevelSelected(String year, int yearIndex, String month, int monthIndex, String day, int dayIndex) {
                    int yearInt = StringUtils.toInt(year);
                    // monthIndex is passed as-is while dayIndex is shifted by one because the day
                    // list starts at "1"; month index 4 with day index 9 asks for day 10 of that
                    // month.
                    long startTime = DateUtils.getDayStartTime(yearInt, monthIndex, dayIndex + 1);
                    if (selectedTime == startTime) {
                        return;
                    }
                    ContractStatisticListActivity.this.year = yearInt;
                    ContractStatisticListActivity.this.selectedTime = startTime;
                    updateSelectedPeriod();
                    updateYearText();
                    reloadContracts();
                }
            });
            quarterLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    // restore last selected date
                    quarterLinkageController.setSelection(year + "", DateUtils.getDateField(Calendar.MONTH, selectedTime) + "", DateUtils.getDayOfMonth(selectedTime) + "");
                }
            });
            quarterLinkageController.setSelection(year + "", DateUtils.getDateField(Calendar.MONTH, selectedTime) + "", DateUtils.getDayOfMonth(selectedTime) + "");
        } else if (resultType == 4) {
            // Quarter picker with two levels, year then quarters.
            seasonLinkageController = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.LinkageDataProvider() {
                @Override
                public List<String> fetchSecondLevel(String firstLevelText, int firstLevelIndex) {
                    List<String> quarterList = new ArrayList<>();
                    // Builds "1" to "4"; the loop stops before 5.
                    for (int i = 1; i < 5; i++) {
                        quarterList.add("" + i + "");
                    }
                    return quarterList;
                }

                @Override
                public List<String> fetchThirdLevel(String firstLevelText, int firstLevelIndex, String secondLevelText, int secondLevelIndex) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            seasonLinkageController.setOnThreeLevelSelectedListener(new TextThreeLinkageController.ThreeLevelListener() {
                @Override
                public void onTwoLevelSelected(String year, int yearIndex, String quarter, int quarterIndex) {
                    int yearInt = StringUtils.toInt(year);
                    // Index 0 to 3 maps to quarter 1 to 4.
                    long startTime = DateUtils.getQuarterStartTime(yearInt, quarterIndex + 1);
                    if (selectedTime == startTime) {
                        return;
                    }
                    ContractStatisticListActivity.this.year = yearInt;
                    ContractStatisticListActivity.this.selectedTime = startTime;
                    updateSelectedPeriod();
                    updateYearText();
                    reloadContracts();
                }

                @Override
                public void onThreeLevelSelected(String year, int yearIndex, String secondLevelText, int secondLevelIndex, String thirdLevelText, int thirdLevelIndex) {

                }
            });
            seasonLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    // restore last selected date
                    seasonLinkageController.setSelection(DateUtils.getDateField(Calendar.YEAR, selectedTime) + "", DateUtils.getQuarter(selectedTime) + "" + "", "");
                }
            });
            // Unlike the other pickers, this one takes the year from selectedTime rather than from
            // the year field.
            seasonLinkageController.setSelection(DateUtils.getDateField(Calendar.YEAR, selectedTime) + "", DateUtils.getQuarter(selectedTime) + "" + "", "");
        }
    }

    /**
     * Builds the two-item scope list; a selection always closes the popup but reloads only when
     * the scope type actually changes.
     */
    private void initScopePopup() {
        List<String> itemTexts = new ArrayList<>();
        itemTexts.add("");
        itemTexts.add("");
        String checkedText = scopeType == 1 ? "" : "";
        scopePopupWindow = new OneLinkagePopupWindow(this, itemTexts, checkedText, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                scopePopupWindow.dismiss();
                // Index 0 means scope type 1, any other index means 2.
                int selectedScopeType = index == 0 ? 1 : 2;
                if (scopeType != selectedScopeType) {
                    scopeType = selectedScopeType;
                    updateScopeText();
                    reloadContracts();
                }
            }
        });
        // Closing without a selection still hides the cover and restores the down arrow.
        scopePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findView(R.id.cover_layout).setVisibility(View.GONE);
                scopeTypeCondition.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });
    }

    /**
     * Turns selectedTime into the period number sent to the API for the current resultType: month
     * 1 to 12, week of year, day of year, or quarter 1 to 4; for any other resultType period keeps
     * its previous value.
     */
    private void updateSelectedPeriod() {
        if (resultType == 1) {
            // One is added to DateUtils.getMonth, so the third month of a year gives period 3.
            period = DateUtils.getMonth(selectedTime) + 1;
        } else if (resultType == 2) {
            period = DateUtils.getWeekOfYear(selectedTime);
        } else if (resultType == 3) {
            period = DateUtils.getDayOfYear(selectedTime);
        } else if (resultType == 4) {
            period = DateUtils.getQuarter(selectedTime);
        }
    }

    // 更新当前时间显示
    private void updateYearText() {
        // Takes the year from selectedTime, not from the year field, and builds a label per
        // resultType; the day type formats the timestamp string with TimeUtils instead of a
        // pattern.
        int year = DateUtils.getYear(selectedTime);
        if (resultType == 1) {
            int month = DateUtils.getMonth(selectedTime) + 1;
            String text = String.format("", year, month);
            yearCondition.setText(text);
        } else if (resultType == 2) {
            String text = String.format("", year, DateUtils.getWeekOfYear(selectedTime));
            yearCondition.setText(text);
        } else if (resultType == 3) {
            yearCondition.setText(TimeUtils.formatDate(String.valueOf(selectedTime)));
        } else if (resultType == 4) {
            String text = String.format("", year, DateUtils.getQuarter(selectedTime));
            yearCondition.setText(text);
        }
    }

    /**
     * The label depends on scopeType, but the text color is orange in both cases.
     */
    private void updateScopeText() {
        if (scopeType == 1) {
            scopeTypeCondition.setText("");
        } else {
            scopeTypeCondition.setText("");
        }
        scopeTypeCondition.setTextColor(getResources().getColor(R.color.crm_color_orange));
    }

    /**
     * Returns the label text and, as a side effect, sets the department label's color: dark
     * default for an empty selection, orange otherwise.
     */
    private String formatDepartmentNames(List<Contact> contacts) {
        // An empty selection yields the placeholder prompt, the same text used as the contact
        // book's title.
        if (contacts.isEmpty()) {
            departmentCondition.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        } else {
            departmentCondition.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder builder = new StringBuilder();
            // Names are joined with '、' and the trailing separator removed, so names A and B go
            // from A、B、 to A、B.
            for (Contact contact : contacts) {
                builder.append(contact.getFullName()).append('、');
            }

            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
                builder.deleteCharAt(builder.length() - 1);
            }

            // Labels longer than 8 characters keep their first 8 plus "...", so a 12-character
            // join becomes 8 characters and the ellipsis.
            if (builder.length() > 8) {
                return builder.subSequence(0, 8).toString() + "...";
            }
            return builder.toString();
        }
    }

    /**
     * Entry point for every filter change, refresh and event.
     */
    private void reloadContracts() {
        // Clearing makes contracts.size() zero, so loadContracts asks for the first page; the
        // footer is reset in case an earlier load ended in TheEnd or NetWorkError.
        contracts.clear();
        swipeRefreshView.setState(LoadingFooter.State.Normal);
        loadContracts();
    }

    private void loadContracts() {
        showLoading();
        // Requests 20 items starting at the number already loaded, so after two full pages the
        // offset is 40; the filter fields are read at call time, so they must be set before this
        // call.
        ContractApi.getStatisticsAmount(this, departmentIds, year, period, resultType, contracts.size(), 20, scopeType, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                // The callback's data is cast unchecked to a list of ContractModel.
                List<ContractModel> models = (List<ContractModel>) data;
                // A non-empty page is appended and leaves paging open.
                if (CollectionUtils.isNotEmpty(models)) {
                    contracts.addAll(models);
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                } else if (!CollectionUtils.isNotEmpty(models) && CollectionUtils.isNotEmpty(contracts)) {
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }
                // Visibility follows the whole list, not just this page.
                emptyView.setVisibility(contracts.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(String message) {
                // On failure the loaded items stay, the footer shows the network error state and
                // the server message is shown in a toast.
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setState(LoadingFooter.State.NetWorkError);
                Toast.makeText(ContractStatisticListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("");
        item.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.iv_right) {
            // Opens the ranking screen with the current period start and result type; the third
            // argument is a fixed 3.
            startActivity(CrmRankActivity.buildIntent(this, selectedTime, resultType, 3));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, pairing with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from the first page.
        reloadContracts();
    }

    @Override
    public void onLoad() {
        // Load-more appends the next page at the current offset without clearing.
        loadContracts();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = ContractDetailActivity.buildIntent(this);
        // The chosen model is stashed under the detail activity's class before it starts, so the
        // detail screen gets the object without it going into the intent.
        AppHelper.stashByClass(ContractDetailActivity.class, contracts.get(position));
        startActivity(intent);
    }

    /**
     * Static factory that callers use to open this screen.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, ContractStatisticListActivity.class);
    }

    /**
     * Set up when the instance is constructed, before onCreate, so it is ready when initViews
     * attaches it.
     */
    private SafeClickListener singleClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.condition_year:
                    yearCondition.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    // The cover is shown with each popup and hidden again by that popup's dismiss
                    // listener.
                    findView(R.id.cover_layout).setVisibility(View.VISIBLE);
                    // Shows the picker built for the current resultType below the top divider.
                    if (resultType == 1) {
                        twoLevelLinkageController.show(findViewById(R.id.top_divider));
                    } else if (resultType == 2) {
                        halfYearLinkageController.show(findViewById(R.id.top_divider));
                    } else if (resultType == 3) {
                        quarterLinkageController.show(findViewById(R.id.top_divider));
                    } else if (resultType == 4) {
                        seasonLinkageController.show(findViewById(R.id.top_divider));
                    }
                    break;
                case R.id.condition_scope_type:
                    scopeTypeCondition.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    findView(R.id.cover_layout).setVisibility(View.VISIBLE);
                    scopePopupWindow.showAsDropDown(findViewById(R.id.top_divider));
                    break;
                case R.id.condition_department:
                    // The loader and its callback are created once and reused on later clicks.
                    if (departmentPicker == null) {
                        departmentPicker = new ContactScopeLoader(ContractStatisticListActivity.this);
                        departmentPicker.setCallback(new ContactScopeLoader.ScopeCallback() {
                            @Override
                            public void onScopeResolved(List<Long> scopes, List<Long> hierarchy) {
                                // Opens multi-select with the current departmentIds pre-selected;
                                // on confirm the ids are replaced, the label is rebuilt and the
                                // list reloaded.
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", departmentIds, new ContactBookParam.SelectCallback() {
                                    @Override
                                    public boolean onSelect(List<Long> contacts, int relation) {
                                        departmentIds.clear();
                                        departmentIds.addAll(contacts);
                                        departmentCondition.setText(formatDepartmentNames(ContactManager.getInstance().getContacts(contacts)));
                                        reloadContracts();
                                        return true;
                                    }
                                });
                                ArrayList<ContactGroup> sections = new ArrayList<>();
                                ArrayList<ContactGroup> sections0 = new ArrayList<>();
                                // When scopes is non-empty its contacts form a first, pre-selected
                                // group; the hierarchy contacts are grouped by
                                // ContactManager.buildSections and appended after it.
                                if (!scopes.isEmpty()) {
                                    ContactGroup group = new ContactGroup();
                                    group.selected = true;
                                    group.name = "";
                                    group.contacts = ContactManager.getInstance().getContacts(scopes);
                                    sections0.add(group);
                                }
                                ArrayList<Contact> contanct = ContactManager.getInstance().getContacts(hierarchy);
                                ContactManager.buildSections(contanct, sections);
                                sections0.addAll(sections);
                                param.sourceSections = sections0;
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(ContractStatisticListActivity.this, param);
                            }
                        });
                    }
                    // Runs on every click; the callback above opens the contact book once the
                    // scope is resolved.
                    departmentPicker.loadPrincipalScope();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * EventBus handler: a contract update reloads the list from the first page.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        reloadContracts();
    }

    /**
     * A receivable record list change also reloads the list from the first page.
     */
    public void onEvent(OnReceivableRecordListChangedEvent event) {
        reloadContracts();
    }
}
