/*
 * Shows the review history of one approval. The static launcher opens the screen only when the
 * detail model has at least one review, and passes the model as a serializable extra. onCreate
 * reads the model back, finds the status view and asks that view to render the model.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.view.ApproveStatusView;
import com.pelvara.design.app.BaseActivity;

/**
 * 审批历史发起，处理
 */
public class ApprovalHistoryActivity extends BaseActivity{

    public static final String INTENT_DETAIL = "_intent_detail";

    private ApproveStatusView statusView;

    public static void navApprovalHistoryActivity(Context context,ApprovalDetailModel detailModel){
        // When the review list is null or empty, the call returns without starting anything.
        if(detailModel.getReviews()!=null && detailModel.getReviews().size()>0){
            Intent intent = new Intent(context,ApprovalHistoryActivity.class);
            intent.putExtra(INTENT_DETAIL,detailModel);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_history_layout);
        initToolbar2();
        // The extra is read before initViews but used only after it, because showHistory
        // needs statusView and that hook assigns it.
        ApprovalDetailModel detailModel = (ApprovalDetailModel) getIntent().getSerializableExtra(INTENT_DETAIL);
        initViews();
        if(detailModel!=null){
            showHistory(detailModel);
        }
    }

    private void initViews() {
        setTitle(R.string.approval_detail_title);
        statusView = (ApproveStatusView) findViewById(R.id.approve_status);
    }

    private void showHistory(ApprovalDetailModel detailModel){
        statusView.clearViews();
        statusView.setStatus(detailModel);
    }
}
