/*
 * Handles the buttons of the approval detail page's bottom bar for one ApprovalDetailModel at a
 * time. Each public method does one of three things: it opens another screen through a static
 * navigation helper, it shows a MaterialDialog whose positive button starts the action, or it
 * sends a REST call whose path is built from the model's type and id. The network actions follow
 * one pattern. They show the host's progress dialog and dismiss it in both the success and failure
 * callbacks. Then they either close the page with a StatusEvent or rebind the detail through the
 * host. The shared Gson instance parses the retract response back into a detail model.
 */
package com.pelvara.app.oa.approval.base;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.activity.ReimburseCreateActivity;
import com.pelvara.app.oa.approval.activity.RejectApprovalActivity;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.ApprovalTitleUtil;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.UserMetaTypeAdapter;
import com.pelvara.app.oa.hrm.remind.HrmRemindUtils;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.UserMeta;

import bolts.Continuation;
import bolts.Task;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 流程详情页bottom bar按钮事件处理者
 */
public class ApprovalActionHandler {
    /**
     * Used to build dialogs, read string resources, start activities and issue the REST calls.
     */
    private Context context;
    /**
     * Presenter that gives access to the detail view (progress dialog, finishing the page) and to
     * bindDetail.
     */
    private ApprovalDetailPresenter host;

    private Gson gson = JsonUtils.buildGson(new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(UserMeta.class, new UserMetaTypeAdapter()));

    public ApprovalActionHandler(Context context, ApprovalDetailPresenter host) {
        this.context = context;
        this.host = host;
    }

