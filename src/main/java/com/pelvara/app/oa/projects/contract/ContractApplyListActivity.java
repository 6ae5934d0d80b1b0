/*
 * Shows contract applications in four tabs: all, contracts, seal records and invoices. Each tab is
 * a ContractApplyListFragment whose argument "CONTRACT_PAGE_TYPE" equals its tab index. A
 * QuickMenu on the custom title switches between the to-do and done lists by posting a
 * ContractEvent on EventBus rather than calling the fragments directly. The page type passed to
 * startAction picks the opening tab.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.projects.contract.fragment.ContractApplyListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ViewPagerAdapter;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractApplyListActivity extends ContractBaseActivity {
    @BindView(R.id.custom_title)
    TextView custom_title;
    @BindView(R.id.tab)
    TabLayout tab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * The adapter and the four fragments are built once in initViews and kept for the
     * activity's lifetime.
     */
    private ViewPagerAdapter adapter;
    private ContractApplyListFragment allFragment;
    private ContractApplyListFragment contractFragment;
    private ContractApplyListFragment recordFragment;
    private ContractApplyListFragment invoiceFragment;
    /**
     * Stays 0 until onCreate reads it from the intent.
     */
    private int pageType = 0;

    /**
     * Stores pageType under "CONTRACT_PAGE_TYPE", the same key that onCreate reads.
     */
    public static void startAction(Context context, int pageType) {
        Intent intent = new Intent(context, ContractApplyListActivity.class);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_apply_list_activity);
        ButterKnife.bind(this);
        initToolbar2();
        // A missing extra gives 0, which opens the "all" tab.
        pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 0);
        // Empties the toolbar title so that custom_title, made visible next, shows the menu label
        // in its place.
        setTitle("");
        custom_title.setVisibility(View.VISIBLE);
        // Must run after ButterKnife.bind, because it uses custom_title, tab and viewPager, which
        // are null before binding.
        initViews();
    }

    private void initViews() {
        // The anchor is custom_title, and the two items come from createMenuItems.
        QuickMenu quickMenu = new QuickMenu(this,
                custom_title,
                createMenuItems(),
                new QuickMenu.OnMenuItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String text) {
                        custom_title.setText(text);
                        // Menu position 0 posts ContractEvent code 2 and position 1 posts code 1.
                        // The menu has only these two items, so no other branch is needed.
                        if (position == 0) {
                            EventBus.getDefault().post(ContractEvent.ofCode(2));
                        } else if (position == 1) {
                            EventBus.getDefault().post(ContractEvent.ofCode(1));
                        }
                    }
                });
        // Shows the menu's current label before selecting item 0.
        custom_title.setText(quickMenu.getSelectedLabel());
        quickMenu.selectItem(0, true);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Each fragment gets its own tab index (0 to 3) as its argument. The pages are added in
        // that same order below, so tab position always equals the fragment's page type.
        allFragment = new ContractApplyListFragment();
        allFragment.setArguments(buildArguments(0));

        contractFragment = new ContractApplyListFragment();
        contractFragment.setArguments(buildArguments(1));

        recordFragment = new ContractApplyListFragment();
        recordFragment.setArguments(buildArguments(2));

        invoiceFragment = new ContractApplyListFragment();
        invoiceFragment.setArguments(buildArguments(3));

        adapter.addPage(getString(R.string.contract_all_title), allFragment);
        adapter.addPage(getString(R.string.contract_title), contractFragment);
        adapter.addPage(getString(R.string.contract_record_title), recordFragment);
        adapter.addPage(getString(R.string.contract_invoice_title), invoiceFragment);

        viewPager.setAdapter(adapter);
        // Runs after setAdapter, so the tabs take the page titles registered with addPage.
        tab.setupWithViewPager(viewPager);

        int switchPosition = 0;
        // pageType 1, 2 and 3 open the tab with the same index, and any other value, such as 0, 7
        // or -1, opens tab 0. Example: pageType 3 sets switchPosition to 3, the invoice tab.
        switch (pageType) {
            //合同
            case 1:
                switchPosition = 1;
                break;
            //用印
            case 2:
                switchPosition = 2;
                break;
            //开票
            case 3:
                switchPosition = 3;
                break;
            default:
                switchPosition = 0;
                break;
        }
        viewPager.setCurrentItem(switchPosition);
    }

    /**
     * The parameter shadows the pageType field; only the argument value goes into the bundle.
     */
    private Bundle buildArguments(int pageType) {
        Bundle bundle = new Bundle();
        bundle.putInt("CONTRACT_PAGE_TYPE", pageType);
        return bundle;
    }

    /**
     * Builds the two QuickMenu items, with ids 0 (to-do) and 1 (done); their order sets the
     * positions that onItemSelected sees.
     */
    private List<QuickMenu.MenuItem> createMenuItems() {
        List<QuickMenu.MenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(new QuickMenu.MenuItem(0, getString(R.string.contract_apply_todo)));
        menuItemList.add(new QuickMenu.MenuItem(1, getString(R.string.contract_apply_done)));
        return menuItemList;
    }
}
