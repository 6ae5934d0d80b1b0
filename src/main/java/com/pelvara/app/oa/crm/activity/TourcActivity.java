/*
 * The customer intelligence screen of one customer: its deal index (CustomerInsightFragment) and
 * the success experience of similar companies (SuccessExpFragment), as two swipeable pages. The
 * type picks the page shown first: 1 the deal index, 2 the success experience, which then also
 * offers the switch to the selected-experience view. Both pages draw their own header with a
 * back button, so the screen shows no toolbar.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.TourcPagerAdapter;
import com.pelvara.app.oa.crm.fragment.CustomerInsightFragment;
import com.pelvara.app.oa.crm.fragment.SuccessExpFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户成交洞察
 */
public class TourcActivity extends RootActivity {

    public static Intent buildIntent(Activity activity, CustomerModel customer, int type) {
        Intent intent = new Intent(activity, TourcActivity.class);
        intent.putExtra("customer_model", customer);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourc);
        CustomerModel customer = (CustomerModel) getIntent().getSerializableExtra("customer_model");
        int type = getIntent().getIntExtra("type", 1);

        Bundle insightArgs = new Bundle();
        insightArgs.putSerializable("customer_model", customer);
        Fragment insight = new CustomerInsightFragment();
        insight.setArguments(insightArgs);

        Bundle successArgs = new Bundle();
        successArgs.putSerializable("customer_model", customer);
        successArgs.putInt("route", type);
        Fragment success = new SuccessExpFragment();
        success.setArguments(successArgs);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(insight);
        fragments.add(success);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TourcPagerAdapter(getSupportFragmentManager(), fragments,
                new String[]{"成交指数", "成功经验"}));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        viewPager.setCurrentItem(type == 2 ? 1 : 0);
    }
}
