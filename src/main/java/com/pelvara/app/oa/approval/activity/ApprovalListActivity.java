/*
 * Hosts the user's approval lists. A drop-down menu on the title switches between an ongoing and a
 * completed ApprovalListTabFragment. onCreate builds both fragments, adds the ongoing one and
 * records it as currentFragment, shows a one-time guide, then applies deep-link and launch extras
 * that may move the ongoing fragment to its second inner tab. The floating button opens the
 * approval picker, and the search menu item opens a search with type 7.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.guide.GuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的审批管理主页，待审桶管理
 * <p>
 */

@DeepLink("qywzk://approve/list")
public class ApprovalListActivity extends BaseActivity {

    /**
     * A launch value of 2 makes the ongoing fragment select its inner tab 1 when the screen opens.
     */
    public static final String INTENT_SWITCH_ID = "_intent_switch_id"; //跳到哪一个fragment

    private TextView titleView;
    private ApprovalListTabFragment ongoingFragment; //进行中
    private ApprovalListTabFragment completedFragment; //已完成
    /**
     * Points to whichever fragment is in the container. onTabChanged compares against it to skip a
     * replace when the same entry is picked again.
     */
    private ApprovalListTabFragment currentFragment;

    private TabLayout tabLayout;

    public static void navApprovalList(Context context, int listType) {
        Intent intent = new Intent(context, ApprovalListActivity.class);
        intent.putExtra(INTENT_SWITCH_ID, listType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_approval_content_frame);
        initToolbar2();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        titleView = (TextView) findViewById(R.id.title);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        // The menu entries come from buildTabs with ids 0 and 1. A selection reaches onTabChanged
        // along with the entry's label.
        final QuickMenu tabMenu = new QuickMenu(this, titleView, buildTabs(), new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int type, String titleStr) {
                onTabChanged(type, titleStr);
            }
        });
        tabMenu.setExpanded(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Intent intent = new Intent(ApprovalListActivity.this, ApprovalSelectListActivity.class);
                    ApprovalListActivity.this.startActivity(intent);
                    StatisticFacade.trackCustomEvent("M10111");
                }
            });
        }
        // Both fragments must exist before the transaction below adds ongoingFragment. Both
        // receive the tabLayout found above.
        initFragments();
        getSupportFragmentManager().beginTransaction().add(R.id.container, ongoingFragment).commit();
        currentFragment = ongoingFragment;
        showGuide();
        titleView.setText(tabMenu.getSelectedLabel());
        StatisticFacade.trackEvent("M00032");
        handleDeepLink();
    }

    protected void handleDeepLink() {
        // Either a deep link with type "tome" or INTENT_SWITCH_ID equal to 2 selects inner tab 1
        // of the ongoing fragment. This happens only while that fragment is current, meaning tab
        // type 0.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false) && "tome".equals(getIntent().getStringExtra("type"))) {
            if (currentFragment.getTabType() == 0) {
                ongoingFragment.selectTab(1);
            }
        }

        if (getIntent().getIntExtra(ApprovalListActivity.INTENT_SWITCH_ID, -1) == 2) {
            if (currentFragment.getTabType() == 0) {
                ongoingFragment.selectTab(1);
            }
        }
    }

    /**
     * Tab type 0 is ongoing and 1 is completed. These match the ids in buildTabs and the cases in
     * onTabChanged.
     */
    private void initFragments() {
        ongoingFragment = new ApprovalListTabFragment();
        ongoingFragment.setTabLayout(tabLayout);

        completedFragment = new ApprovalListTabFragment();
        completedFragment.setTabLayout(tabLayout);

        ongoingFragment.setTabType(0);
        completedFragment.setTabType(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_search_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                searchMode = true;
                SearchByTypeActivity.actionByType(this, 7);
                StatisticFacade.trackCustomEvent("M10103");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Tab controller */
    protected List<QuickMenu.MenuItem> buildTabs() {
        List<QuickMenu.MenuItem> modes = new ArrayList<>();
        modes.add(new QuickMenu.MenuItem(0, "进行中"));
        modes.add(new QuickMenu.MenuItem(1, "已完成"));
        return modes;
    }

    /**
     * Picking the entry already shown only updates the title. A real switch calls
     * removeTabFragments on the outgoing fragment and replaces the container content. Any id other
     * than 0 or 1 throws, so a new menu entry also needs a case here.
     */
    protected void onTabChanged(int tabId, String title) {
        titleView.setText(title);

        switch (tabId) {
            case 0: //进行中
                if (currentFragment != ongoingFragment) {
                    currentFragment = ongoingFragment;
                    completedFragment.removeTabFragments();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, ongoingFragment).commit();
                }
                break;
            case 1: //已完成
                if (currentFragment != completedFragment) {
                    ongoingFragment.removeTabFragments();
                    currentFragment = completedFragment;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, completedFragment).commit();
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    // 审批模块新手指导
    protected void showGuide() {
        // Uses preferences private to this activity, and the flag defaults to true, so the first
        // visit shows the guide. The flag is written false right away rather than on dismiss, so
        // the guide appears only once even if the screen closes while it shows.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences.getBoolean("first_time_load_approval", true)) {
            final GuideDialog dialog = new GuideDialog(this);
            dialog.show();
            dialog.setImage(R.drawable.guide_pic_approval)
                    .setGuideTitle(R.string.guide_str_approval)
                    .setDetail(R.string.guide_str_approbal_detail);
            // After the dialog is dismissed, a second guide step points at the title view, which
            // holds the list drop-down.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    UserGuideWindow.Builder builder = new UserGuideWindow.Builder(ApprovalListActivity.this);
                    builder.addStep(findViewById(R.id.title), 1, ApprovalListActivity.this.getString(R.string.guide_for_approval_history)).build().show();
                }
            });
            preferences.edit().putBoolean("first_time_load_approval", false).apply();
        }
    }
}
