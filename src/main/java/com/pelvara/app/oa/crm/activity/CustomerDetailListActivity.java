/*
 * Lets the user swipe through the customer list held by CustomerManager, with one
 * CustomerDetailFragment per page, starting at the index passed in the intent. The activity
 * registers as a CustomerObserver in onCreate and unregisters in onDestroy, so list updates refill
 * the pager while it is alive. Selecting a page stores the position in CustomerManager and loads
 * that fragment's detail, comments and tourc visibility if they are not loaded yet. toNextPage
 * removes the current customer in two steps: it animates to a neighbouring page and sets
 * pendingRemove, and the list is changed only once scrolling is idle.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerDetailFragmentAdapter;
import com.pelvara.app.oa.crm.animator.FixedDurationScroller;
import com.pelvara.app.oa.crm.animator.OpenseaToNextTransformer;
import com.pelvara.app.oa.crm.animator.OpenseaToPreTransformer;
import com.pelvara.app.oa.crm.customer.CustomerManager;
import com.pelvara.app.oa.crm.customer.CustomerObserver;
import com.pelvara.app.oa.crm.event.OnRefreshOpenSeaCustomerListEvent;
import com.pelvara.app.oa.crm.fragment.CustomerDetailFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.view.CustomerViewPager;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.qiyu.wbg.AnimUtils;

import java.lang.reflect.Field;
import java.util.List;

import de.greenrobot.event.EventBus;

public class CustomerDetailListActivity extends RootActivity implements CustomerObserver {

    /**
     * Extra keys written by buildIntent and read back in onCreate.
     */
    public static final String INDEX_OF_LIST = "index_of_list";
    public static final String MODE = "mode";

    public CustomerViewPager mViewPager;
    /**
     * Index of the customer to drop; toNextPage sets it before animating, and the idle-scroll
     * handler removes that entry.
     */
    private int currentPosition;
    private List<CustomerModel> customers;
    private int listMode;
    /**
     * Installed by replaceScroller; toNextPage changes its duration around the animated page
     * change.
     */
    FixedDurationScroller scroller;
    CustomerDetailFragmentAdapter adapter;
    /**
     * Is true from the moment toNextPage starts its animation until the idle handler has removed
     * the customer.
     */
    private boolean pendingRemove = false;

    public static Intent buildIntent(Context context, int index, int mode) {
        Intent intent = new Intent(context, CustomerDetailListActivity.class);
        Bundle b = new Bundle();
        b.putInt(INDEX_OF_LIST, index);
        b.putInt(MODE, mode);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail_list);
        CustomerManager.getInstance().addObserver(this);
        mViewPager = (CustomerViewPager) findViewById(R.id.customer_detail_pager);
        mViewPager.setVisibility(View.VISIBLE);

        Bundle b = getIntent().getExtras();
        currentPosition = b.getInt(INDEX_OF_LIST);
        CustomerManager.getInstance().setPosition(currentPosition);

        listMode = b.getInt(MODE);
        customers = CustomerManager.getInstance().getCustomers();

        //list 为空 跳出
        if (!CollectionUtils.isNotEmpty(customers)) {
            finish();
        }
        //fregmentadapter
        adapter = new CustomerDetailFragmentAdapter(this, getSupportFragmentManager(), customers, listMode);
        mViewPager.setAdapter(adapter);
        // Pages are separated by a 20-pixel black gap.
        mViewPager.setPageMargin(20);
        mViewPager.setPageMarginDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // The scroller is swapped before any paging, so later smooth scrolls go through
        // FixedDurationScroller.
        replaceScroller();
        // The listener is added after this call, so the first page shown does not trigger the lazy
        // loads in onPageSelected.
        mViewPager.setCurrentItem(currentPosition);

        //viewpager监听: 加载脏数据
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                StatisticFacade.trackCustomEvent("M10521");
                CustomerManager.getInstance().setPosition(position);
                // Returns null when the page's fragment has not been created; in that case nothing
                // is loaded here.
                Fragment fragment = adapter.getCachedFragment(position);
                if (fragment != null && fragment instanceof CustomerDetailFragment) {
                    if (!((CustomerDetailFragment) fragment).isDataLoaded()) {
                        ((CustomerDetailFragment) fragment).loadCustomerDetail();
                    }
                    if (!((CustomerDetailFragment) fragment).isCommentsLoaded()) {
                        ((CustomerDetailFragment) fragment).loadComments();
                    }
                    if (!((CustomerDetailFragment) fragment).isTourcFetched()) {
                        ((CustomerDetailFragment) fragment).loadTourcVisibility();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state. For example, with 3 customers at index 0,
                // toNextPage scrolls to index 1; on idle, index 0 is removed, and the former index
                // 1 becomes the new index 0 and is shown.
                if (state == 0 && pendingRemove) {
                    customers.remove(currentPosition);
                    CustomerManager.getInstance().setCustomers(customers);
                    EventBus.getDefault().post(new OnRefreshOpenSeaCustomerListEvent());
                    // If the removed item was the last one, the index is clamped. For example,
                    // removing index 2 from 3 customers leaves size 2, so the pager jumps to index
                    // 1 without animation.
                    mViewPager.setCurrentItem(currentPosition >= customers.size() ? customers.size() - 1 : currentPosition, false);
                    // Clearing the transformer keeps the removal animation from affecting ordinary
                    // swipes.
                    mViewPager.setPageTransformer(true, null);
                    pendingRemove = false;
                }
            }
        });

        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(CustomerDetailListActivity.this, AndroidUtils.dipToPx(170.0F), 0);
            }
        });
    }

    // 通过反射替换 ViewPager 的 Scroller, 以便控制翻页时长
    private void replaceScroller() {
        try {
            // "mScroller" is ViewPager's private scroller field; if this fails, the exception is
            // only printed and the default scroller stays in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new FixedDurationScroller(mViewPager.getContext());
            scrollerField.set(mViewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳到下一客户
     */
    public void toNextPage() {
        // The animated page change below runs at the 1200 duration; the duration is then set back
        // to 500 once it has started.
        scroller.setDuration(1200);
        currentPosition = mViewPager.getCurrentItem();
        // With only one customer there is no neighbour to move to, so the customer is removed at
        // once and the activity closes.
        if (customers.size() == 1) {
            customers.remove(currentPosition);
            CustomerManager.getInstance().setCustomers(customers);
            EventBus.getDefault().post(new OnRefreshOpenSeaCustomerListEvent());
            finish();
        } else {
            // On the last page the only neighbour is the previous one, so the pager moves
            // backwards with reversed drawing order and the OpenseaToPre animation.
            if (currentPosition == customers.size() - 1) {
                mViewPager.setPageTransformer(true, new OpenseaToPreTransformer());
                mViewPager.setCurrentItem(currentPosition - 1, true);
            } else {
                mViewPager.setPageTransformer(false, new OpenseaToNextTransformer());
                mViewPager.setCurrentItem(currentPosition + 1, true);
            }
            scroller.setDuration(500);
            // The removal waits for the idle state, so the list shrinks only after the animation
            // has finished.
            pendingRemove = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors addObserver in onCreate, so CustomerManager stops calling back into a destroyed
        // activity.
        CustomerManager.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        super.overridePendingTransition(AnimUtils.getAnimId("push_left_in"), AnimUtils.getAnimId("push_left_out"));
    }

    @Override
    public void finish() {
        super.finish();
        super.overridePendingTransition(AnimUtils.getAnimId("push_right_in"), AnimUtils.getAnimId("push_right_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        super.overridePendingTransition(AnimUtils.getAnimId("push_right_in"), AnimUtils.getAnimId("push_right_out"));
    }

    @Override
    public void attainCustomers(List<CustomerModel> customers) {
        // The list is refilled in place instead of being replaced, so the object passed to the
        // adapter's constructor is the one that changes.
        this.customers.clear();
        this.customers.addAll(customers);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 4139:
                    PoiData item = (PoiData) data.getSerializableExtra("poidata");
                    // The result goes to the fragment of the page that is currently visible.
                    CustomerDetailFragment detailFragment = (CustomerDetailFragment) adapter.getCachedFragment(mViewPager.getCurrentItem());
                    if (detailFragment != null) {
                        detailFragment.updatePoiData(item);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
