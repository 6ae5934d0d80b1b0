/*
 * Shows the planned-payment list as a specialisation of the contract list screen: the contract
 * type from the intent picks the title, the amount tab label and the fragment's type argument.
 * Sorting by execute date or by amount refreshes the list fragment with a one-key parameter map.
 * The search tab opens a filter popup under the tab bar.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.fragment.ContractTermsListFragment;
import com.pelvara.app.oa.projects.contract.popup.ContractSearchPopup;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;

import java.util.HashMap;
import java.util.Map;

/**
 * 合同规划款列表页
 */

public class ContractPlanListActivity extends ContractListActivity {

    private int contractType;

    public static void startAction(Context context, int type){
        Intent intent = new Intent(context, ContractPlanListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the overrides below already see it if the base class calls
        // them during its own creation; a missing extra defaults to 2.
        contractType = getIntent().getIntExtra("type", 2);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setSelfTitle() {
        setTitle(ContractFormatter.getPlanTitle(this, contractType));
    }

    @Override
    protected void initFilterViews() {
        filterPopup = new ContractSearchPopup(11, contractType, this);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.cover_layout).setVisibility(View.GONE);
            }
        });
        mContractTabOptionView.setLeftTabTitle(getString(R.string.contract_execute_time));
        mContractTabOptionView.setMidTabTitle(ContractFormatter.getAmountInLabel(this, contractType));
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSignDateSort(int sort) {
                // A fresh map per tap means only the tapped column's sort key is sent. For
                // example, sort 1 gives {executeDateSort="1"} and a refresh starting at 1.
                Map<String, String> map = new HashMap<>();
                map.put("executeDateSort", String.valueOf(sort));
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
                // The cover layout is made visible together with the popup.
                findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected boolean isFabVisible() {
        return false;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void createListFragment() {
        // The fragment carries the contract type in its arguments under "type".
        listFragment = new ContractTermsListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", contractType);
        listFragment.setArguments(bundle);
    }
}
