/*
 * Pages through customer detail screens and creates one CustomerDetailFragment per CustomerModel,
 * with the customer ID and display mode as arguments. On each getItem call it asks CustomerManager
 * whether more customers should be loaded for that position, and if so it posts an
 * OnPreLoadCustomerEvent on the default EventBus. The three most recently created fragments are
 * kept in a small slot array for getCachedFragment.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;

import com.pelvara.app.oa.crm.customer.CustomerManager;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.fragment.CustomerDetailFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 客户详情页的适配器
 */
public class CustomerDetailFragmentAdapter extends FragmentStatePagerAdapter {

    private List<CustomerModel> customers;
    private int screenWidth;
    private int screenHeight;
    private int mode;

    /**
     * Three slots indexed by position % 3, each holding the fragment getItem created last for that
     * remainder. For example, positions 1 and 4 share slot 1.
     */
    private Fragment[] fragments = new Fragment[3];

    public CustomerDetailFragmentAdapter(Activity activity, FragmentManager fm
            , List<CustomerModel> customers, int mode) {
        super(fm);
        this.customers = customers;
        this.mode = mode;

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public Fragment getItem(int position) {
        // Checked before the fragment is built, so more customers can start loading while this
        // page is shown.
        if (CustomerManager.getInstance().requestLoadMore(position)) {
            EventBus.getDefault().post(new OnPreLoadCustomerEvent());
        }
        CustomerDetailFragment customerDetailFragment = new CustomerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("customerId", customers.get(position).getId());
        bundle.putInt("mode", mode);
        customerDetailFragment.setArguments(bundle);
        // Overwrites whatever fragment was in this slot before.
        fragments[position % 3] = customerDetailFragment;
        return customerDetailFragment;
    }

    @Override
    public int getCount() {
        return customers == null ? 0 : customers.size();
    }

    /**
     * Returns the fragment in this position's slot. It may belong to another position with the
     * same remainder, or be null if no fragment has been created for that slot yet.
     */
    public Fragment getCachedFragment(int position) {
        return fragments[position % 3];
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // changed customer list is fully rebuilt.
        return POSITION_NONE;
    }
}
