/*
 * Builds a CRM dashboard whose sections all follow one set of selected contacts, people or
 * departments, stored per account in SharedPreferences. onCreate binds the views and routes every
 * tappable view through one shared click listener. It then builds adapters over in-memory lists,
 * restores the stored scope and time filters, and starts one independent network load per section.
 * Each load trims its result to a three-row preview and switches between the list, a "more" link
 * and an empty label. The activity stays registered on EventBus, so picker results and change
 * events from other screens re-run only the loaders they affect. A deep link can open
 * business-card capture directly.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.adapter.ContractPlanAdapter;
import com.pelvara.app.oa.crm.adapter.CrmPlatformAvatarAdapter;
import com.pelvara.app.oa.crm.adapter.CrmPlatformFollowAdapter;
import com.pelvara.app.oa.crm.adapter.FallCustomerAdapter;
import com.pelvara.app.oa.crm.adapter.FocusCustomerAdapter;
import com.pelvara.app.oa.crm.adapter.UnFollowedCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.cache.VersionTable;
import com.pelvara.app.oa.crm.controller.BusinessCardController;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.EBChangeSelectRange;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.FetchCrmDataEvent;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPutCustomerToOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.PermissionUtils;
import com.pelvara.app.oa.crm.view.CrmPlatformCreatePopupWindow;
import com.pelvara.app.oa.crm.view.CrmPlatformPopupWindow;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.outdoor.OutdoorNavigator;
import com.pelvara.app.oa.projects.TaskHomeActivity;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.guide.GuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactChangedEvent;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * CRM平台
 */

@DeepLink({"qywzk://crm", "qywzk://crm/takecard"})
public class CRMActivity extends RootActivity {
    // loadPreferences appends the current user id to this prefix to name the preferences file.
    // Each account therefore keeps its own scope, time filters and badge flags.
    public static final String CRM_PLATFORM_PREFIX = "crm_platform_";

    // ButterKnife.bind in onCreate fills every @BindView field. All of them are null until then,
    // so nothing that touches a view may run before that call.
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    // These are the header shortcut buttons. Each one is wired to clickListener in initViews,
    // which decides what to open by view id.
    @BindView(R.id.btn_customer_my)
    TextView mBtnMyCustomer;
    @BindView(R.id.btn_contact)
    TextView mBtnContact;
    @BindView(R.id.btn_takecard)
    TextView mBtnTakecard;
    @BindView(R.id.btn_customer_check)
    TextView mBtnCustomerCheck;
    @BindView(R.id.btn_more)
    TextView mBtnMore;

    // refreshContactName shows this name only when exactly one contact is selected. For zero or
    // several contacts the avatar row alone shows the scope.
    @BindView(R.id.tv_contact_name)
    TextView mTvContactName;
    // loadPreferences shows this badge on the account's first visit, and also whenever the clue
    // entry has never been clicked. Opening the "more" popup hides it, and the dismiss listener
    // brings it back while hasClickedClue is still false.
    @BindView(R.id.iv_new_icon)
    View mIvNewIcon;
    // This red dot follows hasTodoItems. loadTodoRedCircle sets it after each request, and the
    // popup's dismiss listener restores it after opening the popup hid it.
    @BindView(R.id.iv_more_red)
    View mIvRedCircleInMore;

    // The platform popup drops down under this header when btn_more is tapped.
    @BindView(R.id.layout_header)
    View layoutHeader;
    // The unapproved and approved tiles are made visible after every successful stats load. The
    // retention and follow tiles appear only when the scope is a single user. The retention tile
    // gets no click listener in initViews.
    @BindView(R.id.layout_customer_unapproved_count)
    View layoutCustomerUnapproved;
    @BindView(R.id.layout_customer_approved_count)
    View layoutCustomerApproved;
    @BindView(R.id.layout_customer_retention_count)
    View layoutCustomerRetention;
    @BindView(R.id.layout_customer_follow_count)
    View layoutCustomerFollowed;
    @BindView(R.id.tv_customer_unapproved_count)
    TextView tvCustomerUnapproved;
    @BindView(R.id.tv_customer_approved_count)
    TextView tvCustomerApproved;
    @BindView(R.id.tv_customer_retention_count)
    TextView tvCustomerRetention;
    @BindView(R.id.tv_customer_follow_count)
    TextView tvCustomerFollowed;

    // This insight block, the focus-customer block and the clue block are shown or hidden
    // together, depending on the package type returned by TourcApi.getTourcPackage in
    // loadCustomerOverview.
    @BindView(R.id.layout_customer_insight)
    View layoutCustomerInsight;
    @BindView(R.id.layout_customer_insight_stage1)
    View layoutCustomerInsightStage1;
    @BindView(R.id.layout_customer_insight_stage2)
    View layoutCustomerInsightStage2;
    @BindView(R.id.layout_customer_insight_stage3)
    View layoutCustomerInsightStage3;
    @BindView(R.id.layout_customer_insight_stage4)
    View layoutCustomerInsightStage4;
    // loadInsightStages stores each stage's server-side name in the view tag. The click handler
    // reads that tag to open the matching list. While the tag is null, before a successful load
    // for that index, tapping the tile does nothing.
    @BindView(R.id.tv_customer_insight_stage1)
    TextView tvCustomerInsightStage1;
    @BindView(R.id.tv_customer_insight_stage2)
    TextView tvCustomerInsightStage2;
    @BindView(R.id.tv_customer_insight_stage3)
    TextView tvCustomerInsightStage3;
    @BindView(R.id.tv_customer_insight_stage4)
    TextView tvCustomerInsightStage4;

    @BindView(R.id.layout_clue)
    View layoutClue;
    @BindView(R.id.tv_clue_more)
    TextView tvClueMore;
    @BindView(R.id.tv_clue_empty)
    TextView tvClueEmpty;
    @BindView(R.id.layout_focus_customer)
    View layoutFocusCustomer;
    @BindView(R.id.tv_focus_customer_more)
    TextView tvFocusCustomerMore;
    @BindView(R.id.tv_focus_customer_empty)
    TextView tvFocusCustomerEmpty;

    // Tapping the scope row opens the contact picker through showContactSelector. The picker's
    // result replaces selectedContacts and reloads the dashboard.
    @BindView(R.id.layout_select_scope)
    View layoutSelectScope;

    // The contract-plan time row and the unfollowed-customer time row each open a dictionary
    // picker. Its answer comes back as an OnSelectDictEvent with a distinct request code.
    @BindView(R.id.layout_select_contract_plan_time)
    View layoutSelectContractPlanTime;
    @BindView(R.id.tv_contract_plan_more)
    TextView tvContractPlanMore;
    // The text colour shows which contract-plan filter is active: orange for the overdue filter (0
    // days) and grey for any day window. loadPreferences and the 4145 dictionary event both apply
    // this rule.
    @BindView(R.id.tv_select_contract_plan_time)
    TextView tvContractPlanTime;

    @BindView(R.id.layout_select_unfollowed_customer_time)
    View layoutSelectUnfollowCustomerTime;
    @BindView(R.id.tv_select_unfollowed_customer_time)
    TextView tvUnFollowCustomerTime;
    @BindView(R.id.tv_unfollowed_customer_more)
    TextView tvUnFollowCustomerMore;
    @BindView(R.id.tv_unfollowed_customer_empty)
    TextView tvUnFollowCustomerEmpty;
    @BindView(R.id.rv_unfollowed_customer)
    RecyclerView mUnFollowCustomerRecyclerView;

    // The avatar row shares its list with selectedContacts. It scrolls horizontally because
    // initAdapters gives it its own LinearLayoutManager.
    @BindView(R.id.rv_avatar)
    RecyclerView mAvatarRecyclerView;
    @BindView(R.id.rv_focus_customer)
    RecyclerView mFocusCustomerRecyclerView;
    @BindView(R.id.rv_clue)
    RecyclerView mClueRecyclerView;
    @BindView(R.id.rv_follow_record)
    RecyclerView mFollowRecordRecyclerView;

    @BindView(R.id.tv_follow_record_more)
    TextView tvFollowRecordMore;
    @BindView(R.id.tv_follow_record_empty)
    TextView tvFollowRecordEmpty;

    @BindView(R.id.tv_know_tourc)
    TextView tvKnowTourc;

    @BindView(R.id.rv_contract_plan)
    RecyclerView mContractPlanRecyclerView;
    @BindView(R.id.tv_contract_plan_empty)
    TextView tvContractPlanEmpty;

    @BindView(R.id.tv_fall_comment_customer_more)
    TextView tvFallCommentMore;
    @BindView(R.id.tv_fall_deal_customer_more)
    TextView tvFallDealMore;

