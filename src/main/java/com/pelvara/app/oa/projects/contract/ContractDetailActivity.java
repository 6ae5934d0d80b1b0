package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.fragment.ContractInfoFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractRecordFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractTermsListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ViewPagerAdapter;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;

/**
 * 合同详情：合同信息、合同条款、收付款记录三页，内容在合同加载完后建立
 */
@DeepLink("qywzk://project/contract/detail")
public class ContractDetailActivity extends BaseActivity {

    private String contractId;
    private int type;
    private ContractModel contractModel;

    public static void startAction(Context context, String id, int type, int status) {
        Intent intent = new Intent(context, ContractDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_detail);
        initToolbar2();
        setTitle(getString(R.string.contract_title));
        contractId = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 2);
        if (TextUtils.isEmpty(contractId)) {
            finish();
            return;
        }
        loadContract();
    }

    private void loadContract() {
        showDialog();
        ContractApi.fetchContract(contractId, new ContractCallback<ContractModel>() {
            @Override
            public void onSuccess(ContractModel model) {
                dismissDialog();
                if (model == null) {
                    finish();
                    return;
                }
                contractModel = model;
                if (model.type != 0) {
                    type = model.type;
                }
                if (!TextUtils.isEmpty(model.name)) {
                    setTitle(model.name);
                }
                showPages();
            }

            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                AppHelper.showToast(msg);
                finish();
            }
        });
    }

    private void showPages() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addPage(getString(R.string.contract_title), new ContractInfoFragment());
        adapter.addPage(getString(R.string.contract_terms), withType(new ContractTermsListFragment()));
        adapter.addPage(getString(type == 2 ? R.string.contract_receive_record : R.string.contract_payment_record),
                withType(new ContractRecordFragment()));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    private Fragment withType(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ContractModel getContractModel() {
        return contractModel;
    }
}
