/*
 * Shows pending registration applications and lets the reviewer open, reject or approve each one.
 * onCreate builds the views and an adapter over auditList, then GETs "user/pending" with status
 * "0". The adapter reports approve and reject taps through AuditCallback. Reject posts at once.
 * Approve first opens a department picker (request 603), remembers the row in approvingPosition,
 * and posts only after onActivityResult receives result 604 with a "deptid" extra. After each
 * successful call the handled row is removed from auditList and the list or the empty view is
 * redrawn.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.PendingAuditAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.account.model.RegisterAuditListModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingAuditActivity extends BaseActivity implements AdapterView.OnItemClickListener, PendingAuditAdapter.AuditCallback {

    /**
     * Sent as the "status" query parameter so the server returns only applications still awaiting
     * review.
     */
    public static final String PENDING_AUDIT_STATUS = "0";
    /**
     * Request and result codes for the detail screen; only RESULT_CODE coming back removes the
     * clicked row.
     */
    public static final int REQUEST_CODE = 100;
    public static final int RESULT_CODE = 200;
    private PendingAuditAdapter adapter;
    private List<RegisterAuditItemModel> auditList;
    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Index into auditList (already header-adjusted) of the row opened in detail; -1 means none is
     * pending a result.
     */
    private int clickedPosition = -1;
    /**
     * Set by startDeptSelection and read by approveAudit after the picker returns, so it must
     * survive that round trip.
     */
    private int approvingPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_audit_layout);
        initToolbar2();
        initViews();
        initAdapter();
        bindAdapter();
        bindItemClick();
        loadPendingList();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview_pending_audit);
        emptyLayout = (LinearLayout) findViewById(R.id.pending_audit_null_ll);
        emptyText = (TextView) findViewById(R.id.audit_null_tv);
        // A plain header tinted f5f5f5; because of it, ListView positions run one ahead of
        // auditList indices.
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        listView.addHeaderView(view);
        setTitle("待审核");
    }

    private void initAdapter() {
        // Both checks make this idempotent, so bindAdapter can call it again without replacing an
        // existing adapter.
        if (auditList == null) {
            auditList = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new PendingAuditAdapter(this, auditList);
            // Routes the rows' approve and reject taps back to approveClick and rejectClick.
            adapter.setAuditCallBack(this);
        }
    }

    private void loadPendingList() {
        showDialog(getResources().getString(R.string.please_wait));
        // The wait dialog shown above is closed in onFinish, on both the error and the success
        // path.
        PelvaraRestClient.getWithResultCallback(this, "user/pending", Collections.singletonMap("status", PENDING_AUDIT_STATUS), new ResponseCallback<WbgResponse<RegisterAuditListModel>>() {
            @Override
            public void onError(String code, String msg) {
                Toast.makeText(PendingAuditActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<RegisterAuditListModel> res) {
                RegisterAuditListModel response = res.data;
                if (response != null) {
                    // Replaces the list reference with the server's list; later removals work on
                    // this new list. A null payload keeps the old one.
                    auditList = response.getItems();
                }
                // Runs even for an empty response, so an empty result shows the empty view.
                refreshList();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void refreshList() {
        if (auditList == null || auditList.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
            // The adapter is only updated when items remain, so callers that remove the last row
            // call adapter.setData themselves first.
            adapter.setData(auditList);
        }
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText("没有申请记录");
    }

    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
        emptyText.setText("");
    }

    private void bindAdapter() {
        if (adapter == null) {
            initAdapter();
        }
        listView.setAdapter(adapter);
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Detail reports the application as handled; the bounds check keeps a stale index from
        // throwing.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE && auditList != null) {
            if (clickedPosition > -1 && clickedPosition < auditList.size()) {
                auditList.remove(clickedPosition);
            }
            if (adapter != null) {
                adapter.setData(auditList);
            }
            refreshList();
            // Cleared so a later result cannot remove another row at the old index.
            clickedPosition = -1;
        }
        // Department picker result: 603 is the request from startDeptSelection and 604 means a
        // department id came back.
        if (requestCode == 603 && resultCode == 604) {
            String deptId = data.getExtras().getString("deptid");
            approveAudit(deptId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has a header view, so positions are shifted by one
        clickedPosition = position - 1;
        // The selected applicant goes along as "userInfo" with fromPage 101; the outcome returns
        // through onActivityResult with REQUEST_CODE.
        Intent intent = new Intent(this, AuditDetailActivity.class);
        intent.putExtra("fromPage", 101);
        intent.putExtra("userInfo",auditList.get(position-1));
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void approveClick(View view) {
        // The tapped view's tag is unboxed as an int and used directly as an auditList index, with
        // no header offset.
        Object objTag = view.getTag();
        int position = (int) objTag;
        startDeptSelection(position);
    }


    @Override
    public void rejectClick(View view) {
        Object objTag = view.getTag();
        int position = (int) objTag;
        rejectAudit(position);
    }


    /**
     * Any failed guard (index out of range, no logged-in user id, no application id) returns
     * silently and sends nothing. With 3 rows, position 3 fails because 3 > 2.
     */
    private void rejectAudit(final int position) {
        if (position < 0 || position > auditList.size() - 1) {
            return;
        }
        String approverId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(approverId)) {
            return;
        }
        String applyId = auditList.get(position).getId();
        if (TextUtils.isEmpty(applyId)) {
            return;
        }
        showDialog(getResources().getString(R.string.please_wait));
        JSONObject json = new JSONObject();
        try {
            json.put("id", applyId);
            json.put("approverId", approverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No query parameters; the body is {"id","approverId"}. On success the row is dropped with
        // ListUtils.removeSafely.
        PelvaraRestClient.postWithResultCallback(this, "user/reject", null, json.toString(), new ResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                Toast.makeText(PendingAuditActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                dismissDialog();
                ListUtils.removeSafely(auditList, position);
                if (adapter != null) {
                    adapter.setData(auditList);
                }
                refreshList();
            }
        });
    }

    private void startDeptSelection(final int position) {
        approvingPosition = position;
        Intent intent = new Intent(this, ApproveNewWithDepartment.class);
        startActivityForResult(intent, 603);
    }

    private void approveAudit(String deptId) {
        showDialog(getResources().getString(R.string.please_wait));
        // Same guards as rejectAudit, checked against the position saved before the picker opened.
        if (approvingPosition < 0 || approvingPosition > auditList.size() - 1) {
            return;
        }
        String approverId = Account.getInstance().getUserId();
        if (TextUtils.isEmpty(approverId)) {
            return;
        }
        String applyId = auditList.get(approvingPosition).getId();
        if (TextUtils.isEmpty(applyId)) {
            return;
        }
        JSONObject json = new JSONObject();
        // "0" means no department was chosen
        if (deptId.equals("0")) {
            deptId = "";
        }
        try {
            JSONArray array = new JSONArray();
            json.put("id", applyId);
            json.put("approverId", approverId);
            // An empty id leaves "deptIds" as an empty array: "0" becomes "" and gives [], while
            // "12" gives ["12"].
            if (!deptId.isEmpty()) {
                array.put(deptId);
            }

            json.put("deptIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Effectively final copy so the anonymous callback can choose which success toast to show.
        final String finalDeptId = deptId;
        PelvaraRestClient.postWithResultCallback(this, "user/approve", null, json.toString(), new ResponseCallback<WbgResponse<RegisterAuditItemModel>>() {
            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                Toast.makeText(PendingAuditActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<RegisterAuditItemModel> response) {
                dismissDialog();
                // With no department, the toast also reminds the reviewer to set the new member's
                // department in the admin backend.
                if (finalDeptId.isEmpty()) {
                    Toast.makeText(PendingAuditActivity.this, "操作成功,请及时在管理后台设置新人所属部门", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PendingAuditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                }
                // Removes by approvingPosition as read when the response arrives.
                auditList.remove(approvingPosition);
                if (adapter != null) {
                    adapter.setData(auditList);
                }
                refreshList();
            }
        });
    }

}
