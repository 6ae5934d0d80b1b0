/*
 * A LocalActivityManager runs four of the tabs as child activities. showTab starts or finds the
 * child and moves its window's decor view into tabContent, while the workbench page is inflated
 * once and kept. Lifecycle calls are forwarded to the manager, whose state and the current tab
 * survive recreation. Leaving the workbench tab, pausing on it and returning from the more-apps
 * screen all send the workbench order through WorkbenchHelper.syncWorkbench. Notification extras
 * on the start or new intent choose which screen to open.
 */
package com.pelvara.app.oa.work.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.app.OnMsgChanged;
import com.pelvara.app.oa.chat.ChatListActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.core.AppUrls;
import com.pelvara.app.oa.core.views.SelectCreatePopupWindow;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.crm.activity.OpportunityListActivity;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.upgrade.UpgradeManager;
import com.pelvara.app.oa.upgrade.listener.FreeUserTipListener;
import com.pelvara.app.oa.work.FreeUserTipDialog;
import com.pelvara.app.oa.work.WorkbenchHelper;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.app.oa.work.view.WorkbenchDataAdapter;
import com.pelvara.app.oa.work.view.WorkbenchGridView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonConverter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

/**
 * The main screen: a bar of five tabs over the page of the chosen one. The chat list, the
 * opportunities, CRM and "me" are their own screens, hosted here in main-tab mode; the workbench
 * is this screen's own page (apps grouped in sections, "+" for quick creation). The chat tab
 * shows the unread message count and follows the chat list through OnMsgChanged. At start it
 * syncs the address book, takes the user's workbench from the server (kept in WorkPreferences, the
 * order the user edits) and asks the server's config for a free-user tip.
 */
public class OAActivity extends BaseActivity implements FreeUserTipListener {

    /**
     * Carries a TAB_ value; showTab turns any out-of-range value into the chat tab.
     */
    public static final String EXTRA_INITIAL_TAB = "initial_tab";

    /**
     * These are indices into showTab's tabs array, so their order must match tab_chatlist through
     * tab_me_info.
     */
    static final int TAB_CHAT = 0;
    static final int TAB_OPPORTUNITY = 1;
    static final int TAB_CRM = 2;
    static final int TAB_DASHBOARD = 3;
    static final int TAB_ME = 4;

    /** The "more apps" screen opened from the workbench (WorkbenchHelper). */
    private static final int REQUEST_OFFICE_APP = 2002;

    /**
     * Compared with the notification's "type" extra in handleNotification; any other value opens
     * nothing.
     */
    private static final String PUSH_TYPE_MESSAGE = "0";
    private static final String PUSH_TYPE_MAIL = "1";
    private static final String PUSH_TYPE_CONFERENCE = "2";

    /**
     * Bundle keys for the child activities' saved state and for the tab shown.
     */
    private static final String STATE_TABS = "oa_tabs";
    private static final String STATE_CURRENT_TAB = "oa_current_tab";

    /**
     * showTab dereferences all five tab views with no null check, so they must be set before its
     * first call in onCreate.
     */
    ViewGroup tab_bars;
    LinearLayout tab_chatlist;
    LinearLayout tab_opportunity;
    LinearLayout tab_crm;
    LinearLayout tab_dashboard;
    LinearLayout tab_me_info;
    TextView text_chat;
    TextView text_opportunity;
    TextView text_crm;
    TextView text_dashboard;
    TextView text_me_info;
    ImageView icon_chat;
    ImageView icon_opportunity;
    ImageView icon_crm;
    ImageView icon_dashboard;
    ImageView icon_me_info;
    TextView chatUnreadView;

    private Unbinder unbinder;
    /**
     * Owns the child activities of the chat, opportunity, CRM and me tabs.
     */
    private LocalActivityManager tabActivities;
    private FrameLayout tabContent;
    /**
     * Null until the workbench tab is first shown; other methods check workbenchGrid for null to
     * know whether the page exists.
     */
    private View workbenchPage;
    private WorkbenchGridView workbenchGrid;
    private WorkbenchDataAdapter workbenchAdapter;
    /**
     * -1 matches no tab, so the first showTab always attaches a page.
     */
    private int currentTab = -1;

