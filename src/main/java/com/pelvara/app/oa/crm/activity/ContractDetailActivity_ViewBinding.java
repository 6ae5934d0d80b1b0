/*
 * Fills ContractDetailActivity's @BindView fields from the given root view when ButterKnife.bind
 * runs, and clears them again on unbind. Each lookup requires the view to exist with the declared
 * type.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ContractDetailActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; it is null afterwards, and that state marks the bindings as
     * cleared.
     */
    private ContractDetailActivity target;

    @UiThread
    public ContractDetailActivity_ViewBinding(ContractDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field if the id is missing
        // from the layout or the view has a different class.
        target.contractName = Utils.findRequiredViewAsType(source, R.id.tv_contract_name, "field 'contractName'", TextView.class);
        target.customerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'customerName'", TextView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.contract_viewpager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_viewPager, "field 'mTabLayout'", TabLayout.class);
        target.mIvDealContract = Utils.findRequiredViewAsType(source, R.id.iv_deal_contract, "field 'mIvDealContract'", ImageView.class);
        target.mFloatBtn = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloatBtn'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractDetailActivity target = this.target;
        // A second unbind is rejected rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the references to the views, so the activity holds none of them
        // after unbind.
        target.contractName = null;
        target.customerName = null;
        target.mViewPager = null;
        target.mTabLayout = null;
        target.mIvDealContract = null;
        target.mFloatBtn = null;
    }
}
