/*
 * Runs the contract home screen: it binds the tiles, wires them all to one click handler, and
 * opens list, plan, record or approval screens from onViewClick. The floating button shows a
 * creation popup whose six options launch create screens. Unread badges come from one stats
 * request made in onCreate and repeated whenever a matching ContractEvent arrives through
 * EventBus. A title drop-down switches between two views and writes the chosen index into the
 * static ContractCounter.count, which onDestroy resets to 0.
 */
package com.pelvara.app.oa.projects.contract;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.projects.contract.model.ContractHomeStatModel;
import com.pelvara.app.oa.projects.contract.popup.ContractCreatePopup;
import com.pelvara.app.oa.projects.contract.popup.CreateOptionListener;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.util.ContractCounter;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.utils.ProjectRouter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The layout fields are filled by ButterKnife.bind in onCreate, so they are null before that call.
 */
public class ContractMainActivity extends ContractBaseActivity {

    @BindView(R.id.contract_list_layout)
    RelativeLayout contractListLayout;
    @BindView(R.id.contract_receive_plan_layout)
    RelativeLayout contractReceivePlanLayout;
    @BindView(R.id.contract_payment_plan_layout)
    RelativeLayout contractPaymentPlanLayout;
    @BindView(R.id.contract_record_receive_layout)
    RelativeLayout contractRecordReceiveLayout;
    @BindView(R.id.contract_record_payment_layout)
    RelativeLayout contractRecordPaymentLayout;
    @BindView(R.id.contract_receive_invoice_layout)
    RelativeLayout contractReceiveInvoiceLayout;
    @BindView(R.id.contract_payment_invoice_layout)
    RelativeLayout contractPaymentInvoiceLayout;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.contract_unread)
    TextView contractUnread;
    @BindView(R.id.contract_apply_layout)
    FrameLayout contractApplyLayout;
    @BindView(R.id.record_unread)
    TextView recordUnread;
    @BindView(R.id.record_apply_layout)
    FrameLayout recordApplyLayout;
    @BindView(R.id.invoice_unread)
    TextView invoiceUnread;
    @BindView(R.id.invoice_apply_layout)
    FrameLayout invoiceApplyLayout;
    @BindView(R.id.all_apply_layout)
    FrameLayout allApplyLayout;
    @BindView(R.id.root_layout)
    RelativeLayout rootLayout;
    @BindView(R.id.apply_layout)
    RelativeLayout apply_layout;
    @BindView(R.id.custom_title)
    TextView custom_title;
    /**
     * Built once in onCreate; each of its callbacks dismisses it after starting a create screen.
     */
    ContractCreatePopup actionPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_main_activity);
        // Binding must come after setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        initToolbar2();
        setTitle("");
        // Registering lets onEventMainThread receive ContractEvent posts while the activity lives.
        EventBus.getDefault().register(this);

        // Every tile, approval entry and the fab share the onViewClick dispatch below, which tells
        // them apart by view id.
        setClickListener(contractListLayout);
        setClickListener(contractReceivePlanLayout);
        setClickListener(contractPaymentPlanLayout);
        setClickListener(contractRecordReceiveLayout);
        setClickListener(contractRecordPaymentLayout);
        setClickListener(contractReceiveInvoiceLayout);
        setClickListener(contractPaymentInvoiceLayout);
        setClickListener(contractApplyLayout);
        setClickListener(recordApplyLayout);
        setClickListener(invoiceApplyLayout);
        setClickListener(allApplyLayout);
        setClickListener(fab);
        initTitleMenu();
        // Receive options pass 2 and payment options pass 1, the same codes onViewClick hands to
        // the list screens for the receive and payment tiles.
        actionPopup = new ContractCreatePopup(this, new CreateOptionListener() {
            @Override
            public void onContractReceive() {
                ContractCreateActivity.startAction(ContractMainActivity.this, 2);
                actionPopup.dismiss();
            }

            @Override
            public void onContractPayment() {
                ContractCreateActivity.startAction(ContractMainActivity.this, 1);
                actionPopup.dismiss();
            }

            @Override
            public void onRecordReceive() {
                RecordCreateActivity.startAction(ContractMainActivity.this, 2);
                actionPopup.dismiss();
            }

            @Override
            public void onRecordPayment() {
                RecordCreateActivity.startAction(ContractMainActivity.this, 1);
                actionPopup.dismiss();
            }

            @Override
            public void onInvoiceReceive() {
                InvoiceCreateActivity.startAction(ContractMainActivity.this, 2);
                actionPopup.dismiss();
            }

            @Override
            public void onInvoicePayment() {
                InvoiceCreateActivity.startAction(ContractMainActivity.this, 1);
                actionPopup.dismiss();
            }
        }, 10);
        loadHomeStat();
    }

    /**
     * Builds a two-entry drop-down on the custom title: index 0 for the contract_my_title label
     * and 1 for contract_sub_title.
     */
    private void initTitleMenu() {
        custom_title.setVisibility(View.VISIBLE);
        ArrayList<QuickMenu.MenuItem> list = new ArrayList<>(2);
        list.add(new QuickMenu.MenuItem(0, getString(R.string.contract_my_title)));
        list.add(new QuickMenu.MenuItem(1, getString(R.string.contract_sub_title)));
        QuickMenu quickMenu = new QuickMenu(this,custom_title,list,new QuickMenu.OnMenuItemSelectedListener(){

            @Override
            public void onItemSelected(int index, String tag) {
                // Index 0 shows the approval section and index 1 hides it. The index is stored in
                // the shared static field and stays there until another selection or the reset in
                // onDestroy.
                ContractCounter.count = index;
                custom_title.setText(tag);
                if (index ==0){
                    apply_layout.setVisibility(View.VISIBLE);
                }else {
                    apply_layout.setVisibility(View.GONE);
                }
            }
        });
        // The title starts with whatever label the menu reports as selected, before any tap.
        custom_title.setText(quickMenu.getSelectedLabel());
    }

    @Override
    protected void onViewClick(View view) {
        // Views are routed by id; an id not listed here is ignored.
        switch (view.getId()) {
            case R.id.fab:
                actionPopup.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
                break;
            // 审批管理
            case R.id.contract_apply_layout:
                // The approval list takes 1, 2 and 3 for the three sections and 0 for the
                // all-approvals entry.
                ContractApplyListActivity.startAction(this, 1);
                break;
            case R.id.record_apply_layout:
                ContractApplyListActivity.startAction(this, 2);
                break;
            case R.id.invoice_apply_layout:
                ContractApplyListActivity.startAction(this, 3);
                break;
            case R.id.all_apply_layout:
                ContractApplyListActivity.startAction(this, 0);
                break;
            // 合同管理
            case R.id.contract_list_layout:
                ContractListActivity.startAction(this);
                break;
            case R.id.contract_receive_plan_layout:
                ContractPlanListActivity.startAction(this, 2);
                break;
            case R.id.contract_payment_plan_layout:
                ContractPlanListActivity.startAction(this, 1);
                break;
            case R.id.contract_record_receive_layout:
                // Record screens take the contract type first (2 receive, 1 payment) and a page
                // type second, where 3 selects the record list and 4 the invoice list. For
                // example, the receive-invoice tile calls startAction(this, 2, 4).
                ContractRecordListActivity.startAction(this, 2, 3);
                break;
            case R.id.contract_record_payment_layout:
                ContractRecordListActivity.startAction(this, 1, 3);
                break;
            case R.id.contract_receive_invoice_layout:
                ContractRecordListActivity.startAction(this, 2, 4);
                break;
            case R.id.contract_payment_invoice_layout:
                ContractRecordListActivity.startAction(this, 1, 4);
                break;
        }
    }

    /**
     * Fetches the home counters and copies them into the three badges. A null model leaves the
     * badges as they were, and a count of 0 hides its badge instead of showing 0. For example,
     * contractCount 5 shows "5", and invoiceCount 0 hides the invoice badge.
     */
    private void loadHomeStat() {
        ContractApi.fetchHomeStat(new ContractCallback<ContractHomeStatModel>() {
            @Override
            public void onSuccess(ContractHomeStatModel model) {
                if (model != null) {
                    contractUnread.setText(String.valueOf(model.contractCount));
                    recordUnread.setText(String.valueOf(model.payRecordCount));
                    invoiceUnread.setText(String.valueOf(model.invoiceCount));
                    contractUnread.setVisibility(model.contractCount == 0 ? View.GONE : View.VISIBLE);
                    recordUnread.setVisibility(model.payRecordCount == 0 ? View.GONE : View.VISIBLE);
                    invoiceUnread.setVisibility(model.invoiceCount == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_home_menu, menu);
        // The shared project menu is reused with its search item hidden, so only the other entries
        // remain.
        menu.findItem(R.id.action_search).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the message item is handled here; every selection still falls through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_message:
                ProjectRouter.openUnreadNotify(this, "project", "项目通知", false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * EventBus calls this on the main thread for each posted ContractEvent. Only types 10, 14 and
     * 17 reload the badge counts; a null event or any other type is ignored.
     */
    public void onEventMainThread(ContractEvent event) {
        if (event != null &&
                (event.type == 10 ||
                        event.type == 14 ||
                        event.type == 17)) {
            loadHomeStat();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static counter outlives this activity, so resetting it returns the title choice to
        // index 0 for the next screen that reads it.
        ContractCounter.count = 0;
    }
}