    /** The previous user's main screen closes when that user leaves (logout, company switch). */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Guards onDestroy against unregistering the receiver twice.
     */
    private boolean logoutReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa);
        unbinder = ButterKnife.bind(this);
        tabContent = (FrameLayout) findViewById(R.id.tab_content);
        chatUnreadView = (TextView) findViewById(R.id.chatlist_num);

        // Single mode: the manager keeps at most one child activity resumed.
        tabActivities = new LocalActivityManager(this, true);
        // Passing the saved bundle lets the children restore their own state after recreation.
        tabActivities.dispatchCreate(savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_TABS));

        registerReceiver(logoutReceiver, new IntentFilter(AppUrls.getLogoutAction()));
        logoutReceiverRegistered = true;

        // Saved state wins over the intent extra, so recreation keeps the tab the user was on.
        int tab = getIntent().getIntExtra(EXTRA_INITIAL_TAB, TAB_CHAT);
        if (savedInstanceState != null) {
            tab = savedInstanceState.getInt(STATE_CURRENT_TAB, tab);
        }
        showTab(tab);
        EventBus.getDefault().register(this);
        ContactManager.getInstance().syncAddressBook();
        fetchWorkbench();
        UpgradeManager.create(this).setFreeUserListener(this).checkUpgrade();
        refreshChatUnread();
        // Only on a fresh start; after recreation the notification was already handled and would
        // open its screen a second time.
        if (savedInstanceState == null) {
            handleNotification(getIntent());
        }
    }

    @Override
    public void freeUserTip(ServerConfig.FreeUserTip freeTip) {
        // Called through the listener set on UpgradeManager before checkUpgrade.
        new FreeUserTipDialog(this, freeTip).show();
    }

    /**
     * The server's workbench replaces the stored one unless the user's own order is still waiting
     * to be sent (WorkbenchHelper.syncWorkbench).
     */
    private void fetchWorkbench() {
        PelvaraRestClient.getBuilder("workbench").tag(this).execute(new ResponseCallback<WbgResponse<Workbench>>() {
            @Override
            public void onSuccess(WbgResponse<Workbench> response) {
                // An empty or missing workbench from the server is ignored too.
                if (response.data == null || response.data.getMainConsoleComponentList().isEmpty()
                        || WorkPreferences.isSynchronizeAppSequence()) {
                    return;
                }
                // Stored as JSON. The grid reloads now only if the page exists; otherwise
                // getWorkbenchPage reads the stored workbench on its first build.
                WorkPreferences.setOfficeAppSequence(JsonConverter.toJson(response.data));
                if (workbenchGrid != null) {
                    loadWorkbench();
                }
            }
        });
    }

    /**
     * EventBus calls this on the main thread for each OnMsgChanged posted.
     */
    public void onEventMainThread(OnMsgChanged event) {
        refreshChatUnread();
    }

    private void refreshChatUnread() {
        int unread = ChatListManager.getInstance().getUnreadCount();
        // The count is set even when it is zero, but the badge is hidden then.
        chatUnreadView.setText(String.valueOf(unread));
        chatUnreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        // Switches tab only when the extra is present; otherwise the current tab stays.
        if (intent.hasExtra(EXTRA_INITIAL_TAB)) {
            showTab(intent.getIntExtra(EXTRA_INITIAL_TAB, currentTab));
        }
        handleNotification(intent);
    }

    /**
     * A tapped notification names what it is about: a chat message opens the chat, mail the mail
     * box, a conference invitation the phone conferences.
     */
    private void handleNotification(Intent intent) {
        String type = intent.getStringExtra("type");
        String objectId = intent.getStringExtra("objectid");
        if (PUSH_TYPE_MESSAGE.equals(type)) {
            showTab(TAB_CHAT);
            // An empty objectid still switches to the chat tab but opens no conversation.
            if (!TextUtils.isEmpty(objectId)) {
                ChatMessageActivity.runActivity(this, StringUtils.toLong(objectId), false);
            }
        } else if (PUSH_TYPE_MAIL.equals(type)) {
            EmailListActivity.startActivity(this);
        } else if (PUSH_TYPE_CONFERENCE.equals(type)) {
            AgoraMainActivity.runActivity(this);
        }
    }

    /**
     * The chat tab is matched by chatlist_num_frame, not tab_chatlist; any other id does nothing.
     */
    public void onTabClick(View view) {
        int id = view.getId();
        if (id == R.id.chatlist_num_frame) {
            showTab(TAB_CHAT);
        } else if (id == R.id.tab_opportunity) {
            showTab(TAB_OPPORTUNITY);
        } else if (id == R.id.tab_crm) {
            showTab(TAB_CRM);
        } else if (id == R.id.tab_dashboard) {
            showTab(TAB_DASHBOARD);
        } else if (id == R.id.tab_me_info) {
            showTab(TAB_ME);
        }
    }

    void showTab(int tab) {
        if (tab < TAB_CHAT || tab > TAB_ME) {
            tab = TAB_CHAT;
        }
        // Reselecting the shown tab changes nothing, so the page is not detached and re-added.
        if (tab == currentTab) {
            return;
        }
        // Leaving the workbench pauses the grid and sends the order, the same steps onPause takes.
        if (currentTab == TAB_DASHBOARD && workbenchGrid != null) {
            workbenchGrid.onPause();
            WorkbenchHelper.syncWorkbench();
        }
        View page = tab == TAB_DASHBOARD ? getWorkbenchPage() : getTabActivityPage(tab);
        tabContent.removeAllViews();
        // A view can have only one parent, so the page is detached from any earlier one before
        // addView.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        tabContent.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentTab = tab;

        // The order matches the TAB_ constants: entry i is selected exactly when i equals tab.
        View[] tabs = {tab_chatlist, tab_opportunity, tab_crm, tab_dashboard, tab_me_info};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
        }
    }

    int getCurrentTab() {
        return currentTab;
    }

    private View getTabActivityPage(int tab) {
        Intent intent;
        switch (tab) {
            case TAB_OPPORTUNITY:
                intent = OpportunityListActivity.buildIntent(this, true);
                break;
            case TAB_CRM:
                intent = CRMActivity.buildIntent(this, true);
                break;
            case TAB_ME:
                intent = new Intent(this, MeInfoActivity.class).putExtra("in_main_tab_activity", true);
                break;
            // Covers chat and any index not listed; TAB_DASHBOARD never gets here because showTab
            // builds the workbench page itself.
            default:
                intent = ChatListActivity.buildIntent(this, true);
                break;
        }
        // The id for each tab lets the manager find the child already started for that tab; the
        // decor view of its window becomes the page.
        return tabActivities.startActivity("tab_" + tab, intent).getDecorView();
    }

    private View getWorkbenchPage() {
        if (workbenchPage == null) {
            // tabContent supplies only the layout parameters; showTab does the attaching.
            workbenchPage = LayoutInflater.from(this).inflate(R.layout.oa_workbench_page, tabContent, false);
            workbenchGrid = (WorkbenchGridView) workbenchPage.findViewById(R.id.workbench_grid);
            workbenchPage.findViewById(R.id.workbench_plus).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    new SelectCreatePopupWindow(OAActivity.this).showAtLocation(tabContent, Gravity.NO_GRAVITY, 0, 0);
                }
            });
            // The first build fills the grid from the stored workbench.
            loadWorkbench();
        }
        return workbenchPage;
    }

    /** The grid's section views keep their first adapter as listener: a later workbench goes through it. */
    private void loadWorkbench() {
        if (workbenchAdapter == null) {
            // The first call creates the adapter and hands it to the grid; later calls reuse it.
            workbenchAdapter = new WorkbenchDataAdapter(this, WorkbenchHelper.loadWorkbench(this));
            workbenchGrid.setAdapter(workbenchAdapter);
        } else {
            workbenchAdapter.setWorkbench(WorkbenchHelper.loadWorkbench(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the more-apps screen reloads the stored workbench into the grid and sends
        // the order; this is skipped if the page was never built.
        if (requestCode == REQUEST_OFFICE_APP && workbenchGrid != null) {
            loadWorkbench();
            WorkbenchHelper.syncWorkbench();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Child activities get their lifecycle only through these dispatch calls.
        tabActivities.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the children whether this pause ends the activity.
        tabActivities.dispatchPause(isFinishing());
        // Same workbench save as when leaving the tab, so the order also goes out when the screen
        // is paused on it.
        if (currentTab == TAB_DASHBOARD && workbenchGrid != null) {
            workbenchGrid.onPause();
            WorkbenchHelper.syncWorkbench();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        tabActivities.dispatchStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with dispatchCreate and STATE_CURRENT_TAB in onCreate.
        outState.putBundle(STATE_TABS, tabActivities.saveInstanceState());
        outState.putInt(STATE_CURRENT_TAB, currentTab);
    }

    @Override
    protected void onDestroy() {
        if (logoutReceiverRegistered) {
            unregisterReceiver(logoutReceiver);
            logoutReceiverRegistered = false;
        }
        // Children are destroyed with this activity, finishing or not, before the views are
        // unbound.
        tabActivities.dispatchDestroy(isFinishing());
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
