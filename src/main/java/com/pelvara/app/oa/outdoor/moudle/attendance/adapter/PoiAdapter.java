/*
 * Supplies one ODSelectLocationFragment page per ODPoiInfo entry to a view pager. As each page is
 * instantiated it pushes in the page index, the current place, that entry's search settings and
 * the head place. getItemPosition returns POSITION_NONE, so the notifyDataSetChanged call in
 * setCurrentPoi makes the pager drop and rebuild its pages, and the fresh fragments search around
 * the new currentPoi.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelvara.app.oa.outdoor.model.ODPoiInfo;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationFragment;

import java.util.List;

public class PoiAdapter extends FragmentStatePagerAdapter {

    private List<ODPoiInfo> poiInfos;
    private PoiData currentPoi;
    private PoiData headPoi;

    public PoiAdapter(FragmentManager fm, List<ODPoiInfo> poiInfo, PoiData currentPoi, PoiData headPoi) {
        super(fm);
        this.poiInfos = poiInfo;
        this.currentPoi = currentPoi;
        this.headPoi = headPoi;
    }

    public void setCurrentPoi(PoiData currentPoi) {
        this.currentPoi = currentPoi;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return new ODSelectLocationFragment();
    }

    @Override
    public int getCount() {
        return poiInfos == null ? 0 : poiInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No bounds or null check; it relies on positions below getCount.
        return poiInfos.get(position).tab;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either a fragment the manager already holds or a new one from getItem, and
        // the setters run in both cases so each gets the current values.
        ODSelectLocationFragment fragment = (ODSelectLocationFragment) super.instantiateItem(container, position);
        fragment.setPageIndex(position);
        fragment.setCurrentPoi(currentPoi);
        fragment.setPoiInfo(poiInfos.get(position));
        fragment.setHeadPoi(headPoi);
        return fragment;
    }
}
