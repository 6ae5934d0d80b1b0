/*
 * Lets the user build an ordered list of approvers and submit it as a new approval flow. Any
 * approval flows passed in through the intent are copied into approvalFlows. The add button and
 * the view's change callback each open a single-user contact picker, and the picked contact is
 * pushed into AddApprovalFlowView. The ok menu item posts the approvers' ids as a "process" array
 * to "<type>/reviews". The response is then parsed into an ApprovalFlow, broadcast over EventBus
 * together with the incoming flows, and the screen finishes. Both the URL and the event read the
 * TYPE extra, so launch through getIntent(context, flows, type).
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ApprovalFlowEvent;
import com.pelvara.app.oa.approval.event.ContactsFinishiEvent;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.view.AddApprovalFlowView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddApprovalFlowActivity extends BaseActivity {

    /**
     * Extra key for the incoming flow list. The cast in getIntent throws ClassCastException at
     * runtime if the List implementation is not Serializable.
     */
    public static final String APPROVAL_FLOW_LIST = "approval_flow_list";
    public static final String TYPE = "type";
    /**
     * The caller's flows are never shown here. They are only forwarded unchanged inside the
     * ApprovalFlowEvent after a successful submit.
     */
    private List<ApprovalFlow> approvalFlows = new ArrayList<>();
    private AddApprovalFlowView flowView;
    private IconCompoundText addButton;


    /**
     * The type string becomes the URL prefix, e.g. type "leave" gives "leave/reviews".
     */
    public static Intent getIntent(Context context, List<ApprovalFlow> flowBeans, String type) {
        Intent intent = new Intent(context, AddApprovalFlowActivity.class);
        intent.putExtra(APPROVAL_FLOW_LIST, (Serializable) flowBeans);
        intent.putExtra(TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_approval_flow);
        initToolbar2();
        // Only ApprovalFlow elements are copied out of the extra. Anything else, or an extra that
        // is not a List, is dropped, so approvalFlows stays empty instead of failing.
        if (getIntent().hasExtra(APPROVAL_FLOW_LIST)) {
            Serializable approvalBeans = getIntent().getSerializableExtra(APPROVAL_FLOW_LIST);
            if (approvalBeans instanceof List) {
                for (Object object : (List) approvalBeans) {
                    if (object instanceof ApprovalFlow) {
                        approvalFlows.add((ApprovalFlow) object);
                    }
                }
            }
        }
        if (approvalFlows == null) {
            approvalFlows = new ArrayList<>();
        }
        setTitle("添加审批流");

        flowView = (AddApprovalFlowView) findViewById(R.id.add_approval_flow_view);
        addButton = (IconCompoundText) findViewById(R.id.add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback returns true only when at least one id came back. It takes the
                // first id, so any extra ids are ignored.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择联系人", new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> selectedIds, int currentCount) {
                        boolean result = false;
                        if (selectedIds != null && selectedIds.size() > 0) {
                            long lId = selectedIds.get(0);
                            Contact contact = ContactManager.getInstance().getUser(lId);
                            result = true;
                            flowView.addApprover(contact);
                        }
                        return result;
                    }
                });
                ContactBookActivity.runActivity(AddApprovalFlowActivity.this, param);
            }
        });

        // position is captured as final, so the replacement lands on the row that was tapped even
        // though the picker answers later.
        flowView.setOnChangeClickListener(new AddApprovalFlowView.ApproverClickListener() {
            @Override
            public void onApproverClick(final int position) {
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择联系人", new ContactBookParam.SelectCallback() {

                    @Override
                    public boolean onSelect(List<Long> selectedIds, int currentCount) {
                        boolean result = false;
                        if (selectedIds != null && selectedIds.size() > 0) {
                            long lId = selectedIds.get(0);
                            Contact contact = ContactManager.getInstance().getContact(lId);
                            result = true;
                            flowView.changeApprover(contact, position);
                        }
                        return result;
                    }
                });
                ContactBookActivity.runActivity(AddApprovalFlowActivity.this, param);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ok item starts submission, but the event still falls through to super.
        if (item.getItemId() == R.id.ok) {
            submitFlow();
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitFlow() {
        // A request is sent only when the view holds at least one approver. Otherwise the else
        // branch shows a toast and nothing is posted.
        if (flowView != null && flowView.getApprovers() != null && !flowView.getApprovers().isEmpty()) {
            JSONObject params = new JSONObject();
            JSONArray process = new JSONArray();
            for (Contact contact : flowView.getApprovers()) {
                if (contact != null) {
                    // Ids are added in getApprovers() order, so the server receives the sequence
                    // as built. For example, approvers [A, null, B] give process [idA, idB].
                    process.put(contact.getId());
                }
            }
            JsonUtils2.putObject(params, "process", process);
            // The dialog shown here is dismissed in onResult.
            showDialog();
            PelvaraRestClient.postWithJsonCallback(this, String.format("%s/reviews",getIntent().getStringExtra(TYPE)),
                    null,
                    params.toString(),
                    new PelvaraRestClient.JsonCallback() {
                        @Override
                        public void onJsonObject(String result, JSONObject jsonObject) {
                            dismissDialog();
                            // Converts the response to an ApprovalFlow by serialising the
                            // JSONObject to a string and parsing that string again.
                            ApprovalFlow flowBean = JsonUtils.fromJsonString(jsonObject.toString(), ApprovalFlow.class);
                            // Listeners receive the original flows, the newly created flow and the
                            // type. ContactsFinishiEvent follows right after, and both are posted
                            // before this screen finishes.
                            EventBus.getDefault().post(new ApprovalFlowEvent(approvalFlows, flowBean, getIntent().getStringExtra(TYPE)));
                            EventBus.getDefault().post(new ContactsFinishiEvent());
                            AddApprovalFlowActivity.this.finish();
                        }
                    });
        } else {
            Toast.makeText(AddApprovalFlowActivity.this, "请选择经办人", Toast.LENGTH_SHORT).show();

        }
    }
}
