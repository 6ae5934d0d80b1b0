/*
 * Shows, for one day, a table of 24 hour rows by invited-user columns, each cell marking twelve
 * time slots as free, held by that user, or held by others. It opens on the day of the "startAt"
 * extra, posts the invited users and groups to "schedule/sug", parses the reply into timeModel,
 * turns it into cellStates through fillCellStates and draws it with SuggestTableAdapter inside a
 * TableFixHeaders. The arrow buttons move selectedDate a day at a time and reuse timeModel when it
 * already holds that day; otherwise they request again. The menu item reopens the contact picker,
 * and back returns the invitees and the last model.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.app.oa.calendar.model.SuggestRequestModel;
import com.pelvara.app.oa.calendar.model.SuggestTimeModel;
import com.pelvara.app.oa.calendar.view.SuggestView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.table.BaseTableAdapter;
import com.pelvara.design.widget.table.TableFixHeaders;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日程建议时间
 */
public class ScheduleSuggestActivity extends BaseActivity {
    public static final int RESULT_SUGGEST = 0x01;
    /**
     * Hours per day: the number of table rows, of rowTitles and of cellStates' first dimension.
     */
    public static final int ROW_COUNT = 24;
    @BindView(R.id.nodata_layout)
    LinearLayout emptyView;
    @BindView(R.id.empty_tx)
    TextView tv_empty;
    @BindView(R.id.topbar)
    LinearLayout topbar;
    @BindView(R.id.time_content)
    TextView tv_time;
    @BindView(R.id.tableContainer)
    FrameLayout tableContainer;
    private TableFixHeaders tableView;
    private List<String> rowTitles;
    private List<String> columnTitles;
    private float density;
    /**
     * Indexed [hour][user column][slot 0 to 11], holding 1, 2 or 3; rebuilt on every
     * fillCellStates call.
     */
    private int[][][] cellStates;
    private SuggestTimeModel timeModel;
    /**
     * Start of the shown day in milliseconds; used both as the key into timeModel.data and as the
     * request's start and end date.
     */
    private long selectedDate;
    /**
     * Column count of the table, taken from refUsersInfo on each fill.
     */
    private int userCount;
    private long currentUserId;//当前用户id
    private List<Contact> invitedContacts; //当前提醒人
    private long startTime;
    private SuggestRequestModel requestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_schedule_time_layout);
        ButterKnife.bind(this);
        requestModel = new SuggestRequestModel();
        density = getResources().getDisplayMetrics().density;
        currentUserId = ContactManager.getCurrentUser().getId();
        Intent intent = getIntent();
        //开始时间
        String start = intent.getStringExtra("startAt");
        startTime = StringUtils.toLong(start);
        // Collapses the start time to its day, so the table opens on the day of the event.
        selectedDate = DateUtils.startOfDayGmt8(startTime);
        //拿到提醒人
        invitedContacts = (List<Contact>) intent.getSerializableExtra("invited");
        rowTitles = new ArrayList<>();
        //24小时的时间标签
        for (int i = 0; i < ROW_COUNT; i++) {
            if (i + 1 == ROW_COUNT) {
                rowTitles.add(String.format(Locale.getDefault(), "%02d:00", 0));
            } else {
                rowTitles.add(String.format(Locale.getDefault(), "%02d:00", i + 1));
            }
        }
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedule, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.notify).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notify) {
            // Opens a multi-select picker pre-filled with the current invitees; a confirmed pick
            // replaces the whole list and requests new suggestions.
            ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.invited), Contact.extractIds(invitedContacts), new ContactBookParam.SelectCallback() {
                @Override
                public boolean onSelect(List<Long> ids, int requestCode) {
                    invitedContacts.clear();
                    // An empty pick is replaced by the current user's id alone.
                    if (ids.size() == 0) {
                        ids.add(currentUserId);
                    }
                    invitedContacts.addAll(ContactManager.getInstance().getContacts(ids));
                    requestSuggestions();
                    return true;
                }
            });
            ArrayList<Long> gray = new ArrayList<>();
            gray.add(StringUtils.toLong(Account.getInstance().getUserId()));
            param.selectedGrayIds = gray;
            ContactBookActivity.runActivity(this, param);
        }
        return super.onOptionsItemSelected(item);
    }

    // 跳转时要马上执行的
    private void initViews() {
        initToolbar2();
        setTitle("日程建议时间");
        tv_time.setText(DateUtils.formatMonthDay(selectedDate));
        refreshSelectedDay();
    }

    // 切换日期后刷新，没有缓存数据时请求网络
    private void refreshSelectedDay() {
        // Uses cached data only when timeModel holds an entry for this exact day; otherwise
        // fetches.
        if (timeModel == null || timeModel.data.get(selectedDate) == null) {
            requestSuggestions();
        } else {
            fillCellStates(timeModel, selectedDate);
            showTable();
        }
    }

    /**
     * Each request asks for just selectedDate as both start and end, and its reply replaces
     * timeModel.
     */
    private void requestSuggestions() {
        //请求参数
        requestModel.setStartDate(String.valueOf(selectedDate));
        requestModel.setEndDate(String.valueOf(selectedDate));
        List<String> refUsers = new ArrayList<>();
        List<String> refGroups = new ArrayList<>();
        // Users go to refUsers; groups and departments go to refGroups.
        for (Contact contact : invitedContacts) {
            if (contact.isUser()) {
                refUsers.add(contact.getSId());
            }
            if (contact.isGroup() || contact.isDepart()) {
                refGroups.add(contact.getSId());
            }
        }
        requestModel.setRefUsers(refUsers);
        requestModel.setRefGroups(refGroups);
        //没有提醒人时显示空视图
        if (invitedContacts == null || invitedContacts.size() == 0) {
            topbar.setVisibility(View.GONE);
            tableContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            tv_empty.setText(getString(R.string.schedule_no_invite));
            timeModel = null;
        } else {
            // The dialog is dismissed at the end of the callback in both branches.
            showDialog();
            //请求日程建议
            PelvaraRestClient.post(this, "schedule/sug", null, SuggestRequestModel.buildPostString(requestModel),
                    new PelvaraRestClient.ResultCallback() {
                        @Override
                        public void onResult(String url, JSONObject response, JSONArray data, String error_message) {
                            timeModel = SuggestTimeModel.parseResponse(response);
                            // A reply without a model or without refUsersInfo shows the error text
                            // instead of the table.
                            if (timeModel == null || timeModel.refUsersInfo == null) {
                                topbar.setVisibility(View.GONE);
                                tableContainer.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                tv_empty.setText(getString(R.string.schedule_error));
                            } else {
                                topbar.setVisibility(View.VISIBLE);
                                tableContainer.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                fillCellStates(timeModel, selectedDate);
                                showTable();
                            }
                            dismissDialog();
                        }
                    });
        }
    }

    // 计算表格内各项内容
    private void fillCellStates(SuggestTimeModel timeModel, long selectedDate) {
        // Slot keys run from 0 to 287 as hour * 12 + slot, so hour 9, slot 6 is key 114. A missing
        // key or empty list gives 2, a list containing this column's refUsers entry gives 3,
        // anything else gives 1. refUsers and refUsersInfo must list users in the same order and
        // at least as many in refUsers.
        HashMap<Integer, List<String>> map = timeModel.data.get(selectedDate);
        userCount = timeModel.refUsersInfo.size();
        // 数据表内填充效果颜色：2 无人占用，3 该用户在列表中，1 其他
        cellStates = new int[ROW_COUNT][userCount][12];
        for (int hour = 0; hour < ROW_COUNT; ++hour) {
            for (int user = 0; user < userCount; ++user) {
                for (int minute = 0; minute < 12; ++minute) {
                    List<String> busyUsers = map.get(hour * 12 + minute);
                    if (busyUsers != null) {
                        if (busyUsers.size() == 0) {
                            cellStates[hour][user][minute] = 2;
                        } else if (busyUsers.contains(timeModel.refUsers.get(user))) {
                            cellStates[hour][user][minute] = 3;
                        } else {
                            cellStates[hour][user][minute] = 1;
                        }
                    } else {
                        cellStates[hour][user][minute] = 2;
                    }
                }
            }
        }
        // 表头显示用户名
        columnTitles = new ArrayList<>();
        for (int i = 0; i < userCount; ++i) {
            columnTitles.add(timeModel.refUsersInfo.get(i).fullname);
        }
    }

    // 表格
    private void showTable() {
        // A new adapter on each call so the table reads the freshly filled cellStates and
        // columnTitles.
        final SuggestTableAdapter adapter = new SuggestTableAdapter();
        // 判断表格是否为空
        if (tableView == null) {
            // The table is built only once; the container is cleared before adding it.
            tableView = new TableFixHeaders(getApplicationContext());
            tableView.setAdapter(adapter);
            tableContainer.removeAllViews();
            tableContainer.addView(tableView);
            // Posted so the scroll runs after the new table is attached. The offset sums the
            // heights of rows before the start hour: hour 9 at density 2 gives 9 × 80 = 720
            // pixels.
            tableView.post(new Runnable() {
                @Override
                public void run() {
                    // 滚动到开始时间所在的小时
                    Calendar now = Calendar.getInstance();
                    now.setTimeInMillis(startTime);
                    int hour = now.get(Calendar.HOUR_OF_DAY);

                    int offset = 0;
                    for (int i = 0; i < hour; ++i) {
                        offset += adapter.getHeight(i);
                    }
                    tableView.scrollTo(0, offset);
                }
            });
        }
        // Setting the adapter again on later calls is what redraws the table for a new day.
        tableView.setAdapter(adapter);
        tv_time.setText(DateUtils.formatMonthDay(selectedDate));
    }

    @OnClick(R.id.left_arrow)
    public void clickLeft(View view) {
        // 86400000 ms is one day, so the date stays on a day boundary and refreshSelectedDay loads
        // that day.
        selectedDate -= 86400000;
        refreshSelectedDay();
    }

    @OnClick(R.id.right_arrow)
    public void clickRight(View view) {
        selectedDate += 86400000;
        refreshSelectedDay();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Takes out the contact that ContactManager returns for the current user before returning
        // the list.
        Contact contactUser = ContactManager.getInstance().getContact(currentUserId);
        invitedContacts.remove(contactUser);
        data.putExtra("invited", (Serializable) invitedContacts);
        // The model is returned only when one exists, so an empty or failed request leaves it out.
        if (timeModel != null) {
            data.putExtra("suggestTimeModel",timeModel);
        }
        setResult(RESULT_SUGGEST, data);
        super.onBackPressed();
    }

    // 适配器
    public class SuggestTableAdapter extends BaseTableAdapter {

        @Override
        public int getRowCount() {
            return ROW_COUNT;
        }

        @Override
        public int getColumnCount() {
            return userCount;
        }

        /**
         * Row or column -1 marks a header, as getItemViewType shows: 0 is the corner, 1 a
         * user-name column header, 2 an hour row header and 3 a body cell.
         */
        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view = null;
            switch (getItemViewType(row, column)) {
                case 0:
                    view = createCornerView(row, column, convertView, parent);
                    break;
                case 1:
                    view = createColumnHeaderView(row, column, convertView, parent);
                    break;
                case 2:
                    view = createRowHeaderView(row, column, convertView, parent);
                    break;
                case 3:
                    view = createCellView(row, column, convertView, parent);
                    break;
                default:
                    // Unreachable while getItemViewType only returns 0 to 3.
                    throw new IllegalStateException("wtf");
            }
            return view;
        }

        // 角落视图
        private View createCornerView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.suggedt_table_first_header, parent, false);
            }
            return convertView;
        }

        // 列头
        private View createColumnHeaderView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.suggedt_table_h_header, parent, false);
            }

            // 人名显示
            TextView userName = (TextView) convertView.findViewById(R.id.name);
            userName.setText(columnTitles.get(column));
            return convertView;
        }

        // 时间显示
        private View createRowHeaderView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.suggedt_table_v_header, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.time);
            textView.setText(rowTitles.get(row));
            return convertView;
        }

        // 日程区域
        private View createCellView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.suggedt_table_body, parent, false);
            }

            // The body layout's root is a SuggestView, which gets the twelve slot states for this
            // hour and user.
            SuggestView suggestView = (SuggestView) convertView;
            suggestView.setData(cellStates[row][column]);
            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // The hour column is 64 dp and each user column 50 dp, scaled to pixels by density: at
            // density 3 these are 192 and 150.
            if (column == -1) {
                return (int) (64 * density);
            } else {
                return (int) (50 * density);
            }
        }

        @Override
        public int getHeight(int row) {
            // Every row is 40 dp; the start-hour scroll offset adds up these heights.
            return (int) (40 * density);
        }

        @Override
        public int getItemViewType(int row, int column) {
            if (row == -1 && column == -1) {
                return 0;
            } else if (row == -1) {
                return 1;
            } else if (column == -1) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }

}