    /**
     * 确定删除提示框
     */
    public void confirmDelete(final ApprovalDetailModel model) {
        // Nothing is deleted until the positive button is pressed; cancelling only closes the
        // dialog.
        Dialog dialog = new MaterialDialog.Builder(context)
                .content(R.string.approval_del_dialog_title)
                .positiveText(R.string.dialog_del_button)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteApproval(model);
                    }
                })
                .build();
        dialog.show();

    }

    /**
     * 重新编辑
     */
    public void reedit(ApprovalDetailModel model) {
        if (model == null) {
            AppHelper.showToast("暂时无法重新编辑~");
        } else {
            // The type string picks the screen: "reimburse" opens the reimbursement editor with
            // the first category, while "vacate" and every other type reuse the general approval
            // screen.
            String type = model.getType();
            if ("reimburse".equals(type)) { // 报销单比较特殊
                if (model.getCategories() != null && !model.getCategories().isEmpty()) {
                    if (model.getCategories().get(0) != null) {
                        ReimburseCreateActivity.navReimburseCreateActivity(context,
                                model.getCategories().get(0), model.getId());
                    }
                }
            } else if ("vacate".equals(type)) {   // 请假
                // When the detail lists notified people, a notify element is appended to the first
                // category so the edit form shows them again.
                if (model.getScopeList() != null && !model.getScopeList().isEmpty()
                        && model.getCategories() != null && !model.getCategories().isEmpty()) {
                    addNotifyScope(model.getCategories().get(0), model.getScopeList());
                }
                if (model.getCategories() != null && !model.getCategories().isEmpty()) {
                    ApprovalOptionsModel options = model.getCategories().get(0);
                    if (options != null) {
                        // 回填form item value
                        DataPreprocessUtil.fillFormValues(type, options, null);
                        GeneralApprovalActivity.navGeneralApprovalActivity(context, model);
                    }
                }
            } else { // 普通审批单
                // Same two steps as the vacate branch: append the notify element, then refill the
                // form values before opening the general screen.
                if (model.getScopeList() != null && !model.getScopeList().isEmpty()
                        && model.getCategories() != null && !model.getCategories().isEmpty()) {
                    addNotifyScope(model.getCategories().get(0), model.getScopeList());
                }
                if (model.getCategories() != null && !model.getCategories().isEmpty()) {
                    ApprovalOptionsModel options = model.getCategories().get(0);
                    if (options != null) {
                        // 回填form item value
                        DataPreprocessUtil.fillFormValues(type, options, null);
                        GeneralApprovalActivity.navGeneralApprovalActivity(context, model);
                    }
                }
            }
            // Runs for every non-null model, even when no screen was opened because the first
            // category was missing or null, so the detail page always closes with a refresh event.
            host.getView().finishActivity(StatusEvent.buildRefreshEvent());
        }

    }

    /**
     * 撤回
     */
    public void retract(final ApprovalDetailModel model) {
        // The confirmation text inserts the title of the model's type into the retract hint
        // string.
        Dialog dialog = new MaterialDialog.Builder(context)
                .content(String.format(context.getString(R.string.dialog_retract_hint),
                        ApprovalTitleUtil.getTypeTitle(model.getType())))
                .positiveText(R.string.dialog_retract_button)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (host != null) {
                            host.getView().showProgressDialog();
                        }
                        // POST to "{type}/{id}/retract" with neither parameters nor body; for type
                        // "vacate" and id "12" the path is "vacate/12/retract".
                        PelvaraRestClient.postWithCallbacks(context, String.format("%s/%s/retract",
                                model.getType(), model.getId()),
                                null, null, new PelvaraRestClient.JsonCallback() {
                                    @Override
                                    public void onJsonObject(String message, final JSONObject object) {
                                        if (host != null) {
                                            host.getView().dismissProgressDialog();
                                        }
                                        // The response is parsed in a Callable, and a parsed result
                                        // is passed to bindDetail with mode 2 in the continuation.
                                        Task.callInBackground(new Callable<ApprovalDetailModel>() {
                                            @Override
                                            public ApprovalDetailModel call() throws Exception {
                                                // Runs off the UI thread; an exception from Gson or
                                                // from preprocessing faults the task instead of
                                                // reaching the UI.
                                                return DataPreprocessUtil.prepareDetailModel(gson.fromJson(object.toString(), ApprovalDetailModel.class));
                                            }
                                        }).continueWith(new Continuation<ApprovalDetailModel, Boolean>() {
                                            @Override
                                            public Boolean then(Task<ApprovalDetailModel> task) throws Exception {
                                                // The continuation runs on the UI thread because
                                                // bindDetail updates views; a faulted task or a null
                                                // result leaves the page as it was, and the returned
                                                // Boolean is not read.
                                                if (host != null && !task.isFaulted() && task.getResult() != null) {
                                                    host.bindDetail(task.getResult(), 2);
                                                }
                                                return true;
                                            }
                                        }, Task.UI_THREAD_EXECUTOR);
                                    }
                                }, new PelvaraRestClient.FailureCallback() {
                                    @Override
                                    public void onFailure(Context context, int statusCode, String response, String message) {
                                        // On failure only the progress dialog is dismissed; no
                                        // message is shown and the detail keeps its previous
                                        // state.
                                        if (host != null) {
                                            host.getView().dismissProgressDialog();
                                        }
                                    }
                                });
                    }
                }).build();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Opens the approve screen with mode 1. Whether a reason is required comes from the detail
     * model for reimbursements and from the first category for other types. It stays false when
     * there is no first category.
     */
    public void approve(ApprovalDetailModel model) {
        // A null model opens nothing.
        if (model != null) {
            boolean iscaserequired = false;
            if (model.getCategories() != null && !model.getCategories().isEmpty()) {
                if (model.getCategories().get(0) != null) {
                    if ("reimburse".equals(model.getType())) {
                        // For reimbursements the flag is read from the detail model itself, but
                        // this line is reached only when the first category is non-null.
                        iscaserequired = model.propertiesIscaserequired();
                    } else {
                        iscaserequired = model.getCategories().get(0).propertiesIscaserequired();
                    }
                }
            }
            RejectApprovalActivity.navRejectApprovalActivity(context, model.getId(), model.getType(),
                    model.getTitle(), 1, iscaserequired);
        }
    }

    /**
     * 催办
     */
    public void hasten(ApprovalDetailModel model) {
        // Mode 3 urges the approvers and never requires a reason.
        if (model != null) {
            RejectApprovalActivity.navRejectApprovalActivity(context, model.getId(), model.getType(),
                    model.getTitle(), 3, false);
        }
    }

    /**
     * Opens the reject screen with mode 2. ownerInfo must be non-null because its fullname is
     * passed along.
     */
    public void reject(final ApprovalDetailModel model) {
        if (model != null) {
            // Parallel approvals first show a confirmation whose text depends on whether this
            // parallel step was already handled; only its positive button opens the reject screen.
            if (model.isParallelApproval()) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.title(R.string.dialog_title);
                builder.negativeText(R.string.cancel);
                builder.positiveText(R.string.okay_action);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Passes the current step index and the owner's full name as extra
                        // arguments, the same as the non-parallel path below.
                        RejectApprovalActivity.navRejectApprovalActivity(context, model.getId(), model.getType(),
                                model.getTitle(), 2, false, model.getCurrentIndex(),
                                model.ownerInfo.fullname);
                    }
                });
                if (model.processedInParallelApproval()) {
                    builder.content(R.string.parallel_has_processed);
                } else {
                    builder.content(R.string.parallel_no_processed);
                }
                Dialog dialog = builder.build();
                dialog.show();
            } else {
                RejectApprovalActivity.navRejectApprovalActivity(context, model.getId(), model.getType(),
                        model.getTitle(), 2, false, model.getCurrentIndex(),
                        model.ownerInfo.fullname);
            }

        }
    }

    public void noOp(ApprovalDetailModel model) {
    }

    /**
     * Finishes the page without a StatusEvent, unlike the other exits here.
     */
    public void close(ApprovalDetailModel model) {
        if (host != null) {
            host.getView().finishActivity(null);
        }
    }

    /**
     * Offers submit (index 0) and save (index 1). flowId holds the chosen flow, and null, empty or
     * "-1" counts as none. In that case flowEnabled only chooses which message is shown.
     */
    public void showSubmitOptions(final ApprovalDetailModel model, final String flowId, final boolean flowEnabled) {
        Dialog dialog = new MaterialDialog.Builder(context)
                .items(new CharSequence[]{context.getString(R.string.right_submit), context.getString(R.string.save)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                        switch (which) {
                            case 0: // 提交
                                // Example: flowId "-1" with flowEnabled true shows the
                                // select-a-flow message and sends nothing; flowId "7" submits with
                                // status "0".
                                if (flowId != null && !TextUtils.isEmpty(flowId) && !"-1".equals(flowId)) {
                                    sendProcess(model.getId(), model.getType(), model.getName(), "0", flowId);
                                } else {
                                    String msg;
                                    if (flowEnabled) {
                                        msg = context.getString(R.string.approval_select_flow);
                                    } else {
                                        msg = context.getString(R.string.approval_none_flow);
                                    }
                                    AppHelper.showToast(msg);
                                }
                                break;

                            case 1: // 保存
                                // Saving goes through save, which makes no network call, rather
                                // than through sendProcess with a non-zero status.
                                save(model);
                                break;
                        }
                    }
                })
                .build();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Reports success locally: a toast, closing the page with a close event, then the hybrid
     * bridge with code 1, the same code sendProcess uses for a non-submit status.
     */
    public void save(ApprovalDetailModel model) {
        if (model != null) {
            AppHelper.showToast("保存成功");
            host.getView().finishActivity(StatusEvent.buildClosePageEvent());
            StatusEvent.hybridBridge(1, model.getId(), model.getType(), model.getName());
        }
    }

    /**
     * 编辑审批单
     */
    public void editApproval(final ApprovalDetailModel model) {
        // Without a model or a host there is nothing to edit or no page to close, so the method
        // returns silently.
        if (model == null || host == null) {
            return;
        }
        // Editing is handed back to the caller by closing the page with an event that carries the
        // approval id.
        host.getView().finishActivity(StatusEvent.buildEditApprovalEvent(model.getId()));
    }

    /**
     * 删除审批单
     */
    private void deleteApproval(final ApprovalDetailModel model) {
        if (host != null) {
            host.getView().showProgressDialog();
        }

        // DELETE to "{type}/{id}"; the response body is ignored, and any success closes the page
        // with a delete-item event for this id.
        PelvaraRestClient.deleteWithCallbacks(context, String.format("%s/%s", model.getType(), model.getId()), null, null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String message, JSONObject object) {
                        if (host != null) {
                            host.getView().dismissProgressDialog();
                        }
                        if (host != null) {
                            host.getView().finishActivity(StatusEvent.buildDeleteItemEvent(model.getId()));
                        }

                    }
                }, new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context, int statusCode, String response, String message) {
                        if (host != null) {
                            host.getView().dismissProgressDialog();
                        }
                    }
                });
    }

    /**
     * 构建被通知人 element
     */
    private void addNotifyScope(ApprovalOptionsModel options, List<String> scopeList) {
        if (options == null) {
            return;
        }
        // The value is the scope list as a JSON array, or an empty string when the list is null or
        // empty; reedit only calls this with a non-empty list.
        String idsStr = "";
        if (scopeList != null && scopeList.size() > 0) {
            idsStr = JsonUtils.toJson(scopeList);
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("required", false);
        // The element's id, label and type are fixed, and it is never required. Each call appends
        // a new child, so two calls on the same options add the element twice.
        ApprovalOptionsModel model = new ApprovalOptionsModel("_@notifypersion_pre_add", "被通知人", "scopeList", properties);
        model.setValue(idsStr);
        options.getChildren().add(model);
    }

    /**
     * Status "0" means submit, and any other value is handled as a save. The PUT body is
     * {"processId": processId, "status": status}, sent to "{type}/{id}/process".
     */
    private void sendProcess(final String approvalId, final String approvalType, final String approvalName, final String status, String processId) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.putObject(jsonObject, "processId", processId);
        JsonUtils2.putObject(jsonObject, "status", status);

        if (host != null) {
            host.getView().showProgressDialog();
        }

        PelvaraRestClient.putWithCallbacks(context, String.format("%s/%s/process", approvalType, approvalId),
                null, jsonObject.toString(), new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String message, JSONObject object) {
                        if (host != null) {
                            host.getView().dismissProgressDialog();
                        }
                        // On a submit, hrm_member approvals finish their pending reminder when an
                        // id was stored under the reminder key. Every other type instead posts a
                        // successful submit event and calls the hybrid bridge with code 2.
                        if ("0".equals(status)) {
                            Toast.makeText(context, R.string.toast_submit_success, Toast.LENGTH_SHORT).show();
                            if (approvalType.equals("hrm_member")) {
                                // A stored value of another type would make this cast throw; a
                                // null value skips finishing the reminder.
                                Long ids = (Long) AppHelper.takeValue("_object_key_hrm_remind_id");
                                if (ids != null) {
                                    HrmRemindUtils.finishRemind(context, approvalId, approvalType, approvalName, ids);
                                }
                            } else {
                                EventBus.getDefault().post(StatusEvent.buildSubmitEvent(approvalId, approvalType, true));
                                StatusEvent.hybridBridge(2, approvalId, approvalType, approvalName);
                            }
                        } else {
                            StatusEvent.hybridBridge(1, approvalId, approvalType, approvalName);
                            Toast.makeText(context, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
                        }

                        // Every success, whether submit or save, ends by closing the page.
                        if (host != null) {
                            host.getView().finishActivity(StatusEvent.buildClosePageEvent());
                        }
                    }
                }, new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context, int statusCode, String response, String message) {
                        if (host != null) {
                            host.getView().dismissProgressDialog();
                        }
                        // The failure message is shown as it is, and only a failed submit posts a
                        // submit event with false; the page stays open.
                        AppHelper.showToast(message);
                        if ("0".equals(status)) {
                            EventBus.getDefault().post(StatusEvent.buildSubmitEvent(approvalId, approvalType, false));
                        }
                    }
                });
    }
}
