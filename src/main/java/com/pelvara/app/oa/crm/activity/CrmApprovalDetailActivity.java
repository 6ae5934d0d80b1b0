/*
 * Shows one CRM approval, either a deal or a refund, and lets the user act on it. onCreate reads
 * the id from the intent, registers with EventBus and calls loadApproval, whose result is kept in
 * the approval field that renderApproval, submitApproval and the click handlers read. Pass and
 * cancel set approvalAction and go through submitApproval to the deal or refund endpoint chosen by
 * approvalType, while reject opens RejectReasonActivity. A successful submission posts
 * DealCrmApprovalEvent, which this activity also receives in onEvent and answers by finishing, so
 * the screen closes after its own pass or cancel and whenever another poster sends that event.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ApprovalApi;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import de.greenrobot.event.EventBus;

public class CrmApprovalDetailActivity extends RootActivity {

    /**
     * Intent extra key for the approval id, stored as a long.
     */
    public static final String APPROVAL_ID = "approval_id";
    /**
     * CANCEL and PASS are the action values stored in approvalAction and sent to ApprovalApi.
     */
    public static final String CANCEL = "CANCEL";
    public static final String PASS = "PASS";
    public static final String REJECT = "REJECT";
    /**
     * Character limit passed to CrmUpdateActivity when the deal description is edited.
     */
    public static final int MAX_DESCRIPTION = 5000;

    @BindView(R.id.linear_layout_approval_contract)
    LinearLayout layoutContract;
    @BindView(R.id.tv_approval_creator_name)
    TextView tvContactName;
    @BindView(R.id.tv_approval_create_time)
    TextView tvCreateTime;
    @BindView(R.id.tv_crm_approval_status)
    TextView tvState;
    @BindView(R.id.tv_approval_contract_name)
    TextView tvContractName;
    @BindView(R.id.approval_creator_avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.img_reject_approval)
    ImageView imgState;
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_approval_people)
    TextView tvApprovalPerson;
    @BindView(R.id.tv_refund_reason)
    TextView tvRefundReason;
    @BindView(R.id.tv_approval_submit_time)
    TextView tvApprovalSubmitTime;
    @BindView(R.id.tv_approval_finish_time)
    TextView tvApprovalFinishTime;
    @BindView(R.id.tv_approval_description)
    TextView tvDescription;
    //驳回原因
    @BindView(R.id.tv_reject_approval_reason)
    TextView tvRejectReason;

    @BindView(R.id.rl_approval_description)
    RelativeLayout layoutDescription;
    @BindView(R.id.layout_refund_reason)
    View layoutRefundReason;
    //显示或者隐藏下面的按钮
    @BindView(R.id.layout_reject_approval)
    FrameLayout btnReject;
    @BindView(R.id.layout_pass_approval)
    FrameLayout btnPass;
    @BindView(R.id.layout_bottom_cancel)
    FrameLayout btnCancel;
    @BindView(R.id.layout_bottom_operation)
    LinearLayout layoutOperation;

    /**
     * Assigned just before submitApproval runs, so each request carries the action of the button
     * last tapped.
     */
    private String approvalAction;
    private long approvalId;
    /**
     * Null until the first load succeeds; renderApproval and submitApproval expect it to be set.
     */
    private CrmApproval approval;

    public static Intent buildIntent(Context context, long approvalId) {
        Intent intent = new Intent(context, CrmApprovalDetailActivity.class);
        intent.putExtra(APPROVAL_ID, approvalId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_approval_record);
        ButterKnife.bind(this);
        // Pairs with the unregister in onDestroy; without it onEvent would never fire and the
        // screen would stay open after a submission.
        EventBus.getDefault().register(this);
        setupToolbar();
        // A missing extra reads as 0, which is then used as the id for the load.
        approvalId = getIntent().getLongExtra(APPROVAL_ID, 0);
        // Listeners are attached before the load returns; the contract row handler checks approval
        // for null for that reason.
        bindClickListeners();
        loadApproval();
    }

    private void bindClickListeners() {
        layoutContract.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        btnPass.setOnClickListener(clickListener);
        btnReject.setOnClickListener(clickListener);
    }

    private void loadApproval() {
        ApprovalApi.loadApproval(this, approvalId, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                approval = (CrmApproval) objects[0];
                // APPROVAL_ACCESS in the operations list gates viewing; a null result or a missing
                // permission shows a toast and closes the screen.
                if (approval == null || !approval.operations.contains("APPROVAL_ACCESS")) {
                    Toast.makeText(CrmApprovalDetailActivity.this, //
                            R.string.crm_no_permission_view_approval, //
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    renderApproval();
                }
            }

            @Override
            public void onError(String error) {
                // On failure the screen stays open, showing whatever was rendered before.
                Toast.makeText(CrmApprovalDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs after each successful load, including the reload that follows saving the description.
     */
    private void renderApproval() {
        tvContractName.setText(approval.contractName);
        tvCustomerName.setText(approval.customerName);

        if (approval.createdByIdInfo != null) {
            avatar.setImageURI(ImageUtil.getImageUrl(approval.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            tvContactName.setText(approval.createdByIdInfo.fullname);
        }
        if (approval.approvedByIdInfo != null) {
            tvApprovalPerson.setText(approval.approvedByIdInfo.fullname);
        }
        // The header time and the submit-time row both show submittedAt.
        tvCreateTime.setText(DateUtils.formatDateTimeMinute(approval.submittedAt));
        tvApprovalSubmitTime.setText(DateUtils.formatDateTimeMinute(approval.submittedAt));
        //成交 类型
        if (TextUtils.equals(approval.approvalType, "DEAL")) {
            setTitle("成交记录");

            // Only deal approvals show the description row. It becomes clickable only when
            // operations include APPROVAL_EDIT, and the arrow icon follows the same rule.
            layoutDescription.setVisibility(View.VISIBLE);
            if (!approval.operations.contains("APPROVAL_EDIT")) {
                layoutDescription.setClickable(false);
                findViewById(R.id.img_arrow).setVisibility(View.GONE);
            } else {
                layoutDescription.setOnClickListener(clickListener);
                findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            }

            tvDescription.setText(approval.description);
            layoutRefundReason.setVisibility(View.GONE);

        } else if (TextUtils.equals(approval.approvalType, "REFUND")) {
            //退款类型
            setTitle("合同退款");

            // A refund reuses description as its reason in a read-only row. An approvalType other
            // than DEAL or REFUND changes neither row and sets no title.
            layoutDescription.setVisibility(View.GONE);
            layoutRefundReason.setVisibility(View.VISIBLE);
            tvRefundReason.setText(approval.description);
        }
        // While confirming, a text label replaces the stamp image and the reject reason row is
        // hidden; approvedAt is read only in the other branch, so the finish time is not filled
        // in.
        if (approval.status == CrmApproval.STATUS_CONFIRMING) {
            findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.GONE);
            imgState.setVisibility(View.GONE);
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(Html.fromHtml("<font color=\"#999999\">审批状态-</font><font color=\"#20d152\">确认中</font>"));
        } else {
            tvApprovalFinishTime.setText(DateUtils.formatDateTimeMinute(approval.approvedAt));
            tvState.setVisibility(View.GONE);

            // Each settled status picks a stamp drawable. Only a rejection shows the reason row,
            // and an empty rejectedReason leaves that text view as it was.
            if (approval.status == CrmApproval.STATUS_REPEAL) {
                imgState.setImageResource(R.drawable.flag_repeal_crm_approval);
                findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.GONE);

            } else if (approval.status == CrmApproval.STATUS_REJECT) {
                imgState.setImageResource(R.drawable.flag_reject_crm_approval);
                findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(approval.rejectedReason)) {
                    tvRejectReason.setText(approval.rejectedReason);
                }
            } else if (approval.status == CrmApproval.STATUS_PASS) {
                findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.GONE);
                imgState.setImageResource(R.drawable.flag_pass_crm_approval);
            }
            // The stamp is shown for any status other than confirming; a status matching none of
            // the three cases keeps the image the view already had.
            imgState.setVisibility(View.VISIBLE);
        }

        // The buttons follow the operations list: all three when reject, pass and cancel are
        // allowed, pass and reject when cancel is absent, cancel alone otherwise, and no bar at
        // all when none apply. For example, [APPROVAL_ACCESS, APPROVAL_CANCEL] reaches the third
        // branch and shows only cancel, while reject without pass hides the whole bar.
        if (approval.operations.contains("APPROVAL_REJECT") //
                && approval.operations.contains("APPROVAL_PASS") //
                && approval.operations.contains("APPROVAL_CANCEL")) {
            layoutOperation.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnPass.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else if (approval.operations.contains("APPROVAL_REJECT") //
                && approval.operations.contains("APPROVAL_PASS")) {
            layoutOperation.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            btnPass.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else if (approval.operations.contains("APPROVAL_CANCEL")) {
            layoutOperation.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnPass.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        } else {
            layoutOperation.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves the contract row, the description row and the three action buttons,
     * dispatching on view id.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.linear_layout_approval_contract:
                    // The contract screen gets its model through AppHelper.stashByClass, keyed by
                    // ContractDetailActivity, rather than through the intent, and only the id is
                    // filled in; the stash is made before startActivity.
                    if (approval != null) {
                        ContractModel model = new ContractModel();
                        model.id = approval.contractId;
                        Intent intent = ContractDetailActivity.buildIntent(CrmApprovalDetailActivity.this);
                        AppHelper.stashByClass(ContractDetailActivity.class, model);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_approval_description:
                    // Opens the text editor with the current description and the 5000-character
                    // limit; the edited value comes back through the callback and goes to
                    // saveDescription.
                    startActivity(CrmUpdateActivity.getIntent(CrmApprovalDetailActivity.this, "备注", MAX_DESCRIPTION, false, String.valueOf(tvDescription.getText()), 1, new CrmUpdateActivity.CrmTextCallback() {
                        @Override
                        public void onResult(String value) {
                            saveDescription(value);
                        }
                    }));
                    break;
                case R.id.layout_bottom_cancel:
                    cancelApproval();
                    break;
                case R.id.layout_reject_approval:
                    // Reject skips submitApproval; RejectReasonActivity is started with the id and
                    // the approval type.
                    startActivity(RejectReasonActivity.buildIntent(CrmApprovalDetailActivity.this, approvalId, approval.approvalType));
                    break;
                case R.id.layout_pass_approval:
                    passApproval();
                    break;
            }
        }
    };

    private void cancelApproval() {
        approvalAction = CANCEL;
        submitApproval();
    }

    private void passApproval() {
        approvalAction = PASS;
        submitApproval();
    }

    /**
     * Dispatches on approvalType: DEAL goes to processApproval, REFUND goes to processRefund, and
     * any other type sends nothing.
     */
    private void submitApproval() {
        if (TextUtils.equals(approval.approvalType, "DEAL")) {
            //成交
            submitDealApproval();
        } else if (TextUtils.equals(approval.approvalType, "REFUND")) {
            //退款
            submitRefundApproval();
        }
    }

    private void submitDealApproval() {
        showLoading();
        // Sends the stored approvalAction with an empty string as the fourth argument.
        ApprovalApi.processApproval(this, approvalId, approvalAction, "", new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                // The event is posted on the UI thread after a short delay rather than at once;
                // because this activity subscribes, its onEvent then finishes it.
                AppHelper.runOnUiThreadShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DealCrmApprovalEvent());
                    }
                });
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submitRefundApproval() {
        showLoading();
        // Follows the same flow as submitDealApproval, but against processRefund.
        ApprovalApi.processRefund(this, approvalId, approvalAction, "", new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                AppHelper.runOnUiThreadShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DealCrmApprovalEvent());
                    }
                });
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The new text is written into approval before the request is sent. Both outcomes reload from
     * the server, so after a failure the screen shows the server's description again instead of
     * the edit.
     */
    private void saveDescription(String description) {
        if (approval != null) {
            approval.description = description;
            ApprovalApi.updateApproval(this, approval, new ResultCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    Toast.makeText(CrmApprovalDetailActivity.this, "更新备注成功", Toast.LENGTH_SHORT).show();
                    loadApproval();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(CrmApprovalDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                    loadApproval();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering ends the pairing begun in onCreate, so the bus stops delivering events to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this for each DealCrmApprovalEvent, whether it comes from this screen's own
     * submission or from any other poster.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        finish();
    }
}
