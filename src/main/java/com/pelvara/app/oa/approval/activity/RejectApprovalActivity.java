/*
 * Lets the user approve, reject or hasten an approval record, and sends the matching request. The
 * static starter packs the record id, type, action and node position into the Intent. onCreate
 * reads them, requests the nodes that can be rejected to, and builds the screen for the chosen
 * action. For rejections, rejectButton opens a CascadeDialog fed by fetchElement, and onSelect
 * turns the pick into actionType, rejectType and targetIndex. The OK item validates the reason
 * text, and getApi builds the JSON body and endpoint from that shared state and finishes the
 * screen on success.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ApprovalRejectEvent;
import com.pelvara.app.oa.approval.model.RejectApprovalHistory;
import com.pelvara.app.oa.approval.model.RejectItem;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.view.cascade.CascadeData;
import com.pelvara.app.oa.approval.view.cascade.CascadeDialog;
import com.pelvara.app.oa.approval.view.cascade.CascadeDataSource;
import com.pelvara.app.oa.approval.view.cascade.CascadeSelectListener;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function: 审批、驳回、催办
 */
public class RejectApprovalActivity extends BaseCreateActivity implements CascadeSelectListener, CascadeDataSource {
    /**
     * 审批、驳回、催办id
     */
    public static final String INTENT_ID = "_intent_id";

    /**
     * 审批、驳回、催办类型
     */
    public static final String INTENT_TYPE = "_intent_type";

    /**
     * 标题
     */
    public static final String INTENT_TITLE = "_intent_title";

    /**
     * 1同意，2拒绝，3催办
     */
    public static final String INTENT_IS_APPROVAL = "_intent_is_approve";

    /**
     * true 必填，默认false
     */
    public static final String INTENT_CASE_REQUIRED = "_intent_case_required";
    /**
     * Position and display name of the node the record sits at now; both feed the reject-target
     * choices.
     */
    public static final String INTENT_CURRENT_INDEX = "_intent_current_index";
    public static final String INTENT_CURRENT_NAME = "_intent_current_name";

    /**
     * Action codes carried in INTENT_IS_APPROVAL; 4 and 5 are also set by onSelect when the user
     * picks the previous node or an arbitrary node.
     */
    public static final int TYPE_APPROVAL = 1;
    public static final int TYPE_REJECT = 2;
    public static final int TYPE_HASTEN = 3;
    public static final int TYPE_REJECT_LAST_APPROVER = 4;
    public static final int TYPE_REJECT_ARBITRARILY_APPROVALER = 5;

    private EditText reasonEdit;
    private TextView rejectToView;
    private View rejectButton;

    /**
     * Controls validation, hint text, visible widgets and which request getApi builds; onSelect
     * can change it after launch.
     */
    private int actionType = TYPE_APPROVAL;
    private boolean requireReason = false;
    private String approvalId;
    private String approvalType;
    private String currentNodeName;
    private int targetIndex;//目标跳转节点位置
    private int currentIndex;//目前停留的节点位置
    /**
     * Toast text shown after a successful reject; it starts as the originator message and onSelect
     * overwrites it.
     */
    private String resultMessage;
    /**
     * Kept apart from actionType because onSelect may fall back to a plain reject (actionType
     * TYPE_REJECT) while still recording which menu branch was chosen; getApi uses it only to pick
     * the statistics event.
     */
    private int rejectType = TYPE_REJECT;

    private CascadeDialog cascadeDialog;
    /**
     * Rejectable nodes from the optionalRejectNode request; empty until that response arrives, and
     * buildCascadeData lists them in reverse.
     */
    private List<RejectItem> rejectItems = new ArrayList<>();
    private TextView notifyContent;

