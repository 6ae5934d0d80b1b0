package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.view.ContractTermsDetailView;
import com.pelvara.design.app.BaseActivity;

/**
 * 合同条款详情
 */
public class ContractTermsDetailActivity extends BaseActivity {

    public static void startAction(Activity activity, ContractSpec spec, int type, int permission) {
        Intent intent = new Intent(activity, ContractTermsDetailActivity.class);
        intent.putExtra("spec", spec);
        intent.putExtra("type", type);
        intent.putExtra("permission", permission);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_terms_detail);
        initToolbar2();
        setTitle(getString(R.string.contract_terms));
        ContractSpec spec = (ContractSpec) getIntent().getSerializableExtra("spec");
        int type = getIntent().getIntExtra("type", 2);
        ContractTermsDetailView detailView = (ContractTermsDetailView) findViewById(R.id.contract_terms_detail);
        detailView.initDetailMode();
        if (spec != null) {
            detailView.setData(type, spec);
            detailView.setContractName(spec.contractName);
        }
    }
}
