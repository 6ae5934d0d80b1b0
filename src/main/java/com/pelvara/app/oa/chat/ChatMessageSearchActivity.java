/*
 * Lets the user search one conversation's chat history by keyword, with optional filters for
 * sender and date range. Each text change cancels this activity's pending requests and sends a
 * "searchmsg" GET at offset 0. When there are hits, they replace searchResults, the list switches
 * to searchAdapter and pull-up paging is turned on. Paging reuses the shared requestParams through
 * fillRequestParams, sends the number of rows already loaded as the offset, and appends the new
 * rows. The filter fields (selectedUserIds, startTime, endTime) are read only when
 * fillRequestParams runs, so a filter change applies from the next search, which typing or the
 * filter button starts.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactChangedEvent;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.GroupObj;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天记录搜索
 */
public class ChatMessageSearchActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Intent extra keys. navChatMessageSearchActivity writes them and onCreate reads them back;
     * both sides use the same constants, including the INTNET spelling.
     */
    public static final String INTENT_TARGET_ID = "_intent_target_id";
    public static final String INTENT_TYPE = "_intent_type";
    public static final String INTNET_IS_GROUP = "_intent_is_group";
    public static final String INTENT_NAME = "_intent_name";
    private RefreshableListView listView;
    private View emptyView;
    private LinearLayout filterLayout;
    private TextView filterSwitch;
    private View searchWaitingBar;
    private LinearLayout filterByUserBtn;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView filterUserText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView filterBtn;
    private TextView filterClearBtn;
    private ClearEditText searchView;

    /**
     * Shown first in onCreate; onEventMainThread uses it, so it must exist before the EventBus
     * registration.
     */
    private ChatDetailAdapter chatDetailAdapter;    //聊天记录列表适配器
    private ChatMessageSearchAdapter searchAdapter;
    /**
     * Backs chatDetailAdapter; in this class only MessageHandler message 1 adds to it.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * This same list instance is handed to searchAdapter, so clearing or appending here changes
     * what that adapter shows once it is notified or re-set.
     */
    private List<ChatMessageSearchModel.Elements> searchResults = new ArrayList<>();
    /**
     * One map shared by the first-page and paging requests; fillRequestParams clears and rebuilds
     * it before each send.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private String keyword;
    /**
     * Number of loaded results as a string, used as the next page offset; after 20 rows the next
     * request sends offset "20".
     */
    private String resultCountText;
    /**
     * Holds at most one id after a picker selection, because the picker callback accepts only
     * exactly one; only a single id is sent as fromId.
     */
    private List<Long> selectedUserIds = new ArrayList<>();
    /**
     * Epoch milliseconds; 0 means unset, and fillRequestParams then leaves out the matching
     * "start"/"end" parameter.
     */
    private long startTime;
    private long endTime;
    /**
     * Bound to the main looper; here it delays the keyboard toggle and handles message 1.
     */
    private ChatMessageSearchActivity.MessageHandler handler = new ChatMessageSearchActivity.MessageHandler(this);
    private String targetId;
    private String chatType;
    private boolean isGroup;
    private String targetName;

    /**
     * Starts the activity only when both targetId and chatType are non-empty. Otherwise it shows a
     * short toast and opens nothing.
     */
    public static void navChatMessageSearchActivity(Context context, String targetId, String chatType, String targetName, boolean isGroup) {
        if (!TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(chatType)) {
            Intent intent = new Intent(context, ChatMessageSearchActivity.class);
            intent.putExtra(INTENT_TARGET_ID, targetId);
            intent.putExtra(INTENT_TYPE, chatType);
            intent.putExtra(INTNET_IS_GROUP, isGroup);
            intent.putExtra(INTENT_NAME, targetName);
            context.startActivity(intent);
        } else {
            Toast.makeText(context,"暂无聊天记录~",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate so the bus stops delivering ContactChangedEvent
        // to this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatmessage_search_layout);
        // Each extra is read only if present. A missing one leaves the field at its default (null
        // or false).
        if (getIntent().hasExtra(INTENT_TARGET_ID)) {
            targetId = getIntent().getStringExtra(INTENT_TARGET_ID);
        }
        if (getIntent().hasExtra(INTENT_TYPE)) {
            chatType = getIntent().getStringExtra(INTENT_TYPE);
        }
        if (getIntent().hasExtra(INTNET_IS_GROUP)) {
            isGroup = getIntent().getBooleanExtra(INTNET_IS_GROUP, false);
        }
        if (getIntent().hasExtra(INTENT_NAME)) {
            targetName = getIntent().getStringExtra(INTENT_NAME);
        }

        initToolbar2();

        // initViews must run before initAdapters, which sets an adapter on listView. Both run
        // after the extras are read because the adapters take targetId, targetName and isGroup.
        initViews();
        initAdapters();

        enableTouchHideKeyboard();

        // Registered last, after chatDetailAdapter exists, because onEventMainThread dereferences
        // it.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        // Paging stays off until a search returns hits; searchMessages then switches to
        // PULL_UP_TO_REFRESH.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        searchWaitingBar = findViewById(R.id.search_waiting_bar);
        emptyView = findViewById(R.id.empty_view);
        searchView = (ClearEditText) findViewById(R.id.search_view);

        filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        filterSwitch = (TextView) findViewById(R.id.filter_switch);
        filterByUserBtn = (LinearLayout) findViewById(R.id.filter_by_user_btn);
        startTimeLayout = (RelativeLayout) findViewById(R.id.start_time_layaout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);
        filterUserText = (TextView) findViewById(R.id.filter_user_et);
        startTimeText = (TextView) findViewById(R.id.start_time_et);
        endTimeText = (TextView) findViewById(R.id.end_time_et);
        filterClearBtn = (TextView) findViewById(R.id.filter_clear_btn);
        filterBtn = (TextView) findViewById(R.id.filter_btn);

        filterLayout.setOnClickListener(this);
        filterSwitch.setOnClickListener(this);
        filterByUserBtn.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        filterClearBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        listView.setOnRefreshListener(this);

        searchView.requestFocus();

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, starts a new search. searchMessages
                // cancels this activity's earlier requests first.
                searchMessages(s.toString());
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key is consumed with no extra work because typing has already
                // triggered the search. Other actions return false so the IME handles them
                // normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return true;
                }
                return false;
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard(listView);
                // Returning false lets the list still receive the touch for scrolling and clicks
                // after the keyboard is hidden.
                return false;
            }
        });

        // Posted to the main looper so the toggle runs 100 ms later, after onCreate has returned
        // and the search field has focus.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleSoftKeyboard();
            }
        }, 100);
    }

    /**
     * Cancels pending requests, records the keyword, shows the spinner and requests page 0. On
     * success, no hits shows the empty view. Otherwise it shows the list, replaces
     * chatDetailAdapter with searchAdapter and enables pull-up paging.
     */
    private void searchMessages(String word) {
        PelvaraRestClient.cancelRequests(this);
        keyword = word;
        searchWaitingBar.setVisibility(View.VISIBLE);
        fillRequestParams("0");
        PelvaraRestClient.getWithResponseCallback(this, "searchmsg", requestParams, new ResponseCallback<WbgResponse<ChatMessageSearchModel>>() {
            @Override
            public void onSuccess(WbgResponse<ChatMessageSearchModel> response) {
                // Cleared first so a new keyword replaces the previous hits rather than adding to
                // them.
                searchResults.clear();
                searchWaitingBar.setVisibility(View.GONE);
                if (response.data != null) {
                    searchResults.addAll(response.data.elements);
                }
                // Stored as the offset for the first pull-up page.
                resultCountText = String.valueOf(searchResults.size());
                if (searchResults.size() > 0) {
                    showListView();
                    searchAdapter.setKeyword(keyword);
                    // The header uses the server's total numFound, while searchResults.size()
                    // counts only the rows loaded so far.
                    searchAdapter.mnTotalCount = StringUtils.toInt(response.data.numFound);
                    listView.setAdapter(searchAdapter);
                    listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                } else {
                    showEmptyView();
                }
            }
        });
    }

    /**
     * Rebuilds every parameter from the current fields, with a fixed page size of 20. For example,
     * keyword "abc", startTime 0, endTime set and one selected user 42 send query, type, targetId,
     * offset, limit, end and fromId=42, but no start.
     */
    private void fillRequestParams(String offset) {
        requestParams.clear();
        requestParams.put("query", keyword);
        requestParams.put("type", chatType);
        requestParams.put("targetId", targetId);
        requestParams.put("offset", offset);
        requestParams.put("limit", "20");
        if (startTime > 0) {
            requestParams.put("start", startTime + "");
        }
        if (endTime > 0) {
            requestParams.put("end", endTime + "");
        }
        // An empty selection sends no sender filter.
        if (selectedUserIds.size() == 1) {
            requestParams.put("fromId", String.valueOf(selectedUserIds.get(0)) + "");
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click and used as the year-range argument of both date pickers.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        switch (v.getId()) {
            // The switch opens the filter panel; tapping the panel's own layout closes it.
            case R.id.filter_switch:
                filterLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.filter_layout:
                filterLayout.setVisibility(View.GONE);
                break;
            case R.id.filter_by_user_btn:
                // Single-user picker. The callback rejects any selection that is not exactly one
                // id by returning false. On success it replaces selectedUserIds and updates the
                // label and the filter styling.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择员工", new ContactBookParam.SelectCallback() {

                    @Override
                    public boolean onSelect(List<Long> selectedItems, int requestCode) {
                        boolean bResult = true;
                        if (selectedItems.size() != 1) {
                            bResult = false;
                        } else {
                            selectedUserIds.clear();
                            selectedUserIds.addAll(selectedItems);
                            filterUserText.setText(Contact.buildIdsString(selectedUserIds));
                            updateFilterState(hasFilter());
                        }
                        return bResult;
                    }
                });
                param.bGlobalSearch = false;
                // Passes the live list so the current sender shows as preselected.
                param.selectedIds = selectedUserIds;

                // In a group, the members of that group can be picked. In a one-to-one chat, only
                // the peer and the current account user can be picked.
                if (isGroup) {
                    GroupObj groupObj = GroupObj.fromGroupId(targetId);
                    ArrayList<Long> memberIds = groupObj.getMembers();
                    ArrayList<Contact> contactList = ContactManager.getInstance().getContacts(memberIds);
                    param.sourceItems = contactList;
                } else {
                    Contact contact = ContactManager.getInstance().getContact(StringUtils.toLong(targetId));
                    Contact userContact = ContactManager.getInstance().getContact(StringUtils.toLong(Account.getInstance().getUserId()));
                    param.sourceItems = new ArrayList<>();
                    param.sourceItems.add(contact);
                    param.sourceItems.add(userContact);
                }
                StatisticFacade.trackCustomEvent("M10599");
                ContactBookActivity.runActivity(ChatMessageSearchActivity.this, param);
                break;
            case R.id.start_time_layaout:
                StatisticFacade.trackCustomEvent("M10600");
                // With no start time yet, it defaults to now so the picker opens on today. Because
                // startTime then becomes non-zero, hasFilter turns true even if the dialog is
                // dismissed.
                if (startTime > 0) {
                    startTimeText.setText(DateUtils.formatDateIso(String.valueOf(startTime)));
                } else {
                    startTime = System.currentTimeMillis();
                    startTimeText.setText(DateUtils.formatDateIso(String.valueOf(System.currentTimeMillis())));
                }
                new TimePickerDialog.Builder(this)
                        .addFlags(7)
                        .setDateMillis(startTime)
                        .setYearRange(year - 2000, 0)
                        .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int weekDay) {
                                // The stored start is midnight of the picked day, since hour,
                                // minute and second are passed as 0.
                                startTime = TimePickerDialog.toTimeMillis(year, month, day, 0, 0, 0);
                                startTimeText.setText(DateUtils.formatDateIso(String.valueOf(startTime)));
                            }
                        })
                        .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int weekDay) {
                                hideSoftKeyboard(v);
                                // Confirming a start later than a set end clears the start and
                                // shows an error. An unset end (0) skips the check.
                                if (startTime > endTime && endTime > 0) {
                                    Toast.makeText(ChatMessageSearchActivity.this, R.string.start_time_error, Toast.LENGTH_SHORT).show();
                                    startTimeText.setText("");
                                    startTime = 0;
                                }
                            }
                        })
                        .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int weekDay) {
                                // The negative button also stores the picked day, the same way the
                                // date-set listener does.
                                startTime = TimePickerDialog.toTimeMillis(year, month, day, 0, 0, 0);
                                startTimeText.setText(DateUtils.formatDateIso(String.valueOf(startTime)));
                            }
                        })
                        .build()
                        .show();

                break;
            case R.id.end_time_layout:
                StatisticFacade.trackCustomEvent("M10600");
                if (endTime > 0) {
                    endTimeText.setText(DateUtils.formatDateIso(String.valueOf(endTime)));
                } else {
                    endTime = System.currentTimeMillis();
                    endTimeText.setText(DateUtils.formatDateIso(String.valueOf(System.currentTimeMillis())));
                }
                new TimePickerDialog.Builder(this)
                        .addFlags(7)
                        .setDateMillis(endTime)
                        .setYearRange(year - 2000, 0)
                        .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int weekDay) {
                                // The end is stored as the last millisecond of the picked day, so
                                // messages from that whole day are included.
                                endTime = endOfDay(TimePickerDialog.toTimeMillis(year, month, day, 0, 0, 0));
                                endTimeText.setText(DateUtils.formatDateIso(String.valueOf(endTime)));
                            }
                        })
                        .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int weekDay) {
                                hideSoftKeyboard(v);
                                // A start of 0 never exceeds the end. For example, with start at
                                // 00:00 on day 5 and end picked as day 4, the end becomes
                                // 23:59:59.999 of day 4, which is less than the start, so the end
                                // is cleared.
                                if (startTime > endTime) {
                                    Toast.makeText(ChatMessageSearchActivity.this, R.string.end_time_error, Toast.LENGTH_SHORT).show();
                                    endTimeText.setText("");
                                    endTime = 0;
                                }
                            }
                        })
                        .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int weekDay) {
                                endTime = endOfDay(TimePickerDialog.toTimeMillis(year, month, day, 0, 0, 0));
                                endTimeText.setText(DateUtils.formatDateIso(String.valueOf(endTime)));
                            }
                        })
                        .build()
                        .show();

                break;
            case R.id.filter_btn:
                filterLayout.setVisibility(View.GONE);
                // Re-runs the search with the current text so the new filter parameters apply.
                // searchMessages cancels again, so the extra cancel has no further effect.
                PelvaraRestClient.cancelRequests(this);
                searchMessages(searchView.getText().toString());
                break;
            // Resets all three filters without searching again. The results already shown stay
            // until the next search.
            case R.id.filter_clear_btn:
                selectedUserIds.clear();
                filterUserText.setText("");
                startTime = 0;
                startTimeText.setText("");
                endTime = 0;
                endTimeText.setText("");
                break;
        }
        // Runs after every click branch, so the filter styling always matches the current filter
        // fields.
        updateFilterState(hasFilter());
    }

    /**
     * EventBus calls this on the main thread for ContactChangedEvent; it redraws chat detail rows
     * so contact changes appear.
     */
    public void onEventMainThread(ContactChangedEvent event) {
        chatDetailAdapter.notifyDataSetChanged();
    }

    private void initAdapters() {
        // Initially the list shows chatDetailAdapter over messages. searchAdapter wraps
        // searchResults and replaces it after the first search with hits.
        chatDetailAdapter = new ChatDetailAdapter(this, null, messages, false, true);
        chatDetailAdapter.targetId = targetId;
        searchAdapter = new ChatMessageSearchAdapter(this, searchResults, targetId, targetName, isGroup);
        listView.setAdapter(chatDetailAdapter);
    }

    protected boolean hasFilter() {
        // True when a sender, a start or an end is set.
        return selectedUserIds.size() != 0 || startTime != 0 || endTime != 0;
    }

    protected void updateFilterState(boolean hasFilter) {
        if (!hasFilter) {
            filterSwitch.setBackgroundResource(R.drawable.filter_btn_no_params_selector);
            filterBtn.setBackgroundResource(R.drawable.approval_button_blue_disable);
            filterSwitch.setTextColor(getResources().getColorStateList(R.color.color_white));
        } else {
            filterSwitch.setBackgroundResource(R.drawable.filter_btn_have_params_selector);
            filterBtn.setBackgroundResource(R.drawable.aproval_button_blue_bg);
            filterSwitch.setTextColor(getResources().getColorStateList(R.color.filter_text_have_color_selector));
        }
    }

    /**
     * Adds one calendar day, then subtracts 1 ms. A day starting at 00:00:00.000 gives
     * 23:59:59.999 of the same day, and Calendar.add keeps days of other lengths correct.
     */
    private static long endOfDay(long dayStartMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStartMillis);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Fetches the next page, using the number of loaded rows as the offset, and appends it to
     * searchResults. The refresh indicator is closed on both success and failure.
     */
    private void loadMoreMessages(final String word, final String offset) {
        fillRequestParams(offset);
        PelvaraRestClient.getWithCallbacks(this, "searchmsg", requestParams, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String message, JSONObject data) {
                listView.onRefreshComplete();
                // Parses the raw data object into the model with Gson through a TypeToken.
                ChatMessageSearchModel searchModel = (ChatMessageSearchModel) JsonUtils.fromJson(data.toString(), new TypeToken<ChatMessageSearchModel>() {
                }.getType());
                searchResults.addAll(searchModel.elements);
                resultCountText = String.valueOf(searchResults.size());
                searchAdapter.setKeyword(word);
                searchAdapter.notifyDataSetChanged();
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String message, String details) {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both pull directions load the next page from the same offset.
        loadMoreMessages(keyword, resultCountText);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMoreMessages(keyword, resultCountText);
    }

    //聊天详情
    static class MessageHandler extends Handler {

        //静态内部类和弱引用
        private WeakReference<ChatMessageSearchActivity> activityRef;

        public MessageHandler(ChatMessageSearchActivity activity) {
            // The main looper makes handleMessage and posted runnables run on the UI thread, where
            // the views are touched.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<ChatMessageSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips the message if the activity has already been garbage-collected.
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // Message 1 carries a list under "_bundle_message". The list is added to the
                    // front of messages, and the view then scrolls to the last row.
                    List<ChatMessage> messageList = (List) msg.getData().get("_bundle_message");

                    if (messageList != null) {
                        activityRef.get().messages.addAll(0, messageList);
                    }

                    activityRef.get().chatDetailAdapter.notifyDataSetChanged();
                    ListView listView = activityRef.get().listView.getRefreshableView();
                    listView.setSelection(activityRef.get().messages.size() - 1);
                    break;
                }
            }
        }
    }
}
