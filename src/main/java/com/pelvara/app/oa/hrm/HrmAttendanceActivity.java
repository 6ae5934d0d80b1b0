/*
 * Shows attendance through one or two fragments. Every user gets a personal view, and when the
 * launching intent carries the admin flag, a tab bar switches between that view and an all-staff
 * view. Tab changes hide and show fragments instead of replacing them, and the all-staff fragment
 * joins the container on its first use. Each resume asks the server whether a reminder is pending
 * and then redraws the options menu. Preparing the menu shows the reminder dot and shows the
 * "showall" item only while the second tab is selected.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.fragment.AttendenceAllFragment;
import com.pelvara.app.oa.hrm.fragment.AttendenceSelfFragment;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.statistic.StatisticFacade;

import org.json.JSONObject;

public class HrmAttendanceActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Index 0 serves both as the first tab label and as the plain title for non-admins; index 1
     * appears only as the second tab.
     */
    private static String[] tabTitles = new String[]{
            "我的出勤",
            "全部出勤"
    };

    TabLayout tabLayout;
    Fragment currentFragment; // current fragment from container

    AttendenceSelfFragment selfFragment;
    AttendenceAllFragment allFragment;

    /**
     * Read once from the intent in onCreate; when false, tabLayout and allFragment are never
     * created and stay null.
     */
    boolean isAdmin;
    /**
     * Either 0 or 1, matching the tab position; onPrepareOptionsMenu reads it to decide whether
     * "showall" is visible.
     */
    int selectedTab = 0;
    /**
     * Holds the last "tip" value from remind/isRemind and decides whether the red dot on the alarm
     * action view is shown.
     */
    boolean hasRemindTip;

    /**
     * The flag goes under "_intent_admin"; readAdminFlag reads it back with false as the
     * default.
     */
    public static void navHrmAttendanceActivity(Context context, boolean isAdmin) {
        Intent intent = new Intent(context, HrmAttendanceActivity.class);
        intent.putExtra("_intent_admin", isAdmin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_attendance_activity_layout);
        ButterKnife.bind(this);
        initToolbar2();

        // Must come before setupContent, which branches on isAdmin.
        readAdminFlag();
        setupContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the alert screen, so the dot is
        // re-checked after the user may have read reminders.
        loadRemindTip();
    }

    private void readAdminFlag() {
        isAdmin = getIntent().getBooleanExtra("_intent_admin", false);
    }

    private void loadRemindTip() {
        // Only onSuccess is handled, so a failed request leaves hasRemindTip at its previous
        // value.
        PelvaraRestClient.getWithJsonCallback(this, "remind/isRemind", null, new PelvaraRestClient.JsonCallback() {

            @Override
            public void onJsonObject(String url, JSONObject response) {
                super.onJsonObject(url, response);
                hasRemindTip = JsonUtils2.getBoolean(response, "tip");
                invalidateOptionsMenu();
            }

        });
    }

    private void setupContent() {
        createSelfFragment();
        if (isAdmin) {
            // admins get tabs for their own and everyone's attendance
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }

            tabLayout = (TabLayout) toolbar.findViewById(R.id.tab_layout);
            tabLayout.setVisibility(View.VISIBLE);

            createAllFragment();
            TabLayout.Tab tab1 = tabLayout.newTab();
            tab1.setText(tabTitles[0]);
            tab1.select();
            tabLayout.addTab(tab1);

            TabLayout.Tab tab2 = tabLayout.newTab();
            tab2.setText(tabTitles[1]);
            tabLayout.addTab(tab2);
            // The listener is attached only after both tabs are added, so adding them does not
            // trigger showTab; the self fragment is added directly below instead.
            tabLayout.setOnTabSelectedListener(this);
        } else {
            setTitle(tabTitles[0]);
            toolbar.findViewById(R.id.tab_layout).setVisibility(View.GONE);
        }

        // Both roles start on the self fragment, and currentFragment records it so showTab can
        // tell when a switch is needed.
        if (!selfFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, selfFragment, "self").commit();
        } else if (allFragment != null && allFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(allFragment).show(selfFragment).commit();
        }
        currentFragment = selfFragment;
        // Posted so that the toolbar has been laid out; the watermark height is its measured
        // height plus 155 dp converted to pixels.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(HrmAttendanceActivity.this, toolbar.getHeight() + AndroidUtils.dipToPx(155.0F), 0);
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Only reached from tab selection, which exists only for admins, so allFragment is non-null
     * here. Comparing with currentFragment skips the transaction when the visible fragment is
     * chosen again. Position 0 slides back to the self fragment; position 1 slides to the
     * all-staff fragment.
     */
    private void showTab(int position) {
        invalidateOptionsMenu();
        if (position == 0) {
            selectedTab = 0;
            if (currentFragment != selfFragment) {
                currentFragment = selfFragment;
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                        .hide(allFragment).show(selfFragment).commit();
            }
        } else if (position == 1) {
            selectedTab = 1;
            StatisticFacade.trackCustomEvent("M10524");
            if (currentFragment != allFragment) {
                currentFragment = allFragment;
                // On the first visit allFragment is not yet in the container, so it is added;
                // later visits only show it again.
                if (!allFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                            .hide(selfFragment).add(R.id.container, allFragment, "all").commit();
                } else {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                            .hide(selfFragment).show(allFragment).commit();
                }
            }
        }
    }

    private void createSelfFragment() {
        selfFragment = (AttendenceSelfFragment) getSupportFragmentManager().findFragmentByTag("self");
        if (selfFragment == null) {
            selfFragment = new AttendenceSelfFragment();
        }
    }

    private void createAllFragment() {
        allFragment = (AttendenceAllFragment) getSupportFragmentManager().findFragmentByTag("all");
        if (allFragment == null) {
            allFragment = new AttendenceAllFragment();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Visible only on the all-staff tab, because onOptionsItemSelected takes its date from
        // allFragment.
        if (1 == selectedTab) {
            menu.findItem(R.id.showall).setVisible(true);
        } else {
            menu.findItem(R.id.showall).setVisible(false);
        }

        // The alarm item uses a custom action view, so its clicks go through this listener rather
        // than onOptionsItemSelected; the listener and the dot are reapplied on every prepare.
        View alermView = MenuItemCompat.getActionView(menu.findItem(R.id.alerm));
        if (alermView != null) {
            alermView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    StatisticFacade.trackCustomEvent("M10530");
                    Intent intent = new Intent(HrmAttendanceActivity.this, HrmAlertActivity.class);
                    startActivity(intent);
                    invalidateOptionsMenu();
                }
            });
            ((ImageView) alermView.findViewById(R.id.right_red_tip)).setVisibility(hasRemindTip ? View.VISIBLE : View.INVISIBLE);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hrm_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.showall) {
            StatisticFacade.trackCustomEvent("M10529");
            // Opens the table for the date currently selected in the all-staff fragment; the
            // trailing 1 is passed on unchanged.
            HrmTableActivity.navHrmTableActivity(this, allFragment.getSelectedDate(), 1);
        }
        return super.onOptionsItemSelected(item);
    }

}
