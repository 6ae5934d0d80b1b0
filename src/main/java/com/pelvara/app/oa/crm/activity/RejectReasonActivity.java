/*
 * Collects a rejection reason for one CRM approval and submits it. buildIntent packs the approval
 * id and a type string into extras, and onCreate reads them back. Pressing the toolbar send item
 * checks the text length, then rejectByType routes the request to the deal API or the refund API
 * according to the type. On success either path shows a toast, posts DealCrmApprovalEvent after a
 * short delay so subscribers can refresh, and closes the screen. On failure it only shows the
 * error, so the screen stays open for another try.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ApprovalApi;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

/**
 * 驳回理由
 */
public class RejectReasonActivity extends RootActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call, so nothing may read it
     * earlier.
     */
    @BindView(R.id.tv_reject_reason)
    EditText etRejectReason;

    /**
     * Read from the "type" extra; only the exact values "DEAL" and "REFUND" lead to a request.
     */
    private String approvalType;
    /**
     * Read from the "approvalId" extra, and 0 when that extra is absent.
     */
    private long approvalId;

    public static Intent buildIntent(Context context, long approvalId, String type) {
        Intent intent = new Intent();
        intent.putExtra("approvalId", approvalId);
        intent.putExtra("type", type);
        intent.setClass(context, RejectReasonActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_reason);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("驳回理由");
        approvalId = getIntent().getLongExtra("approvalId", 0);
        approvalType = getIntent().getStringExtra("type");
    }

    /**
     * Any other type, including null, matches neither branch, so pressing send makes no request at
     * all.
     */
    private void rejectByType(String reason) {
        if (TextUtils.equals(approvalType, "DEAL")) {
            rejectDeal(reason);
        } else if (TextUtils.equals(approvalType, "REFUND")) {
            rejectRefund(reason);
        }
    }

    private void rejectDeal(String reason) {
        // Sends the "REJECT" action for this approval id, with the typed reason as its text.
        ApprovalApi.processApproval(this, approvalId, "REJECT",
                reason, new ResultCallback() {
                    @Override
                    public void onSuccess(Object... obj) {
                        Toast.makeText(RejectReasonActivity.this, "驳回成功", Toast.LENGTH_SHORT).show();
                        // The event post and finish are deferred together, so the toast is already
                        // shown before subscribers react and the screen closes.
                        AppHelper.runOnUiThreadShortDelay(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new DealCrmApprovalEvent());
                                RejectReasonActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(RejectReasonActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Same flow as rejectDeal but through processRefund; both success paths post the same
     * DealCrmApprovalEvent.
     */
    private void rejectRefund(String reason) {
        ApprovalApi.processRefund(this, approvalId, "REJECT",
                reason, new ResultCallback() {
                    @Override
                    public void onSuccess(Object... obj) {
                        Toast.makeText(RejectReasonActivity.this, "驳回成功", Toast.LENGTH_SHORT).show();
                        AppHelper.runOnUiThreadShortDelay(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new DealCrmApprovalEvent());
                                RejectReasonActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(RejectReasonActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The length is measured after trimming, so surrounding spaces do not count: 501 trimmed
     * characters show the toast and return false, while 500 pass. Empty text also passes, since
     * only the upper limit is checked.
     */
    private boolean validateReason() {
        boolean valid = false;
        if ((String.valueOf(etRejectReason.getText()).trim().length() > 500)) {
            Toast.makeText(this, "驳回理由不能超过500个字符", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        // Relabels the shared right-text menu item so it serves as this screen's send button.
        menu.findItem(R.id.tv_right).setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (validateReason()) {
                // The untrimmed text is sent, although the length check used the trimmed text.
                rejectByType(String.valueOf(etRejectReason.getText()));
            }
        }
        // Every selection, including send, is still passed to the superclass for its own handling.
        return super.onOptionsItemSelected(item);
    }
}