    @BindView(R.id.rv_fall_comment_customer)
    RecyclerView mFallCommentRecyclerView;
    @BindView(R.id.rv_fall_deal_customer)
    RecyclerView mFallDealRecyclerView;

    @BindView(R.id.tv_fall_comment_customer_empty)
    TextView tvFallCommentEmpty;
    @BindView(R.id.tv_fall_deal_customer_empty)
    TextView tvFallDealEmpty;

    // The FAB opens createPopupWindow at the bottom centre of parent_view.
    @BindView(R.id.fab)
    FloatingActionButton fab;

    // initAdapters builds each adapter once over one of the list fields below, and none is ever
    // replaced. The loaders clear and refill those same list objects and then notify, so the list
    // fields must never be reassigned.
    private CrmPlatformAvatarAdapter avatarAdapter;
    private FocusCustomerAdapter focusCustomerAdapter;
    private ClueAdapter clueAdapter;
    private CrmPlatformFollowAdapter followRecordAdapter;
    private ContractPlanAdapter contractPlanAdapter;
    private FallCustomerAdapter fallCommentAdapter;
    private FallCustomerAdapter fallDealAdapter;
    private UnFollowedCustomerAdapter unFollowCustomerAdapter;

    // platformPopupWindow must exist before loadPreferences runs, because loadPreferences toggles
    // its clue badge. That is why onCreate calls initViews, which builds the popup, before
    // initAdapters.
    private CrmPlatformPopupWindow platformPopupWindow;
    private CrmPlatformCreatePopupWindow createPopupWindow;

    // btn_more swaps between these two icons: the up icon while the popup is open and the more
    // icon after it closes. setCompoundDrawables draws a drawable at the bounds it already has, so
    // initPopupWindows sets both to 30dp squares first.
    Drawable moreIconDrawable, upIconDrawable;

    // showContactSelector creates this loader on the first scope tap and sets its callback once.
    // Later taps reuse it and only ask it to load the scope again.
    private ContactScopeLoader contactSelector;
    private BusinessCardController takecardController;

    // The first result of loadTodoRedCircle decides this flag. The popup's dismiss listener reads
    // it to restore the red dot, and it is passed on when the approval list is opened.
    private boolean hasTodoItems = false;

    // loadPreferences opens this per-account preferences file. It is null until initAdapters has
    // run, and every later read and write of scope and filters goes through it.
    private SharedPreferences crmPreferences;
    // This is the in-memory copy of the "has_click_saleslead" preference. It decides whether the
    // new badge comes back when the popup closes.
    private boolean hasClickedClue = false;

    // Being static, this flag lives for the whole process and is shared by every instance of this
    // activity. Once it is true, later ContactChangedEvents no longer reload any instance.
    private static boolean isContactsReady = false;

    // This list is the current scope. avatarAdapter shares it, every stats request receives it,
    // and every list screen opened from here gets it too. It is cleared and refilled in place so
    // the adapter always sees the current contents.
    private List<Contact> selectedContacts = new ArrayList<>();
    // Each of these preview lists holds at most three items, refilled by its loader. Click
    // handlers index into them by adapter position, so their contents must match what the adapters
    // display.
    private List<CustomerModel> focusCustomers = new ArrayList<>();
    private List<ClueModel> clues = new ArrayList<>();
    private List<CrmCommentModel> followRecords = new ArrayList<>();
    private List<CustomerModel> fallCommentCustomers = new ArrayList<>();
    private List<CustomerModel> fallDealCustomers = new ArrayList<>();
    private List<ContractPlan> contractPlans = new ArrayList<>();
    private List<UnfollowedCustomerModel> unFollowCustomers = new ArrayList<>();

    // unFollowTimeDays is 7, 15 or 30 and defaults to 7. contractPlanTimeDays is 0, 7, 15 or 30,
    // defaults to 0, and 0 means the overdue filter. Both are restored from preferences, saved
    // again in onEvent(OnSelectDictEvent), and sent to the server by their loaders.
    private int unFollowTimeDays;
    private int contractPlanTimeDays;

    // This one listener serves every tappable dashboard view and dispatches on the view id. The
    // SafeClickListener base class delivers clicks through onSingleClick, which is the method
    // overridden here.
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.fab:
                    createPopupWindow.showAtLocation((View) findViewById(R.id.parent_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.layout_select_scope:
                    StatisticFacade.trackCustomEvent("M10603");
                    showContactSelector();
                    break;

                case R.id.layout_select_contract_plan_time:
                    showContractPlanTimeDict();
                    break;

                case R.id.tv_contract_plan_more:
                    // The last-but-one argument is true exactly when the overdue filter (0) is
                    // active, so the full list opens with the same filter and scope as the
                    // preview.
                    startActivity(ContractPlanListActivity.getIntent(CRMActivity.this, contractPlanTimeDays, contractPlanTimeDays == 0, selectedContacts));
                    break;

                case R.id.layout_customer_unapproved_count:
                    // The three amount tiles open the same list screen. Each passes a title, the
                    // scope and a server code (UNDEAL, DEAL or JOINT) that selects which customers
                    // are listed.
                    startActivity(PlatformCustomerAmountListActivity.buildIntent(CRMActivity.this, "未成单客户", selectedContacts, "UNDEAL"));
                    break;

                case R.id.layout_customer_approved_count:
                    startActivity(PlatformCustomerAmountListActivity.buildIntent(CRMActivity.this, "已成单客户", selectedContacts, "DEAL"));
                    break;

                case R.id.layout_customer_follow_count:
                    startActivity(PlatformCustomerAmountListActivity.buildIntent(CRMActivity.this, "联合跟进客户", selectedContacts, "JOINT"));
                    break;

                case R.id.tv_know_tourc:
                    WebActivity.navWebActivity(CRMActivity.this, "https://tourc.example", "了解透客");
                    break;

                case R.id.layout_customer_insight_stage1:
                    // The tag is set only for stage indexes that loadInsightStages received. If
                    // the server returns fewer than four stages, the remaining tiles keep a null
                    // tag and ignore taps.
                    if (tvCustomerInsightStage1.getTag() != null) {
                        startActivity(PlatformCustomerInsightListActivity.buildIntent(CRMActivity.this, getString(R.string.crm_customer_insight_stage1_title), selectedContacts, (String) tvCustomerInsightStage1.getTag()));
                    }
                    break;

                case R.id.layout_customer_insight_stage2:
                    if (tvCustomerInsightStage2.getTag() != null) {
                        startActivity(PlatformCustomerInsightListActivity.buildIntent(CRMActivity.this, getString(R.string.crm_customer_insight_stage2_title), selectedContacts, (String) tvCustomerInsightStage2.getTag()));
                    }
                    break;

                case R.id.layout_customer_insight_stage3:
                    if (tvCustomerInsightStage3.getTag() != null) {
                        startActivity(PlatformCustomerInsightListActivity.buildIntent(CRMActivity.this, getString(R.string.crm_customer_insight_stage3_title), selectedContacts, (String) tvCustomerInsightStage3.getTag()));
                    }
                    break;

                case R.id.layout_customer_insight_stage4:
                    if (tvCustomerInsightStage4.getTag() != null) {
                        startActivity(PlatformCustomerInsightListActivity.buildIntent(CRMActivity.this, getString(R.string.crm_customer_insight_stage4_title), selectedContacts, (String) tvCustomerInsightStage4.getTag()));
                    }
                    break;

                case R.id.tv_fall_comment_customer_more:
                    // Both fall-customer "more" links open the same screen. The code COMMENT or
                    // DEAL matches the one their preview loader sent to getRetentionFallCustomers.
                    startActivity(PlatformCustomerFallActivity.getIntent(CRMActivity.this, selectedContacts, "COMMENT"));
                    break;

                case R.id.tv_fall_deal_customer_more:
                    startActivity(PlatformCustomerFallActivity.getIntent(CRMActivity.this, selectedContacts, "DEAL"));
                    break;

                case R.id.tv_focus_customer_more:
                    // The focus-customer link passes 0 and the clue link below passes 1 to the
                    // same list screen.
                    startActivity(PlatformTourcListActivity.getIntent(CRMActivity.this, PlatformTourcListActivity.TYPE_FOCUS_CUSTOMER));
                    break;

                case R.id.tv_follow_record_more:
                    startActivity(FollowRecordListActivity.getIntent(CRMActivity.this, selectedContacts));
                    break;

                case R.id.btn_customer_my:
                    StatisticFacade.trackCustomEvent("M10275");
                    startActivity(CustomerListActivity.getIntent(CRMActivity.this, CustomerListActivity.TYPE_MY));
                    break;

                case R.id.btn_contact:
                    StatisticFacade.trackCustomEvent("M10276");
                    startActivity(CrmContactListActivity.getIntent(CRMActivity.this));
                    break;

                case R.id.btn_takecard: {
                    StatisticFacade.trackCustomEvent("M10277");
                    // Before Android M, permissions are granted at install, so recognition starts
                    // at once. On M and later, if any of camera, read-storage or write-storage is
                    // missing, a request with code 40 is made and this click returns without
                    // scanning.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] perms = {Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (!PermissionUtils.hasPermissions(CRMActivity.this, perms)) {
                            PermissionUtils.requestPermissions(CRMActivity.this, perms, 40);
                            return;
                        }
                        takecardController.startRecognize();
                    } else {
                        takecardController.startRecognize();
                    }
                    break;
                }

