/*
 * Shows the approval flows passed in the intent as checkable rows. Picking one reports it to the
 * detail screen through an ApprovalFlowEvent on EventBus, and then this screen closes. The edit
 * item switches every row between selectable and deletable modes. Removing a row deletes the flow
 * on the server and takes it out of flows, which is the list that later events and the add screen
 * receive. Adding a flow opens AddApprovalFlowActivity with the current list, and this screen
 * closes when a ContactsFinishiEvent arrives.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ApprovalFlowEvent;
import com.pelvara.app.oa.approval.event.ContactsFinishiEvent;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.view.ApprovalFlowItemView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 审批流选择：列出可用的审批流，选中一条即返回；也可添加自定义审批流或删除自定义审批流
 */
public class ApprovalSelectActivity extends BaseActivity implements ApprovalFlowItemView.StatusListener {

    /**
     * Extra keys shared by navApprovalSelectActivity, which writes them, and onCreate, which reads
     * them.
     */
    public static final String INTENT_FLOW_ID = "_flow_id";
    public static final String INTENT_FLOWS = "_flows";
    public static final String INTENT_TYPE = "_type";

    private String selectedFlowId;
    /**
     * Passed on to the add screen and to every event; it is also the first segment of the delete
     * path.
     */
    private String type;
    private ArrayList<ApprovalFlow> flows = new ArrayList<>();
    /**
     * Kept in step with flows: a deleted row leaves both lists.
     */
    private List<ApprovalFlowItemView> itemViews = new ArrayList<>();
    /**
     * Drives both the mode of every row and the label of the edit item.
     */
    private boolean deleteMode = false;

    public static void navApprovalSelectActivity(Context context, String flowId, ArrayList<ApprovalFlow> flows, String type) {
        Intent intent = new Intent(context, ApprovalSelectActivity.class);
        intent.putExtra(INTENT_FLOW_ID, flowId);
        // Sent as a Serializable list; onCreate reads it back element by element.
        intent.putExtra(INTENT_FLOWS, flows);
        intent.putExtra(INTENT_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_select_flow_layout);
        initToolbar2();
        setTitle(R.string.approval_select_flow);
        // Registered so that ContactsFinishiEvent can close this screen; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        selectedFlowId = getIntent().getStringExtra(INTENT_FLOW_ID);
        type = getIntent().getStringExtra(INTENT_TYPE);
        Serializable extra = getIntent().getSerializableExtra(INTENT_FLOWS);
        // Anything other than a list, including a missing extra, leaves flows empty; entries that
        // are not an ApprovalFlow are skipped.
        if (extra instanceof List) {
            for (Object object : (List) extra) {
                if (object instanceof ApprovalFlow) {
                    flows.add((ApprovalFlow) object);
                }
            }
        }

        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        for (ApprovalFlow flow : flows) {
            ApprovalFlowItemView itemView = new ApprovalFlowItemView(this);
            itemView.setApprovalFlow(flow);
            // Marks the current flow before the listener is set, so opening the list selects
            // nothing by itself.
            itemView.setChecked(flow.getId() != null && flow.getId().equals(selectedFlowId));
            itemView.enterSeletableMode();
            itemView.setOnItemStatusListener(this);
            container.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            itemViews.add(itemView);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.add, Menu.NONE, "添加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Rebuilt on invalidateOptionsMenu, so the label reads 完成 while deleting and 编辑 otherwise.
        menu.add(Menu.NONE, R.id.edit, Menu.NONE, deleteMode ? "完成" : "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // The add screen gets the current list, so flows deleted here stay out of it.
            startActivity(AddApprovalFlowActivity.getIntent(this, flows, type));
            return true;
        } else if (item.getItemId() == R.id.edit) {
            deleteMode = !deleteMode;
            for (ApprovalFlowItemView itemView : itemViews) {
                if (deleteMode) {
                    itemView.enterDeletableMode();
                } else {
                    itemView.enterSeletableMode();
                }
            }
            // Forces onCreateOptionsMenu to run again so the edit label matches the new mode.
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Choosing a flow hands its id back to the detail screen with the whole list.
     */
    @Override
    public void onItemChecked(ApprovalFlowItemView itemView, ApprovalFlow flow, boolean isChecked) {
        // Unchecking a row also calls this and is ignored, as is a row without a flow.
        if (!isChecked || flow == null) {
            return;
        }
        // Leaves at most one row checked before the screen closes.
        for (ApprovalFlowItemView other : itemViews) {
            if (other != itemView && other.isChecked()) {
                other.setChecked(false);
            }
        }
        // The event carries the current list, without any flows deleted on this screen.
        EventBus.getDefault().post(new ApprovalFlowEvent(flows, flow.getId(), type));
        finish();
    }

    /**
     * The row has already left the list. The flow is deleted on the server; when it was the chosen
     * one, the detail screen gets the list without it.
     */
    @Override
    public void onItemRemoved(ApprovalFlowItemView itemView, final ApprovalFlow flow, final boolean isChecked) {
        itemViews.remove(itemView);
        flows.remove(flow);
        // The path is type/reviews/flowId; for example, type "leave" with id "7" gives
        // "leave/reviews/7".
        PelvaraRestClient.deleteWithCallbacks(this, String.format("%s/reviews/%s", type, flow.getId()), null, null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String response, JSONObject json) {
                        // Only deleting the chosen flow is reported; this two-argument event
                        // carries no flow id.
                        if (isChecked) {
                            EventBus.getDefault().post(new ApprovalFlowEvent(flows, type));
                        }
                    }
                }, new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context, int statusCode, String errCode, String failureTip) {
                        // A failed delete only shows the server's tip, and the flow stays out of
                        // this screen's lists.
                        AppHelper.showToast(failureTip);
                    }
                });
    }

    /**
     * Sent when a new flow has been added; that flow is then the chosen one.
     */
    public void onEvent(ContactsFinishiEvent event) {
        // Guarded so that a screen which is already finishing is not finished a second time.
        if (!isFinishing()) {
            finish();
        }
    }
}
