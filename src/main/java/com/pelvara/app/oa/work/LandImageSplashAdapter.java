/*
 * Pager adapter that serves a fixed, caller-supplied list of fragments by position, its page count
 * being the list size.
 */
package com.pelvara.app.oa.work;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class LandImageSplashAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;
	
	public LandImageSplashAdapter(FragmentManager fm, ArrayList<Fragment> dragments) {
		super(fm);
		this.fragments = dragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Position must lie within the list; an out-of-range index throws from get.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
