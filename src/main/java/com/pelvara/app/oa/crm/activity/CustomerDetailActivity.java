/*
 * Shows the details of one customer in a single CustomerDetailFragment. It is opened either
 * through the static navToCustomerDetail helpers or through a deep link. onCreate reads the
 * customer id and mode from whichever kind of intent arrived, hands them to the fragment as
 * arguments, and adds a watermark once the layout has been laid out. Opening and closing screens
 * slide in and out, and a successful result with request code 4139 passes its PoiData on to the
 * fragment.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.fragment.CustomerDetailFragment;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiyu.wbg.AnimUtils;

@DeepLink("qywzk://crm/customer/detail")
public class CustomerDetailActivity extends BaseActivity {

    /**
     * Is -1 when a non-deep-link intent carries no "customerId" extra.
     */
    private long customerId;
    private int mode;
    private FragmentManager fragmentManager;
    private CustomerDetailFragment detailFragment;

    /**
     * Has the same effect as the three-argument overload with mode 0.
     */
    public static void navToCustomerDetail(Context context, long customerId) {
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtra("customerId", customerId);
        intent.putExtra("mode", 0);
        context.startActivity(intent);
    }

    public static void navToCustomerDetail(Context context, long customerId, int mode) {
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtra("customerId", customerId);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);

        // A deep link sends the id as a string extra named "id" rather than as a long, and it
        // always opens in mode 0.
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            customerId = StringUtils.toLong(getIntent().getStringExtra("id"));
            mode = 0;
        } else {
            customerId = getIntent().getLongExtra("customerId", -1);
            mode = getIntent().getIntExtra("mode", 0);
        }
        fragmentManager = getSupportFragmentManager();
        detailFragment = (CustomerDetailFragment) fragmentManager.findFragmentById(R.id.layout_customer_detail);
        if (detailFragment == null) {
            detailFragment = new CustomerDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("customerId", customerId);
            bundle.putInt("mode", mode);
            detailFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.layout_customer_detail, detailFragment).commit();
        }

        // Posting to the container delays the watermark until the view has been attached and laid
        // out; 170 dp is converted to pixels before the call.
        findViewById(R.id.layout_customer_detail).post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(CustomerDetailActivity.this, AndroidUtils.dipToPx(170.0F), 0);
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Called straight after the start so that the slide animation replaces the default one for
        // this transition.
        super.overridePendingTransition(AnimUtils.getAnimId("push_left_in"), AnimUtils.getAnimId("push_left_out"));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that the closing slide applies to this activity's exit.
        super.overridePendingTransition(AnimUtils.getAnimId("push_right_in"), AnimUtils.getAnimId("push_right_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        super.overridePendingTransition(AnimUtils.getAnimId("push_right_in"), AnimUtils.getAnimId("push_right_out"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled here; any other request code or
        // result still goes to super.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 4139:
                    PoiData item = (PoiData) data.getSerializableExtra("poidata");
                    // detailFragment is the instance shown in the container, so the PoiData goes to
                    // the customer shown on this screen.
                    detailFragment.updatePoiData(item);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
