/*
 * Shows one registration applicant and lets the current user approve or reject them. pageMode
 * comes from the "fromPage" extra and defaults to 101. It picks pending (101, with approve and
 * reject buttons), passed (102) or rejected (103, with result image and layout). applyPageMode
 * always ends by filling the text views from auditItem. Reject posts to "user/reject" directly.
 * Approve first opens ApproveNewWithDepartment and, on its result, posts to "user/approve" with
 * the chosen department. Either success replaces auditItem with the server's copy, derives the new
 * mode from its status and sets result 200.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Status values in the server's item that refreshAfterAudit maps to page modes 102 and 103.
     */
    public static final String AUDIT_STATUS_APPROVEED = "1";
    public static final String AUDIT_STATUS_REJECTED = "4";
    private TextView userNameText;
    private TextView positionText;
    private TextView telText;
    private TextView applyTimeText;
    private TextView auditorText;
    private TextView auditLogText;
    private LinearLayout resultLayout;
    private LinearLayout pendingButtonsLayout;
    private ImageView resultImage;
    private RegisterAuditItemModel auditItem;
    // 101: pending, 102: passed, 103: rejected
    private int pageMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audit_detail_layout);
        initToolbar2();
        readIntentExtras();
        initViews();
        // applyPageMode must run after readIntentExtras and initViews because it reads pageMode
        // and the views.
        applyPageMode();
    }

    private void bindAuditItem() {
        if (auditItem != null) {
            String fullName = auditItem.getFullName();
            if (TextUtils.isEmpty(fullName)) {
                userNameText.setText("无");
            } else {
                userNameText.setText(fullName);
            }
            String jobTitle = auditItem.getJobTitle();
            if (TextUtils.isEmpty(jobTitle)) {
                // An empty job title hides the view instead of showing a placeholder.
                positionText.setVisibility(View.GONE);
            } else {
                positionText.setText(jobTitle);
            }
            String mobile = auditItem.getMobile();
            if (TextUtils.isEmpty(mobile)) {
                telText.setText("手机号码：无");
            } else {
                telText.setText("手机号码：" + mobile);
            }
            // The formatted text, not the raw value, is tested, so a time that DateUtils formats
            // as empty shows the placeholder.
            String joinedAt = DateUtils.formatChineseDateTime(auditItem.getJoinedAt());
            if (TextUtils.isEmpty(joinedAt)) {
                applyTimeText.setText("申请时间：无");
            } else {
                applyTimeText.setText("申请时间：" + joinedAt);
            }
            // The reviewer and review time are filled only when the page is not in pending mode.
            if (pageMode != 101) {
                String approverFullname = auditItem.getApproverFullname();
                if (TextUtils.isEmpty(approverFullname)) {
                    auditorText.setText("审核人：无");
                } else {
                    auditorText.setText("审核人：" + approverFullname);
                }
                String auditDate = DateUtils.formatChineseDateTime(auditItem.getApprovalTime());
                if (TextUtils.isEmpty(auditDate)) {
                    auditLogText.setText("审核日志：无");
                } else {
                    auditLogText.setText("审核日志：" + auditDate);
                }
            }
        }
    }

    private void applyPageMode() {
        // Mode 101 only shows the buttons and leaves the result views as the layout declares them.
        // Any other value matches no case but still binds the text.
        switch (pageMode) {
            case 101:
                if (pendingButtonsLayout != null) {
                    pendingButtonsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 102:
                if (resultImage != null) {
                    resultImage.setImageResource(R.drawable.audit_has_passed_bg);
                    resultImage.setVisibility(View.VISIBLE);
                }
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
                if (pendingButtonsLayout != null) {
                    pendingButtonsLayout.setVisibility(View.GONE);
                }
                break;
            case 103:
                if (resultImage != null) {
                    resultImage.setImageResource(R.drawable.audit_rejected_bg);
                    resultImage.setVisibility(View.VISIBLE);
                }
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
                if (pendingButtonsLayout != null) {
                    pendingButtonsLayout.setVisibility(View.GONE);
                }
                break;
        }
        bindAuditItem();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // Without a "fromPage" extra the page opens as pending.
            pageMode = getIntent().getIntExtra("fromPage", 101);
            // If the extra is missing, auditItem stays null and bindAuditItem leaves the views
            // untouched.
            auditItem = (RegisterAuditItemModel) getIntent().getSerializableExtra("userInfo");
        }
    }

    private void initViews() {
        userNameText = (TextView) findViewById(R.id.audit_detail_user_name);
        positionText = (TextView) findViewById(R.id.audit_detail_position);
        telText = (TextView) findViewById(R.id.audit_detail_tel);
        applyTimeText = (TextView) findViewById(R.id.audit_detail_apply_time);
        auditorText = (TextView) findViewById(R.id.audit_result_auditor);
        auditLogText = (TextView) findViewById(R.id.audit_result_log);

        resultLayout = (LinearLayout) findViewById(R.id.ll_audit_result);
        resultImage = (ImageView) findViewById(R.id.iv_audit_result);
        pendingButtonsLayout = (LinearLayout) findViewById(R.id.ll_pending_audit_btn);
        // Both buttons route to onClick, which dispatches by view id.
        findViewById(R.id.audit_approve_btn).setOnClickListener(this);
        findViewById(R.id.audit_reject_btn).setOnClickListener(this);
        setTitle("审核详情");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.audit_approve_btn) {
            // 点击同意
            approveApplication();
        } else if (id == R.id.audit_reject_btn) {
            // 点击拒绝
            rejectApplication();
        }
    }

    private void rejectApplication() {
        // Without a logged-in user id or an item id the reject is dropped silently, before any
        // dialog shows.
        String userId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String id = auditItem.getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        showDialog(getResources().getString(R.string.please_wait));
        // Body example: {"id": item id, "approverId": current user id}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("approverId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithJsonCallback(this, "user/reject", null,
                jsonObject.toString(), new ResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
                    @Override
                    public void onError(String code, String msg) {
                        dismissDialog();
                        Toast.makeText(AuditDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                        dismissDialog();
                        // A success with no data leaves the page in its old mode and sets no
                        // result.
                        if (response.data != null) {
                            auditItem = response.data;
                            refreshAfterAudit();
                        }
                    }
                });
    }

    private void approveApplication() {
        // The department choice returns through onActivityResult with request 605 and result 604.
        Intent intent=new Intent(this,ApproveNewWithDepartment.class);
        this.startActivityForResult(intent,605);
    }
    private void approveWithDepartment(final String deptid)
    {
        String userId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String id = auditItem.getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        showDialog(getResources().getString(R.string.please_wait));
        JSONObject jsonObject = new JSONObject();
        final String innerdeptid;
        // ApproveNewWithDepartment sends "0" for no department, and it becomes an empty string
        // here. For example, deptid "12" gives deptIds ["12"], while "0" gives an empty array.
        if(deptid.equals("0"))
        {
            innerdeptid="";
        }
        else {
            innerdeptid=deptid;
        }
        try {
            JSONArray jsonArray=new JSONArray();
            jsonObject.put("id", id);
            jsonObject.put("approverId", userId);
            if(!innerdeptid.isEmpty())
            {
                jsonArray.put(innerdeptid);
            }
            jsonObject.put("deptIds",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithJsonCallback(this, "user/approve", null,
                jsonObject.toString(), new ResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
                    @Override
                    public void onError(String code, String msg) {
                        dismissDialog();
                        Toast.makeText(AuditDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                        dismissDialog();
                        // With no department, the message asks the user to set the new member's
                        // department later in the admin console.
                        if(innerdeptid.isEmpty())
                        {
                            Toast.makeText(AuditDetailActivity.this, "操作成功,请及时在管理后台设置新人所属部门", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(AuditDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        }
                        if (response.data != null) {
                            auditItem = response.data;
                            refreshAfterAudit();
                        }
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes, such as leaving the department screen with back, approve nothing.
        if(requestCode==605&&resultCode==604)
        {
            String department=data.getExtras().getString("deptid");
            approveWithDepartment(department);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshAfterAudit() {
        if (auditItem != null) {
            // A status other than "1" or "4" keeps the current pageMode but still rebinds the
            // views and sets the result.
            if (!TextUtils.isEmpty(auditItem.getStatus())) {
                if (auditItem.getStatus().equals(AUDIT_STATUS_APPROVEED)) {
                    pageMode = 102;
                } else if (auditItem.getStatus().equals(AUDIT_STATUS_REJECTED)) {
                    pageMode = 103;
                }
            }
            applyPageMode();
            setResultOk();
        }
    }

    private void setResultOk() {
        // Result 200 with an empty intent is set while the page stays open, and it reaches the
        // opener once the page finishes.
        setResult(200, new Intent());
    }
}
