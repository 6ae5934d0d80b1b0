/*
 * Shows the current account's task statement for one week or one calendar month: counts of
 * completed, delayed and created tasks, plus a list of the tasks in whichever group is selected.
 * The period type (7 or 30) is chosen in a title drop-down, stepped back and forward with the up
 * and down selectors, and held in the shared year, week and month fields, with week labels for the
 * current year cached in weekRanges. Each period change calls loadStatement, which asks the server
 * for the statement, refills the three group lists and shows the selected one; switching tabs only
 * redisplays an already loaded list. A task-changed event of type 1 also reloads, and the forward
 * selector stays disabled until the next period has begun.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.projects.adapter.TaskAdapter;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskReportActivity extends BaseActivity {

    /**
     * Period length for the weekly view; it is also sent to the server as the request's type and
     * is the key of the week item in the title menu.
     */
    public static final int WEEK = 7;
    /**
     * Period length for the month view; like WEEK it is sent as type, while the month's actual
     * bounds come from the calendar rather than from this count.
     */
    public static final int MOUTH = 30;
    private TaskAdapter adapter;

    @BindView(R.id.upSelector) TextView upSelector;
    @BindView(R.id.downSelector) TextView downSelector;
    @BindView(R.id.yearTxt) TextView yearTxt;
    @BindView(R.id.weekOrmouth) TextView weekOrmouth;
    @BindView(R.id.complete) TextView complete;
    @BindView(R.id.completeTask) TextView completeTask;
    @BindView(R.id.completeArrow) ImageView completeArrow;
    @BindView(R.id.completeLayout) RelativeLayout completeLayout;
    @BindView(R.id.delay) TextView delay;
    @BindView(R.id.delayTask) TextView delayTask;
    @BindView(R.id.delayArrow) ImageView delayArrow;
    @BindView(R.id.delayLayout) RelativeLayout delayLayout;
    @BindView(R.id.create) TextView create;
    @BindView(R.id.createTask) TextView createTask;
    @BindView(R.id.createArrow) ImageView createArrow;
    @BindView(R.id.createLayout) RelativeLayout createLayout;
    @BindView(R.id.pull_refresh_list) RecyclerView recycleView;
    @BindView(R.id.cover_layout) View mCoverView;

    /**
     * Rows currently on screen; showTasks refills it from one of the three group lists below and
     * then notifies the adapter.
     */
    private List<TaskListItem> tasks = new ArrayList<>();
    /**
     * Year the selected week or month belongs to; in week mode it can be the year before the shown
     * dates during early January.
     */
    private int year;
    /**
     * Month is 1-based and used in month mode; week is a 1-based index into weekRanges, so
     * weekRanges.get(week - 1) is its label.
     */
    private int month = 1;
    private int week = 1;
    private int category = 2; // 1 完成，2 延期，3 创建
    /**
     * Holds WEEK or MOUTH and decides which move methods the selectors call and which date
     * loadStatement sends.
     */
    private int periodLength = WEEK;

    /**
     * Group results of the last successful load; loadStatement clears and refills all three, and
     * the tabs switch among them without a new request.
     */
    private List<TaskListItem> completedTasks = new ArrayList<>();
    private List<TaskListItem> delayedTasks = new ArrayList<>();
    private List<TaskListItem> createdTasks = new ArrayList<>();

    /**
     * Custom title view; while it is null, setTitle falls back to the standard activity title.
     */
    private TextView titleView;

    /**
     * Starts the report with no extras; everything it shows is computed from the current time.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, TaskReportActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_task_report_layout);
        // Binding has to come before any use of the annotated view fields below.
        ButterKnife.bind(this);

        // Registered here and unregistered in onDestroy so onEventMainThread can trigger reloads
        // while the screen exists.
        EventBus.getDefault().register(this);

        initRecyclerView();
        initToolbar2();
        // titleView is assigned before the setTitle call below so the override writes the menu
        // label into this view instead of the standard title.
        titleView = (TextView) findViewById(R.id.custom_title);
        titleView.setVisibility(View.VISIBLE);
        setTitle(new QuickMenu(this, titleView, buildCategories(), new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int period, String label) {
                // Picking the period that is already active does nothing; otherwise the selector
                // labels change, the position returns to the period containing today and the
                // statement is reloaded.
                if (periodLength != period) {
                    periodLength = period;
                    if (periodLength == WEEK) {
                        upSelector.setText(getString(R.string.task_report_upweek));
                        downSelector.setText(getString(R.string.task_report_downweek));
                        resetToCurrentWeek();
                    } else {
                        upSelector.setText(getString(R.string.task_report_upmouth));
                        downSelector.setText(getString(R.string.task_report_downmouth));
                        resetToCurrentMonth();
                    }
                    setTitle(label);
                    loadStatement();
                }
            }
        }).getSelectedLabel());
        // downSelector gets the listener here, but updateDownSelector later removes or restores it
        // depending on whether the next period has begun.
        completeLayout.setOnClickListener(tabClickListener);
        delayLayout.setOnClickListener(tabClickListener);
        createLayout.setOnClickListener(tabClickListener);
        upSelector.setOnClickListener(tabClickListener);
        downSelector.setOnClickListener(tabClickListener);

        // Opens in week mode on the current week with the delayed tab (category 2) highlighted;
        // resetToCurrentWeek also builds weekRanges, which updateDownSelector and the week moves
        // read.
        resetToCurrentWeek();
        updateCategoryTabs(category);
        loadStatement();
    }

    @Override
    public void setTitle(CharSequence title) {
        // With the custom view present, the standard title is blanked so the text appears only
        // once, in titleView.
        if (titleView != null) {
            super.setTitle("");
            titleView.setText(title);
            showView(titleView);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private List<QuickMenu.MenuItem> buildCategories() {
        // The string array needs at least two entries: index 0 labels the week item and index 1
        // the month item.
        String[] categories = getResources().getStringArray(R.array.categories_task_report);
        List<QuickMenu.MenuItem> result = new ArrayList<>();
        result.add(new QuickMenu.MenuItem(WEEK, categories[0]));
        result.add(new QuickMenu.MenuItem(MOUTH, categories[1]));
        return result;
    }
    
    /**
     * EventBus delivers this on the main thread; null events and any type other than 1 are
     * ignored.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 1) {
            loadStatement();
        }
    }

    /**
     * Decides whether the next period has already started by comparing its first moment with the
     * current time, and styles downSelector accordingly.
     */
    private boolean updateDownSelector() {
        boolean isSelected = false;
        if (periodLength == WEEK) {
            // weekRanges.size() is the last week of year, so past it the next week is week 1 of
            // year + 1; weekRanges must already be built for this check.
            if (week < weekRanges.size()) {
                isSelected = getFirstDayOfWeekDate(year, week + 1) <= System.currentTimeMillis();
            } else {
                isSelected = getFirstDayOfWeekDate(year + 1, 1) <= System.currentTimeMillis();
            }
        } else {
            int iyear = year;
            if (month < 12) {
                // getFirstDayOfMonthMillis keeps today's clock time, so the next month counts as
                // begun from that same clock time on its first day.
                isSelected = getFirstDayOfMonthMillis(iyear, month + 1) <= System.currentTimeMillis();
            } else {
                isSelected = getFirstDayOfMonthMillis(year + 1, 1) <= System.currentTimeMillis();
            }
        }

        if (isSelected) {
            downSelector.setTextColor(getResources().getColor(R.color.official_blue));
            downSelector.setOnClickListener(tabClickListener);
            downSelector.setBackgroundResource(R.drawable.list_item_selector);
            downSelector.setFocusable(true);
        } else {
            downSelector.setTextColor(getResources().getColor(R.color.task_home_txt_color_lightgray));
            downSelector.setOnClickListener(null);
            downSelector.setBackgroundColor(getResources().getColor(R.color.color_white));
            downSelector.setFocusableInTouchMode(false);
            downSelector.setFocusable(false);
        }

        return isSelected;
    }

    private void moveToPreviousWeek() {
        // At week 1 it rolls to the last week of the previous year: year is decremented before
        // buildWeekRanges, which reads that field, and week becomes the new list's size.
        if (week > 1) {
            week--;
            yearTxt.setText(year + "年" + "第" + week + "周");
            weekOrmouth.setText(weekRanges.get(week - 1));
        } else {
            year--;
            weekRanges = buildWeekRanges();
            week = weekRanges.size();
            yearTxt.setText(year + "年" + "第" + week + "周");
            weekOrmouth.setText(weekRanges.get(week - 1));
        }
    }

    private void moveToNextWeek() {
        // After the last week it moves to week 1 of the next year, rebuilding weekRanges for the
        // new year before it is indexed.
        if (week < weekRanges.size()) {
            week++;
        } else {
            year++;
            week = 1;
            weekRanges = buildWeekRanges();
        }
        yearTxt.setText(year + "年" + "第" + week + "周");
        weekOrmouth.setText(weekRanges.get(week - 1));
    }

    private void moveToPreviousMonth() {
        // January steps back to December of the previous year; single-digit months are zero-padded
        // in the heading, so month 3 is shown as 03月.
        if (month > 1) {
            month--;
        } else {
            year--;
            month = 12;
        }
        String text;
        if (month > 9) {
            text = year + "年" + month + "月";
        } else {
            text = year + "年" + "0" + month + "月";
        }
        yearTxt.setText(text);
        // getLastDayOfMonthMillis reads the year and month fields, so they must be updated above
        // before the range label is built.
        weekOrmouth.setText(
                DateUtils.formatTime(
                        getFirstDayOfMonthMillis(year, month),
                        "MM月dd日"
                )
                        + "~"
                        + DateUtils.formatTime(
                        getLastDayOfMonthMillis(),
                        "MM月dd日"
                )
        );
    }

    private void moveToNextMonth() {
        // December wraps to January of the next year; this heading is written without zero
        // padding.
        if (month < 12) {
            month++;
        } else {
            year++;
            month = 1;
        }
        yearTxt.setText(year + "年" + month + "月");
        weekOrmouth.setText(
                DateUtils.formatTime(
                        getFirstDayOfMonthMillis(year, month),
                        "MM月dd日"
                )
                        + "~"
                        + DateUtils.formatTime(
                        getLastDayOfMonthMillis(),
                        "MM月dd日"
                )
        );
    }

    private void resetToCurrentMonth() {
        // Year and month come from the current time formatted as text and parsed back, so the view
        // opens on today's month.
        year = StringUtils.toInt(DateUtils.formatTime(System.currentTimeMillis(), "yyyy"));
        month = StringUtils.toInt(DateUtils.formatTime(System.currentTimeMillis(), "MM"));

        yearTxt.setText(year + "年" + month + "月");
        weekOrmouth.setText(
                DateUtils.formatTime(
                        getFirstDayOfMonthMillis(year, month),
                        "MM月dd日"
                )
                        + "~"
                        + DateUtils.formatTime(
                        getLastDayOfMonthMillis(),
                        "MM月dd日"
                )
        );
        // For the current month the next month has not begun, so this leaves the forward selector
        // disabled.
        updateDownSelector();
    }

    private void resetToCurrentWeek() {
        year = StringUtils.toInt(DateUtils.formatTime(System.currentTimeMillis(), "yyyy"));
        month = StringUtils.toInt(DateUtils.formatTime(System.currentTimeMillis(), "MM"));

        // findCurrentWeekIndex reads year (and steps it back in early January), so year is set
        // first. weekRanges is rebuilt afterwards and then indexed with week - 1.
        week = findCurrentWeekIndex();
        weekRanges = buildWeekRanges();
        yearTxt.setText(year + "年" + "第" + week + "周");
        weekOrmouth.setText(weekRanges.get(week - 1));
        updateDownSelector();
    }

    /**
     * One label per week of year, index week - 1; it is rebuilt whenever year changes in week
     * mode.
     */
    private List<String> weekRanges = null;

    /**
     * Produces start~end labels for weeks 1 to 52 of year, adding week 53 only when
     * getFirstDayOfWeek returns a non-empty start for it.
     */
    private List<String> buildWeekRanges() {
        List<String> result = new ArrayList<>();
        int i = 1;
        while (i <= 53) {
            // The empty string is the marker getFirstDayOfWeek returns for a week 53 that does not
            // exist, and it ends the list.
            if (i == 53 && "".equals(getFirstDayOfWeek(year, i))) {
                break;
            }

            result.add(
                    getFirstDayOfWeek(year, i) + "~" + getLastDayOfWeek(year, i)
            );
            i++;
        }

        return result;
    }

    /**
     * Returns the last week that has begun by now. Before the Monday of week 1 that is a week of
     * the year before, so year is stepped back first.
     */
    private int findCurrentWeekIndex() {
        int i = 1;
        int result = 1;
        // Only possible in the first days of January, before the Monday that starts week 1.
        if (System.currentTimeMillis() < getFirstDayOfWeekDate(year, 1)) {
            year--;
        }
        // Week starts grow with i, so the last week whose start is not after now wins; result
        // stays 1 if none qualify.
        while (i <= 53) {
            if (i == 53 && "".equals(getFirstDayOfWeek(year, i))) {
                break;
            }

            long dateMillis = System.currentTimeMillis();
            if (dateMillis >= getFirstDayOfWeekDate(year, i)) {
                result = i;
            }
            i++;
        }

        return result;
    }

    /**
     * Only year, month and day are set, so the result keeps the current time of day rather than
     * midnight; selectedMonth is 1-based and shifted to Calendar's 0-based months.
     */
    private long getFirstDayOfMonthMillis(int selectedYear, int selectedMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getMinimum(Calendar.DAY_OF_MONTH));
        return calendar.getTime().getTime();
    }

    /**
     * Reads the year and month fields. Day 1 is set first so that on, say, the 31st the calendar
     * does not resolve February 31 into March before getActualMaximum reads the month length.
     */
    private long getLastDayOfMonthMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime().getTime();
    }

    private void initRecyclerView() {
        adapter = new TaskAdapter(this, tasks);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // The task adapter is wrapped in the header-and-footer adapter, which is what the list
        // actually uses.
        recycleView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        // Fills the empty view's content once; its visibility is set later by showTasks.
        showEmptyState();
    }

    /**
     * Refills the list handed to TaskAdapter in initRecyclerView and notifies the adapter, so
     * items itself is never held by the adapter.
     */
    private void showTasks(List<TaskListItem> items) {
        tasks.clear();
        tasks.addAll(items);

        adapter.notifyDataSetChanged();

        View empty = findViewById(R.id.empty_view);
        // The empty view shows exactly when the chosen group has no tasks.
        empty.setVisibility(tasks.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets only the empty view's picture and texts; showTasks decides when it is visible.
     */
    protected void showEmptyState() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_task);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无任务");
        ((TextView) findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦");
    }

    private View.OnClickListener tabClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Tab clicks only switch among the lists from the last load; no request is made.
            if (v == completeLayout) {
                category = 1;
                updateCategoryTabs(category);
                showTasks(completedTasks);
            } else if (v == delayLayout) {
                category = 2;
                updateCategoryTabs(category);
                showTasks(delayedTasks);
            } else if (v == createLayout) {
                category = 3;
                updateCategoryTabs(category);
                showTasks(createdTasks);
            } else if (v == upSelector) {
                if (periodLength == WEEK) {
                    moveToPreviousWeek();
                } else {
                    moveToPreviousMonth();
                }
                updateDownSelector();
                loadStatement();
            } else if (v == downSelector) {
                if (periodLength == WEEK) {
                    moveToNextWeek();
                } else {
                    moveToNextMonth();
                }
                updateDownSelector();
                loadStatement();
            }
        }
    };

    /**
     * Highlights the tab whose number equals category with white text and a visible arrow and dims
     * the other two; any other value dims all three.
     */
    private void updateCategoryTabs(int category) {
        complete.setTextColor(getResources().getColor(category == 1 ? R.color.color_white : R.color.task_report_txt));
        completeTask.setTextColor(getResources().getColor(category == 1 ? R.color.color_white : R.color.task_report_txt));
        completeArrow.setVisibility(category == 1 ? View.VISIBLE : View.GONE);

        delay.setTextColor(getResources().getColor(category == 2 ? R.color.color_white : R.color.task_report_txt));
        delayTask.setTextColor(getResources().getColor(category == 2 ? R.color.color_white : R.color.task_report_txt));
        delayArrow.setVisibility(category == 2 ? View.VISIBLE : View.GONE);

        create.setTextColor(getResources().getColor(category == 3 ? R.color.color_white : R.color.task_report_txt));
        createTask.setTextColor(getResources().getColor(category == 3 ? R.color.color_white : R.color.task_report_txt));
        createArrow.setVisibility(category == 3 ? View.VISIBLE : View.GONE);
    }

    private void loadStatement() {
        showDialog();

        // id, date, type
        Map<String, String> params = new HashMap<>();
        params.put("id", Account.getInstance().getUserId());
        // type is the period length, 7 or 30, which is how the server tells a week from a month.
        params.put("type", String.valueOf(periodLength));

        String date = "";
        if (periodLength == WEEK) {
            // For a week, date is the millis of the week's last day from getLastDayOfWeekDate,
            // which carries the current clock time.
            date = String.valueOf(getLastDayOfWeekDate(year, week));
        } else {
            try {
                // For a month, date is local midnight on the first of the month; if parsing
                // throws, date stays the empty string and is sent as such.
                date = String.valueOf(new SimpleDateFormat("yyyy/M/d").parse(year + "/" + month + "/1").getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("date", date);

        PelvaraRestClient.getWithResultCallback(this, "project/task/statement", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String code, JSONObject data, JSONArray dataArray, String msg) {
                // The dialog is closed on every result; when data is null the counts and lists
                // keep their previous contents.
                dismissDialog();

                if (data != null) {
                    completeTask.setText(JsonUtils.getString(data, "completed"));
                    delayTask.setText(JsonUtils.getString(data, "delayed"));
                    createTask.setText(JsonUtils.getString(data, "created"));

                    // These locals shadow the list fields, which is why the fields are reached
                    // through TaskReportActivity.this below.
                    JSONArray delayedTasks = JsonUtils.getJSONArray(data, "delayedTasks");
                    JSONArray completedTasks = JsonUtils.getJSONArray(data, "completedTasks");
                    JSONArray createdTasks = JsonUtils.getJSONArray(data, "createdTasks");

                    // All three lists are emptied before parsing so tasks from the previous period
                    // do not pile up.
                    TaskReportActivity.this.completedTasks.clear();
                    TaskReportActivity.this.delayedTasks.clear();
                    TaskReportActivity.this.createdTasks.clear();

                    parseTaskArray(completedTasks, 1);
                    parseTaskArray(delayedTasks, 2);
                    parseTaskArray(createdTasks, 3);

                    // category 3, and any value other than 1 or 2, shows the created list.
                    if (category == 1) {
                        showTasks(TaskReportActivity.this.completedTasks);
                    } else if (category == 2) {
                        showTasks(TaskReportActivity.this.delayedTasks);
                    } else {
                        showTasks(TaskReportActivity.this.createdTasks);
                    }
                }
            }
        });
    }

    /**
     * Appends each element to the field list chosen by category; an element that is not an object
     * is skipped after its stack trace is printed, and a category outside 1 to 3 adds nothing.
     */
    private void parseTaskArray(JSONArray tasks, int category) {
        for (int i = 0; i < tasks.length(); i++) {
            try {
                if (category == 1) {
                    completedTasks.add(parseTask(tasks.getJSONObject(i)));
                } else if (category == 2) {
                    delayedTasks.add(parseTask(tasks.getJSONObject(i)));
                } else if (category == 3) {
                    createdTasks.add(parseTask(tasks.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private TaskListItem parseTask(JSONObject jsonObject) {
        TaskListItem task = new TaskListItem();

        task.id = JsonUtils.getLong(jsonObject, "id");
        task.title = JsonUtils.getString(jsonObject, "title");
        task.dueDate = JsonUtils.getLong(jsonObject, "dueDate");
        task.status = JsonUtils.getLong(jsonObject, "status");
        task.priority = JsonUtils.getLong(jsonObject, "priority");
        task.fileAmount = JsonUtils.getLong(jsonObject, "fileAmount");
        task.childTask = JsonUtils.getLong(jsonObject, "childTask");
        task.completedChildTask = JsonUtils.getLong(jsonObject, "completedChildTask");
        // task.project is only created when the object has a project key; otherwise it is left as
        // TaskListItem sets it.
        if (jsonObject.has("project")) {
            task.project = new TaskListItem.ProjectTitle();
            task.project.title = JsonUtils.getString(jsonObject, "project/title");
        }
        task.userPermission = JsonUtils.getLong(jsonObject, "userPermission");

        return task;
    }

    /**
     * 根据年 , 第几周 获取这周开始的日期
     */
    public long getFirstDayOfWeekDate(int year, int weekOfYear) {
        // Week n is the Monday-first week containing January 1 plus 7n days, so week 1 starts on
        // the one Monday between January 2 and January 8.
        Calendar cal = new GregorianCalendar();
        // 年
        cal.set(Calendar.YEAR, year);
        // 月
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 1);

        Calendar c = (GregorianCalendar) cal.clone();
        c.add(Calendar.DATE, weekOfYear * 7);  // +7, +14, +21 ...

        // Week 53 is kept only if January 1 plus 371 days is still in December; in a 365-day year
        // that lands on January 7 of the next year and in a 366-day year on January 6, so 0 is
        // returned and callers treat it as no such week.
        if (weekOfYear == 53 && !"12".equals(new SimpleDateFormat("M").format(c.getTime()))) {
            return 0;
        } else
            return getFirstDayOfWeek(c.getTime()).getTime();
    }

    /**
     * 根据年 , 第几周 获取这周开始的日期
     */
    public String getFirstDayOfWeek(int year, int weekOfYear) {
        long date = getFirstDayOfWeekDate(year, weekOfYear);
        // 0 is the no-such-week marker; it becomes the empty string that buildWeekRanges and
        // findCurrentWeekIndex stop on.
        if (date == 0) {
            return "";
        }
        else {
            return DateUtils.formatTime(date, "M月dd日");
        }
    }

    /**
     * 根据年 , 第几周 获取这周结束的日期
     */
    public long getLastDayOfWeekDate(int year, int weekOfYear) {
        // Uses the same week offset as getFirstDayOfWeekDate but has no week-53 check, so callers
        // pass only weeks present in weekRanges.
        Calendar cal = new GregorianCalendar();
        // 年
        cal.set(Calendar.YEAR, year);
        // 月
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 1);

        Calendar c = (GregorianCalendar) cal.clone();
        c.add(Calendar.DATE, weekOfYear * 7);  // +7, +14, +21 ...

        return getLastDayOfWeek(c.getTime()).getTime();
    }

    /**
     * 根据年 , 第几周 获取这周结束的日期
     */
    public String getLastDayOfWeek(int year, int weekOfYear) {
        // Formats the end of the week the same way getFirstDayOfWeek formats its start, for the
        // start~end labels.
        return DateUtils.formatTime(getLastDayOfWeekDate(year, weekOfYear), "M月dd日");
    }

    /**
     * 取得指定日期所在周的第一天
     */
    public Date getFirstDayOfWeek(Date date) {
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        // Clearing the time to midnight makes the week start comparable with
        // System.currentTimeMillis as the true beginning of that Monday.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 取得指定日期所在周的最后一天
     */
    public Date getLastDayOfWeek(Date date) {
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        // Unlike getFirstDayOfWeek, the time of day is not cleared here, so the result keeps the
        // current clock time.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6);
        return c.getTime();
    }
}
