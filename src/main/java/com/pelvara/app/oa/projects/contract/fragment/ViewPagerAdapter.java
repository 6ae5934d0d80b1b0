/*
 * Feeds a ViewPager from two parallel lists, fragments and titles at matching indexes, whose whole
 * page set can be swapped at run time. FragmentPagerAdapter keys stored fragments by getItemId, so
 * clearPages advances baseId to give new pages fresh ids, and POSITION_NONE makes the pager
 * rebuild all pages after notifyDataSetChanged.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private long baseId = 0;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public void clearPages() {
        // For example, three pages had ids 0, 1 and 2; after clearing, baseId is 3 and the next
        // pages get ids 3, 4 and 5, so no old fragment is reused.
        baseId += fragments.size();
        fragments.clear();
        titles.clear();
    }

    public void addPage(String title, Fragment fragment) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return baseId + position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
