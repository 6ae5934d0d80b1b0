/*
 * Hosts the report list screen: a dropdown in the toolbar title offers four report categories, and
 * each choice shows a ReportListFragment for the matching report type while hiding the one shown
 * before. Fragments are added on first use and kept in the fragment manager with the type number
 * as their tag, so switching back reuses them along with their loaded items. All fragments share
 * one empty-state view owned here. The floating button starts template selection, EventBus
 * messages refresh the visible list, and the first focus gain may show a one-time guide.
 */
package com.pelvara.app.oa.report.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.work.settings.RemindHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.guide.GuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@DeepLink({"qywzk://report/list"})
public class ReportListActivity extends BaseActivity {

    // Report type of the fragment now shown, which is also that fragment's tag; onCreate sets it
    // to -1, and no fragment is ever added with that tag.
    int currentTab;
    // One empty-state view shared by every list fragment; each fragment toggles it from its own
    // item count.
    View emptyView;
    @BindView(R.id.fab)
    FloatingActionButton fabAdd;
    @BindView(R.id.custom_title)
    TextView mTitleView;
    // Cleared after the first focus change, so showGuide runs at most once per activity instance.
    boolean needGuide = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_report_content_frame);
        initToolbar2();
        ButterKnife.bind(this);
        // Registers the onEvent handlers below; onDestroy unregisters them, without which the bus
        // would keep holding this activity.
        EventBus.getDefault().register(this);
        this.currentTab = -1;
        // Hides every fragment the manager already holds at this point, such as ones restored with
        // saved state, before initViews shows the selected one.
        hideAttachedFragments();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // The manager entry appears only for accounts the Account singleton marks as report
        // admins, while search is always shown.
        menu.findItem(R.id.menu_item_report_manager).setVisible(Account.getInstance().isReportAdmin());
        menu.findItem(R.id.menu_item_report_search).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_report_manager) {
            startActivity(new Intent(this, ReportManagerActivity.class));
        } else if (item.getItemId() == R.id.menu_item_report_search) {
            searchMode = true;
            SearchByTypeActivity.actionByType(this, 1);
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideAttachedFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // With no attached fragments, getFragments may return null or an empty list, and no
        // transaction is started.
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        int initialTab = 0;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        this.mTitleView.setVisibility(View.VISIBLE);
        // A selection relabels the title and swaps the shown fragment; the position passed on is
        // the menu index 0-3, not the report type.
        QuickMenu quickMenu = new QuickMenu(this, this.mTitleView, buildCategories(), new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String itemText) {
                ReportListActivity.this.mTitleView.setText(itemText);
                ReportListActivity.this.switchTab(position);
            }
        });
        this.mTitleView.setText(quickMenu.getSelectedLabel());
        this.emptyView = findViewById(R.id.empty_view);
        initEmptyView();
        this.fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTemplateActivity.runActivity(ReportListActivity.this);
            }
        });
        // Only a deep-link launch honours the type extra; a normal launch always starts on index
        // 0.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            // Scope codes 1 to 3 choose the menu index with the same number, and any other code
            // leaves index 0; for example, code 3 chooses index 3, which switchTab maps to report
            // type 4.
            switch (RemindHelper.getScopeTypeCode(getIntent().getStringExtra("type"))) {
                case 1:
                    initialTab = 1;
                    break;
                case 2:
                    initialTab = 2;
                    break;
                case 3:
                    initialTab = 3;
                    break;
                default:
                    break;
            }
        }
        quickMenu.selectItem(initialTab, true);
    }

    private List<QuickMenu.MenuItem> buildCategories() {
        // The label array needs at least four entries, or the fixed indexes below throw
        // ArrayIndexOutOfBoundsException; any extra entries are ignored.
        String[] categories = getResources().getStringArray(R.array.categories_report);
        List<QuickMenu.MenuItem> categoryList = new ArrayList<>(categories.length);
        categoryList.add(new QuickMenu.MenuItem(0, categories[0]));
        categoryList.add(new QuickMenu.MenuItem(1, categories[1]));
        categoryList.add(new QuickMenu.MenuItem(2, categories[2]));
        categoryList.add(new QuickMenu.MenuItem(3, categories[3]));
        return categoryList;
    }

    private void switchTab(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Hides the previous type's fragment first; on the first call currentTab is -1, so nothing
        // is found.
        Fragment fragment = fragmentManager.findFragmentByTag(currentTab + "");
        if (fragment != null) {
            fragmentManager.beginTransaction().hide(fragment).commit();
        }

        // The fourth category uses report type 4.
        switch (position) {
            case 0:
                currentTab = 0;
                break;
            case 1:
                currentTab = 1;
                break;
            case 2:
                currentTab = 2;
                break;
            case 3:
                currentTab = 4;
                break;
            default:
                // Positions outside 0-3 throw here, after the old fragment was hidden but before
                // currentTab changes.
                throw new IllegalArgumentException();
        }

        // Looks up the new type's fragment, e.g. position 3 gives tag "4".
        fragment = fragmentManager.findFragmentByTag(currentTab + "");
        if (fragment == null) {
            // First visit to this type: the type goes in as the fragment argument, and the
            // fragment is added under its tag so later switches reuse it.
            ReportListFragment newFragment = ReportListFragment.newInstance(currentTab);
            newFragment.setEmptyView(emptyView);
            fragmentManager.beginTransaction().add(R.id.fragment_container, newFragment, currentTab + "").commit();
        }else {
            ((ReportListFragment) fragment).setEmptyView(emptyView);
            // An existing fragment gets the shared empty view again before being shown; its
            // onHiddenChanged then sets that view from its own items.
            fragmentManager.beginTransaction().show(fragment).commit();
        }
    }

    protected void initEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_report);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无汇报");
        ((TextView) findViewById(R.id.tv_empty_hint)).setText("暂时还没有汇报哦，点击右上角发起吧~");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.needGuide) {
            showGuide();
        }
    }

    // Shows the intro dialog only while the activity-private preference flag is unset, and once it
    // is dismissed, points the user at the title dropdown.
    private void showGuide() {
        SharedPreferences sharedPreferences = getPreferences(0);
        if (sharedPreferences.getBoolean("first_time_load_report", true)) {
            GuideDialog guideDialog = new GuideDialog(this);
            guideDialog.show();
            guideDialog.setImage(R.drawable.guide_pic_report).setGuideTitle(R.string.guide_str_report).setDetail(R.string.guide_str_report_detail);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    new UserGuideWindow.Builder(ReportListActivity.this).addStep(ReportListActivity.this.mTitleView, 1, ReportListActivity.this.getString(R.string.guide_for_switch_report)).build().show();
                }
            });
            // The flag is written as soon as the dialog is shown, so later launches skip the guide
            // even if the dialog was never dismissed.
            sharedPreferences.edit().putBoolean("first_time_load_report", false).apply();
        }
        this.needGuide = false;
    }

    // A delete event of type "101" refreshes only the visible category; hidden categories keep
    // their items until they reload.
    public void onEvent(DeleteEvent deleteEvent) {
        if (deleteEvent.type.equals(String.valueOf(101))) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(currentTab + "");
            if (f != null) {
                ((ReportListFragment) f).onRefresh();
            }
        }
    }

    // A string event "refresh_list_report" causes the same refresh of the visible category; other
    // strings are ignored.
    public void onEvent(String action) {
        if (action.equals("refresh_list_report")) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(currentTab + "");
            if (f != null) {
                ((ReportListFragment) f).onRefresh();
            }
        }
    }
}
