/*
 * Shows one CRM contract: its name, customer and deal-status badge, plus three swipeable tabs for
 * payment plans, payment records and follow-up records. The contract comes from the saved state or
 * from AppHelper, and is then refreshed from ContractApi.getContractPortal. Each load merges the
 * server's operation codes into the shared operations list. That list gates the creation actions
 * offered from the floating-button popup and the fragments' add buttons. EventBus events reload
 * the contract, add operations or switch to the tab that just changed, and the activity registers
 * in onCreate and unregisters in onDestroy.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateNavigator;
import com.pelvara.app.oa.associate.event.AssociateCheckEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContractOperationEvent;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.fragment.ContractCommentFragment;
import com.pelvara.app.oa.crm.fragment.ContractPlanListFragment;
import com.pelvara.app.oa.crm.fragment.ContractRecordListFragment;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.view.ContractPopupWindow;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同的详情
 */

public class ContractDetailActivity extends RootActivity implements ContractPopupWindow.OnSelectCallback {

    /**
     * Built only after the contract is known to be non-null; its callbacks come back through the
     * OnSelectCallback methods below.
     */
    private ContractPopupWindow popupWindow;
    private ContractPlanListFragment planListFragment;
    private ContractRecordListFragment recordListFragment;
    private ContractCommentFragment commentFragment;
    /**
     * Replaced on every successful load, so later reads (intents, plan or record stage lookups)
     * always see the latest server copy.
     */
    private ContractModel contract;
    public static final String CONTRACT = "contract";
    /**
     * Operation codes granted for this contract, such as "CONTRACT_PLAN_CREATE". It only ever
     * grows, because addOperations appends without removing.
     */
    private List<String> operations = new ArrayList<>();
    public static final String CONTRACT_ID = "contractId";

