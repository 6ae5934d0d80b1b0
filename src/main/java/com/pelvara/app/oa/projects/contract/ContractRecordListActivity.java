/*
 * Lists payment records or invoices for a contract type, either across all contracts or for the
 * single contract passed in the intent. The page type chooses between the two. Page type 3 gives
 * the record fragment, record titles, payDateSort and filter code 9; any other value gives the
 * invoice fragment, invoice titles, invoiceDateSort and code 14. When a ContractModel is present,
 * its id goes to the fragment, the right tab is hidden, and its permission may decide whether the
 * fab is shown.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.fragment.ContractInvoiceListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractRecordListFragment;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.popup.ContractSearchPopup;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.SafeClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 回款列表
 */

public class ContractRecordListActivity extends ContractListActivity {

    private int contractType;
    private int pageType;
    private ContractModel contractModel;

    public static void startAction(Context context, int type, int pageType) {
        Intent intent = new Intent(context, ContractRecordListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    /**
     * Passing a model scopes the screen to that contract. The model travels as a serializable
     * extra and is read back with the same key in onCreate.
     */
    public static void startAction(Context context, int type, int pageType, ContractModel model){
        Intent intent = new Intent(context, ContractRecordListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("CONTACT_MODEL_KEY", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so overrides called from the base class see them;
        // the defaults are type 2, page type 3 and no model.
        contractType = getIntent().getIntExtra("type", 2);
        pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 3);
        contractModel = (ContractModel) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setSelfTitle() {
        String title = getPageTitle();
        setTitle(title);
    }

    /**
     * Picks one of four titles. Page type 3 gives contract_receive_record for type 2 and
     * contract_payment_record for any other type; other page types give contract_invoice_record or
     * contract_debit_record the same way.
     */
    private String getPageTitle() {
        String title;
        if (pageType == 3) {
            title = contractType == 2?
                    getString(R.string.contract_receive_record) : getString(R.string.contract_payment_record);
        } else {
            title = contractType == 2?
                    getString(R.string.contract_invoice_record) : getString(R.string.contract_debit_record);
        }
        return title;
    }

    @Override
    protected void onInitExtras() {
        fab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Without a model, the record screen gets empty strings for id and name, while the
                // invoice screen receives the model itself, which may be null.
                if(pageType == 3) {
                    RecordCreateActivity.startAction(ContractRecordListActivity.this, contractType,
                            contractModel != null ? contractModel.id : "", contractModel != null ? contractModel.name : "");
                } else{
                    InvoiceCreateActivity.startAction(ContractRecordListActivity.this, contractType, contractModel);
                }
            }
        });
    }

    @Override
    protected void initFilterViews() {

        filterPopup = new ContractSearchPopup(pageType == 3 ? 9 : 14, contractType, this);

        // Dismissing the filter popup hides the cover layout that onSearchClick shows, keeping the
        // two in step.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.cover_layout).setVisibility(View.GONE);
            }
        });

        mContractTabOptionView.setLeftTabTitle(ContractFormatter.getTimeHint(this, contractType, pageType));
        mContractTabOptionView.setMidTabTitle(ContractFormatter.getAmountHint(this, contractType, pageType));
        // The right tab is hidden only when the screen belongs to a single contract.
        mContractTabOptionView.isHideRightTab(contractModel != null);
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSignDateSort(int sort) {
                String key = pageType == 3 ? "payDateSort" : "invoiceDateSort";
                Map<String, String> map = new HashMap<>();
                map.put(key, String.valueOf(sort));
                listFragment.startRefresh(1, map);
            }

            @Override
            public void onAmountSort(int sort) {
                Map<String, String> map = new HashMap<>();
                map.put("amountSort", String.valueOf(sort));
                listFragment.startRefresh(1, map);
            }

            @Override
            public void onSearchClick() {
                filterPopup.showAsDropDown(findViewById(R.id.tab_bar));
                findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected boolean isFabVisible() {
        // A model with a non-zero permission lets ContractFormatter.isRejectedState decide
        // visibility; a missing model or a permission of 0 falls back to the base rule.
        if (contractModel != null && contractModel.permission != 0) {
            return ContractFormatter.isRejectedState(contractModel.permission);
        }
        return super.isFabVisible();
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void createListFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", contractType);
        // Without a model no CONTRACT_ID argument is set, so the fragment gets only the type.
        if (contractModel != null) {
            bundle.putString("CONTRACT_ID", contractModel.id);
        }
        if(pageType == 3) {
            listFragment = new ContractRecordListFragment();
        }else{
            listFragment = new ContractInvoiceListFragment();
        }
        listFragment.setArguments(bundle);
    }
}
