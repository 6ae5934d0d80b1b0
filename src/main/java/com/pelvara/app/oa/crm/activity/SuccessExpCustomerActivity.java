/*
 * One company of the success experience list: its remark and the experience its people shared,
 * newest as the server sends them. Tapping a piece opens it with its comments.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SuccessExpCommentAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.SharedInfoModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 成功经验客户
 */
public class SuccessExpCustomerActivity extends RootActivity {

    public static Intent buildIntent(Activity activity, SuccessExpCustomerModel model) {
        Intent intent = new Intent(activity, SuccessExpCustomerActivity.class);
        intent.putExtra("success_exp_customer", model);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_exp_customer);
        setupToolbar();
        SuccessExpCustomerModel model = (SuccessExpCustomerModel) getIntent().getSerializableExtra("success_exp_customer");
        if (model == null) {
            finish();
            return;
        }
        setTitle(model.companyName);
        TextView remarkView = (TextView) findViewById(R.id.tv_remark);
        remarkView.setText(model.remark);
        remarkView.setVisibility(TextUtils.isEmpty(model.remark) ? View.GONE : View.VISIBLE);

        final List<SharedInfoModel> sharedInfo = new ArrayList<>();
        if (model.sharedInfo != null) {
            sharedInfo.addAll(model.sharedInfo);
        }
        findViewById(R.id.empty_view).setVisibility(sharedInfo.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SuccessExpCommentAdapter adapter = new SuccessExpCommentAdapter(this, sharedInfo);
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(SuccessExpCommentActivity.buildIntent(SuccessExpCustomerActivity.this, sharedInfo.get(position)));
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