                case R.id.btn_customer_check:
                    StatisticFacade.trackCustomEvent("M10278");
                    startActivity(CustomerCheckingActivity.buildIntent(CRMActivity.this));
                    break;

                case R.id.btn_more:
                    // The button toggles the popup, and this branch handles only opening it.
                    // Opening hides both badges and shows the up icon with a collapse label.
                    // Closing goes through dismiss, and the dismiss listener set in
                    // initPopupWindows restores icon, label and badges.
                    if (platformPopupWindow.isShowing()) {
                        platformPopupWindow.dismiss();
                    } else {
                        mIvRedCircleInMore.setVisibility(View.GONE);
                        mIvNewIcon.setVisibility(View.GONE);

                        mBtnMore.setCompoundDrawables(null, upIconDrawable, null, null);
                        mBtnMore.setText("收起");

                        platformPopupWindow.showAsDropDown(layoutHeader);
                    }
                    break;

                case R.id.tv_clue_more:
                    startActivity(PlatformTourcListActivity.getIntent(CRMActivity.this, PlatformTourcListActivity.TYPE_CLUE_RECOMMEND));
                    break;

                case R.id.layout_select_unfollowed_customer_time:
                    showUnFollowTimeDict();
                    break;

                case R.id.tv_unfollowed_customer_more:
                    // The full list gets the same day window as the preview, so both show the same
                    // range.
                    startActivity(UnFollowCustomerListActivity.getIntent(CRMActivity.this, unFollowTimeDays, selectedContacts));
                    break;