    public static void navRejectApprovalActivity(Context context, String id, String approvalType, String title,
                                                 int actionType, boolean requireReason, int currentIndex, String currentName) {
        Intent intent = new Intent(context, RejectApprovalActivity.class);
        intent.putExtra(INTENT_ID, id);
        intent.putExtra(INTENT_TYPE, approvalType);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_IS_APPROVAL, actionType);
        intent.putExtra(INTENT_CASE_REQUIRED, requireReason);
        intent.putExtra(INTENT_CURRENT_INDEX, currentIndex);
        intent.putExtra(INTENT_CURRENT_NAME, currentName);
        context.startActivity(intent);
    }

    /**
     * Overload for callers without node data: currentIndex 0 and an empty name, so a previous-node
     * pick falls back to rejecting to the originator.
     */
    public static void navRejectApprovalActivity(Context context, String id, String approvalType, String title,
                                                 int actionType, boolean requireReason) {
        navRejectApprovalActivity(context, id, approvalType, title, actionType, requireReason, 0, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reimburse_reject_layout);

        initToolbar2();
        // Must run before initViews, which reads actionType to choose hints, title and visible
        // widgets.
        loadIntentData();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.ok) {
            // Approval needs a reason only when the caller asked for one, and every reject code
            // always needs one; hasten needs none because getApi supplies a default message.
            if (TYPE_APPROVAL == actionType && requireReason && TextUtils.isEmpty(reasonEdit.getText().toString())) {
                showToast(R.string.approve_success_required);
            } else if ((TYPE_REJECT == actionType || TYPE_REJECT_ARBITRARILY_APPROVALER == actionType
                    || TYPE_REJECT_LAST_APPROVER == actionType)
                    && TextUtils.isEmpty(reasonEdit.getText().toString())) {
                showToast(R.string.reject_content_required);
            } else {
                // Reached only when the reason checks above pass.
                loadBlacklistStatus();
            }

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected void initViews() {
        String title = getIntent().getStringExtra(INTENT_TITLE);

        reasonEdit = (EditText) findViewById(R.id.reject_content);
        rejectToView = (TextView) findViewById(R.id.reject_to);
        rejectButton = findViewById(R.id.reject_btn);

        if (reasonEdit != null) {
            // Hint and default title are set only for approve, hasten and reject; other codes keep
            // the layout's hint and title.
            if (TYPE_APPROVAL == actionType) {
                reasonEdit.setHint("请输入批准原因~");
                setTitle(TextUtils.isEmpty(title) ? "批准" : title);
            } else if (TYPE_HASTEN == actionType) {//催办
                reasonEdit.setHint("请尽快处理下该审批，谢谢！");
                setTitle(TextUtils.isEmpty(title) ? "催办" : title);
            } else if (TYPE_REJECT == actionType) {//驳回
                reasonEdit.setHint("请输入驳回原因~");
                setTitle(TextUtils.isEmpty(title) ? "驳回" : title);
            }
        }
        View bottomBar = findViewById(R.id.bottom_bar);
        // Hastening has no attachments, so the bottom bar is hidden; other actions wire the reason
        // field and attachment area through the base-class helpers.
        if (TYPE_HASTEN == actionType) {
            if (bottomBar != null)
                bottomBar.setVisibility(View.GONE);
        } else {
            bindInput(reasonEdit);
            ViewGroup container = (ViewGroup) findViewById(R.id.attachment_container);
            setupAttachmentButtons(bottomBar, 3);
            addBottomView(container);
        }
        // View.setLayerType exists from API 11 on; the dashed divider is put on a software layer
        // there.
        if (AndroidUtils.getSdkVersion() > 11) {
            View dashLine = findViewById(R.id.dash_mid_line);
            if (dashLine != null)
                dashLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        notifyContent = (TextView) findViewById(R.id.notify_content);
        notifyContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the current selectedContactIds and, on confirm, replaces
                // them wholesale; getApi later sends these ids as newScopeMbr.
                ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.tab_contact), selectedContactIds, new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> contacts, int userType) {
                        selectedContactIds.clear();
                        selectedContactIds.addAll(contacts);
                        String organizationString = Contact.buildIdsString(contacts);
                        notifyContent.setText(organizationString);
                        return true;
                    }
                });
                // Keeps the organization's own id out of the pick list.
                param.excludeIds = new ArrayList<Long>();
                param.excludeIds.add(ContactManager.getOrganizationIdLong());
                ContactBookActivity.runActivity(RejectApprovalActivity.this, param);

            }
        });
        // Only a plain reject offers a choice of target; rejectToView starts at the originator,
        // matching the default resultMessage and targetIndex 0.
        rejectButton.setVisibility(actionType == TYPE_REJECT ? View.VISIBLE : View.GONE);
        rejectToView.setText("发起人");
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once on first tap and reused, so later opens keep the same
                // data source and listener.
                if (cascadeDialog == null) {
                    cascadeDialog = new CascadeDialog.Builder()
                            .setDataFetcher(RejectApprovalActivity.this)
                            .setTitle("驳回至")
                            .setEmptyHint("暂无内容")
                            .build();
                    cascadeDialog.setOnSelectListener(RejectApprovalActivity.this);
                }
                cascadeDialog.show(getSupportFragmentManager(), RejectApprovalActivity.class.getName());
            }
        });

        RelativeLayout notify = (RelativeLayout) findViewById(R.id.notify);
        View roundBgBottom = findViewById(R.id.round_bg_bottom);
        if (notify != null && roundBgBottom != null) {
            // Hasten and reject hide the notify row and show the rounded bottom background
            // instead.
            if (TYPE_HASTEN == actionType || TYPE_REJECT == actionType) {
                notify.setVisibility(View.GONE);
                roundBgBottom.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // Each extra overrides its field only when present, so missing extras keep the field
        // defaults.
        if (intent.hasExtra(INTENT_IS_APPROVAL))
            actionType = intent.getIntExtra(INTENT_IS_APPROVAL, TYPE_APPROVAL);

        if (intent.hasExtra(INTENT_ID))
            approvalId = intent.getStringExtra(INTENT_ID);

        if (intent.hasExtra(INTENT_TYPE))
            approvalType = intent.getStringExtra(INTENT_TYPE);

        if (intent.hasExtra(INTENT_CASE_REQUIRED))
            requireReason = intent.getBooleanExtra(INTENT_CASE_REQUIRED, false);

        if (intent.hasExtra(INTENT_CURRENT_INDEX))
            currentIndex = intent.getIntExtra(INTENT_CURRENT_INDEX, 0);

        if (intent.hasExtra(INTENT_CURRENT_NAME))
            currentNodeName = intent.getStringExtra(INTENT_CURRENT_NAME);

        // Sent on every create with approvalId and currentIndex; the callback swaps in
        // response.data.items, so the arbitrary-node list opened before it returns holds only the
        // originator entry.
        PelvaraRestClient.getBuilder(String.format("approval/%s/optionalRejectNode", approvalId))
                .param("currentIndex", String.valueOf(currentIndex))
                .execute(new ResponseCallback<WbgResponse<RejectApprovalHistory>>() {
                    @Override
                    public void onSuccess(WbgResponse<RejectApprovalHistory> response) {
                        super.onSuccess(response);
                        rejectItems = response.data.items;
                    }
                });
        // The default target is the originator, matching rejectToView's initial text.
        resultMessage = "已驳回至发起人";
    }

    /**
     * Level-0 menu; the ids cascade_dialog_index_0, 1 and 2 are what onSelect and fetchElement
     * compare against.
     */
    private List<CascadeData> buildActionItems() {
        List<CascadeData> data = new ArrayList<>();
        data.add(new CascadeData("cascade_dialog_index_0", "发起人"));
        data.add(new CascadeData("cascade_dialog_index_1", "上一节点"));
        data.add(new CascadeData("cascade_dialog_index_2", "任意节点"));
        return data;
    }

    /**
     * Lists nodes newest first: with items [A, B, C] the entries are C built with contentStr(3),
     * then B with 2, then A with 1, and the originator entry comes last at position items.size().
     */
    private List<CascadeData> buildCascadeData(List<RejectItem> items) {
        List<CascadeData> cascadeData = new ArrayList<>();
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                RejectItem item = items.get(i);
                cascadeData.add(new CascadeData(item.idStr(), item.contentStr(i + 1)));
            }
        }
        cascadeData.add(new CascadeData("cascade_dialog_index_0", String.format("0-发起人-%s", currentNodeName)));
        return cascadeData;
    }

    @Override
    public void onSelect(CascadeData cascadeData, List<Integer> indices) {
        // Ignores incomplete callbacks and leaves the current target unchanged.
        if (cascadeData == null || indices == null) {
            return;
        }

        rejectToView.setText(Html.fromHtml(cascadeData.getLeafTextString()));

        // Originator: targetIndex 0 and a plain reject through the approval endpoint.
        if (TextUtils.equals(cascadeData.id, "cascade_dialog_index_0")) {//发起人
            resultMessage = "已驳回至发起人";
            actionType = TYPE_REJECT;
            rejectType = TYPE_REJECT;
            targetIndex = 0;
        } else if (TextUtils.equals(cascadeData.id, "cascade_dialog_index_1")) {//上一级
            resultMessage = "已驳回至上一级";
            actionType = TYPE_REJECT_LAST_APPROVER;
            rejectType = TYPE_REJECT_LAST_APPROVER;
            // With currentIndex 2 the target is node 1; at index 0 there is no earlier node, so it
            // becomes a plain reject to the originator while rejectType still records the
            // previous-node choice.
            if (currentIndex > 0) {
                targetIndex = currentIndex - 1;
            } else {
                actionType = TYPE_REJECT;
                targetIndex = 0;
            }
        } else {//指定节点
            resultMessage = "已驳回至指定节点";
            actionType = TYPE_REJECT_ARBITRARILY_APPROVALER;
            rejectType = TYPE_REJECT_ARBITRARILY_APPROVALER;
            // The last entry of indices is the position picked in the level-1 list from
            // buildCascadeData. With 3 items, position 0 maps back to targetIndex 3-0-1 = 2 (item
            // C), and position 3 is the trailing originator entry, sent as a plain reject.
            int currentChoiceIndex = indices.get(indices.size() - 1);
            if (currentChoiceIndex == rejectItems.size()) {
                actionType = TYPE_REJECT;
                targetIndex = 0;
            } else {
                targetIndex = rejectItems.size() - currentChoiceIndex - 1;
            }
        }
    }

    @Override
    public void fetchElement(CascadeData parent, int position, int level, ElementCallback callback) {
        // Level 0 shows the three reject modes; only the arbitrary-node mode has a level 1, built
        // from rejectItems when it is opened, and any other level or parent gets a null list and
        // title.
        if (level == 0) {
            callback.onElementFetched(buildActionItems(), position, level, "选择驳回节点");
        } else if (level == 1 && "cascade_dialog_index_2".equals(parent.id)) {
            callback.onElementFetched(buildCascadeData(rejectItems), position, level, "选择任意节点");
        } else {
            callback.onElementFetched(null, position, level, null);
        }
    }

    @Override
    public void fetchSelected(CascadeData cascadeData, SelectedCallback callback) {

    }

    @Override
    protected RequestConfig getApi() {
        setInProgress(true);
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        // Notify recipients picked in the contact book go into every request body, hasten
        // included.
        for (Long contactId : selectedContactIds) {
            JsonUtils2.addLong(array, contactId.longValue());
        }
        JsonUtils2.putObject(obj, "newScopeMbr", array);
        String api = "";
        // Approve and plain reject share the approval endpoint and differ only in agree; jump
        // sends toIndex plus the target node's processType and owner ids to approval/{id}/jump;
        // hasten posts a message to the push endpoint.
        if (TYPE_APPROVAL == actionType) {
            JsonUtils2.putObject(obj, "agree", "true");
            JsonUtils2.putObject(obj, "cause", reasonEdit.getText().toString());
            DataPreprocessUtil.putAttachmentsJson(obj, attachmentContainer);
            api = String.format("%s/%s/approval", approvalType, approvalId);
        } else if (TYPE_REJECT == actionType) {//驳回
            // rejectType picks the statistics event, so a previous-node pick that fell back to a
            // plain reject is still counted as M10596.
            if (TYPE_REJECT_LAST_APPROVER == rejectType) {
                StatisticFacade.trackCustomEvent("M10596");
            } else {
                StatisticFacade.trackCustomEvent("M10597");
            }
            JsonUtils2.putObject(obj, "agree", "false");
            JsonUtils2.putObject(obj, "cause", reasonEdit.getText().toString());
            DataPreprocessUtil.putAttachmentsJson(obj, attachmentContainer);
            api = String.format("%s/%s/approval", approvalType, approvalId);
        } else if (TYPE_REJECT_LAST_APPROVER == actionType || TYPE_REJECT_ARBITRARILY_APPROVALER == actionType) {
            if (TYPE_REJECT_LAST_APPROVER == rejectType) {
                StatisticFacade.trackCustomEvent("M10596");
            } else {
                StatisticFacade.trackCustomEvent("M10597");
            }
            // Without loaded nodes no target can be described, so the user is asked to retry and
            // null is returned instead of a request.
            if (ListUtils.isListEmpty(rejectItems)) {
                AppHelper.showToast("请稍后重试~");
                return null;
            }
            JsonUtils2.putObject(obj, "cause", reasonEdit.getText().toString());
            DataPreprocessUtil.putAttachmentsJson(obj, attachmentContainer);
            JsonUtils2.putInt(obj, "toIndex", targetIndex);
            JsonUtils2.putObject(obj, "targetProcessItemType", rejectItems.get(targetIndex).processType);
            JsonUtils2.putObject(obj, "targetOwnerIds", rejectItems.get(targetIndex).getTargetOwnerIds());
            api = String.format("approval/%s/jump", approvalId);
        } else if (TYPE_HASTEN == actionType) {//催办
            // Empty input falls back to a fixed courtesy message.
            if (TextUtils.isEmpty(reasonEdit.getText().toString())) {
                JsonUtils2.putObject(obj, "message", "请帮忙尽快处理一下这个审批，谢谢！");
            } else {
                JsonUtils2.putObject(obj, "message", reasonEdit.getText().toString());
            }
            api = String.format("%s/%s/push", approvalType, approvalId);
        }

        showDialog();

        RequestConfig request = new RequestConfig();
        request.setTag(this)
                .setType(2)
                .setUrl(api)
                .setJsonBody(obj.toString())
                .setCallback(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        super.onSuccess(response);
                        // Approve and reject notify other screens through EventBus with the record
                        // id, while hasten only shows a toast; the screen finishes in every
                        // success case.
                        if (TYPE_HASTEN == actionType) {
                            AppHelper.showToast("催办成功");
                        } else if (TYPE_APPROVAL == actionType) {
                            AppHelper.showToast("批准成功");
                            de.greenrobot.event.EventBus.getDefault().post(ApprovalRejectEvent.buildApprovalEvent(approvalId));
                        } else if (TYPE_REJECT == actionType || TYPE_REJECT_ARBITRARILY_APPROVALER == actionType
                                || TYPE_REJECT_LAST_APPROVER == actionType) {
                            AppHelper.showToast(resultMessage);
                            de.greenrobot.event.EventBus.getDefault().post(ApprovalRejectEvent.buildRejectEvent(approvalId));
                        }
                        RejectApprovalActivity.this.finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                        setInProgress(false);
                        hideSoftKeyboard(reasonEdit);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        // Shows the server's error text; the screen stays open so the user can
                        // submit again.
                        AppHelper.showToast(errorMsg);
                    }
                });

        return request;
    }
}
