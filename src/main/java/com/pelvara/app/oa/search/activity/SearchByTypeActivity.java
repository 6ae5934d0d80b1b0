/*
 * Runs a search screen limited to one result type, taken from the launching intent or a deep link,
 * with a filter panel whose factors depend on that type. Keyword edits are debounced through
 * refreshHandler into doSearch, while the filter button calls doSearch at once. doSearch either
 * filters local contacts (types 102 and 103) or sends buildParams to a server endpoint, then
 * refills the shared elements list that the adapter renders. Pull-up paging reuses buildParams
 * with the current row count as offset and appends the new rows. Filter state lives in fields set
 * by click handlers, activity results and EventBus events, and hasActiveFilters reads those fields
 * to restyle the filter buttons.
 */
package com.pelvara.app.oa.search.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.ChatMessageSearchResultActivity;
import com.pelvara.app.oa.chat.SearchMsgActivity;
import com.pelvara.app.oa.chat.db.ChatMessageDao;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.elements.LabelIdJoiner;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelListResponse;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.app.oa.report.activity.ReportTemplateList;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.search.SearchGroup;
import com.pelvara.app.oa.search.model.GroupElementsModel;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.view.ITCILayout;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Registers this screen for the deep link; readIntent tells such launches apart by the boolean
 * is_deep_link_flag extra and then reads every criterion from string extras.
 */
