/*
 * Feeds a ViewPager with a fixed list of fragments and their tab titles. The title for each page
 * is taken from the array at the same index. A null fragment list gives zero pages.
 */
package com.pelvara.app.oa.crm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的 Fragment 分页适配器
 */
public class TourcPagerAdapter extends FragmentPagerAdapter {


    private List<Fragment> fragments;
    private String[] titles;

    public TourcPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // When the list is null, getCount reports 0, so the pager does not ask for a page here.
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have an entry for every fragment position, or this index lookup fails.
        return titles[position];
    }
}
