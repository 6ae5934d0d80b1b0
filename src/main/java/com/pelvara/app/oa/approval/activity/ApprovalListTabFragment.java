package com.pelvara.app.oa.approval.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseFragment;

/**
 * One group of approval lists, ongoing (tab type 0) or completed (tab type 1). Its lists are the
 * tabs of the TabLayout the activity hands over, and each tab shows an ApprovalListFragment of
 * its list type. Both groups share that TabLayout, so the tabs are rebuilt whenever a group's
 * view is created.
 */
public class ApprovalListTabFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    private static final String[][] TAB_TITLES = {
            {"我发起的", "待我审批", "抄送我的"},
            {"我发起的", "我审批的", "抄送我的"}
    };
    /**
     * List types of ApprovalListFragment per tab: outbox, inbox and informed, uncompleted (tab type
     * 0) or completed (tab type 1).
     */
    private static final int[][] LIST_TYPES = {
            {1, 2, 3},
            {5, 6, 7}
    };

    private int tabType = 0;
    private TabLayout tabLayout;
    /**
     * The inner tab to show. selectTab may come before the view exists; the tab is then picked
     * when the tabs are built.
     */
    private int selectedTab = 0;
    private ApprovalListFragment[] listFragments = new ApprovalListFragment[3];

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public int getTabType() {
        return tabType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        content.setId(R.id.fragment_container);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTabs();
    }

    private void bindTabs() {
        String[] titles = TAB_TITLES[tabType];
        if (tabLayout != null) {
            tabLayout.setOnTabSelectedListener(null);
            tabLayout.removeAllTabs();
            for (int i = 0; i < titles.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(titles[i]), i == selectedTab);
            }
            tabLayout.setOnTabSelectedListener(this);
        }
        showTab(selectedTab);
    }

    public void selectTab(int position) {
        if (position < 0 || position >= LIST_TYPES[tabType].length) {
            return;
        }
        selectedTab = position;
        if (getView() != null) {
            if (tabLayout != null && tabLayout.getTabAt(position) != null) {
                tabLayout.getTabAt(position).select();
            } else {
                showTab(position);
            }
        }
    }

    private void showTab(int position) {
        selectedTab = position;
        if (!isAdded()) {
            return;
        }
        if (listFragments[position] == null) {
            listFragments[position] = ApprovalListFragment.newInstance(LIST_TYPES[tabType][position]);
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, listFragments[position])
                .commitAllowingStateLoss();
    }

    /**
     * Drops the list fragments before this group leaves the screen, so they are built afresh when
     * it comes back.
     */
    public void removeTabFragments() {
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (ApprovalListFragment fragment : listFragments) {
                if (fragment != null && fragment.isAdded()) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
        listFragments = new ApprovalListFragment[LIST_TYPES[tabType].length];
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
}