@DeepLink({"qywzk://work/searchbytype"})
public class SearchByTypeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    // Intent extra keys for the normal launch path; the type is an int extra that defaults to -1
    // when absent, and -1 leaves the title as laid out.
    public static final String SEARCH_TYPE = "searchType";
    public static final String SEARCH_KEY = "searchKey";
    // SEARCH_ID holds a value of the form kind_id that is split on the underscore; a kind of group
    // or single narrows type 5 searches to that chat, e.g. group_42 sends groupChat=42.
    public static final String SEARCH_ID = "searchId";
    // Request code for the report template picker; onActivityResult reacts only to this code
    // together with RESULT_OK.
    public static final int REQUEST_CODE_TEMPLATE = 1001;

    // Header strip of the filter panel; its touch listener returns true, so touches on it are
    // consumed there and go no further.
    @BindView(R.id.filter_header)
    protected View mViewFilterHeader;

    // Filter panel overlay, shown by the filter switch and hidden by any touch on it or by the
    // filter button.
    @BindView(R.id.filter_layout)
    protected View mViewFilterLayout;

    // Back-to-top button; the list scroll listener makes it visible once the first visible row
    // index reaches 2.
    @BindView(R.id.remind_top_imageView)
    protected ImageView returnTopImageView;

    /** 搜索配置 区域{start} */

    @BindView(R.id.search_type)
    protected TextView mTextViewSearchType;

    // Opens the filter panel; it is made invisible for types 101 and 105, which get no filters
    // from buildParams, and for 102 and 103, which search locally.
    @BindView(R.id.filter_switch)
    protected TextView mTextViewFilterSwitchBtn;

    // Keyword box; buildParams, and doSearch for the local types, re-read and trim its text before
    // each search, so searchKeyword follows it.
    @BindView(R.id.search_view)
    protected EditText mDeletableEditTextSearchView;

    // Clears every filter field and factor text but does not rerun the search.
    @BindView(R.id.filter_clear_btn)
    protected TextView mButtonClear;

    // Hides the panel and searches at once after dropping any queued debounced search; its
    // background shows whether any filter is active.
    @BindView(R.id.filter_btn)
    protected TextView mButtonFilter;

    // Contact factor; its title depends on whether searchId names a chat, and its content is built
    // from the picked user ids.
    @BindView(R.id.factor_contact)
    protected ITCILayout mFactorContact;

    // Start and end date factors; tapping either opens a date picker that writes startTime or
    // endTime.
    @BindView(R.id.factor_start_time)
    protected ITCILayout mFactorStartTime;

    @BindView(R.id.factor_end_time)
    protected ITCILayout mFactorEndTime;

    // Approval status and category factors, shown only for type 7 and filled by EventBus events
    // from their picker screens.
    @BindView(R.id.factor_status)
    protected ITCILayout mFactorStatus;

    @BindView(R.id.factor_category)
    protected ITCILayout mFactorCategory;

    // Report template factor for type 1; initTemplateFilter has the last say on whether it is
    // visible.
    @BindView(R.id.factor_template)
    protected ITCILayout mFactorTemplate;

    // Document type factor, visible only for type 5.
    @BindView(R.id.factor_doc_type)
    protected ITCILayout mFactorDocType;

    // Editable tag selector, shown only when supportsLabels is true; its data list is sent as the
    // tags parameter and passed to each row when its tags are sorted.
    @BindView(R.id.label_view)
    protected LabelView mLabelView;

    /** 搜索配置 区域{end} */

    @BindView(R.id.empty_view)
    protected View mEmptyView;

    // Pull-to-refresh wrapper around the result ListView, used only for pull-up paging.
    @BindView(R.id.pull_refresh_list)
    protected PullToRefreshBase<ListView> mPullToRefreshWidget;

    // Result type chosen at launch; it selects the endpoint, the request parameters, the visible
    // factors, the row layout and the click target, and only readIntent assigns it.
    protected int searchType;

    // Trimmed keyword, overwritten from the search box before requests and read by the adapter for
    // highlighting, click tracking and message navigation.
    protected String searchKeyword;

    // Start of the date range in epoch milliseconds; 0 means unset and is not sent.
    protected long startTime;

    // End date in epoch milliseconds; 0 means unset, and buildParams widens it by one day minus
    // one millisecond.
    protected long endTime;

    // Chat scope for type 5 in the form kind_id; null or empty means no scope.
    protected String searchId;

    /**
     * 展示模版选择器的编码
     */
    protected String templateId;

    /**
     * dataList
     */
    protected List<SearchResultGroupModel.Elements> elements;

    /**
     * selected userids
     */
    protected ArrayList<Long> selectedUserIds = new ArrayList<>();

    /**
     * selected file doc type
     */
    protected ArrayList<String> selectedDocTypes = new ArrayList<>();

    /**
     * list
     */
    protected ListView listView;

    // All tags from the tag endpoint; it is null until loadTags succeeds, and attachTagsTo does
    // nothing while it is null or empty, so rows fetched earlier get their tags when it arrives.
    protected List<LabelModel> labelList;

    // Wraps the same elements instance, so elements is changed in place with clear and addAll and
    // never reassigned after initViews; reassigning it would leave the adapter showing the old
    // list.
    protected SearchByTypeAdapter adapter;

    // True only during onCreate, so the keyword watcher ignores the setText made by initViews;
    // onCreate runs its own first search instead.
    private boolean initializing = true;
    // Approval status filter, where -2 means none; hasActiveFilters treats any other value as
    // active, while buildParams sends it only when it is 0 or more.
    private int approvalStatus = -2;
    // Approval category from the category picker event; null means no category filter.
    private ApprovalOptionsModel approvalCategory = null;
    // Posts the delayed call that raises the soft keyboard when the screen opens without a
    // keyword.
    private Handler inputHandler = new Handler();

    // Starts the screen for one type with no keyword or scope, so onCreate runs no search until
    // the user types or filters.
    public static void actionByType(Context context, int type) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, type);
        context.startActivity(intent);
    }

    // Starts the screen for a type scoped by an id of the form kind_id, which type 5 uses to
    // search within one chat.
    public static void actionByTypeAndId(Context context, int type, String id) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, type);
        intent.putExtra(SEARCH_ID, id);
        context.startActivity(intent);
    }

    // Builds the launch intent without starting it, so the caller can start it for a result;
    // onBackPressed reports RESULT_OK.
    public static Intent actionByTypeAndKeyForResult(final Context context, final int type, final String searchKey) {
        Intent intent = new Intent(context, SearchByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, type);
        intent.putExtra(SEARCH_KEY, searchKey);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: initViews reads the intent and builds the views, and
        // initTemplateFilter runs afterwards so that it can hide the template factor that
        // initViews has just made visible for type 1.
        setContentView(R.layout.search_bytype_layout);
        // Binding has to come before everything below, because each later step touches the bound
        // views.
        ButterKnife.bind(this);
        // Registered before any picker can post, and paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        initToolbar2();
        initViews();
        initTemplateFilter();
        enableTouchHideKeyboard();
        // Tags load in the background, and when they arrive loadTags attaches them to whatever
        // rows are already present.
        if (supportsLabels()) {
            loadTags();
        }
        // Runs the first search only when a keyword arrived or a deep link brought member ids;
        // otherwise it waits for input.
        if (!TextUtils.isEmpty(searchKeyword) || !selectedUserIds.isEmpty()) {
            doSearch();
        }
        // Cleared last, so keyword edits from now on queue debounced searches.
        initializing = false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        // The keyboard's search key hides the keyboard and searches at once; returning false
        // leaves the event unconsumed, so the editor keeps its default handling.
        mDeletableEditTextSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(v);
                    doSearch();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so EventBus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Receives the category chosen in the category picker; a null option clears both the field and
    // the factor text, while a null event changes nothing.
    public void onEvent(ApprovalCategoryListActivity.SelectedCategoryEvent event) {
        if (event != null) {
            approvalCategory = event.option;
            if (event.option != null) {
                mFactorCategory.setContent(approvalCategory.getName());
            } else {
                mFactorCategory.setContent(null);
            }
        }
    }

    // Accepts status codes from -2 upward, where -2 resets to no filter; lower codes and null
    // events are ignored.
    public void onEvent(ApprovalStatusListActivity.StatusSelection event) {
        if (event != null && event.statusCode >= -2) {
            approvalStatus = event.statusCode;
            mFactorStatus.setContent(event.statusName);
        }
    }

    // Replaces the whole document type selection with the picker's items; buildParams sends only
    // the first item.
    public void onEvent(SearchGroup event) {
        selectedDocTypes = event.getItems();
        mFactorDocType.setContent(event.getTitle());
    }

    // Acts only for type 1. The factor stays hidden unless the stored user flag already says show,
    // or the switch endpoint reports that the condition is not hidden; in that case the flag is
    // stored as false, so later visits show the factor without a request.
    private void initTemplateFilter() {
        if (1 == searchType) {
            //考虑隐藏，默认为隐藏
            mFactorTemplate.setVisibility(View.GONE);
            // The flag defaults to true, so the first visit always asks the server, and nothing
            // here sets it back to true.
            if (SettingsStore.getInstance().getUserBoolean(".search.report.template_hide", true)) {
                //网络请求，是否隐藏
                PelvaraRestClient.request("security/global/switch")
                        .execute(new ResponseCallback<WbgResponse<ReportConditionConfig>>() {
                            @Override
                            public void onSuccess(WbgResponse<ReportConditionConfig> response) {
                                super.onSuccess(response);
                                // A null payload, or conditionHidden set to true, leaves the
                                // factor hidden.
                                if (response.data != null && !response.data.conditionHidden) {
                                    SettingsStore.getInstance().putUserBoolean(".search.report.template_hide", false);
                                    //展示
                                    mFactorTemplate.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            } else {
                //展示
                mFactorTemplate.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 请求标签
     */
    private void loadTags() {
        // Fetches the full tag list once per screen, then refreshes the adapter so rows already
        // bound redraw with their tags.
        PelvaraRestClient.request("tag").execute(new ResponseCallback<WbgResponse<LabelListResponse>>() {
            @Override
            public void onSuccess(WbgResponse<LabelListResponse> response) {
                super.onSuccess(response);
                if (response.data != null) {
                    labelList = response.data.items;
                    attachTagsToElements();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
            }

            @Override
            public void onFinish() {
                // Runs after the request whether it succeeded or failed.
                dismissDialog();
            }
        });
    }

    // Tags every row in elements; used after a full refresh, when all rows are new.
    private void attachTagsToElements() {
        attachTagsTo(elements);
    }

    // initTagList appends, so each row gets its tags once: a new page attaches only its own rows.
    private void attachTagsTo(List<SearchResultGroupModel.Elements> rows) {
        // Both lists must be non-empty; with no tags loaded yet, rows stay untagged until loadTags
        // attaches them.
        if (null != labelList && !labelList.isEmpty() &&
                null != rows && !rows.isEmpty()) {
            for (SearchResultGroupModel.Elements element : rows) {
                element.initTagList(labelList);
                // Passes the tags currently picked in the filter to sortTagList for each row.
                element.sortTagList(mLabelView.getDataList());
            }
        }
    }

    // Fills the launch criteria. Deep links carry everything as strings, with members parsed by
    // Contact.toIds and from/to parsed by StringUtils; normal launches carry an int type (default
    // -1), a keyword and a scope id.
    protected void readIntent() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            searchType = StringUtils.toInt(intent.getStringExtra("type"));
            searchKeyword = intent.getStringExtra("text");
            String members = intent.getStringExtra("members");
            // Adds to the selected user ids rather than replacing them, so the first search
            // already filters by those members.
            selectedUserIds.addAll(Contact.toIds(members));
            startTime = StringUtils.toLong(intent.getStringExtra("from"));
            endTime = StringUtils.toLong(intent.getStringExtra("to"));
        } else {
            searchType = intent.getIntExtra(SEARCH_TYPE, -1);
            searchKeyword = intent.getStringExtra(SEARCH_KEY);
            searchId = intent.getStringExtra(SEARCH_ID);
        }
    }

    // Reads the intent first because every later step branches on searchType, then shows the
    // factors for that type, wires watchers and listeners, creates elements and the adapter, and
    // fills in the keyword.
    protected void initViews() {
        readIntent();

        returnTopImageView.setOnClickListener(this);

        // -1 means the intent had no type extra, so the title is left as laid out.
        if (searchType != -1) {
            mTextViewSearchType.setText(getTitleForType(searchType));
        }
        //设置标签搜索框
        if (supportsLabels()) {
            mLabelView.setEditable(true);
            mLabelView.setVisibility(View.VISIBLE);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            // Tag edits only restyle the filter buttons; the search reruns when the filter button
            // is pressed.
            mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> dataList) {
                    //筛选区域外的按键状态更新
                    updateFilterStyle(hasActiveFilters());
                }
            });
        }
        // The click opens the template list with the current templateId, and the chosen template
        // comes back through onActivityResult.
        if (1 == searchType) {
            //展示“展示模版搜索框”
            mFactorTemplate.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ReportTemplateList.runActivity(SearchByTypeActivity.this, templateId, REQUEST_CODE_TEMPLATE);
                }
            });
            mFactorTemplate.setVisibility(View.VISIBLE);
        }
        // For type 5 the contact factor title depends on searchId: a two-part id such as single_7
        // gives the filter_by_user_only title, while an empty id or one with no underscore, such
        // as abc, gives filter_by_user.
        if (5 == searchType) {
            mFactorDocType.setVisibility(View.VISIBLE);
            mFactorDocType.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    StatisticFacade.trackEvent("M10593");
                    // Passes the current selection with request code 5; onActivityResult ignores
                    // that code, and selectedDocTypes changes only in the SearchGroup event
                    // handler.
                    SelectDocTypeActivity.runActivityForResult(SearchByTypeActivity.this, selectedDocTypes, 5);
                }
            });
            if (TextUtils.isEmpty(searchId)) {
                mFactorContact.setTitle(R.string.filter_by_user);
            } else {
                String[] strSearch = searchId.split("_");
                if (strSearch[0] != null && strSearch.length > 1 && strSearch[1] != null) {
                    mFactorContact.setTitle(R.string.filter_by_user_only);
                } else {
                    mFactorContact.setTitle(R.string.filter_by_user);
                }
            }
        } else {
            mFactorDocType.setVisibility(View.GONE);
        }
        // Only type 7 shows the status and category factors and the filter title row; type 2 hides
        // that row, and other types keep the layout default.
        if (7 == searchType) {
            mFactorCategory.setVisibility(View.VISIBLE);
            mFactorStatus.setVisibility(View.VISIBLE);
            mFactorStatus.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ApprovalStatusListActivity.navApprovalStatusListActivity(SearchByTypeActivity.this, approvalStatus);
                }
            });
            mFactorCategory.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ApprovalCategoryListActivity.navApprovalCategoryListActivity(SearchByTypeActivity.this, approvalCategory);
                }
            });
            //显示标题
            findViewById(R.id.filter_title_layout).setVisibility(View.VISIBLE);
        } else if (searchType == 2) {
            findViewById(R.id.filter_title_layout).setVisibility(View.GONE);
        }
        // Every watched factor restyles the filter buttons when its content text changes, so
        // setContent calls from pickers, events and the clear button keep the style in step; the
        // template factor is not watched, so onActivityResult restyles after a template pick.
        TextWatcher onFilterFactorChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFilterStyle(hasActiveFilters());
            }
        };
        mFactorCategory.getContentView().addTextChangedListener(onFilterFactorChangeListener);
        mFactorStatus.getContentView().addTextChangedListener(onFilterFactorChangeListener);
        mFactorDocType.getContentView().addTextChangedListener(onFilterFactorChangeListener);
        mFactorContact.getContentView().addTextChangedListener(onFilterFactorChangeListener);
        mFactorStartTime.getContentView().addTextChangedListener(onFilterFactorChangeListener);
        mFactorEndTime.getContentView().addTextChangedListener(onFilterFactorChangeListener);
        mDeletableEditTextSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the setText made during onCreate, which would otherwise queue a second
                // search next to the one onCreate runs itself.
                if (initializing) {
                    return;
                }
                // Each edit drops the queued search and any request in flight, then queues a new
                // search 500 ms out; three letters typed 200 ms apart produce one search, 500 ms
                // after the third.
                cancelPendingSearch();
                refreshHandler.sendEmptyMessageDelayed(0, 500);
            }
        });

        // Any touch on the panel overlay closes it without searching, and returning true consumes
        // the touch.
        mViewFilterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mViewFilterLayout.setVisibility(View.GONE);
                return true;
            }
        });

        mViewFilterHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mFactorContact.setOnClickListener(this);
        mTextViewFilterSwitchBtn.setOnClickListener(this);
        mButtonClear.setOnClickListener(this);
        mButtonFilter.setOnClickListener(this);
        mFactorStartTime.setOnClickListener(this);
        mFactorEndTime.setOnClickListener(this);

        // The one list instance shared with the adapter for the life of the screen.
        elements = new ArrayList<SearchResultGroupModel.Elements>();

        // Pull-up only, which is why onPullDownToRefresh is empty.
        mPullToRefreshWidget.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshWidget.setLoadingDrawable(getResources().getDrawable(R.drawable.sample_footer_loading));
        mPullToRefreshWidget.setOnRefreshListener(this);

        listView = mPullToRefreshWidget.getRefreshableView();
        adapter = new SearchByTypeAdapter(this, elements);
        listView.setAdapter(adapter);
        // Puts the cursor at the end so typing extends the passed keyword.
        if (!TextUtils.isEmpty(searchKeyword)) {
            mDeletableEditTextSearchView.setText(searchKeyword);
            // 将光标置于末尾
            mDeletableEditTextSearchView.setSelection(searchKeyword.length());
        } else {
            // With no keyword, the soft keyboard is requested for the search box 200 ms later,
            // through inputHandler.
            inputHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mDeletableEditTextSearchView.getContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mDeletableEditTextSearchView, 0);
                }
            }, 200);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index 2 or more means at least two rows have scrolled off the top.
                if (firstVisibleItem >= 2) {
                    returnTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnTopImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list while it has no rows closes the screen through finish; when
                // rows are present the touch passes on for normal scrolling.
                if (elements.size() == 0) {
                    finish();
                    return true;
                }
                return false;
            }
        });

        // The empty view is attached but hidden, so nothing shows before the first search.
        listView.setEmptyView(mEmptyView);
        listView.getEmptyView().setVisibility(View.GONE);
        if (searchType == 102 || searchType == 103 ||
                searchType == 101 || searchType == 105) {
            mTextViewFilterSwitchBtn.setVisibility(View.INVISIBLE);
        }
    }

    // Replaces elements with local contact matches: type 102 builds user rows and type 103 group
    // rows from the same search result, each passing Integer.MAX_VALUE as the count argument; any
    // other type leaves elements empty.
    private void loadLocalContacts(String query) {
        elements.clear();
        ContactManager contactManager = ContactManager.getInstance();
        // Calls searchContacts with 0 as its second argument; the list is returned directly, so
        // doSearch can notify the adapter right after this method returns.
        ArrayList<Contact> searchContactList = contactManager.searchContacts(query, 0);
        if (searchType == 102) {
            SearchResultGroupModel searchResultGroupModel = new SearchResultGroupModel();
            searchResultGroupModel.initFromUsers(searchContactList, Integer.MAX_VALUE);
            if (searchResultGroupModel.elements.size() > 0) {
                elements.addAll(searchResultGroupModel.elements);
            }
        } else if (searchType == 103) {
            SearchResultGroupModel searchResultGroupModel = new SearchResultGroupModel();
            searchResultGroupModel.initFromGroups(searchContactList, Integer.MAX_VALUE);
            if (searchResultGroupModel.elements.size() > 0) {
                elements.addAll(searchResultGroupModel.elements);
            }
        }
    }

    // Handles only a successful template pick: the picker returns the id and display name as
    // extras, the factor shows the name, and templateId goes into type 1 requests.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回值
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TEMPLATE) {
            templateId = data.getStringExtra(".selected.id");
            mFactorTemplate.setContent(data.getStringExtra(".selected.name"));
            updateFilterStyle(hasActiveFilters());
        }
    }

    // Target of the debounced keyword search; it runs doSearch for any message, and only what 0 is
    // ever sent or removed.
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            doSearch();
        }
    };

    // Replaces the results from offset 0. Types 102 and 103 search local contacts directly, 101
    // and 105 call the message and document endpoints, and every other type uses getSearchUrl.
    // Each network branch shows the waiting bar, hides it in onFinish, and clears elements only
    // when a response arrives, so old rows stay on screen during the request.
    private void doSearch() {
        if (searchType == 102 || searchType == 103) {
            // Local types read the keyword here because buildParams is not called for them.
            searchKeyword = mDeletableEditTextSearchView.getText().toString().trim();
            loadLocalContacts(searchKeyword);
            adapter.notifyDataSetChanged();
        } else if (searchType == 101) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            String searchUrl = "searchmsg/global";
            // Offset 0 starts a fresh result set.
            PelvaraRestClient.fetch(this, searchUrl, buildParams("0"), new ResponseCallback<WbgResponse<GroupElementsModel>>() {
                @Override
                public void onSuccess(WbgResponse<GroupElementsModel> response) {
                    elements.clear();
                    GroupElementsModel data = response.data;
                    // Message search returns groups, and only the first group's rows are shown; a
                    // null payload or no groups leaves the list empty.
                    List<SearchResultGroupModel> list = null == data ? null : data.groupElements;
                    if (list != null && list.size() > 0) {
                        elements.addAll(list.get(0).elements);
                        showView(listView.getEmptyView());
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    AppHelper.showToast(errorMessage);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                }
            });
        } else if (searchType == 105) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            String url = "searchmsg/doc";
            // Document search returns one group whose rows replace the list.
            PelvaraRestClient.fetch(this, url, buildParams("0"), new ResponseCallback<WbgResponse<SearchResultGroupModel>>() {
                @Override
                public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                    elements.clear();
                    if (response.data != null && response.data.elements != null && response.data.elements.size() > 0) {
                        elements.addAll(response.data.elements);
                        showView(listView.getEmptyView());
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    AppHelper.showToast(errorMessage);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                }
            });
        } else {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            PelvaraRestClient.fetch(this, this.getSearchUrl(), buildParams("0"), new ResponseCallback<WbgResponse<SearchResultGroupModel>>() {

                @Override
                public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                    elements.clear();
                    if (response.data != null) {
                        elements.addAll(response.data.elements);
                        // The whole list is new, so tagging every row here attaches each tag once.
                        attachTagsToElements();
                    }
                    // The empty view is shown explicitly only when nothing came back.
                    if (ListUtils.isListEmpty(elements)) {
                        showView(listView.getEmptyView());
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    AppHelper.showToast(errorMessage);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                }
            });
        }
    }

    // Removes the queued debounced search (what 0), hides the waiting bar and calls
    // PelvaraRestClient.cancel with this activity, the same context that every fetch here is
    // given.
    private void cancelPendingSearch() {
        refreshHandler.removeMessages(0);
        findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
        PelvaraRestClient.cancel(this);
    }

    // Builds the query map with limit 15 and the given offset, after re-reading the keyword. Types
    // 101 and 105 get only query, limit and offset; other types add the type or chat scope, the
    // keyword when it is non-empty, dates, users, approval fields and tags.
    protected HashMap<String, String> buildParams(String offset) {
        searchKeyword = mDeletableEditTextSearchView.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        if (searchType == 101 || searchType == 105) {
            params.put("query", searchKeyword);
            params.put("limit", "15");
            params.put("offset", offset);
            return params;
        }
        if (searchType == 1) {
            params.put("reportTemplateId", templateId);
        }
        // Type 5 without a scope sends type plus an optional documentType; with a scope it sends
        // groupChat or singleChat taken from searchId plus an optional classify, and no type
        // parameter.
        if (searchType == 5) {
            if (TextUtils.isEmpty(searchId)) {
                // An empty first entry counts as no document type, and only the first entry is
                // ever sent.
                if (!ListUtils.isListEmpty(selectedDocTypes) && !TextUtils.equals(selectedDocTypes.get(0), "")) {
                    params.put("documentType", selectedDocTypes.get(0));
                }
                params.put("type", String.valueOf(searchType));
            } else {
                // For example, group_42 gives groupChat=42 and single_7 gives singleChat=7; any
                // other kind adds no scope.
                String[] strSearch = searchId.split("_");
                if (strSearch[0] != null && strSearch.length > 1 && strSearch[1] != null) {
                    if ("group".equals(strSearch[0])) {
                        params.put("groupChat", strSearch[1]);
                    } else if ("single".equals(strSearch[0])) {
                        params.put("singleChat", strSearch[1]);
                    }
                }
                if (!ListUtils.isListEmpty(selectedDocTypes) && !TextUtils.equals(selectedDocTypes.get(0), "")) {
                    params.put("classify", selectedDocTypes.get(0));
                }
            }
        } else {
            params.put("type", String.valueOf(searchType));
        }

        if (!TextUtils.isEmpty(searchKeyword)) {
            params.put("query", searchKeyword);
        }
        params.put("offset", offset);
        params.put("limit", "15");
        if (startTime > 0) {
            params.put("start", String.valueOf(startTime));
        }
        if (endTime > 0) {
            // Pushes the end to the last millisecond of that day: 24*3600*1000 - 1 is 86,399,999,
            // so a day starting at T is searched up to T + 86,399,999. The int product 86,400,000
            // fits in an int before it is added to the long.
            params.put("end", String.valueOf(endTime + 24 * 3600 * 1000 - 1));
        }
        if (selectedUserIds.size() > 0) {
            // A scoped file search joins ids with the text &fromId=, so [7, 8, 9] becomes
            // 7&fromId=8&fromId=9 as the single fromId value.
            if (searchType == 5 && !TextUtils.isEmpty(searchId)) {
                StringBuilder sb = new StringBuilder();
                int idNum = selectedUserIds.size();
                for (int i = 0; i < idNum - 1; i++) {
                    sb.append(selectedUserIds.get(i)).append("&fromId=");
                }
                sb.append(selectedUserIds.get(idNum - 1));
                params.put("fromId", sb.toString());
            } else {
                // Other types get one space-separated value with a trailing space, so [7, 8, 9]
                // becomes "7 8 9 ".
                StringBuilder sb = new StringBuilder();
                for (Long id : selectedUserIds) {
                    sb.append(id).append(" ");
                }
                params.put("fromIds", sb.toString());
            }
        }
        //审批分类
        if (approvalCategory != null) {
            params.put("approvalType", approvalCategory.getType());
        }
        //审批状态
        if (approvalStatus >= 0) {
            params.put("approvalStatus", String.valueOf(approvalStatus));
        }
        if (supportsLabels()) {
            // Sent for these types even when no tag is picked, as the join of an empty list.
            params.put("tags", LabelIdJoiner.join(mLabelView.getDataList(), ","));
        }
        return params;
    }

    // Maps searchType to the label shown in the type field; a type with no case, such as 0 or 8,
    // gives an empty string, and 5 and 105 share the file center label.
    protected String getTitleForType(int type) {
        String title = "";
        switch (type) {
            case 1:
                title = getResources().getString(R.string.report);
                break;
            case 7:
                title = getResources().getString(R.string.approval);
                break;
            case 3:
                title = getResources().getString(R.string.taskCenter);
                break;
            case 4:
                title = getResources().getString(R.string.announcementCenter);
                break;
            case 5:
                title = getResources().getString(R.string.filecenter);
                break;
            case 2:
                title = getResources().getString(R.string.outsideCenter);
                break;
            case 6:
                title = getResources().getString(R.string.colleague);
                break;
            case 9:
                title = "项目";
                break;
            case 105:
                title = getResources().getString(R.string.filecenter);
                break;
            case 102:
                title = "联系人";
                break;
            case 103:
                title = "群组";
                break;
            case 101:
                title = "聊天记录";
                break;
        }
        return title;
    }

    // Endpoint for the generic search and paging branches: search/type by default, the chat
    // document list for type 5 with a scope, and the message and document endpoints for 101 and
    // 105.
    private String getSearchUrl() {
        String searchUrl = "search/type";
        if (101 == searchType) {
            searchUrl = "searchmsg/global";
        } else if (105 == searchType) {
            searchUrl = "searchmsg/doc";
        } else if (searchType == 5 && !TextUtils.isEmpty(searchId)) {
            searchUrl = "search/chat/document/list";
        }
        return searchUrl;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    // Appends the next page at offset elements.size(), so after 15 rows the request asks for
    // offset 15 with limit 15. With no rows there is nothing to page past, so the gesture ends at
    // once.
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (elements == null || elements.isEmpty()) {
            mPullToRefreshWidget.onRefreshComplete();
            return;
        }
        if (searchType == 101) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            String searchUrl = "searchmsg/global";
            PelvaraRestClient.fetch(this, searchUrl, buildParams(String.valueOf(elements.size())), new ResponseCallback<WbgResponse<GroupElementsModel>>() {
                @Override
                public void onSuccess(WbgResponse<GroupElementsModel> response) {
                    mPullToRefreshWidget.onRefreshComplete();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    GroupElementsModel data = response.data;
                    List<SearchResultGroupModel> list = null == data ? null : data.groupElements;
                    if (list != null && list.size() > 0) {
                        elements.addAll(list.get(0).elements);
                        attachTagsToElements();
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    mPullToRefreshWidget.onRefreshComplete();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    // Every paging failure ends the gesture and shows the no-network message,
                    // whatever the error code.
                    Toast.makeText(SearchByTypeActivity.this, getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (searchType == 105) {
            mEmptyView.setVisibility(View.GONE);
            findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
            String url = "searchmsg/doc";
            PelvaraRestClient.fetch(this, url, buildParams(String.valueOf(elements.size())), new ResponseCallback<WbgResponse<SearchResultGroupModel>>() {
                @Override
                public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                    mPullToRefreshWidget.onRefreshComplete();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    if (response.data != null && response.data.elements != null && response.data.elements.size() > 0) {
                        elements.addAll(response.data.elements);
                        attachTagsToElements();
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    mPullToRefreshWidget.onRefreshComplete();
                    findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                    Toast.makeText(SearchByTypeActivity.this, getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String searchUrl = this.getSearchUrl();
            PelvaraRestClient.fetch(this, searchUrl, buildParams(String.valueOf(elements.size())), new ResponseCallback<WbgResponse<SearchResultGroupModel>>() {

                @Override
                public void onSuccess(WbgResponse<SearchResultGroupModel> response) {
                    mPullToRefreshWidget.onRefreshComplete();
                    SearchResultGroupModel data = response.data;
                    List<SearchResultGroupModel.Elements> list = data == null ? null : data.elements;
                    // An empty page means the end was reached: the rows stay as they are and a
                    // no-more-data toast is shown.
                    if (list != null && !list.isEmpty()) {
                        elements.addAll(list);
                        // Only the new page is tagged, which leaves the earlier rows' tags as they
                        // were.
                        attachTagsTo(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SearchByTypeActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    mPullToRefreshWidget.onRefreshComplete();
                    Toast.makeText(SearchByTypeActivity.this, getString(R.string.list_empty_no_network_text), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Switches the backgrounds and text color of the filter switch and the filter button between
    // the no-filter and has-filter looks.
    protected void updateFilterStyle(final boolean hasActiveFilters) {
        if (!hasActiveFilters) {
            mTextViewFilterSwitchBtn.setBackgroundResource(R.drawable.filter_btn_no_params_selector);
            mButtonFilter.setBackgroundResource(R.drawable.approval_button_blue_disable);
            mTextViewFilterSwitchBtn.setTextColor(getResources().getColorStateList(R.color.color_white));
        } else {
            mTextViewFilterSwitchBtn.setBackgroundResource(R.drawable.filter_btn_have_params_selector);
            mButtonFilter.setBackgroundResource(R.drawable.aproval_button_blue_bg);
            mTextViewFilterSwitchBtn.setTextColor(getResources().getColorStateList(R.color.filter_text_have_color_selector));
        }
    }

    // Any set filter counts, but the keyword does not; picking only a start date, for example,
    // makes startTime non-zero and turns on the active style.
    protected boolean hasActiveFilters() {
        return selectedUserIds.size() != 0 || startTime != 0 || endTime != 0
                || approvalStatus != -2 || approvalCategory != null
                || !mLabelView.getDataList().isEmpty() || !selectedDocTypes.isEmpty()
                || !TextUtils.isEmpty(templateId);
    }

    // Tag filtering and row tags are used only for types 4, 1, 6 and 2.
    protected boolean supportsLabels() {
        return searchType == 4
                || searchType == 1
                || searchType == 6
                || searchType == 2;
    }

    // Turns the server's em markers into a colored font span for Html.fromHtml, so a <em>b</em>
    // becomes a <font color="#289bf0">b</font>; null gives an empty string so fromHtml always gets
    // text.
    protected String highlightKeyword(String content) {
        if (content == null) {
            return "";
        }
        return content.replace("<em>", "<font color=\"#289bf0\">").replace("</em>", "</font>");
    }

    // Reports RESULT_OK so a caller that started this screen for a result sees a normal return.
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    // Central click handler for the filter controls, the back-to-top button and the factors; every
    // click ends by hiding the soft keyboard.
    @Override
    public void onClick(View view) {
        // The current year is used only by the date pickers, to set their year range.
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        switch (view.getId()) {
            case R.id.filter_switch:
                mViewFilterLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.filter_btn:
                mViewFilterLayout.setVisibility(View.GONE);
                cancelPendingSearch();
                doSearch();
                break;
            case R.id.filter_clear_btn:
                // Resets every filter to its unset value and clears the factors; the search does
                // not rerun until the filter button is pressed, while the factor content changes
                // restyle the buttons through the watchers.
                selectedDocTypes.clear();
                mFactorDocType.setContent(null);
                selectedUserIds.clear();
                mFactorContact.setContent(null);
                startTime = 0;
                mFactorStartTime.setContent(null);
                endTime = 0;
                mFactorEndTime.setContent(null);
                approvalCategory = null;
                mFactorCategory.setContent("");
                approvalStatus = -2;
                mFactorStatus.setContent(null);
                mLabelView.setDataList(null);
                //清空模版选择内容
                templateId = null;
                mFactorTemplate.setContent(null);
                break;
            case R.id.remind_top_imageView:
                listView.smoothScrollToPosition(0);
                break;
            case R.id.factor_contact:
                // The picker opens on the current selection, and on confirm its list replaces
                // selectedUserIds and the factor text.
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择员工", new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> selectedList, int maxSelectNum) {
                        selectedUserIds.clear();
                        selectedUserIds.addAll(selectedList);
                        mFactorContact.setContent(Contact.buildIdsString(selectedUserIds));
                        return true;
                    }
                });
                param.bGlobalSearch = false;
                // The same list object is handed to the picker as its initial selection.
                param.selectedIds = selectedUserIds;
                // Within a chat scope the picker is given only that chat's people: a group's
                // members, or for a single chat the source and target of its last stored message,
                // counted once when they are equal. An unknown kind shows a toast and gives an
                // empty list.
                if (!TextUtils.isEmpty(searchId)) {
                    String[] split = searchId.split("_");
                    if (split[0] != null && split.length > 1 && split[1] != null) {
                        List<Long> hideIds = new ArrayList<>();
                        if ("group".equals(split[0])) {
                            GroupObj groupObj = GroupObj.fromGroupId(split[1]);
                            hideIds = groupObj.getMembers();
                            param.sourceItems = ContactManager.getInstance().getContacts(hideIds);
                        } else if ("single".equals(split[0])) {
                            ChatMessageDao chatMsgDao = ChatMessageDao.getInstance();
                            ChatMessage lastMsg = chatMsgDao.getLastMessage(split[1]);
                            hideIds.add(StringUtils.toLong(lastMsg.sourceId));
                            if (!TextUtils.equals(lastMsg.sourceId, lastMsg.targetId)) {
                                hideIds.add(StringUtils.toLong(lastMsg.targetId));
                            }
                        } else {
                            AppHelper.showToast("数据异常");
                        }
                        param.sourceItems = ContactManager.getInstance().getContacts(hideIds);
                    }
                }
                ContactBookActivity.runActivity(this, param);
                break;
            case R.id.factor_start_time:
                // 请选择开始日期
                if (startTime > 0) {
                    mFactorStartTime.setContent(DateUtils.formatDateIso(String.valueOf(startTime)));
                } else {
                    // An unset start becomes the current time as soon as the picker opens, so it
                    // already counts as an active filter.
                    startTime = System.currentTimeMillis();
                    mFactorStartTime.setContent(DateUtils.formatDateIso(String.valueOf(System.currentTimeMillis())));
                }
                // setDateMillis opens the picker on the current start, while addFlags and
                // setYearRange configure it.
                new TimePickerDialog.Builder(this).addFlags(7).
                        setDateMillis(startTime).setYearRange(currentYear - 2000, 0)
                        .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, int millis) {
                                // Times are built with hour, minute and second at zero, the start
                                // of the chosen day.
                                startTime = TimePickerDialog.toTimeMillis(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                mFactorStartTime.setContent(DateUtils.formatDateIso(String.valueOf(startTime)));
                            }
                        }).setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, int millis) {
                        hideSoftKeyboard(view);
                        // Rejects a start later than a set end; with no end (0), any start is
                        // kept.
                        if (startTime > endTime && endTime > 0) {
                            Toast.makeText(SearchByTypeActivity.this, R.string.start_time_error, Toast.LENGTH_SHORT).show();
                            mFactorStartTime.setContent("");
                            startTime = 0L;
                        }
                    }
                }).setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, int millis) {
                        // The negative button also stores the date shown in the picker.
                        startTime = TimePickerDialog.toTimeMillis(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        mFactorStartTime.setContent(DateUtils.formatDateIso(String.valueOf(startTime)));
                    }
                }).build().show();
                break;
            case R.id.factor_end_time:
                // 请选择结束日期
                if (endTime > 0) {
                    mFactorEndTime.setContent(DateUtils.formatDateIso(String.valueOf(endTime)));
                } else {
                    // An unset end becomes the current time as soon as the picker opens.
                    endTime = System.currentTimeMillis();
                    mFactorEndTime.setContent(DateUtils.formatDateIso(String.valueOf(System.currentTimeMillis())));
                }
                new TimePickerDialog.Builder(this).addFlags(7).
                        setDateMillis(endTime).setYearRange(currentYear - 2000, 0)
                        .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, int millis) {
                                endTime = TimePickerDialog.toTimeMillis(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                mFactorEndTime.setContent(DateUtils.formatDateIso(String.valueOf(endTime)));
                            }
                        }).setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, int millis) {
                        hideSoftKeyboard(view);
                        // Rejects an end earlier than the start; since an unset start is 0, any
                        // end passes in that case.
                        if (startTime > endTime) {
                            Toast.makeText(SearchByTypeActivity.this, R.string.end_time_error, Toast.LENGTH_SHORT).show();
                            mFactorEndTime.setContent(null);
                            endTime = 0L;
                        }
                    }
                }).setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, int millis) {
                        // The negative button also stores the date shown in the picker.
                        endTime = TimePickerDialog.toTimeMillis(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        mFactorEndTime.setContent(DateUtils.formatDateIso(String.valueOf(endTime)));
                    }
                }).build().show();
                break;
            default:
                break;
        }
        // Runs after every case, including those that opened a dialog or another screen.
        hideSoftKeyboard(view);
    }

    // Renders elements with one layout per searchType; because the type never changes for the
    // screen, a recycled view always carries the holder kind that was made for it.
    public class SearchByTypeAdapter extends BaseAdapter {

        protected Context mContext;
        protected List<SearchResultGroupModel.Elements> mListData;

        /**
         * Keeps the list reference it is given, so changes to elements appear after
         * notifyDataSetChanged.
         */
        public SearchByTypeAdapter(Context context, List<SearchResultGroupModel.Elements> listData) {
            this.mContext = context;
            this.mListData = listData;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates the layout and caches a holder on first use, then binds the row by type and
         * sets a click listener that opens the matching detail screen.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            ContactViewHolder contactHolder = null;
            final SearchResultGroupModel.Elements element = mListData.get(position);
            if (convertView == null) {
                holder = new ItemViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Type 7 shares the report layout but is bound by setApprovalViewValue.
                switch (searchType) {
                    case 1:
                    case 7:
                    case 3:
                    case 2:
                    case 4:
                    case 6:
                    case 9:
                        convertView = inflater.inflate(R.layout.search_item_report, null);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        holder.createdTime = (TextView) convertView.findViewById(R.id.createdTime);
                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        holder.content = (TextView) convertView.findViewById(R.id.content);
                        holder.approvalBrief = (TextView) convertView.findViewById(R.id.approval_brief);
                        holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
                        holder.labelView = (LabelView) convertView.findViewById(R.id.label_view);
                        convertView.setTag(holder);
                        break;
                    case 5:
                    case 105:
                        convertView = inflater.inflate(R.layout.search_item_document, null);
                        holder.documentName = (TextView) convertView.findViewById(R.id.document_name);
                        holder.createdTime = (TextView) convertView.findViewById(R.id.createdTime);
                        holder.documentSize = (TextView) convertView.findViewById(R.id.document_size);
                        holder.documentIcon = (ImageView) convertView.findViewById(R.id.document_icon);
                        holder.source = (TextView) convertView.findViewById(R.id.source);
                        convertView.setTag(holder);
                        break;
                    case 101:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item_msg, null);
                        holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        holder.content = (TextView) convertView.findViewById(R.id.content);
                        holder.rightArrow = (ImageView) convertView.findViewById(R.id.mRightArrow);
                        holder.createdTime = (TextView) convertView.findViewById(R.id.time);
                        convertView.setTag(holder);
                        break;
                    case 102:
                    case 103:
                        convertView = inflater.inflate(R.layout.search_item_contact, null);
                        contactHolder = new ContactViewHolder();
                        contactHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
                        contactHolder.title = (TextView) convertView.findViewById(R.id.title);
                        contactHolder.path = (TextView) convertView.findViewById(R.id.tvPath);
                        convertView.setTag(contactHolder);
                        break;
                }
            } else {
                // Contact types store a ContactViewHolder as the tag and every other type an
                // ItemViewHolder.
                if (searchType == 102 || searchType == 103) {
                    contactHolder = (ContactViewHolder) convertView.getTag();
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
            }
            switch (searchType) {
                case 1:
                case 3:
                case 2:
                case 4:
                case 6:
                case 9:
                    setCommonViewValue(holder, element, element.userInfo);
                    break;
                case 5:
                case 105:
                    if (element.fileMeta != null) {
                        holder.documentName.setText(Html.fromHtml(highlightKeyword(element.fileMeta.name)));
                        if (!TextUtils.isEmpty(element.fileMeta.length)) {
                            holder.documentSize.setText(FileUtils.formatFileSize(StringUtils.toLong(element.fileMeta.length)));
                        }
                        // The icon is chosen from the displayed name, after fromHtml has removed
                        // the highlight tags, so the markup is not part of the string passed to
                        // getFileIconRes.
                        holder.documentIcon.setImageResource(FileUtils.getFileIconRes(holder.documentName.getText().toString()));
                        holder.createdTime.setText(DateUtils.formatFriendlyDate(element.createAt));
                        CommonFileModel commonFileModel = element.fileMeta;
                        // The source line shows a prefix plus the uploader's full name and is
                        // emptied when that name is unknown, so a recycled row shows no stale
                        // name.
                        if (commonFileModel.sourceIdInfo != null && commonFileModel.sourceIdInfo.fullname != null) {
                            holder.source.setText("来自" + commonFileModel.sourceIdInfo.fullname);
                        } else {
                            holder.source.setText("");
                        }
                    }
                    break;
                case 7:
                    setApprovalViewValue(holder, element, element.userInfo);
                    break;
                case 102:
                case 103:
                    if (element.userInfo != null) {
                        contactHolder.avatar.setImageURI(ImageUtil.getImageUrl(element.userInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    }
                    contactHolder.title.setText(element.title);
                    // The department path comes from DepartObj looked up by the row's user id; a
                    // missing or invalid department hides the path line.
                    DepartObj departObj = element.userInfo == null ? null : DepartObj.fromDepartId(element.userInfo.id);
                    String path = "";
                    if (DepartObj.isValidDepart(departObj)) {
                        path = departObj.getFullDepartPath();
                    }
                    if (TextUtils.isEmpty(path)) {
                        contactHolder.path.setVisibility(View.GONE);
                    } else {
                        contactHolder.path.setText(path);
                        contactHolder.path.setVisibility(View.VISIBLE);
                    }
                    break;
                case 101:
                    if (element.instanceInfo != null) {
                        if (!TextUtils.isEmpty(element.instanceInfo.avatar)) {
                            holder.avatar.setImageURI(ImageUtil.getImageUrl(element.instanceInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                        } else {
                            holder.avatar.setImageURI("");
                        }
                        holder.title.setText(element.instanceInfo.fullname);
                    } else {
                        holder.avatar.setImageURI("");
                        holder.title.setText("");
                    }
                    // Several hits in one conversation show a count line and an arrow instead of
                    // the time; a single hit shows its highlighted text and its time.
                    if (element.numFound > 1) {
                        holder.content.setText(element.numFound + "条相关聊天记录");
                        holder.rightArrow.setVisibility(View.VISIBLE);
                        holder.createdTime.setVisibility(View.GONE);
                    } else {
                        holder.content.setText(Html.fromHtml(highlightKeyword(element.getSingleChatContent(searchKeyword))));
                        holder.rightArrow.setVisibility(View.GONE);
                        holder.createdTime.setText(DateUtils.formatSmartDate(element.createAt));
                        holder.createdTime.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            if (null != convertView) {
                // A new listener is set on every bind, so a recycled view opens the element now at
                // this position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every click, whatever the type, first passes keyword, type, document id
                        // and position to SearchActivity.searchCollection.
                        SearchActivity.searchCollection(SearchByTypeActivity.this,
                                searchKeyword, searchType + "", element.docId, position + "");
                        // Each type opens its own detail screen by dbId, except that type 7 needs
                        // the approval id and type, files are previewed from fileMeta, and message
                        // results depend on numFound.
                        if (searchType == 1) {
                            ReportDetailActivity.runActivity(mContext, element.dbId);
                        } else if (searchType == 2) {
                            new Router.Builder()
                                    .setContext(mContext)
                                    .setUrl("qywzk://outdoor/detail")
                                    .setId(element.dbId)
                                    .setFrom("searchByType")
                                    .go();
                        } else if (searchType == 3) {
                            new Router.Builder()
                                    .setContext(mContext)
                                    .setUrl("qywzk://task/detail")
                                    .setId(element.dbId)
                                    .go();
                        } else if (searchType == 4) {
                            Router.builder(mContext)
                                    .setUrl("qywzk://announce/detail")
                                    .setId(element.dbId)
                                    .go();
                        } else if (searchType == 6) {
                            ShareDetailActivity.ActionIntent(mContext, element.dbId);
                        } else if (searchType == 7) {
                            ApprovalDetailActivity.navApprovalDetailActivity(mContext, element.approvalDbId, element.type);
                        } else if (searchType == 9) {
                            new Router.Builder()
                                    .setContext(mContext)
                                    .setUrl("qywzk://project/detail")
                                    .addParam("projectId", element.dbId)
                                    .go();
                        } else if (searchType == 105 || searchType == 5) {
                            // Files are previewed through a one-file list built from fileMeta.
                            FilePreviewHelper.preview(mContext, FileListBuilder.create().addFile(element.fileMeta));
                        } else if (searchType == 101) {
                            // More than one hit opens a search inside that conversation with the
                            // keyword and hit count; a single hit opens that message by its id.
                            if (element.numFound > 1) {
                                GroupObj groupObj = GroupObj.fromGroupId(element.instance);
                                boolean isGroup = GroupObj.isValidGroup(groupObj);
                                SearchMsgActivity.navChatMessageSearchActivity(mContext, element.instance, searchKeyword,
                                        ChatMessageActivity.getTargetType(element.instance),
                                        null != element.instanceInfo ? element.instanceInfo.fullname : "",
                                        isGroup,
                                        element.numFound);
                            } else {
                                ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(mContext, element.instance, element.id,
                                        element.instanceInfo == null ? "" : element.instanceInfo.fullname,
                                        element.instanceInfo != null && element.instanceInfo.isGroup());
                            }
                        } else if (searchType == 102 || searchType == 103) {
                            // dbId is parsed to a long for the chat screen.
                            ChatMessageActivity.runActivity(mContext, StringUtils.toLong(element.dbId), false);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * This extends the common binding. The brief is shown only when it is not empty, and it is
         * hidden for rows without one.
         */
        private void setApprovalViewValue(ItemViewHolder holder, SearchResultGroupModel.Elements element, UserMeta userInfo) {
            setViewValue(holder, element, userInfo);
            // Approval rows restyle the content in gray at 16 dip and bind it again after
            // setViewValue.
            holder.content.setTextColor(SearchByTypeActivity.this.getResources().getColor(R.color.color_9B9B9B));
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            holder.content.setText(Html.fromHtml(highlightKeyword(element.content)));
            if (!TextUtils.isEmpty(element.brief)) {
                holder.approvalBrief.setVisibility(View.VISIBLE);
            } else {
                holder.approvalBrief.setVisibility(View.GONE);
            }
        }

        /**
         * Report-layout rows other than approval show their tags read-only, or hide the tag strip
         * when there are none, so a recycled row loses the previous row's tags.
         */
        private void setCommonViewValue(ItemViewHolder holder, SearchResultGroupModel.Elements element, UserMeta userInfo) {
            setViewValue(holder, element, userInfo);
            LabelView labelView = holder.labelView;
            if (element.tagList != null && !element.tagList.isEmpty()) {
                labelView.setEditable(false);
                labelView.showRightArrow(false);
                labelView.setVisibility(View.VISIBLE);
                labelView.setDataList(element.tagList);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }

        /**
         * Shared binding for the report layout: author name and avatar when present, friendly
         * date, and highlighted title, content and brief.
         */
        private void setViewValue(ItemViewHolder holder, SearchResultGroupModel.Elements element, UserMeta userInfo) {
            // Without userInfo the name and avatar are left as the recycled view had them.
            if (userInfo != null) {
                holder.name.setText(userInfo.fullname);
                if (!TextUtils.isEmpty(userInfo.avatar)) {
                    holder.avatar.setImageURI(ImageUtil.getImageUrl(userInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                } else {
                    holder.avatar.setImageURI("");
                }
            }
            holder.createdTime.setText(DateUtils.formatFriendlyDate(element.createAt));
            if (!TextUtils.isEmpty(element.title)) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(Html.fromHtml(highlightKeyword(element.title)));
            } else {
                holder.title.setVisibility(View.GONE);
                // A row without a title lets its content use up to three lines.
                holder.content.setMaxLines(3);
            }
            holder.content.setText(Html.fromHtml(highlightKeyword(element.content)));
            if (!TextUtils.isEmpty(element.brief)) {
                holder.approvalBrief.setText(Html.fromHtml(highlightKeyword(element.brief)));
            }
        }
    }

    // One holder type for the report, document and message layouts; each layout fills only its own
    // fields and leaves the rest null.
    public static class ItemViewHolder {
        public TextView name;
        public TextView createdTime;
        public TextView title;
        public TextView content;
        public SimpleDraweeView avatar;
        public TextView documentName;
        public TextView documentSize;
        public ImageView documentIcon;
        public TextView source;
        public LabelView labelView;
        public ImageView rightArrow;
        private TextView approvalBrief;
    }

    // Holder for contact and group rows, used only by types 102 and 103.
    public static class ContactViewHolder {
        public TextView title;
        public TextView path;
        public SimpleDraweeView avatar;
    }

    // Applies the zoom-out exit animation in place of the default when zoomOutOnFinish is set.
    @Override
    public void finish() {
        super.finish();
        if (zoomOutOnFinish) {
            // 不用系统自带的动画
            overridePendingTransition(0, AnimUtils.getAnimResId("zoomout"));
        }
    }

    // Always applies the zoom-out exit animation after finishing a child started with this request
    // code.
    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // 不用系统自带的动画
        overridePendingTransition(0, AnimUtils.getAnimResId("zoomout"));
    }

    // Payload of the switch endpoint; the SerializedName annotation maps the JSON key
    // report.condition.hide to conditionHidden.
    class ReportConditionConfig {

        @SerializedName("report.condition.hide")
        boolean conditionHidden;
    }
}