    @BindView(R.id.tv_contract_name)
    TextView contractName;
    @BindView(R.id.tv_customer_name)
    TextView customerName;
    @BindView(R.id.contract_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.tab_viewPager)
    TabLayout mTabLayout;
    @BindView(R.id.iv_deal_contract)
    ImageView mIvDealContract;
    @BindView(R.id.fab)
    FloatingActionButton mFloatBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_detail);
        ButterKnife.bind(this);
        // Registration happens before the null-contract check, so onDestroy's unregister always
        // has a matching register even when the activity finishes at once.
        EventBus.getDefault().register(this);
        // A recreated activity reads the contract written by onSaveInstanceState; a fresh one
        // takes the object handed over through AppHelper.takeByClass for this class.
        if (savedInstanceState != null)
            contract = (ContractModel) savedInstanceState.getSerializable(CONTRACT);
        else
            contract = (ContractModel) AppHelper.takeByClass(ContractDetailActivity.class);

        // With no contract nothing else is set up, so none of the views, fragments or popup are
        // touched before finish.
        if (contract == null) {
            AppHelper.showToast(getResources().getString(R.string.crm_no_permission_view_contract));
            finish();
        } else {
            // The fragments must exist before loadContract's success path calls applyPermissions
            // on them.
            setupViewPager();
            bindContractInfo();
            popupWindow = new ContractPopupWindow(this, this);
            setupToolbar();
            mFloatBtn.setOnClickListener(clickListener);
            contractName.setOnClickListener(clickListener);
            loadContract(contract.id);
            final View shadowView = findViewById(R.id.iv_shadow);
            if (shadowView != null) {
                // Posted so it runs after layout, when shadowView.getBottom() has a measured value
                // to place the watermark under.
                shadowView.post(new Runnable() {
                    @Override
                    public void run() {
                        WatermarkUtil.addWatermark(ContractDetailActivity.this, shadowView.getBottom(), 0);
                    }
                });
            }
        }
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the latest loaded contract, not just the one first passed in, for the restore
        // branch in onCreate.
        outState.putSerializable(CONTRACT, contract);
        super.onSaveInstanceState(outState);
    }

    private void bindContractInfo() {
        contractName.setText(contract.name);
        customerName.setText(contract.customerName);
        // A dealStatus of 1 shows the deal icon and 2 the refund icon; any other value hides the
        // badge entirely.
        if (contract.dealStatus == 1) {
            mIvDealContract.setVisibility(View.VISIBLE);
            mIvDealContract.setImageDrawable(getResources().getDrawable(R.drawable.icon_deal_contract));
        } else if (contract.dealStatus == 2) {
            mIvDealContract.setVisibility(View.VISIBLE);
            mIvDealContract.setImageDrawable(getResources().getDrawable(R.drawable.icon_contract_refund));
        } else {
            mIvDealContract.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes setupViewPager has already created both fragments. It reflects the operations
     * gathered so far, so later OnContractOperationEvent codes reach the fragments only on the
     * next load.
     */
    private void applyPermissions() {
        this.planListFragment.setCanCreate(operations.contains("CONTRACT_PLAN_CREATE"));
        this.recordListFragment.setAddable(operations.contains("CONTRACT_RECORD_CREATE"));
    }

    private void setupViewPager() {
        // The later call with 3 overrides this one; with three pages, a limit of 3 keeps every
        // tab's fragment alive.
        mViewPager.setOffscreenPageLimit(1);
        List<Fragment> list = new ArrayList<>();
        // After recreation the fragment manager restores the pager's fragments, so those are
        // reused and only missing ones are created.
        planListFragment = (ContractPlanListFragment) findPagerFragment(0);
        recordListFragment = (ContractRecordListFragment) findPagerFragment(1);
        commentFragment = (ContractCommentFragment) findPagerFragment(2);
        // Each fragment gets its own Bundle carrying the contract id; only the comment fragment
        // also receives customerOwnerIdInfo.
        Bundle planArgs = new Bundle();
        planArgs.putLong(CONTRACT_ID, contract.id);
        if (planListFragment == null) {
            planListFragment = new ContractPlanListFragment();
            planListFragment.setArguments(planArgs);
        }
        Bundle recordArgs = new Bundle();
        recordArgs.putLong(CONTRACT_ID, contract.id);
        if (recordListFragment == null) {
            recordListFragment = new ContractRecordListFragment();
            recordListFragment.setArguments(recordArgs);
        }
        Bundle commentArgs = new Bundle();
        commentArgs.putLong(CONTRACT_ID, contract.id);
        commentArgs.putSerializable("customerOwnerIdInfo", contract.customerOwnerIdInfo);
        if (commentFragment == null) {
            commentFragment = new ContractCommentFragment();
            commentFragment.setArguments(commentArgs);
        }
        list.add(planListFragment);
        list.add(recordListFragment);
        list.add(commentFragment);
        ContractPagerAdapter adapter = new ContractPagerAdapter(getSupportFragmentManager(), list);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mTabLayout.addTab(mTabLayout.newTab().setText("回款计划"));
        mTabLayout.addTab(mTabLayout.newTab().setText("回款记录"));
        mTabLayout.addTab(mTabLayout.newTab().setText("跟进记录"));
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The previous scroll state, used to tell a drag-started page change from one that
            // settles without a drag.
            private int lastState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // SETTLING reached straight from IDLE (for example a tab tap or setCurrentItem)
                // logs an event chosen by the item then current, and page 2 logs nothing. SETTLING
                // after DRAGGING (a swipe) logs one event whatever the page.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (lastState == ViewPager.SCROLL_STATE_IDLE) {
                        if (mViewPager.getCurrentItem() == 0) {//计划
                            StatisticFacade.trackCustomEvent("M10265");
                        } else if (mViewPager.getCurrentItem() == 1) {//记录
                            StatisticFacade.trackCustomEvent("M10266");
                        }
                    } else if (lastState == ViewPager.SCROLL_STATE_DRAGGING) {
                        StatisticFacade.trackCustomEvent("M10267");
                    }
                }
                lastState = state;
            }
        });
    }

    private Fragment findPagerFragment(int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
    }

    private static class ContractPagerAdapter extends FragmentPagerAdapter {

        /**
         * TabLayout.setupWithViewPager builds the tabs from these titles, so their order must
         * match the fragment list passed in.
         */
        private String[] tabTitles = {"回款计划", "回款记录", "跟进记录"};
        private List<Fragment> fragments;

        public ContractPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // getPageTitle has no matching null check and indexes tabTitles directly, so positions
            // past 2 are out of bounds.
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, ContractDetailActivity.class);
    }

    private void openReceivableRecord() {
        // The new record is offered the next stage number: if the highest existing record stage is
        // 3, the record screen opens with 4.
        startActivity(ReceivableMoneyRecordActivity.getIntent(this, contract.id, contract.customerName,
                recordListFragment.getMaxStage() + 1));
    }

    private void openPayPlan() {
        // Unlike openReceivableRecord, this passes the current highest plan stage unchanged.
        startActivity(CrmPayPlanActivity.buildIntent(this, contract.id, contract.customerName, planListFragment.getMaxStage()));
    }

    @Override
    public void onCreateContractPlan() {
        // Without the permission only a toast is shown. In either case the popup is dismissed 100
        // ms later through a Handler post, rather than within this callback.
        if (operations.contains("CONTRACT_PLAN_CREATE"))
            openPayPlan();
        else
            Toast.makeText(this, R.string.crm_no_permission_create_contract_plan, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 100);
    }

    @Override
    public void onCreateContractRecord() {
        if (operations.contains("CONTRACT_RECORD_CREATE"))
            openReceivableRecord();
        else
            Toast.makeText(this, R.string.crm_no_permission_create_contract_record, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 100);
    }

    @Override
    public void onCreateContractComment() {
        // Follow-up comments and the reminder in onCreateContractInform are both gated by
        // "COMMENT_CREATE". The 2 passed to CreateFollowRecordActivity is used as given.
        if (operations.contains("COMMENT_CREATE"))
            startActivity(CreateFollowRecordActivity.buildIntent(this, contract.id, contract.name, 2));
        else
            Toast.makeText(this, R.string.crm_no_permission_create_contract_comment, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 100);
    }

    @Override
    public void onCreateContractInform() {
        if (operations.contains("COMMENT_CREATE")) {
            List<ContractModel> contracts = new ArrayList<>();
            contracts.add(contract);
            long time = contract.endDate;
            // A contract with endDate 0 has its reminder schedule opened at the current time
            // instead.
            if (time == 0) {//如果合同结束时间为0，默认当前时间
                time = System.currentTimeMillis();
            }
            RelateModel relateData = new RelateModel();
            // The schedule screen receives this single contract as associated data under the
            // "contract" key.
            relateData.setData("contract", ContractModel.convertAssociate(contracts));
            AssociateNavigator.openSchedule(this, time, relateData);
        } else {
            Toast.makeText(this, "没有添加合同跟进提醒的权限", Toast.LENGTH_SHORT).show();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 100);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnUpdateEvent<ContractModel> event) {
        // Any ContractModel update event triggers a full reload rather than applying the event's
        // payload.
        loadContract(contract.id);
    }

    public void onEvent(OnContractOperationEvent event) {
        // Codes arriving here are merged but not pushed to the fragments until applyPermissions
        // runs after the next load.
        addOperations(event.operations);
    }

    public void onEvent(OnContractPlanChangedEvent event) {
        mViewPager.setCurrentItem(0);
    }

    public void onEvent(OnReceivableRecordListChangedEvent event) {
        mViewPager.setCurrentItem(1);
    }

    public void onEvent(OnCreateEvent event) {
        // Only type 7 switches to the follow-up tab; other create events are ignored here.
        if (event.type == EventType.CONTRACT_COMMENT) {
            mViewPager.setCurrentItem(2);
        }
    }

    public void onEvent(AssociateCheckEvent event) {
        mViewPager.setCurrentItem(2);
    }

    private void loadContract(long contractId) {
        // The loading indicator is dismissed on both success and failure, before anything else
        // runs.
        showLoading();
        ContractApi.getContractPortal(this, contractId, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object response) {
                dismissLoading();
                // The response is expected as a two-element array: the contract at index 0 and a
                // message string at index 1.
                Object[] objects = (Object[]) response;
                contract = (ContractModel) objects[0];
                String message = (String) objects[1];
                // A missing contract, a null operation list or the absence of "CONTRACT_ACCESS"
                // all close the screen and show the server message. The contract field has already
                // been overwritten, possibly with null, by this point.
                if (contract == null || contract.operations == null ||
                        !contract.operations.contains("CONTRACT_ACCESS")) {
                    Toast.makeText(ContractDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // New codes are merged, so a code granted by an earlier load or event stays
                // granted even if this response omits it.
                if (!contract.operations.isEmpty()) {
                    addOperations(contract.operations);
                }
                bindContractInfo();
                applyPermissions();
            }

            @Override
            public void onFail(String message) {
                dismissLoading();
                Toast.makeText(ContractDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                // The popup is anchored at the bottom centre of the content container, not at the
                // button.
                case R.id.fab:
                    popupWindow.showAtLocation((View) findViewById(R.id.contract_detail_content),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.tv_contract_name:
                    StatisticFacade.trackCustomEvent("M10264");
                    // The contract-name tap and the menu icon both log the same event and open
                    // CrmContractActivity with mode 1.
                    Intent intent = CrmContractActivity.buildIntent(ContractDetailActivity.this, contract, 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        // Reuses the shared right-icon menu and retitles its single item for this screen.
        item.setIcon(R.drawable.icon_contract_detail);
        item.setTitle("合同");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            StatisticFacade.trackCustomEvent("M10264");
            startActivity(CrmContractActivity.buildIntent(this, contract, 1));
        }

        // The super call runs for every item, so other items such as home navigation keep their
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Merges codes while keeping their first-seen order and skipping duplicates: existing [A] plus
     * incoming [A, B] gives [A, B]. The linear contains makes each merge O(n·m), which is fine for
     * short lists.
     */
    private void addOperations(List<String> operations) {
        for (String operation : operations)
            if (!this.operations.contains(operation))
                this.operations.add(operation);
    }
}
