/*
 * Drives an approval detail screen: it gathers data for the view interface, builds its display
 * models and routes taps to an ApprovalActionHandler. In draft mode (vacate 1), start binds a
 * supplied model with a submit title bar, then chains two requests: the flow-enabled flag, then
 * the flow list. Their results land in the shared params map, and the rest of the screen is bound
 * after that. Otherwise start fetches the detail by type and id and binds the read-only layout:
 * owner title bar, submitter, status, notify list, bottom tools and form. start registers for
 * EventBus events and stop unregisters, so the two must be paired.
 */
package com.pelvara.app.oa.approval.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalHistoryActivity;
import com.pelvara.app.oa.approval.activity.ApprovalSelectActivity;
import com.pelvara.app.oa.approval.activity.NotifyDetailActivity;
import com.pelvara.app.oa.approval.core.IApprovalDetailView;
import com.pelvara.app.oa.approval.event.ApprovalFlowEvent;
import com.pelvara.app.oa.approval.event.ApprovalRejectEvent;
import com.pelvara.app.oa.approval.event.DeputeEvent;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.model.ApprovalProcess;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.upgrade.UpgradeAlertActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonHelper;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;
import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalDetailPresenter {
    private Context context;
    private IApprovalDetailView view;
    /**
     * Shared state keyed by string: "_approval_detail" (the bound model), "_approval_flow_id"
     * (selected flow id, or "-1"), "_approval_flow" (flow list), "_enable_approval_flow" (Boolean)
     * and "_approval_flow_empty_role" (role ids with no members). The network callbacks and event
     * handlers write it, and the binders and click listeners read it.
     */
    private Map<String, Object> params;
    /**
     * Receives this presenter, so actions started from listeners built here can reach params and
     * the view through the getters below.
     */
    private ApprovalActionHandler actions;

    public ApprovalDetailPresenter(IApprovalDetailView view, Context context) {
        this.view = view;
        this.context = context;
        params = new HashMap<>();
        actions = new ApprovalActionHandler(context, this);
    }

    /**
     * @param dataSource 外部直接提供数据加载
     * @param id         approval id
     * @param type       approval type
     * @param vacate     为 1 时直接绑定 dataSource，否则按 id 拉取详情
     * @param reset      未使用
     */
    public void start(ApprovalDetailModel dataSource, String id, String type, int vacate, boolean reset) {
        // Registering here lets the onEvent methods below get flow picks, depute, reject and
        // upgrade events; with EventBus 2 they run on the posting thread.
        EventBus.getDefault().register(this);
        /*
         * 1. 加载审批流
         * 2. 绑定审批单据
         */
        if (1 == vacate) {
            // Only the first category's children are sorted, and only when the list has at least
            // one entry, so a null or empty category list skips preprocessing.
            if (dataSource != null &&
                    dataSource.getCategories() != null &&
                    dataSource.getCategories().size() != 0) {
                // 数据预处理
                DataPreprocessUtil.sortChildren(dataSource.getCategories().get(0));
            }
            // Binds with mode 1 (draft): the title bar and the flow requests; the other sections
            // wait for fetchFlowReviews.
            bindDetail(dataSource, 1);
        } else {
            // Any vacate value other than 1 loads from the server; reset is not read anywhere.
            fetchDetail(id, type);
        }
    }

    public void stop() {
        // Must follow every start, or the handlers keep receiving events after the screen is gone.
        EventBus.getDefault().unregister(this);
    }

    public void bindDetail(ApprovalDetailModel model, int type) {
        if (model == null) {
            return;
        }
        // Stored before the null-view check, so getParams reflects the latest model even when
        // there is no view to bind.
        params.put("_approval_detail", model);
        if (view != null) {
            // Mode 1 binds only the title bar and starts the flow requests; mode 2 binds every
            // read-only section at once; any other mode only stores the model.
            if (1 == type) {
                bindTitleBar(model);
                checkFlowEnabled(model);
            } else if (2 == type) {
                // Order is not significant here: each binder pushes its own section to the view
                // independently.
                bindOwnerTitleBar(model);
                bindApprovalCommiter(model);
                bindApprovalStatus(model);
                bindNotifyPeople(model);
                bindBottomTool(model);
                bindFormAndAssociate(model);
            }
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public IApprovalDetailView getView() {
        return view;
    }

    public ApprovalActionHandler getActions() {
        return actions;
    }

    public void onEvent(ApprovalFlowEvent event) {
        if (null == event) {
            return;
        }

        // The id of a picked flow object takes precedence over a bare approvalFlowId; if neither
        // is set, the previous selection stays.
        if (event.approvalFlow != null) {
            params.put("_approval_flow_id", event.approvalFlow.getId());
        } else if (event.approvalFlowId != null) {
            params.put("_approval_flow_id", event.approvalFlowId);
        }
        /*
         * 拼接被点击的审批流
         */
        if (event.approvalFlowList != null && event.approvalFlow != null) {
            // The picked flow is appended to the event's own list, and that same list object
            // becomes the stored flow list, so bindFlowStatus can find the selected id in it.
            event.approvalFlowList.add(event.approvalFlow);
            params.put("_approval_flow", event.approvalFlowList);
        } else if (event.approvalFlowList != null) {
            params.put("_approval_flow", event.approvalFlowList);
        }

        // Passes the event's type through to the flow picker launched on tap. This expects
        // "_enable_approval_flow" to have been stored already by fetchFlowEnabled, since
        // bindFlowStatus unboxes it.
        bindFlowStatus(event.type);
    }

    /**
     * A depute result carries an updated model: the owner title, status and bottom tools are
     * rebuilt from it, then the screen closes with a refresh event.
     */
    public void onEvent(DeputeEvent event) {
        if (event.data != null) {
            bindOwnerTitleBar(event.data);
            bindApprovalStatus(event.data);
            bindBottomTool(event.data);
            view.finishActivity(StatusEvent.buildRefreshEvent());
        }
    }

    /**
     * An empty or null id means nothing to refresh, so the screen stays open.
     */
    public void onEvent(ApprovalRejectEvent event) {
        if (!TextUtils.isEmpty(event.id)) {
            /**
             * update just refresh
             */
            view.finishActivity(StatusEvent.buildRefreshEvent());
        }
    }

    /**
     * Closes the screen whatever the choice was, but only when the context is an Activity.
     */
    public void onEvent(UpgradeAlertActivity.UpgradeChoiceEvent event) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private void fetchDetail(String id, String type) {
        // The path is type then id; for example type "vacate" and id "42" give "vacate/42".
        // Tagging with the context groups the request under this screen.
        PelvaraRestClient.getBuilder(String.format("%s/%s", type, id))
                .tag(context)
                .execute(new ResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                        super.onSuccess(response);
                        if (response != null && response.data != null) {
                            // Preprocessing runs before binding so every binder sees the prepared
                            // model; a null response or null data binds nothing and leaves the
                            // view as it was.
                            DataPreprocessUtil.prepareDetailModel(response.data);
                            bindDetail(response.data, 2);
                        }
                    }

                    @Override
                    public void onError(String code, String error) {
                        super.onError(code, error);
                        AppHelper.showToast(error);
                        // Error code 30620 closes the screen after the toast; every other error
                        // keeps it open with the network-error state.
                        if ("30620".equals(code)) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }

                        // Only the concrete ApprovalDetailActivity has an error layout; other view
                        // implementations just get the toast.
                        if (view instanceof ApprovalDetailActivity) {
                            ((ApprovalDetailActivity) view).setNetworkErrorView();
                        }
                    }
                });
    }


    private void bindTitleBar(final ApprovalDetailModel model) {
        IApprovalDetailView.TitleBarModel titleBarModel = new IApprovalDetailView.TitleBarModel();
        titleBarModel.title = getTitle(model);
        // Draft title bar: the right button submits (action type 0) and the left button, though
        // labelled back, opens editing of the model.
        titleBarModel.rightText = context.getResources().getString(R.string.right_submit);
        titleBarModel.rightActionType = 0;
        titleBarModel.leftText = context.getResources().getString(R.string.back);
        titleBarModel.leftListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                actions.editApproval(model);
            }
        };
        titleBarModel.rightListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Read at tap time, not bind time, so the flow picked later through
                // ApprovalFlowEvent or set by fetchFlowReviews is what gets submitted; the flag
                // stays false until fetchFlowEnabled has stored a Boolean.
                String id = (String) params.get("_approval_flow_id");
                Object isEnableFlowObj = params.get("_enable_approval_flow");
                boolean isEnableFlow = false;
                if (isEnableFlowObj instanceof Boolean) {
                    isEnableFlow = (boolean) isEnableFlowObj;
                }
                actions.showSubmitOptions(model, id, isEnableFlow);
            }
        };
        this.view.setTitleBar(titleBarModel);
    }

    private void bindOwnerTitleBar(final ApprovalDetailModel model) {
        // Status is parsed from the model's string; the right button only gets an action while the
        // approval is in progress (status 2).
        boolean isOwner = Account.getInstance().isCurrentUserId(model.getOwner());
        int status = StringUtils.toInt(model.getStatus());

        IApprovalDetailView.TitleBarModel titleBarModel = new IApprovalDetailView.TitleBarModel();
        titleBarModel.title = getTitle(model);
        titleBarModel.leftListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                actions.close(model);
            }
        };

        if (2 == status) {
            // The hasten action (type 2) goes to an owner who is not also an approver; an owner
            // who is an approver falls into the next branch and gets the depute button instead.
            if (isOwner && !isApprover(model, model.getOwner())) {
                titleBarModel.rightText = "催办";
                titleBarModel.rightActionType = 2;
                titleBarModel.rightListener = new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        StatisticFacade.trackCustomEvent("M10532");
                        actions.hasten(model);
                    }
                };
            } else if (isApprover(model, Account.getInstance().getUserId())) {
                // 代办
                if (ListUtils.isListEmpty(model.getApproverList())) {
                    // Depute action type 1 when the approver list is empty and 3 when it has
                    // entries; the click itself only reaches actions.noOp.
                    titleBarModel.rightActionType = 1;
                } else {
                    titleBarModel.rightActionType = 3;
                }
                titleBarModel.rightText = context.getResources().getString(R.string.deputename);
                titleBarModel.rightListener = new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        actions.noOp(model);
                    }
                };
            } else {
                // Type -1 with no listener: viewers who are neither owner nor approver get no
                // right action.
                titleBarModel.rightActionType = -1;
            }
        } else {
            // Any status other than 2 clears the right action explicitly.
            titleBarModel.rightActionType = -1;
            titleBarModel.rightListener = null;
        }
        view.setTitleBar(titleBarModel);
    }

    private String getTitle(ApprovalDetailModel model) {
        String title;
        // Reimburse and vacate forms use fixed localized titles; every other type shows the
        // model's own title, which may be null.
        if ("reimburse".equals(model.getType())) {
            title = context.getString(R.string.reimburse_title);
        } else if ("vacate".equals(model.getType())) {
            title = context.getString(R.string.vacate_title);
        } else {
            title = model.getTitle();
        }
        return title;
    }

    private void checkFlowEnabled(ApprovalDetailModel model) {
        // Starts the chain fetchFlowEnabled then fetchFlowReviews; the flow status row only
        // appears once both have answered.
        fetchFlowEnabled(model);
    }

    private void bindApprovalStatus(final ApprovalDetailModel model) {
        IApprovalDetailView.ApprovalFlowStatusModel approvalFlowStatusModel =
                new IApprovalDetailView.ApprovalFlowStatusModel();
        approvalFlowStatusModel.title = context.getString(R.string.approval_status_title);

        List<IApprovalDetailView.ApprovalFlowStatusModel.StatusItem> statusItems = new ArrayList<>();

        // Each status maps to one colored text item; unknown values such as 8 add nothing, leaving
        // an empty item list.
        switch (StringUtils.toInt(model.getStatus())) {
            case 0: {
                //未提交
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel
                        .createTextFromRes(R.string.not_submit, R.color.color_999999));
            }
            break;
            case 1: {
                //撤销
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createTextFromRes(
                        R.string.approval_repeal, R.color.color_999999));
            }
            break;
            case 2: {
                // A blocked model puts the blocked icon in front of the status text.
                if (model.isBlocked()) {
                    statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createIcon(R.drawable.approval_history_blocked));
                }
                //审批中
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createTextFromRes(
                        R.string.examining, R.color.official_blue));
                // Only the in-progress status lists the current approvers after its label.
                statusItems.addAll(buildStatusItems(model));
            }
            break;
            case 3: {
                //拒绝
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createTextFromRes(
                        R.string.turn_down_status, R.color.text_red));
            }
            break;
            case 4: {
                //批准
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createTextFromRes(
                        R.string.pass, R.color.approval_status_blue));
            }
            break;
            case 5: {
                //关闭
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createTextFromRes(
                        R.string.approval_rejected, R.color.text_red));
            }
            break;
            case 6: {
                //被删除
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createTextFromRes(
                        R.string.approval_delete, R.color.text_red));
            }
            break;
            case 7: {
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createTextFromRes(
                        R.string.depute_status, R.color.approval_status_blue
                ));
            }
            break;
            case 9: {
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createTextFromRes(
                        R.string.pass, R.color.approval_status_blue
                ));
            }
            break;
            case 10: {
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createTextFromRes(
                        R.string.reimburse_del_status, R.color.text_red));
            }
            default:
                break;
        }

        approvalFlowStatusModel.items = statusItems;

        // A draft (status 0) is never clickable; other statuses open the history screen only when
        // at least one review exists.
        if (StringUtils.toInt(model.getStatus()) == 0) {
            approvalFlowStatusModel.clickListener = null;
        } else if (model.getReviews() != null && model.getReviews().size() > 0) {
            approvalFlowStatusModel.clickListener = new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    StatisticFacade.trackCustomEvent("M10067");
                    ApprovalHistoryActivity.navApprovalHistoryActivity(context, model);
                }
            };
        } else {
            approvalFlowStatusModel.clickListener = null;
        }

        view.setApproalStatus(approvalFlowStatusModel);
    }

    private List<IApprovalDetailView.ApprovalFlowStatusModel.StatusItem> buildStatusItems(ApprovalDetailModel model) {
        List<IApprovalDetailView.ApprovalFlowStatusModel.StatusItem> statusItems = new ArrayList<>();

        // With no approver list, the single approverInfo is rendered as the last entry, so no
        // separator follows it.
        if (ListUtils.isListEmpty(model.getApprovalListInfo())) {
            appendApproverItems(statusItems,
                    model.getApproverInfo(), model.getMrMap(),
                    model.getRealOperatorListInfo(), true, model.isRaceApproval());
        } else {
            // Separators go between entries only; for three race-approval approvers A, B, C this
            // yields A / B / C, otherwise A , B , C.
            for (int i = 0; i < model.getApprovalListInfo().size(); i++) {
                appendApproverItems(statusItems,
                        model.getApprovalListInfo().get(i), model.getMrMap(),
                        model.getRealOperatorListInfo(), i == model.getApprovalListInfo().size() - 1,
                        model.isRaceApproval());
            }
        }
        return statusItems;
    }

    private void appendApproverItems(List<IApprovalDetailView.ApprovalFlowStatusModel.StatusItem> statusItems,
                                     UserMeta approver,
                                     Map<String, List<String>> mrMap,
                                     List<UserMeta> realOperatorList,
                                     boolean last,
                                     boolean isRaceApproval) {
        // A null approver adds nothing, not even a separator, so a null in the middle of the list
        // still leaves its neighbours separated.
        if (approver == null) {
            return;
        }

        // 15 为角色
        if (15 == approver.type) {
            // Roles are drawn as green labels; a deleted role shows its status text, while a live
            // role is flagged "(无可用成员)" when DataPreprocessUtil finds no usable delegate for it.
            statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createLabel(
                    approver.fullname, R.drawable.label_bg, R.color.color_20D152
            ));
            if (approver.isDeleted()) {
                statusItems.add(buildUserStatus(approver));
            } else {
                if (DataPreprocessUtil.isDelegateUnavailable(approver, mrMap, realOperatorList)) {
                    statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createText(
                            "(无可用成员)", R.color.approval_status_red
                    ));
                }
            }
        } else {
            // People get their name in blue, followed by a status item that is empty text when
            // they are in good standing.
            statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createText(
                    approver.fullname, R.color.official_blue));
            statusItems.add(buildUserStatus(approver));
        }
        // The last entry gets no trailing separator.
        if (!last) {
            statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createText(
                    isRaceApproval ? "/" : ",", R.color.official_blue));
        }
    }

    private IApprovalDetailView.ApprovalFlowStatusModel.StatusItem buildUserStatus(UserMeta approver) {
        IApprovalDetailView.ApprovalFlowStatusModel.StatusItem statusItem;
        String postfix = "";
        // Checks run in a fixed order, so only one suffix is shown: a user both blocked and
        // deleted shows "(已停用)". A deleted approval role gets "(角色已删除)" instead of "(已删除)".
        if (approver.isBlocked()) {
            postfix = "(已停用)";
            statusItem = IApprovalDetailView.ApprovalFlowStatusModel.createText(
                    postfix, R.color.approval_status_red
            );
        } else if (approver.isDeleted()) {
            postfix = approver.isApprovalRole() ? "(角色已删除)" : "(已删除)";
            statusItem = IApprovalDetailView.ApprovalFlowStatusModel.createText(
                    postfix, R.color.approval_status_red
            );
        } else if (approver.isUnActivated()) {
            postfix = "(未激活)";
            statusItem = IApprovalDetailView.ApprovalFlowStatusModel.createText(
                    postfix, R.color.approval_status_red
            );
        } else if (approver.isLeave()) {
            postfix = "(已离职)";
            statusItem = IApprovalDetailView.ApprovalFlowStatusModel.createText(
                    postfix, R.color.approval_status_red
            );
        } else {
            // A healthy user still yields an item, with empty text, so callers can always add the
            // result without a null check.
            statusItem = IApprovalDetailView.ApprovalFlowStatusModel.createText(
                    postfix, R.color.color_333333
            );
        }
        return statusItem;
    }


    /*
     * 显示审批流程中的审批状态
     * 1. 有审批流且正常的时候显示审批流，写入审批流类型
     * 2. 没有审批流的时候显示“无审批流”，此时写入-1
     * 3. 审批流不正常的时候显示“审批流异常”，此时要写入审批流ID信息-2
     */
    private void bindFlowStatus(String type) {
        // Renders the flow-selection row from params: the selected flow's node chain, or a
        // placeholder. flowType records which case was shown.
        IApprovalDetailView.ApprovalFlowStatusModel model = new IApprovalDetailView.ApprovalFlowStatusModel();
        List<IApprovalDetailView.ApprovalFlowStatusModel.StatusItem> statusItems = new ArrayList<>();

        model.title = "";
        model.flowMode = true;
        // Unboxes the stored Boolean, so fetchFlowEnabled must have stored it before this runs;
        // the same value, captured here, decides later whether a tap opens the picker.
        final boolean visible = model.flowEnabled = (boolean) params.get("_enable_approval_flow");
        final String flowId = (String) params.get("_approval_flow_id");
        final ArrayList<ApprovalFlow> flows = new ArrayList<>();
        /* safe cast */
        if (params.get("_approval_flow") instanceof List) {
            // Elements that are not ApprovalFlow instances are dropped, so a list of mixed types
            // still binds.
            for (Object obj : (List) params.get("_approval_flow")) {
                if (obj instanceof ApprovalFlow) {
                    flows.add((ApprovalFlow) obj);
                }
            }
        }

        // Looks for the flow whose id equals the selected id; nulls in the list are skipped.
        if (!flows.isEmpty()) {
            boolean exist = false;
            ApprovalFlow flow = null;
            for (ApprovalFlow item : flows) {
                if (item != null && TextUtils.equals(flowId, item.getId())) {
                    exist = true;
                    flow = item;
                    break;
                }
            }
            // When the selected id matches no flow (for example "-1"), the first flow is used for
            // display.
            if (!exist) {//如果之前选取的审批流不存在，显示第一条
                flow = flows.get(0);
            }

            // Only the fallback case shows "无审批流" for a type-"1" first flow. A type-"1" flow that
            // was explicitly selected goes on to the isNormal check instead.
            if (!exist && "1".equals(flow.getType())) {
                //第一条为无审批流类型时显示无审批流
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel
                        .createText("无审批流", R.color.color_cccccc));
                model.flowType = "-1";
            }
            // 判断审批流是否可用
            else if (flow.isNormal()) {
                // flowType takes the flow's own type only when its chain is drawn.
                appendFlowItems(statusItems, flow);
                model.flowType = flow.getType();
            } else {
                // An abnormal flow shows "审批流异常" and flowType "-2", whether it was selected or is
                // the fallback.
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel
                        .createText("审批流异常", R.color.color_cccccc));
                model.flowType = "-2";
            }

        } else {
            statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel
                    .createText("无审批流", R.color.color_cccccc));
            model.flowType = "-1";
        }

        model.items = statusItems;

        // The picker gets the id, flows and type as they were when this row was bound. With flows
        // disabled, a tap only shows a toast.
        model.clickListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (visible) {
                    /* 审批流选择 */
                    ApprovalSelectActivity.navApprovalSelectActivity(context, flowId, flows, type);
                } else {
                    Toast.makeText(context, R.string.approval_flow_toast, Toast.LENGTH_SHORT).show();
                }
            }
        };

        view.setApproalStatus(model);
    }

    /**
     * 同一节点的多个人员之间 processType 为 2 时用"/"分隔，否则用","；节点之间用">"
     */
    private void appendFlowItems(List<IApprovalDetailView.ApprovalFlowStatusModel.StatusItem> statusItems, ApprovalFlow flow) {
        // Draws the node chain: people within a node are split by "/" (processType 2) or ",", and
        // nodes are split by ">". A flow with no advanced process shows just its title.
        if (flow == null || statusItems == null) {
            return;
        }

        if (ListUtils.isListEmpty(flow.getAdvancedProcess())) {
            statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel
                    .createText(flow.getTitle(), R.color.color_333333));
        } else {
            boolean blocked = false;
            boolean temp;
            for (int i = 0; i < flow.getAdvancedProcess().size(); i++) {
                ApprovalProcess process = flow.getAdvancedProcess().get(i);
                // Multi-person nodes require both the info list and the id list to be non-empty;
                // otherwise the node is drawn from its single idInfo and id.
                if (!ListUtils.isListEmpty(process.multiIdsInfo) && !ListUtils.isListEmpty(process.multiIds)) {
                    // Under that guard both lists are non-null, so count is always the info list's
                    // size.
                    int count = process.multiIdsInfo == null ? process.multiIds == null ? 0 : process.multiIds.size() : process.multiIdsInfo.size();
                    for (int j = 0; j < count; j++) {
                        UserMeta approver = null;
                        if (process.multiIdsInfo != null) {
                            approver = process.multiIdsInfo.get(j);
                        }
                        long id = 0;
                        if (process.multiIds != null) {
                            id = process.multiIds.get(j);
                        }
                        temp = appendUserItem(statusItems, approver, id);
                        // In a multi-person node, an unavailable person marks the chain blocked
                        // only when processType is 1; in a single-person node it always does.
                        if (!blocked && process.processType == 1) {
                            blocked = temp;
                        }
                        // Separator after every person but the last in the node; for a processType
                        // 2 node with A, B this gives A / B.
                        if (j != process.multiIdsInfo.size() - 1) {
                            String separate = process.processType == 2 ? "/" : ",";
                            statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel
                                    .createText(separate, R.color.color_333333));
                        }
                    }
                } else {
                    // The single-person path passes idInfo, which may be null, so appendUserItem
                    // can resolve the user from the id.
                    temp = appendUserItem(statusItems, process.idInfo, process.id);
                    if (!blocked) {
                        blocked = temp;
                    }
                }
                // For nodes N1, N2, N3 this yields N1 > N2 > N3.
                if (i != flow.getAdvancedProcess().size() - 1) {
                    statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel
                            .createText(">", R.color.color_333333));
                }
            }

            // The blocked icon is inserted at index 0 so it leads the row. Only this branch adds
            // it, so a flow with no advanced process never gets it.
            if (!flow.isNormal() || blocked) {
                /* 添加图标 */
                statusItems.add(0, IApprovalDetailView.ApprovalFlowStatusModel.createIcon(R.drawable.approval_history_blocked));
            }
        }

    }

    private boolean appendUserItem(List<IApprovalDetailView.ApprovalFlowStatusModel.StatusItem> statusItems, UserMeta userMeta, long id) {
        // With no user info, the user is looked up from the numeric id through Contact.
        if (userMeta == null) {
            Contact contact = Contact.fromId(id);
            userMeta = UserMeta.contact(contact);
        }

        // An unresolvable user adds no items but counts as unavailable, so a node made of unknown
        // ids still marks the chain blocked.
        if (userMeta == null || statusItems == null) {
            return true;
        }

        // Empty-role ids come from fetchFlowReviews; before that response they are an empty list,
        // so no role is flagged.
        Object obj = params.get("_approval_flow_empty_role");
        List<String> emptyRoleIds = new ArrayList<>();
        if (obj instanceof List) {
            emptyRoleIds = (List<String>) obj;
        }

        // 15 为角色
        if (15 == userMeta.type) {
            statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createLabel(
                    userMeta.fullname, R.drawable.label_bg, R.color.color_20D152
            ));
            statusItems.add(buildUserStatus(userMeta));
            // Here a role always gets its status item, and is also flagged "(无可用成员)" when its id
            // is among the empty roles from the server.
            if (emptyRoleIds.contains(userMeta.id)) {
                statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel.createText(
                        "(无可用成员)", R.color.approval_status_red
                ));
            }
        } else {
            statusItems.add(IApprovalDetailView.ApprovalFlowStatusModel
                    .createText(userMeta.fullname, R.color.color_333333));
            statusItems.add(buildUserStatus(userMeta));
        }

        // True for users who are deleted, blocked, left or not activated; appendFlowItems uses
        // this to set the blocked icon.
        return userMeta.isDeleted() || userMeta.isBlocked() ||
                userMeta.isLeave() || userMeta.isUnActivated();
    }

    private void bindNotifyPeople(final ApprovalDetailModel model) {
        // Reimbursements never show notify targets; an empty or null scope list also calls nothing
        // on the view, so an earlier binding stays.
        if ("reimburse".equals(model.getType())) {
            //报销不显示通知对象
        } else if (model.getScopeList() != null && !model.getScopeList().isEmpty()) {
            //显示通知对象

            List<Long> scopeList = Contact.toLongIds(model.getScopeList());
            // The ids are converted to longs and joined into one display string, and a tap opens
            // the full list titled "通知对象".
            String idNames = Contact.buildIdsString(scopeList);

            final IApprovalDetailView.NotifyPeopleModel notifyPeopleModel = new IApprovalDetailView.NotifyPeopleModel();
            notifyPeopleModel.names = idNames;
            notifyPeopleModel.clickListener = new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(context, NotifyDetailActivity.class);
                    intent.putExtra("_intent_data", model.getScopeList());
                    intent.putExtra("_intent_title", "通知对象");
                    context.startActivity(intent);
                }
            };
            view.setNotifyPeople(notifyPeopleModel);
        }
    }

    private void bindApprovalCommiter(ApprovalDetailModel model) {
        final IApprovalDetailView.ApprovalCommiterModel commiterModel = new IApprovalDetailView.ApprovalCommiterModel();
        // A null meta or empty subtitle both bind as an empty string.
        if (null == model.getMeta() || TextUtils.isEmpty(model.getMeta().getSubtitle())) {
            commiterModel.subtitle = "";
        } else {
            commiterModel.subtitle = model.getMeta().getSubtitle();
        }

        // The start time is normalized through a long parse and passed on as a numeric string; the
        // view does the formatting.
        commiterModel.startTime = String.valueOf(StringUtils.toLong(model.getStartTime()));
        commiterModel.number = model.getNumber();
        commiterModel.owner = model.getOwnerInfo();

        StringBuilder builder = new StringBuilder();
        // Holiday periods take priority over midnight/noon periods; only one kind is listed. For
        // example, two holiday pairs give the header line plus two "start~end" lines, each ending
        // in a newline.
        if (model.getContainFestivalPeriods() != null && model.getContainFestivalPeriods().size() > 0) {
            builder.append("请注意，以下时间区间包含了节假日:\n");
            for (TimeValuePair pair : model.getContainFestivalPeriods()) {
                if (pair != null) {
                    builder.append(DateUtils.formatDateIfNonZero(pair.getStart()))
                            .append("~")
                            .append(DateUtils.formatDateIfNonZero(pair.getEnd()))
                            .append("\n");
                }
            }
            commiterModel.periodTip = builder.toString();
        } else if (model.getContainRestPeriods() != null && model.getContainRestPeriods().size() > 0) {
            // Reached only when there are no holiday periods; null pairs are skipped in both
            // loops.
            builder.append("请注意，以下时间区间包含了0点或中午12点:\n");
            for (TimeValuePair pair : model.getContainRestPeriods()) {
                if (pair != null) {
                    builder.append(DateUtils.formatDateIfNonZero(pair.getStart()))
                            .append("~")
                            .append(DateUtils.formatDateIfNonZero(pair.getEnd()))
                            .append("\n");
                }
            }
            commiterModel.periodTip = builder.toString();
        } else {
            commiterModel.periodTip = "";
        }
        commiterModel.clickListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A null owner opens the contact screen with an empty id.
                UserContactDetailActivity.runActivity(context,
                        commiterModel.owner == null ? "" : commiterModel.owner.id
                );
            }
        };
        commiterModel.status = StringUtils.toInt(model.getStatus());
        commiterModel.dealingMark = model.getDealingMark();
        view.setApprovalCommiter(commiterModel);
    }

    private void bindFormAndAssociate(ApprovalDetailModel model) {
        view.setFormDetail(model);
        view.setAssociateData(model);
    }

    private void bindBottomTool(final ApprovalDetailModel model) {
        // Being an approver outranks being the owner: an owner who is also an approver gets
        // approve and reject, not retract.
        boolean isApprover = isApprover(model, Account.getInstance().getUserId());
        boolean isOwner = Account.getInstance().isCurrentUserId(model.getOwner());
        int status = StringUtils.toInt(model.getStatus());

        IApprovalDetailView.BottomToolModel toolModel = new IApprovalDetailView.BottomToolModel();

        if (2 == status) {
            //审批中
            if (isApprover) {
                //处理
                toolModel.toolType = 3;
                // Tool type 3: approve and reject, each logged before it is delegated to the
                // action handler.
                toolModel.approveListener = new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        StatisticFacade.trackCustomEvent("M10069");
                        actions.approve(model);
                    }
                };
                toolModel.rejectListener = new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        StatisticFacade.trackCustomEvent("M10068");
                        actions.reject(model);
                    }
                };
            } else if (isOwner) {
                //撤销
                toolModel.toolType = 2;
                // Tool type 2: the owner can retract while the approval is still in progress.
                toolModel.repealListener = new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        actions.retract(model);
                    }
                };
            }
        } else if (isOwner) {
            //删除 批准的不可以编辑
            if (4 == status
                    || 6 == status
                    || 9 == status) {

            } else if (10 == status) {
                // Status 10 allows delete only (tool type 4); statuses 4, 6 and 9 leave the
                // default model, so the owner gets no tools there.
                toolModel.toolType = 4;
                toolModel.deleteListener = new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        actions.confirmDelete(model);
                    }
                };
                toolModel.reeditListener = null;
            } else {
                //展示编辑或删除
                toolModel.toolType = 1;
                // Any other non-in-progress status, for example 0, 1, 3 or 5, lets the owner
                // delete or re-edit (tool type 1).
                toolModel.deleteListener = new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        actions.confirmDelete(model);
                    }
                };
                toolModel.reeditListener = new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        actions.reedit(model);
                    }
                };
            }

        }

        view.setBottomTool(toolModel);
    }

    private boolean isRealOperator(ApprovalDetailModel model, String userId) {
        // Returns false unless real operators exist and the role map has entries; otherwise every
        // user listed under any role counts as a real operator.
        if (ListUtils.isListEmpty(model.getRealOperatorList()) || model.getMrMap().isEmpty()) {
            return false;
        } else {
            List<String> allRealOperatorList = new ArrayList<>();
            // All value lists of the role map are flattened into one list; the keys themselves are
            // not matched.
            for (String mr : model.getMrMap().keySet()) {
                List<String> temp = model.getMrMap().get(mr);
                if (!ListUtils.isListEmpty(temp)) {
                    allRealOperatorList.addAll(temp);
                }
            }
            return allRealOperatorList.contains(userId);
        }
    }

    /**
     * 审批人列表为空时比较 approver 字段, 否则判断审批人列表
     * 两种情况都再判断拥有代办权限的人员
     */
    private boolean isApprover(ApprovalDetailModel model, String userId) {
        boolean ret;
        // Without an approver list, the single approver string is compared; either way, a real
        // operator also counts as an approver.
        if (model.getApproverList() == null) {
            ret = TextUtils.equals(model.getApprover(), userId) || isRealOperator(model, userId);
        } else {
            // The list holds longs, so the user id is parsed before the lookup; a non-null but
            // empty list matches only through the real-operator check.
            ret = model.getApproverList().contains(StringUtils.toLong(userId)) || isRealOperator(model, userId);
        }
        return ret;
    }

    private void fetchFlowEnabled(final ApprovalDetailModel model) {
        PelvaraRestClient.getWithJsonCallback(context,
                String.format("%s/enabled", model.getType()),
                null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String error, JSONObject json) {
                        // The flag is true only when "enabledAndroid" is exactly "1"; a missing
                        // key, an error or any other value leaves it false.
                        String result = JsonUtils.getString(json, "enabledAndroid");
                        boolean enable = false;
                        if (!TextUtils.isEmpty(result)) {
                            enable = "1".equals(result);
                        }
                        params.put("_enable_approval_flow", enable);
                        // The reviews request starts only after the flag is stored, because
                        // bindFlowStatus, run when reviews return, unboxes it.
                        fetchFlowReviews(model);
                    }
                });
    }

    private void fetchFlowReviews(final ApprovalDetailModel model) {
        PelvaraRestClient.getWithJsonCallback(context,
                String.format("%s/reviews/%s", model.getType(), model.getId()),
                null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String error, final JSONObject json) {
                        // 解析审批流列表
                        Task.callInBackground(new Callable<List<ApprovalFlow>>() {
                            @Override
                            public List<ApprovalFlow> call() throws Exception {
                                // JSON parsing runs off the UI thread; a null response or one
                                // without "items" gives an empty flow list.
                                List<ApprovalFlow> flows = new ArrayList<>();
                                if (json != null && json.has("items")) {
                                    JSONArray items = json.getJSONArray("items");
                                    for (int i = 0; i < items.length(); i++) {
                                        flows.add(JsonHelper.fromJson(items.get(i).toString(), ApprovalFlow.class));
                                    }
                                }
                                return flows;
                            }
                        }).continueWith(new Continuation<List<ApprovalFlow>, Boolean>() {
                            @Override
                            public Boolean then(Task<List<ApprovalFlow>> task) throws Exception {
                                //emptyMRIds
                                List<String> emptyMRIds = new ArrayList<>();
                                // The continuation runs on the UI thread, so writing params and
                                // binding the view below happen there.
                                JSONArray array = JsonUtils2.getJSONArray(json, "emptyMRIds");
                                for (int i = 0; i < array.length(); i++) {
                                    emptyMRIds.add(array.getString(i));
                                }
                                params.put("_approval_flow_empty_role", emptyMRIds);
                                params.put("_approval_flow", task.getResult());
                                List<ApprovalFlow> flows = task.getResult();
                                //第一个审批流 type 为"0"时选中它，否则写入 -1
                                if (flows != null && flows.size() > 0 && flows.get(0) != null) {
                                    // The first flow is preselected only when its type is "0";
                                    // otherwise, or with no usable first flow, the id is "-1",
                                    // which makes bindFlowStatus fall back to the first flow for
                                    // display.
                                    if (flows.get(0).getType().equals("0")) {
                                        params.put("_approval_flow_id", task.getResult().get(0).getId());
                                    } else {
                                        params.put("_approval_flow_id", "-1");
                                    }
                                } else {
                                    params.put("_approval_flow_id", "-1");
                                }

                                // 审批流重新回来，刷新
                                bindFlowStatus(model.getType());
                                // In draft mode the submitter, notify targets and form are bound
                                // only here, after the flow data has arrived.
                                bindApprovalCommiter(model);
                                bindNotifyPeople(model);
                                bindFormAndAssociate(model);
                                // The Boolean result is not read by anything here.
                                return false;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                });
    }
}