                default:
                    break;
            }
        }
    };

    // Pass true for inMainTab when the screen is embedded as a main tab. onCreate reads the extra
    // and initViews then hides the up arrow.
    public static Intent buildIntent(Context context, boolean inMainTab) {
        Intent intent = new Intent(context, CRMActivity.class);
        intent.putExtra("in_main_tab_activity", inMainTab);
        return intent;
    }

    // The order of steps matters. Binding comes before any view access. initViews builds the popup
    // that loadPreferences (called from initAdapters) needs. Preferences fill selectedContacts and
    // the time filters before loadAllData reads them. handleDeepLink runs last because it uses
    // takecardController.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new FetchCrmDataEvent());

        // isInMainTab is not declared here, so it comes from RootActivity. It must be set before
        // initViews configures the action bar from it.
        isInMainTab = getIntent().getBooleanExtra("in_main_tab_activity", false);

        takecardController = new BusinessCardController(this);

        initViews();
        initAdapters();
        loadTodoRedCircle();
        loadAllData();

        handleDeepLink();
    }

    private void initViews() {
        setSupportActionBar(mToolbar);
        // The navigation icon is only displayed when not in a main tab (see below). When
        // displayed, it behaves like the back button.
        mToolbar.setNavigationOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // In a main tab the screen is a root page, so the home-as-up arrow and home icon are
            // both turned off.
            actionBar.setDisplayHomeAsUpEnabled(!isInMainTab);
            actionBar.setDisplayShowHomeEnabled(!isInMainTab);
        }

        setTitle("客户管理");

        // button

        mBtnMyCustomer.setOnClickListener(clickListener);
        mBtnContact.setOnClickListener(clickListener);
        mBtnTakecard.setOnClickListener(clickListener);
        mBtnCustomerCheck.setOnClickListener(clickListener);
        mBtnMore.setOnClickListener(clickListener);

        layoutSelectScope.setOnClickListener(clickListener);
        tvFocusCustomerMore.setOnClickListener(clickListener);
        tvClueMore.setOnClickListener(clickListener);
        tvFollowRecordMore.setOnClickListener(clickListener);

        layoutSelectContractPlanTime.setOnClickListener(clickListener);
        tvContractPlanMore.setOnClickListener(clickListener);
        tvFallCommentMore.setOnClickListener(clickListener);
        tvFallDealMore.setOnClickListener(clickListener);

        // 待跟进客户
        layoutSelectUnfollowCustomerTime.setOnClickListener(clickListener);
        tvUnFollowCustomerMore.setOnClickListener(clickListener);

        // amount
        layoutCustomerApproved.setOnClickListener(clickListener);
        layoutCustomerUnapproved.setOnClickListener(clickListener);
        layoutCustomerFollowed.setOnClickListener(clickListener);
        layoutCustomerInsightStage1.setOnClickListener(clickListener);
        layoutCustomerInsightStage2.setOnClickListener(clickListener);
        layoutCustomerInsightStage3.setOnClickListener(clickListener);
        layoutCustomerInsightStage4.setOnClickListener(clickListener);
        tvKnowTourc.setOnClickListener(clickListener);

        fab.setOnClickListener(clickListener);

        // recycler view

        mFocusCustomerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mClueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFollowRecordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mContractPlanRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFallCommentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFallDealRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mUnFollowCustomerRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        initPopupWindows();
    }

    // Creates the "more" popup with one callback per entry, the collapse behaviour on dismissal
    // and the create popup used by the FAB. It also sizes the two btn_more icons.
    private void initPopupWindows() {
        moreIconDrawable = getResources().getDrawable(R.drawable.icon_customer_detail_more);
        moreIconDrawable.setBounds(0, 0, AndroidUtils.dipToPx(30), AndroidUtils.dipToPx(30));

        upIconDrawable = getResources().getDrawable(R.drawable.icon_customer_detail_up);
        upIconDrawable.setBounds(0, 0, AndroidUtils.dipToPx(30), AndroidUtils.dipToPx(30));

        // Each popup callback opens one screen or module. Most of them first log a custom
        // statistic event.
        platformPopupWindow = new CrmPlatformPopupWindow(this, new CrmPlatformPopupWindow.OnClickCallback() {
            @Override
            public void onClickSubCustomer() {
                StatisticFacade.trackCustomEvent("M10279");
                startActivity(CustomerListActivity.getIntent(CRMActivity.this, CustomerListActivity.TYPE_SUB));
            }

            @Override
            public void onClickContract() {
                StatisticFacade.trackCustomEvent("M10281");
                startActivity(ContractListActivity.getIntent(CRMActivity.this));
            }

            @Override
            public void onClickOpenSea() {
                StatisticFacade.trackCustomEvent("M10283");
                startActivity(CustomerResourceActivity.buildIntent(CRMActivity.this));
            }

            @Override
            public void onClickStatistic() {
                StatisticFacade.trackCustomEvent("M10282");
                startActivity(CrmStatisticsActivity.buildIntent(CRMActivity.this));
            }

            @Override
            public void onClickCrmApproval() {
                // The approval list receives whether loadTodoRedCircle last saw pending items.
                startActivity(CrmApprovalListActivity.buildIntent(CRMActivity.this, hasTodoItems));
            }

            @Override
            public void onClickOpportunity() {
                StatisticFacade.trackCustomEvent("M10280");
                startActivity(OpportunityListActivity.buildIntent(CRMActivity.this));
            }

            @Override
            public void onClickBusiness() {
                startActivity(BusinessSearchActivity.buildIntent(CRMActivity.this));
            }

            @Override
            public void onClickClue() {
                StatisticFacade.trackCustomEvent("M10284");
                // The saved flag keeps the clue badge hidden on later visits for this account.
                // hasClickedClue updates the copy the dismiss listener reads right away, so the
                // badge on btn_more stays hidden when the popup closes.
                crmPreferences.edit().putBoolean("has_click_saleslead", true).apply();
                hasClickedClue = true;

                platformPopupWindow.hideClueNewIcon();
                startActivity(ClueListActivity.getIntent(CRMActivity.this));
            }

            @Override
            public void onClickReport() {
                startActivity(new Intent(CRMActivity.this, ReportListActivity.class));
            }

            @Override
            public void onClickSchedule() {
                startActivity(new Intent(CRMActivity.this, ScheduleActivity.class));
            }

            @Override
            public void onClickOutdoor() {
                OutdoorNavigator.openModule(CRMActivity.this);
            }

            @Override
            public void onClickTask() {
                startActivity(new Intent(CRMActivity.this, TaskHomeActivity.class));
            }

            @Override
            public void onClickDisk() {
                NetDiskNavigator.getInstance().openDisk(CRMActivity.this);
            }
        });

        // Touch-modal mode is turned off so touches outside the popup reach the views underneath.
        // That is why btn_more can toggle the popup and the toolbar tap below can close it.
        setPopupWindowTouchModal(platformPopupWindow, false);
        platformPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mBtnMore.setCompoundDrawables(null, moreIconDrawable, null, null);
                mBtnMore.setText("更多");

                mIvRedCircleInMore.setVisibility(hasTodoItems ? View.VISIBLE : View.GONE);
                mIvNewIcon.setVisibility(hasClickedClue ? View.GONE : View.VISIBLE);
            }
        });

        // Tapping the toolbar closes the popup if it is open, and otherwise does nothing.
        mToolbar.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (platformPopupWindow.isShowing()) {
                    platformPopupWindow.dismiss();
                }
            }
        });

        createPopupWindow = new CrmPlatformCreatePopupWindow(this);
    }

    // Calls PopupWindow's declared setTouchModal method through reflection, because it is not
    // public API. A null popup is ignored. Any lookup or invocation failure is printed and
    // swallowed, leaving the popup's default touch behaviour.
    public void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (null == popupWindow) {
            return;
        }
        Method method = null;
        try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdapters() {
        // avatarAdapter holds selectedContacts itself. When refreshContactName calls
        // notifyDataSetChanged after the list is refilled in place, the avatars redraw.
        avatarAdapter = new CrmPlatformAvatarAdapter(this, selectedContacts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAvatarRecyclerView.setLayoutManager(layoutManager);
        mAvatarRecyclerView.setAdapter(avatarAdapter);

        // 加载用户配置的信息
        loadPreferences();

        // 透客
        focusCustomerAdapter = new FocusCustomerAdapter(this, focusCustomers);
        mFocusCustomerRecyclerView.setAdapter(focusCustomerAdapter);
        focusCustomerAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StatisticFacade.trackCustomEvent("M10602");
                // The position indexes the three-item preview, which is the same list the adapter
                // renders, so it always names the row that was tapped.
                CustomerDetailActivity.navToCustomerDetail(CRMActivity.this, focusCustomers.get(position).getId());
            }
        });

        // 推荐线索
        clueAdapter = new ClueAdapter(this, clues);
        clueAdapter.setViewType(20);
        mClueRecyclerView.setAdapter(clueAdapter);
        clueAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClueModel clue = clues.get(position);
                // The detail screen is opened with the clue's clueId and 0.
                Intent intent = ClueDetailActivity.getIntent(CRMActivity.this, clue.clueId, ClueDetailActivity.ROUTE_CLUE_LIST);
                startActivity(intent);
            }
        });

        // 跟进记录
        followRecordAdapter = new CrmPlatformFollowAdapter(this, followRecords);
        followRecordAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CrmCommentModel comment = followRecords.get(position);
                // Dispatch is by subType. Codes 10 to 15 open the linked record in another module
                // using getSubId. Codes 0 to 3 open the follow-record detail with the whole
                // comment. Any other subtype ignores the tap.
                int subType = comment.getSubType();

                // 外勤签到
                if (subType == 10) {
                    Router.builder(CRMActivity.this)
                            .setUrl("qywzk://outdoor/detail")
                            .setId(String.valueOf(comment.getSubId()))
                            .go();
                }

                // 日志进入详情
                else if (subType == 11) {
                    ReportDetailActivity.runActivity(CRMActivity.this, String.valueOf(comment.getSubId()));
                }

                // 任务
                else if (subType == 12) {
                    Router.builder(CRMActivity.this)
                            .setUrl("qywzk://task/detail")
                            .setId(Long.toString(comment.getSubId()))
                            .go();
                }

                // 日程
                else if (subType == 13) {
                    ScheduleDetailActivity.navScheduleDetailActivity(CRMActivity.this, String.valueOf(comment.getSubId()));
                }

                //项目
                else if (subType == 14) {
                    Router.builder(CRMActivity.this)
                            .setUrl("qywzk://project/detail")
                            .addParam("projectId", String.valueOf(comment.getSubId()))
                            .go();
                }

                // 审批
                else if (subType == 15) {
                    // For approvals the id and type are read from JSON stored in the comment
                    // content. A parse failure is printed and keeps the initial values, and the
                    // approval detail is opened either way.
                    String applyId = "";
                    String approvalType = "";
                    try {
                        JSONObject jsonObject = new JSONObject(comment.getContent());
                        approvalType = jsonObject.optString("approvalType");
                        applyId = jsonObject.optString("id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ApprovalDetailActivity.navApprovalDetailActivity(CRMActivity.this, applyId, approvalType);
                }

                else if (subType == 0 || subType == 2 || subType == 1 || subType == 3) {
                    StatisticFacade.trackCustomEvent("M10243");

                    Intent intent = FollowRecordDetailActivity.getIntent(CRMActivity.this, comment);
                    startActivity(intent);
                }
            }
        });
        mFollowRecordRecyclerView.setAdapter(followRecordAdapter);

        // 回款计划
        contractPlanAdapter = new ContractPlanAdapter(this, contractPlans);
        // Highlighting starts on, matching the default overdue filter. The 4145 dictionary event
        // later turns it on only for the overdue choice and off for any day window.
        contractPlanAdapter.setHighlighted(true);
        contractPlanAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ContractPlan plan = contractPlans.get(position);
                startActivity(CrmPayPlanActivity.buildIntent(CRMActivity.this, plan.id));
            }
        });
        mContractPlanRecyclerView.setAdapter(contractPlanAdapter);

        // 客户流失：跟进和成单
        fallCommentAdapter = new FallCustomerAdapter(this, fallCommentCustomers, 1);
        fallCommentAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerModel customer = fallCommentCustomers.get(position);
                CustomerDetailActivity.navToCustomerDetail(CRMActivity.this, customer.getId());
            }
        });
        mFallCommentRecyclerView.setAdapter(fallCommentAdapter);

        fallDealAdapter = new FallCustomerAdapter(this, fallDealCustomers, 0);
        fallDealAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerModel customer = fallDealCustomers.get(position);
                CustomerDetailActivity.navToCustomerDetail(CRMActivity.this, customer.getId());
            }
        });
        mFallDealRecyclerView.setAdapter(fallDealAdapter);

        // 待跟进客户
        unFollowCustomerAdapter = new UnFollowedCustomerAdapter(this, unFollowCustomers);
        unFollowCustomerAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                UnfollowedCustomerModel model = unFollowCustomers.get(position);
                // Only the entry's id reaches navToCustomerDetail, through the CustomerModel built
                // here.
                CustomerModel customerModel = new CustomerModel();
                customerModel.setId(model.id);
                customerModel.setName(model.name);

                CustomerDetailActivity.navToCustomerDetail(CRMActivity.this, customerModel.getId());
            }
        });
        mUnFollowCustomerRecyclerView.setAdapter(unFollowCustomerAdapter);
    }

    // On the first run for an account, this marks the account as seen, seeds the scope with the
    // user's own id and shows the new badge. It then restores the scope, both time windows with
    // their labels and colour, and the clue badge. Example: a first launch for user id 42 opens
    // crm_platform_42, stores "42" as the scope and shows the 7-day and overdue labels.
    private void loadPreferences() {
        String accountId = Account.getInstance().getUserId();
        crmPreferences = this.getSharedPreferences(CRM_PLATFORM_PREFIX + accountId, MODE_PRIVATE);

        // These are two separate edits, each applied asynchronously. The in-memory values apply at
        // once, so the getString in loadSelectedContacts already sees the seeded id.
        if (crmPreferences.getBoolean("is_first", true)) {
            crmPreferences.edit().putBoolean("is_first", false).apply();
            crmPreferences.edit().putString("selected_contacts", accountId).apply();
            mIvNewIcon.setVisibility(View.VISIBLE);
        } else {
            mIvNewIcon.setVisibility(View.GONE);
        }
        loadSelectedContacts();

        // A stored number other than 7, 15 or 30 is still sent to the server as it is, but
        // unFollowTimeLabel shows it under the 7-day label.
        unFollowTimeDays = crmPreferences.getInt("un_follow_customer_time", 7);
        tvUnFollowCustomerTime.setText(unFollowTimeLabel(unFollowTimeDays));

        contractPlanTimeDays = crmPreferences.getInt("contract_plan_time", 0);
        if (contractPlanTimeDays == 0) {
            tvContractPlanTime.setTextColor(getResources().getColor(R.color.crm_color_orange));
        } else {
            tvContractPlanTime.setTextColor(getResources().getColor(R.color.color_666666));
        }
        tvContractPlanTime.setText(contractPlanTimeLabel(contractPlanTimeDays));

        hasClickedClue = crmPreferences.getBoolean("has_click_saleslead", false);
        if (hasClickedClue) {
            platformPopupWindow.hideClueNewIcon();
        } else {
            platformPopupWindow.showClueNewIcon();
            // Even after the first visit, the badge on btn_more stays visible until the clue entry
            // in the popup has been clicked once.
            mIvNewIcon.setVisibility(View.VISIBLE);
        }
    }

    // Rebuilds the scope from the stored id string, split on "、". Example: "12、34" becomes ids
    // [12, 34], which are resolved through ContactManager and added in place. If the key is
    // absent, the current user id is used. An empty stored value leaves the scope empty, and
    // loadAllData then shows the empty state.
    private void loadSelectedContacts() {
        selectedContacts.clear();
        String accountId = crmPreferences.getString("selected_contacts", Account.getInstance().getUserId());
        if (!TextUtils.isEmpty(accountId)) {
            // This separator must match what StringUtils.joinIds writes when the picker saves a
            // new scope, or the stored ids will not split back correctly.
            String[] split = accountId.split("、");
            List<Long> ids = Contact.toLongIds(Arrays.asList(split));
            List<Contact> contacts = ContactManager.getInstance().getContacts(ids);
            selectedContacts.addAll(contacts);
        }
        refreshContactName();
    }

    // Shows a name only for a one-contact scope and refreshes the avatar row in every case. Any
    // change to selectedContacts should be followed by this call.
    private void refreshContactName() {
        if (selectedContacts.size() == 1) {
            mTvContactName.setVisibility(View.VISIBLE);
            Contact contact = selectedContacts.get(0);
            mTvContactName.setText(contact.getFullName());
        } else {
            mTvContactName.setVisibility(View.GONE);
        }

        avatarAdapter.notifyDataSetChanged();
    }

    // Maps a day count to its label, and any unexpected value falls back to the first label.
    // Example: 15 gives the 15-day label and 9 gives the 7-day label. contractPlanTimeLabel works
    // the same way, with 0 and any unknown value mapped to the overdue label.
    private String unFollowTimeLabel(int time) {
        return time == 7 ? "最近7天" : (time == 15 ? "最近15天" : (time == 30 ? "最近30天" : "最近7天"));
    }

    private String contractPlanTimeLabel(int time) {
        return time == 0 ? "已逾期" : (time == 7 ? "最近7天" : (time == 15 ? "最近15天" : (time == 30 ? "最近30天" : "已逾期")));
    }

    // Asks the loader for the allowed scope. Its callback opens the contact book with the current
    // selection pre-checked and the allowed departments and users as its only sources. A confirmed
    // selection replaces the scope, saves it and broadcasts EBChangeSelectRange, and that event's
    // handler reloads the dashboard.
    private void showContactSelector() {
        if (contactSelector == null) {
            contactSelector = new ContactScopeLoader(this);
            contactSelector.setCallback(new ContactScopeLoader.ScopeCallback() {
                @Override
                public void onScopeResolved(final List<Long> departIds, final List<Long> userIds) {
                    List<Long> selectedIds = Contact.extractIds(selectedContacts);
                    ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                            selectedIds, new ContactBookParam.SelectCallback() {
                                @Override
                                public boolean onSelect(List<Long> selectedIds, int count) {
                                    // An empty selection is rejected with a toast and false is
                                    // returned to the contact book. Otherwise the scope is
                                    // replaced and saved, and true is returned.
                                    if (!CollectionUtils.isNotEmpty(selectedIds)) {
                                        Toast.makeText(CRMActivity.this, "部门或人员不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        selectedContacts.clear();
                                        List<Contact> contacts = ContactManager.getInstance().getContacts(selectedIds);
                                        selectedContacts.addAll(contacts);

                                        crmPreferences.edit().putString("selected_contacts", StringUtils.joinIds(selectedIds)).apply();
                                        // The reload is not done here. The posted event reaches
                                        // onEvent(EBChangeSelectRange), which re-reads the saved
                                        // ids and reloads every section, and any other subscriber
                                        // receives the same event.
                                        EventBus.getDefault().post(new EBChangeSelectRange());
                                        return true;
                                    }
                                    return false;
                                }
                            });

                    // The department group goes into sectionsTail, but sectionsTail is appended to
                    // sectionsHead before the user sections. Departments are therefore listed
                    // first, followed by the alphabetical user sections built by
                    // ContactManager.buildSections.
                    ArrayList<ContactGroup> sectionsHead = new ArrayList<>();
                    List<ContactGroup> sectionsTail = new ArrayList<>();
                    if (!departIds.isEmpty()) {
                        ContactGroup group = new ContactGroup();
                        group.selected = true;
                        group.name = "部门";
                        group.contacts = ContactManager.getInstance().getContacts(departIds);
                        sectionsTail.add(group);
                    }
                    List<Contact> users = ContactManager.getInstance().getContacts(userIds);
                    List<ContactGroup> sectionsUser = new ArrayList<>();
                    ContactManager.buildSections(users, sectionsUser);

                    sectionsHead.addAll(sectionsTail);
                    sectionsHead.addAll(sectionsUser);
                    // 数据源,成员、部门。 各自的数据源不同，数据组织在上一步已经完成
                    param.sourceSections = sectionsHead;
                    param.bGlobalSearch = false;
                    ContactBookActivity.runActivity(CRMActivity.this, param);
                }
            });
        }

        contactSelector.loadPrincipalScope();
    }

    /**
     * 选择待跟进客户时间
     */
    private void showUnFollowTimeDict() {
        // Dictionary ids 0, 1 and 2 stand for 7, 15 and 30 days. onEvent(OnSelectDictEvent)
        // reverses the same mapping for request code 4144, so the two must change together. A
        // current value outside the mapping leaves the preselected item with a new DictItem's
        // default id.
        ArrayList<DictItem> dicts = new ArrayList<>();
        dicts.add(new DictItem("最近7天", 0));
        dicts.add(new DictItem("最近15天", 1));
        dicts.add(new DictItem("最近30天", 2));

        ArrayList<DictItem> selects = new ArrayList<>();
        DictItem selected = new DictItem();
        if (unFollowTimeDays == 7) {
            selected.setId(0);
        } else if (unFollowTimeDays == 15) {
            selected.setId(1);
        } else if (unFollowTimeDays == 30) {
            selected.setId(2);
        }
        selects.add(selected);
        // Request code 4144 comes back in OnSelectDictEvent and tells this picker's answer apart
        // from the contract-plan picker's 4145.
        startActivity(CrmDictsActivity.getIntent(this, selects, dicts, true, "待跟进客户", false, 4144));
    }

    // Dictionary ids 0 to 3 stand for 0 (overdue), 7, 15 and 30 days. The 4145 branch of
    // onEvent(OnSelectDictEvent) reverses this mapping.
    private void showContractPlanTimeDict() {
        ArrayList<DictItem> dicts = new ArrayList<>();
        dicts.add(new DictItem("已逾期", 0));
        dicts.add(new DictItem("最近7天", 1));
        dicts.add(new DictItem("最近15天", 2));
        dicts.add(new DictItem("最近30天", 3));

        ArrayList<DictItem> selects = new ArrayList<>();
        DictItem selected = new DictItem();
        if (contractPlanTimeDays == 0) {
            selected.setId(0);
        } else if (contractPlanTimeDays == 7) {
            selected.setId(1);
        } else if (contractPlanTimeDays == 15) {
            selected.setId(2);
        } else if (contractPlanTimeDays == 30) {
            selected.setId(3);
        }
        selects.add(selected);
        startActivity(CrmDictsActivity.getIntent(this, selects, dicts, true, "回款计划", false, 4145));
    }

    // With an empty scope, every scoped section is reset and no request is sent. Otherwise seven
    // independent requests start at once, each filling only its own section, so they may finish in
    // any order. The to-do red dot is not part of this method and is loaded separately.
    private void loadAllData() {
        if (!CollectionUtils.isNotEmpty(selectedContacts)) {
            showEmptyState();
        } else {
            loadCustomerAmounts();
            loadCustomerOverview();
            loadFollowRecords();
            loadContractPlans();
            loadFallComments();
            loadFallDeals();
            loadUnFollowCustomers();
        }
    }

    /**
     * 加载客户数量
     */
    private void loadCustomerAmounts() {
        // The four results are read by position. [0] fills the unapproved tile, [2] the approved
        // tile, [1] the retention tile and [3] the follow tile. The server's result order must
        // match these indexes.
        if (!CollectionUtils.isNotEmpty(selectedContacts)) {
            resetAmountTexts();
        } else {
            showLoading();
            CrmPlatformApi.getCustomerStats(this, selectedContacts, new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    dismissLoading();
                    final String myCustomerAmount = (String) results[0];
                    final String subCustomerAmount = (String) results[1];
                    final String contractAmount = (String) results[2];
                    final String reminderAmount = (String) results[3];

                    layoutCustomerUnapproved.setVisibility(View.VISIBLE);
                    layoutCustomerApproved.setVisibility(View.VISIBLE);

                    tvCustomerUnapproved.setText(myCustomerAmount);
                    tvCustomerApproved.setText(contractAmount);

                    // 进入的是个人
                    if (selectedContacts.size() == 1 && selectedContacts.get(0).isUser()) {
                        layoutCustomerRetention.setVisibility(View.VISIBLE);
                        layoutCustomerFollowed.setVisibility(View.VISIBLE);
                        // The same LayoutParams object is changed and then set again.
                        // setLayoutParams is what makes the view lay itself out with the new
                        // margins.
                        LinearLayout.LayoutParams lpUnApproved = (LinearLayout.LayoutParams) tvCustomerRetention.getLayoutParams();
                        if (TextUtils.equals(subCustomerAmount, "0")) {
                            tvCustomerRetention.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            lpUnApproved.setMargins(AndroidUtils.dipToPx(14), AndroidUtils.dipToPx(5), 0, 0);
                            tvCustomerRetention.setLayoutParams(lpUnApproved);
                            tvCustomerRetention.setText("无上限");
                        } else {
                            tvCustomerRetention.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            lpUnApproved.setMargins(AndroidUtils.dipToPx(14), 0, 0, 0);
                            tvCustomerRetention.setLayoutParams(lpUnApproved);
                            tvCustomerRetention.setText(subCustomerAmount);
                        }
                        tvCustomerFollowed.setText(reminderAmount);
                    } else {
                        layoutCustomerRetention.setVisibility(View.GONE);
                        layoutCustomerFollowed.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String error) {
                    dismissLoading();
                    Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 加载概况：客户洞察+关注客户+线索
     */
    private void loadCustomerOverview() {
        // This load does not depend on the scope. A package type of 1 reveals the insight,
        // focus-customer and clue blocks and loads all three. Any other type hides them and skips
        // their requests. On error the blocks keep their previous visibility.
        showLoading();
        TourcApi.getTourcPackage(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();
                int type = (int) results[0];
                if (type == 1) {
                    layoutCustomerInsight.setVisibility(View.VISIBLE);
                    layoutFocusCustomer.setVisibility(View.VISIBLE);
                    layoutClue.setVisibility(View.VISIBLE);

                    loadInsightStages();
                    loadFocusCustomers();
                    loadClues();
                } else {
                    layoutCustomerInsight.setVisibility(View.GONE);
                    layoutFocusCustomer.setVisibility(View.GONE);
                    layoutClue.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                dismissLoading();
            }
        });
    }

    // Result index i fills stage i+1. Entries past the fourth are ignored, and a short list leaves
    // the later tiles with their earlier text and tag. Example: [{name: A, value: 25}] sets stage
    // 1's text to "25%" and its tag to A. An empty scope resets the texts to "0" without a percent
    // sign and does not clear the tags.
    private void loadInsightStages() {
        if (!CollectionUtils.isNotEmpty(selectedContacts)) {
            resetInsightTexts();
        } else {
            showLoading();
            CrmPlatformApi.getTourCustomerStats(this, selectedContacts, new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    dismissLoading();
                    List<Map<String, String>> list = (List<Map<String, String>>) results[0];

                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        Map<String, String> data = list.get(i);
                        if (i == 0) {
                            tvCustomerInsightStage1.setTag(data.get("name"));
                            tvCustomerInsightStage1.setText(data.get("value") + "%");
                        } else if (i == 1) {
                            tvCustomerInsightStage2.setTag(data.get("name"));
                            tvCustomerInsightStage2.setText(data.get("value") + "%");
                        } else if (i == 2) {
                            tvCustomerInsightStage3.setTag(data.get("name"));
                            tvCustomerInsightStage3.setText(data.get("value") + "%");
                        } else if (i == 3) {
                            tvCustomerInsightStage4.setTag(data.get("name"));
                            tvCustomerInsightStage4.setText(data.get("value") + "%");
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    dismissLoading();
                    Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 加载透客客户，取前3条
     */
    private void loadFocusCustomers() {
        // All preview loaders share this pattern. With 0 results, the empty label shows and the
        // list hides. With 1 to 3, only the list shows. With more than 3, the list and the "more"
        // link show. Example: 5 customers shows the link and the first three rows.
        showLoading();
        TourcApi.getTopKCustomers(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();

                List<CustomerModel> customers = (List<CustomerModel>) results[0];
                int size = customers.size();
                if (size == 0) {
                    tvFocusCustomerMore.setVisibility(View.GONE);
                    tvFocusCustomerEmpty.setVisibility(View.VISIBLE);
                    mFocusCustomerRecyclerView.setVisibility(View.GONE);
                } else if (size <= 3) {
                    tvFocusCustomerEmpty.setVisibility(View.GONE);
                    tvFocusCustomerMore.setVisibility(View.GONE);
                    mFocusCustomerRecyclerView.setVisibility(View.VISIBLE);
                } else if (size > 3) {
                    tvFocusCustomerEmpty.setVisibility(View.GONE);
                    tvFocusCustomerMore.setVisibility(View.VISIBLE);
                    mFocusCustomerRecyclerView.setVisibility(View.VISIBLE);
                }

                // The loop stops at index 3, so it copies the first min(size, 3) items into the
                // preview list that the adapter renders.
                focusCustomers.clear();
                for (int i = 0; i < size; i++) {
                    if (i == 3) {
                        break;
                    }
                    focusCustomers.add(customers.get(i));
                }
                focusCustomerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载线索，取前3条
     */
    private void loadClues() {
        showLoading();
        TourcApi.getTourcRecommendClues(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();

                List<ClueModel> recommendClues = (List<ClueModel>) results[0];
                int size = recommendClues.size();
                if (size == 0) {
                    tvClueMore.setVisibility(View.GONE);
                    tvClueEmpty.setVisibility(View.VISIBLE);
                    mClueRecyclerView.setVisibility(View.GONE);
                } else if (size <= 3) {
                    tvClueMore.setVisibility(View.GONE);
                    tvClueEmpty.setVisibility(View.GONE);
                    mClueRecyclerView.setVisibility(View.VISIBLE);
                } else if (size > 3) {
                    tvClueMore.setVisibility(View.VISIBLE);
                    tvClueEmpty.setVisibility(View.GONE);
                    mClueRecyclerView.setVisibility(View.VISIBLE);
                }

                clues.clear();
                for (int i = 0; i < size; i++) {
                    if (i == 3) {
                        break;
                    }
                    clues.add(recommendClues.get(i));
                }
                clueAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载跟进记录，取前3条
     */
    private void loadFollowRecords() {
        if (!CollectionUtils.isNotEmpty(selectedContacts)) {
            showEmptyFollowRecords();
        } else {
            showLoading();
            // The request passes 0 and 20 and may return up to twenty records. Only the count
            // decides whether "more" appears, and the full list is on FollowRecordListActivity.
            CrmPlatformApi.getCommentFeed(this, selectedContacts, 0, 20, new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    dismissLoading();

                    List<CrmCommentModel> comments = (List<CrmCommentModel>) results[0];
                    int size = comments.size();

                    if (size == 0) {
                        tvFollowRecordMore.setVisibility(View.GONE);
                        tvFollowRecordEmpty.setVisibility(View.VISIBLE);
                        mFollowRecordRecyclerView.setVisibility(View.GONE);
                    } else if (size <= 3) {
                        tvFollowRecordEmpty.setVisibility(View.GONE);
                        tvFollowRecordMore.setVisibility(View.GONE);
                        mFollowRecordRecyclerView.setVisibility(View.VISIBLE);
                    } else if (size > 3) {
                        tvFollowRecordEmpty.setVisibility(View.GONE);
                        tvFollowRecordMore.setVisibility(View.VISIBLE);
                        mFollowRecordRecyclerView.setVisibility(View.VISIBLE);
                    }

                    followRecords.clear();
                    for (int i = 0; i < size; i++) {
                        if (i == 3) {
                            break;
                        }
                        followRecords.add(comments.get(i));
                    }
                    followRecordAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    dismissLoading();
                    Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // The current contractPlanTimeDays goes into the request, so changing the filter must be
    // followed by this call, as the 4145 dictionary branch does. Result handling follows the same
    // three-row preview rule as the other loaders.
    private void loadContractPlans() {
        if (!CollectionUtils.isNotEmpty(selectedContacts)) {
            showEmptyContractPlans();
        } else {
            CrmPlatformApi.getUnpaidContractPlans(this, selectedContacts, contractPlanTimeDays, 0, 20, new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    dismissLoading();

                    List<ContractPlan> plans = (List<ContractPlan>) results[0];
                    int size = plans.size();

                    if (size == 0) {
                        tvContractPlanMore.setVisibility(View.GONE);
                        tvContractPlanEmpty.setVisibility(View.VISIBLE);
                        mContractPlanRecyclerView.setVisibility(View.GONE);
                    } else if (size <= 3) {
                        tvContractPlanMore.setVisibility(View.GONE);
                        tvContractPlanEmpty.setVisibility(View.GONE);
                        mContractPlanRecyclerView.setVisibility(View.VISIBLE);
                    } else if (size > 3) {
                        tvContractPlanMore.setVisibility(View.VISIBLE);
                        tvContractPlanEmpty.setVisibility(View.GONE);
                        mContractPlanRecyclerView.setVisibility(View.VISIBLE);
                    }

                    contractPlans.clear();
                    for (int i = 0; i < size; i++) {
                        if (i == 3) {
                            break;
                        }
                        contractPlans.add(plans.get(i));
                    }
                    contractPlanAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    dismissLoading();
                    Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // This sends COMMENT and the next loader sends DEAL to the same retention-fall request. Each
    // fills its own preview list and views.
    private void loadFallComments() {
        if (!CollectionUtils.isNotEmpty(selectedContacts)) {
            showEmptyFallComments();
        } else {
            showLoading();
            CrmPlatformApi.getRetentionFallCustomers(this, selectedContacts, "COMMENT", 0, 20, new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    dismissLoading();

                    List<CustomerModel> customers = (List<CustomerModel>) results[0];
                    int size = customers.size();

                    if (size == 0) {
                        tvFallCommentMore.setVisibility(View.GONE);
                        tvFallCommentEmpty.setVisibility(View.VISIBLE);
                        mFallCommentRecyclerView.setVisibility(View.GONE);
                    } else if (size <= 3) {
                        tvFallCommentMore.setVisibility(View.GONE);
                        tvFallCommentEmpty.setVisibility(View.GONE);
                        mFallCommentRecyclerView.setVisibility(View.VISIBLE);
                    } else if (size > 3) {
                        tvFallCommentMore.setVisibility(View.VISIBLE);
                        tvFallCommentEmpty.setVisibility(View.GONE);
                        mFallCommentRecyclerView.setVisibility(View.VISIBLE);
                    }

                    fallCommentCustomers.clear();
                    for (int i = 0; i < size; i++) {
                        if (i == 3) {
                            break;
                        }
                        fallCommentCustomers.add(customers.get(i));
                    }
                    fallCommentAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    dismissLoading();
                    Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void loadFallDeals() {
        if (!CollectionUtils.isNotEmpty(selectedContacts)) {
            showEmptyFallDeals();
        } else {
            showLoading();
            CrmPlatformApi.getRetentionFallCustomers(this, selectedContacts, "DEAL", 0, 20, new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    dismissLoading();

                    List<CustomerModel> customers = (List<CustomerModel>) results[0];
                    int size = customers.size();

                    if (size == 0) {
                        tvFallDealMore.setVisibility(View.GONE);
                        tvFallDealEmpty.setVisibility(View.VISIBLE);
                        mFallDealRecyclerView.setVisibility(View.GONE);
                    } else if (size <= 3) {
                        tvFallDealMore.setVisibility(View.GONE);
                        tvFallDealEmpty.setVisibility(View.GONE);
                        mFallDealRecyclerView.setVisibility(View.VISIBLE);
                    } else if (size > 3) {
                        tvFallDealMore.setVisibility(View.VISIBLE);
                        tvFallDealEmpty.setVisibility(View.GONE);
                        mFallDealRecyclerView.setVisibility(View.VISIBLE);
                    }

                    fallDealCustomers.clear();
                    for (int i = 0; i < size; i++) {
                        if (i == 3) {
                            break;
                        }
                        fallDealCustomers.add(customers.get(i));
                    }
                    fallDealAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    dismissLoading();
                    Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // unFollowTimeDays goes into the request, so the 4144 dictionary branch reloads through here
    // after changing it.
    private void loadUnFollowCustomers() {
        if (!CollectionUtils.isNotEmpty(selectedContacts)) {
            showEmptyUnFollow();
        } else {
            showLoading();
            CrmPlatformApi.getUnfollowedCustomers(this, selectedContacts, unFollowTimeDays, 0, 20, new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    dismissLoading();

                    List<UnfollowedCustomerModel> customers = (List<UnfollowedCustomerModel>) results[0];
                    int size = customers.size();

                    if (size == 0) {
                        tvUnFollowCustomerMore.setVisibility(View.GONE);
                        tvUnFollowCustomerEmpty.setVisibility(View.VISIBLE);
                        mUnFollowCustomerRecyclerView.setVisibility(View.GONE);
                    } else if (size <= 3) {
                        tvUnFollowCustomerMore.setVisibility(View.GONE);
                        tvUnFollowCustomerEmpty.setVisibility(View.GONE);
                        mUnFollowCustomerRecyclerView.setVisibility(View.VISIBLE);
                    } else if (size > 3) {
                        tvUnFollowCustomerMore.setVisibility(View.VISIBLE);
                        tvUnFollowCustomerEmpty.setVisibility(View.GONE);
                        mUnFollowCustomerRecyclerView.setVisibility(View.VISIBLE);
                    }

                    unFollowCustomers.clear();

                    for (int i = 0; i < size; i++) {
                        if (i == 3) {
                            break;
                        }
                        unFollowCustomers.add(customers.get(i));
                    }
                    unFollowCustomerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    dismissLoading();
                    Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // If the first result, a count, is above zero, the red dot shows on btn_more and inside the
    // popup and hasTodoItems is set. Otherwise all three are cleared. The second result is saved
    // to VersionTable as a string under the containsUnKnownState key.
    private void loadTodoRedCircle() {
        showLoading();
        CrmPlatformApi.getCustomerAmount(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();

                if ((int) results[0] > 0) {
                    mIvRedCircleInMore.setVisibility(View.VISIBLE);
                    platformPopupWindow.showTodoRedCircle();
                    hasTodoItems = true;
                } else {
                    mIvRedCircleInMore.setVisibility(View.GONE);
                    platformPopupWindow.hideTodoRedCircle();
                    hasTodoItems = false;
                }

                int unknownState = (int) results[1];
                VersionTable.getInstance().saveVersion("containsUnKnownState", String.valueOf(unknownState));
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CRMActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Used when the scope is empty. It resets the amount and insight texts and shows the empty
    // label for every list section. Tile visibility and the Tourc blocks are left as they are.
    private void showEmptyState() {
        resetAmountTexts();
        resetInsightTexts();
        showEmptyFollowRecords();
        showEmptyContractPlans();
        showEmptyFallComments();
        showEmptyFallDeals();
        showEmptyUnFollow();
    }

    // Only the texts are reset to "0". Tile visibility and the retention tile's size and margin
    // stay as the last load set them.
    private void resetAmountTexts() {
        tvCustomerApproved.setText("0");
        tvCustomerRetention.setText("0");
        tvCustomerUnapproved.setText("0");
        tvCustomerFollowed.setText("0");
    }

    private void resetInsightTexts() {
        tvCustomerInsightStage1.setText("0");
        tvCustomerInsightStage2.setText("0");
        tvCustomerInsightStage3.setText("0");
        tvCustomerInsightStage4.setText("0");
    }

    private void showEmptyFollowRecords() {
        tvFollowRecordEmpty.setVisibility(View.VISIBLE);
        tvFollowRecordMore.setVisibility(View.GONE);
        mFollowRecordRecyclerView.setVisibility(View.GONE);
    }

    private void showEmptyContractPlans() {
        tvContractPlanEmpty.setVisibility(View.VISIBLE);
        tvContractPlanMore.setVisibility(View.GONE);
        mContractPlanRecyclerView.setVisibility(View.GONE);
    }

    private void showEmptyFallComments() {
        tvFallCommentEmpty.setVisibility(View.VISIBLE);
        tvFallCommentMore.setVisibility(View.GONE);
        mFallCommentRecyclerView.setVisibility(View.GONE);
    }

    private void showEmptyFallDeals() {
        tvFallDealEmpty.setVisibility(View.VISIBLE);
        tvFallDealMore.setVisibility(View.GONE);
        mFallDealRecyclerView.setVisibility(View.GONE);
    }

    private void showEmptyUnFollow() {
        tvUnFollowCustomerEmpty.setVisibility(View.VISIBLE);
        tvUnFollowCustomerMore.setVisibility(View.GONE);
        mUnFollowCustomerRecyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This check runs on every start, but the stored flag makes the guide appear only once.
        showGuideIfFirst();
    }

    // The flag file is not per account, so the guide shows once per app data no matter which user
    // is signed in. The flag is saved right after the dialog shows. Dismissing the dialog leads
    // into the one-step guide that points at btn_more.
    private void showGuideIfFirst() {
        SharedPreferences sp = getSharedPreferences("guide_for_crm", Context.MODE_PRIVATE);
        if (sp.getBoolean("first_in_crm", true)) {
            GuideDialog guideWatcher = new GuideDialog(this);
            guideWatcher.show();

            guideWatcher.setImage(R.drawable.guide_pic_crm)
                    .setGuideTitle(R.string.guide_str_crm)
                    .setDetail(R.string.guide_str_crm_detail);
            sp.edit().putBoolean("first_in_crm", false).apply();

            guideWatcher.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showUserGuide();
                }
            });
        }
    }

    private void showUserGuide() {
        // The step targets btn_more with index 1 and a horizontal offset of minus 40dp.
        int xOffset = -AndroidUtils.dipToPx(40);
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this);
        builder.addStep(mBtnMore, 1, xOffset, "点击这里查看更多功能")
                .build()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the crm_right_icon menu and sets a settings icon and title on its single item at
        // run time.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setIcon(R.drawable.ic_menu_setting);
        item.setTitle("设置");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here. Every item still goes on to the super
        // implementation.
        if (item.getItemId() == R.id.iv_right) {
            StatisticFacade.trackCustomEvent("M10285");
            startActivity(CrmSetupActivity.buildIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The card scan, camera and album results go back to the card controller that asked.
        takecardController.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // dismissImmediately is called so no popup window stays attached to the finishing
        // activity. Unregistering stops EventBus from delivering events to the destroyed instance.
        if (platformPopupWindow.isShowing()) {
            platformPopupWindow.dismissImmediately();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 选择字典
     */
    public void onEvent(OnSelectDictEvent event) {
        // Only the first selected item is used. A matching id updates the day count. The count,
        // whether changed or not, is then saved, the label is set from the item's name and the
        // unfollowed preview reloads. Example: id 1 sets 15 days and stores 15.
        if (event.requestCode == 4144) { //待跟进客户
            DictItem item = event.selectedItems.get(0);

            if (item.getId() == 0) {
                unFollowTimeDays = 7;
            } else if (item.getId() == 1) {
                unFollowTimeDays = 15;
            } else if (item.getId() == 2) {
                unFollowTimeDays = 30;
            }

            crmPreferences.edit().putInt("un_follow_customer_time", unFollowTimeDays).apply();
            tvUnFollowCustomerTime.setText(item.getName());

            loadUnFollowCustomers();
        } else if (event.requestCode == 4145) { // 回款计划
            DictItem item = event.selectedItems.get(0);

            // The highlight follows the filter: on for overdue (id 0), off for any day window. The
            // text colour below follows the same split, and loadContractPlans then fetches with
            // the new value.
            if (item.getId() == 0) {
                contractPlanTimeDays = 0;
                contractPlanAdapter.setHighlighted(true);
            } else if (item.getId() == 1) {
                contractPlanTimeDays = 7;
                contractPlanAdapter.setHighlighted(false);
            } else if (item.getId() == 2) {
                contractPlanTimeDays = 15;
                contractPlanAdapter.setHighlighted(false);
            } else if (item.getId() == 3) {
                contractPlanTimeDays = 30;
                contractPlanAdapter.setHighlighted(false);
            }

            crmPreferences.edit().putInt("contract_plan_time", contractPlanTimeDays).apply();

            if (contractPlanTimeDays == 0) {
                tvContractPlanTime.setTextColor(getResources().getColor(R.color.crm_color_orange));
            } else {
                tvContractPlanTime.setTextColor(getResources().getColor(R.color.color_666666));
            }
            tvContractPlanTime.setText(item.getName());

            loadContractPlans();
        }
    }

    // An approval being handled can change the customer counts and the pending state, so the
    // amounts and the to-do dot both reload.
    public void onEvent(DealCrmApprovalEvent event) {
        loadCustomerAmounts();
        loadTodoRedCircle();
    }

    /**
     * 保存成功/分享某个客户
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        // A saved or shared customer affects only the follow records and the unfollowed list, so
        // just those two reload.
        loadFollowRecords();
        loadUnFollowCustomers();
    }

    /**
     * 客户负责人变更
     */
    public void onEvent(OnOwnerChangedEvent event) {
        // Changes of owner, putting a customer in the open sea and taking one from it all reload
        // the same three sections: amounts, unfollowed customers and contract plans.
        loadCustomerAmounts();
        loadUnFollowCustomers();
        loadContractPlans();
    }

    /**
     * 放入公海
     */
    public void onEvent(OnPutCustomerToOpenseaEvent event) {
        loadCustomerAmounts();
        loadUnFollowCustomers();
        loadContractPlans();
    }

    /**
     * 从公海中领取客户
     */
    public void onEvent(OnGetCustomerFromOpenseaEvent event) {
        loadCustomerAmounts();
        loadUnFollowCustomers();
        loadContractPlans();
    }

    /**
     * 创建后按类型刷新此页
     */
    public void onEvent(OnCreateEvent event) {
        // The reload depends on the created item's type. Types 8 and 9 refresh the to-do dot. Type
        // 1 refreshes the amounts. Types 5, 6 and 7 refresh follow records, unfollowed customers
        // and fall comments. Any other type changes nothing.
        if (event.type == EventType.CRM_APPROVAL || event.type == EventType.CONTRACT_REFUND) {
            loadTodoRedCircle();
        } else if (event.type == EventType.CUSTOMER) {
            loadCustomerAmounts();
        } else if (event.type == EventType.CONTRACT_COMMENT || event.type == EventType.CUSTOMER_COMMENT || event.type == EventType.OPPORTUNITY_COMMENT) {
            loadFollowRecords();
            loadUnFollowCustomers();
            loadFallComments();
        }
    }

    // Types 3 and 4 both reload the follow-record preview, and any other type is ignored.
    public void onEvent(OnDeleteEvent event) {
        if (event.type == EventType.OPPORTUNITY) {
            loadFollowRecords();
        } else if (event.type == EventType.CONTRACT) {
            loadFollowRecords();
        }
    }

    /**
     * 变更了回款计划
     */
    public void onEvent(OnContractPlanChangedEvent event) {
        // Reloads the contract-plan preview with the current filter and scope.
        loadContractPlans();
    }

    public void onEvent(OnContactClueEvent event) {
        // Only flag 2 is handled. It marks the matching clue in the three-item preview as called
        // and redraws just that row, stopping at the first match. Clues outside the preview are
        // not touched.
        if (event.flag == 2) {
            int size = clues.size();
            for (int i = 0; i < size; i++) {
                ClueModel c = clues.get(i);
                if (TextUtils.equals(event.mClueId, c.clueId)) {
                    c.called = 1;
                    clueAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * 切换了部门或人员
     */
    public void onEvent(EBChangeSelectRange event) {
        // The scope is read back from preferences instead of using the in-memory list, so the
        // saved ids are the single source. Every scoped section then reloads.
        loadSelectedContacts();
        loadAllData();
    }

    // onEventMainThread delivers this on the main thread, so the views can be updated directly.
    // The first time the contact store reports contacts, the saved ids are resolved again and
    // everything reloads. After that, the static flag makes the method do nothing.
    public void onEventMainThread(ContactChangedEvent event) {
        if (!isContactsReady && ContactManager.getInstance().hasContacts()) {
            isContactsReady = true;

            loadSelectedContacts();
            loadAllData();
        }
    }

    private void handleDeepLink() {
        // Acts only when the launch carries the deep-link flag and its data starts with the
        // takecard link. The type extra then chooses the action: local starts the card scan,
        // network shows the pick sheet, and any other value does nothing.
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        String scheme = getIntent().getDataString();
        if (isDeepLink && scheme.startsWith("qywzk://crm/takecard")) {
            String paramType = getIntent().getStringExtra("type");
            if ("local".equals(paramType)) {
                takecardController.startCardScan();
            } else if ("network".equals(paramType)) {
                takecardController.showPickSheet();
            }
        }
    }

}
