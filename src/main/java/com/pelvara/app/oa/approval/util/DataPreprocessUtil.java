/*
 * Static helpers that reshape approval form trees and load form screens. prepareDetailModel
 * rewrites a reimbursement detail in place, and extractSpecialTypeFlags pulls vacate and reimburse
 * items out of a form. loadFormByType and requestOutdoorOptions build a form-data map for
 * loadOptions. loadOptions fetches the options tree, parses and fills it via fillFormValues on a
 * background thread, then opens the approval screen on the UI thread. The static callback is
 * shared by these three methods, so only the latest one is held. Other helpers build user labels,
 * check delegates and convert attachment data.
 */
package com.pelvara.app.oa.approval.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.History;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import bolts.Continuation;
import bolts.Task;

/**
 * 处理表单问题
 */
public class DataPreprocessUtil {

    private static Gson gson = JsonUtils.buildGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation());
    /**
     * Static and overwritten by every requestOutdoorOptions call; cleared when a load finishes or
     * a form is loaded by type.
     */
    private static Callback callback;

    /**
     * Notified on the UI thread after loadOptions has opened the approval screen.
     */
    public interface Callback {
        void onComplete();
    }

    /**
     * Mutates and returns the same instance; a null model, or one with no categories, comes back
     * untouched. Only the first category is changed. For reimburse details, each group and line
     * item takes its amount as its value, and each line item gets a leading amount field. The
     * first category's direct children are then sorted for every type.
     */
    public static ApprovalDetailModel prepareDetailModel(ApprovalDetailModel detailModel) {
        if (detailModel == null || detailModel.getCategories() == null || detailModel.getCategories().isEmpty()) {
            return detailModel;
        }
        // 处理报销金额
        if ("reimburse".equals(detailModel.getType())) {
            // Only the first category is treated as the reimbursement root; later categories are
            // left as they are.
            ApprovalOptionsModel reimburseRoot = detailModel.getCategories().get(0);
            if (reimburseRoot != null && reimburseRoot.getChildren() != null) {
                // 这里将报销的总金额赋值以显示
                reimburseRoot.setValue(reimburseRoot.getAmount());
                // 子金额组件在前面添加一个金额组件让其可以显示在前面
                for (ApprovalOptionsModel child : reimburseRoot.getChildren()) {
                    // Null entries are skipped rather than removed, so the list keeps its size.
                    if (child == null) {
                        continue;
                    }
                    // 修改一些固定的属性
                    child.setType("reimbursechildform");
                    // 将分组的金额作为表单值显示
                    child.setValue(child.getAmount());
                    // 设置固定属性
                    if (child.getChildren() != null) {
                        for (ApprovalOptionsModel optionsModel : child.getChildren()) {
                            if (optionsModel == null) {
                                continue;
                            }
                            optionsModel.setValue(optionsModel.getAmount());
                            optionsModel.setType("childformitem");
                            if (optionsModel.getProperties() != null) {
                                optionsModel.getProperties().put("displayName", "");
                            }
                            // The line item's children list is created when missing, since
                            // addAmountField inserts into it directly.
                            if (optionsModel.getChildren() == null) {
                                optionsModel.setChildren(new ArrayList<ApprovalOptionsModel>());
                            }
                            // The new field goes to index 0, so each line item's amount appears
                            // ahead of its existing children; the list must accept add.
                            addAmountField(optionsModel.getChildren(), optionsModel.getAmount());
                        }
                    }
                }
            }
        }

        // Sorting runs after the reimbursement rewrite and for every type, but only on the first
        // category's direct children. The amount fields added at index 0 of deeper lists therefore
        // keep their place.
        sortChildren(detailModel.getCategories().get(0));

        return detailModel;
    }


    public static void sortChildren(ApprovalOptionsModel options) {
        if (options == null || options.getChildren() == null) {
            return;
        }
        // Collections.sort is stable, so children with equal weight keep their original relative
        // order.
        Collections.sort(options.getChildren(), new ApprovalOptionComp());
    }

    private static void addAmountField(List<ApprovalOptionsModel> childDataList, String amount) {
        Map<String, Object> props = new HashMap<>();
        props.put("required", true);
        props.put("isAmount", true);
        props.put("unit", "元");
        ApprovalOptionsModel newItem = new ApprovalOptionsModel("_@amount_pre_add", "报销金额", "number", props);
        newItem.setValue(amount);
        childDataList.add(0, newItem);
    }

    /**
     * 提取用于详情页显示的组件类型，如果包含的话，将会从formData中移除。
     *
     * @param reimbursements 表单数据，包括详情页面使用的类型
     * @return int[] 数组，0索引为请假组件是否显示，1索引为报销组件是否显示，1表示显示，0表示不显示
     */
    public static int[] extractSpecialTypeFlags(ApprovalOptionsModel reimbursements) {
        // Removes the matches from the children list in place through its iterator, so the list
        // must support removal. The walk stops after two removals and counts matches, not distinct
        // types. For example, [text, vacate, reimburse, vacate] gives {1, 1} and leaves [text,
        // vacate], while [vacate, vacate, reimburse] gives {1, 0} and leaves [reimburse].
        int[] flags = new int[]{0, 0};
        if (reimbursements == null || reimbursements.getChildren() == null) {
            return flags;
        }
        List<ApprovalOptionsModel> formData = reimbursements.getChildren();
        Iterator<ApprovalOptionsModel> iterator = formData.iterator();
        int count = 0;// 找到一个加一个，加到2则结束遍历操作
        while (iterator.hasNext()) {
            ApprovalOptionsModel item = iterator.next();
            if (item != null && "vacate".equals(item.getType())) {
                flags[0] = 1; // 请假组件显示
                iterator.remove();// 如果包含假期就移除
                count++;
            } else if (item != null && "reimburse".equals(item.getType())) {
                flags[1] = 1;// reimburse组件显示
                iterator.remove();// 如果包含报销就移除
                count++;
            }
            if (count == 2) {
                break;
            }
        }
        return flags;
    }

    /**
     * These lists are read from app resources when the class is first loaded, so
     * AppHelper.application must be set before any method here is called.
     */
    private static final List<String> hrmApprovalMap = Arrays.asList(AppHelper.application.getResources().getStringArray(R.array.hrm_approval_map));
    private static final List<String> attendanceApprovalMap = Arrays.asList(AppHelper.application.getResources().getStringArray(R.array.attendance_approval_map));
    private static final List<String> outdoorApprovalMap = Arrays.asList(AppHelper.application.getResources().getStringArray(R.array.outdoor_approval_map));

    /**
     * Form types that fillFormValues handles. They are copied into an ArrayList, unlike the three
     * fixed-size field-name lists above.
     */
    private static final List<String> hrmApprovalTypes = new ArrayList<>(Arrays.asList(AppHelper.application.getResources().getStringArray(R.array.hrm_approval_type)));

    /**
     * Orders options by ascending propertiesWeight: weights 5, 1, 3 sort to 1, 3, 5.
     */
    private static class ApprovalOptionComp implements Serializable,
            Comparator<ApprovalOptionsModel> {
        @Override
        public int compare(ApprovalOptionsModel lhs, ApprovalOptionsModel rhs) {
            int reverse = -1;
            if (lhs == null || rhs == null) {
                return reverse;
            }
            int lw = lhs.propertiesWeight();
            int rw = rhs.propertiesWeight();
            return lw < rw ? reverse : (lw == rw ? 0 : -reverse);
        }
    }

    /**
     * Fills only forms whose type is listed in hrmApprovalTypes; other types return before
     * anything is touched. Each direct child whose field name is in the union of the HRM,
     * attendance and outdoor lists is filled from formData by that name, with subforms filled row
     * by row. Each such child is then given a forbidden flag.
     */
    public static void fillFormValues(String type, ApprovalOptionsModel options, Map<String, Object> formData) {
        if (!hrmApprovalTypes.contains(type)) {
            return;
        }
        List<String> approvalMap = new ArrayList<>();
        approvalMap.addAll(hrmApprovalMap);
        approvalMap.addAll(attendanceApprovalMap);
        approvalMap.addAll(outdoorApprovalMap);

        if (options == null || options.getChildren() == null) {
            return;
        }
        for (ApprovalOptionsModel targetItem : options.getChildren()) {
            if (targetItem == null || !approvalMap.contains(targetItem.propertiesFieldName())) {
                continue;
            }
            if ("subform".equals(targetItem.getType())) {
                List<Map<String, Object>> subTargetFieldItems = new ArrayList<>();
                // Subform data is taken only when the value is a List, which is assumed to hold
                // one map per row. Any other value leaves the list empty, so no rows are added.
                if (formData != null && formData.get(targetItem.propertiesFieldName()) instanceof List) {
                    subTargetFieldItems = (List<Map<String, Object>>) formData.get(targetItem
                            .propertiesFieldName());
                }
                expandSubForm(targetItem, subTargetFieldItems);
            } else {
                Object value = null;
                if (formData != null) {
                    value = formData.get(targetItem.propertiesFieldName());
                }
                // A key that is absent and a key mapped to null both fall back to the device
                // value, which only device_name and device_id supply.
                if (value != null) {
                    targetItem.setValue(value);
                } else {
                    fillDeviceValue(targetItem, targetItem.propertiesFieldName());
                }
            }

            // The checks run in this order, so a name in both the attendance and HRM lists stays
            // editable. Outdoor-only names follow the item's own editable property.
            if (attendanceApprovalMap.contains(targetItem.propertiesFieldName())) {
                targetItem.setPropertiesForbidden(false);
            } else if (hrmApprovalMap.contains(targetItem.propertiesFieldName())) {
                targetItem.setPropertiesForbidden(true);
            } else {
                targetItem.setPropertiesForbidden(!targetItem.propertiesEditable());
            }
        }
    }


    /**
     * propertiesFieldName is never null here, since fillFormValues passes only names found in the
     * resource lists. Other names leave the item's value unchanged.
     */
    private static void fillDeviceValue(ApprovalOptionsModel targetItem, String propertiesFieldName) {
        if (targetItem == null) {
            return;
        }
        switch (propertiesFieldName) {
            case "device_name":
                // getDefaultAdapter returns null on devices without Bluetooth, in which case the
                // value is left as it was.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null) {
                    targetItem.setValue(mBluetoothAdapter.getName());
                }
                break;
            case "device_id":
                targetItem.setValue(PelvaraRestClient.getServerConfig().getUdid());
                break;
            default:
                break;
        }
    }

    /**
     * Uses the first child as a row template and appends one row per data map after it, so the
     * template stays at index 0. Each row takes the subform's id and the template's name and type.
     * Each column copies the template column's id, name and type, with its value looked up by
     * field name. For example, columns a and b with rows [{a:1, b:2}, {a:3}] append two rows, the
     * second with a null b.
     */
    private static void expandSubForm(ApprovalOptionsModel subForm, List<Map<String, Object>> subFieldItems) {
        if (subForm == null || subForm.getChildren() == null || subForm.getChildren().isEmpty() ||
                subFieldItems == null) {
            return;
        }
        ApprovalOptionsModel child = subForm.getChildren().get(0);
        for (Map<String, Object> subFieldItem : subFieldItems) {
            ApprovalOptionsModel subFormItem = new ApprovalOptionsModel();
            subFormItem.setId(subForm.getId());
            subFormItem.setName(child.getName());
            subFormItem.setType(child.getType());
            ArrayList<ApprovalOptionsModel> subFieldChildren = new ArrayList<>();
            for (ApprovalOptionsModel childItem : child.getChildren()) {
                ApprovalOptionsModel newItem = new ApprovalOptionsModel();
                newItem.setId(childItem.getId());
                newItem.setName(childItem.getName());
                newItem.setType(childItem.getType());
                newItem.setValue(subFieldItem.get(childItem.propertiesFieldName()));
                subFieldChildren.add(newItem);
            }
            subFormItem.setChildren(subFieldChildren);
            subForm.getChildren().add(subFormItem);
        }
    }

    /**
     * Index used by loadFormByType: 0 vacate, 1 hrm_travel, 2 hrm_postCheckIn, 3 hrm_exception.
     */
    private static final String[] approvalTypes = new String[]{"vacate", "hrm_travel", "hrm_postCheckIn", "hrm_exception"};


    /**
     * @param approvalType 类型编号
     */
    public static void loadFormByType(Context context, int approvalType, Map<String, Object> formData) {
        // The bounds match the four entries of approvalTypes; any other value shows a toast and
        // loads nothing.
        if (approvalType < 0 || approvalType > 3) {
            AppHelper.showToast("暂无对应类型的表单");
            return;
        }
        String approvalTypeName = approvalTypes[approvalType];
        Map<String, Object> approvalForm = new HashMap<>();
        // Vacate and travel build the same shape, {period: {items: [{start, end}]}}.
        // String.valueOf turns a missing time into the text "null".
        if (TextUtils.equals(approvalTypeName, "vacate")) {
            Map<String, List<Map<String, String>>> period = new HashMap<>();
            List<Map<String, String>> items = new ArrayList<>();
            Map<String, String> item = new HashMap<>();
            item.put("start", String.valueOf(formData.get("startTime")));
            item.put("end", String.valueOf(formData.get("endTime")));
            items.add(item);
            period.put("items", items);

            approvalForm.put("period", period);
        } else if (TextUtils.equals(approvalTypeName, "hrm_exception")) {
            // The exception time must be a String to be formatted as an ISO date. It is also
            // passed on raw as dueCheckIn, and the other values are copied unchanged.
            approvalForm.put("absenceDate", DateUtils.formatDateIso((String) formData.get("exceptionReasonTime")));
            approvalForm.put("checkInTime", formData.get("exceptionReasonTimeStr"));
            approvalForm.put("dueCheckIn", formData.get("exceptionReasonTime"));
            approvalForm.put("absenceResult", formData.get("exceptionReasonStatus"));
        } else if (TextUtils.equals(approvalTypeName, "hrm_travel")) {
            Map<String, List<Map<String, String>>> period = new HashMap<>();
            List<Map<String, String>> items = new ArrayList<>();
            Map<String, String> item = new HashMap<>();
            item.put("start", String.valueOf(formData.get("startTime")));
            item.put("end", String.valueOf(formData.get("endTime")));
            items.add(item);
            period.put("items", items);

            approvalForm.put("period", period);
        } else if (TextUtils.equals(approvalTypeName, "hrm_postCheckIn")) {
            approvalForm.put("postCheckInTime", formData.get("forgetCheckInTime"));
        }

        // Cleared so that a callback left by an earlier requestOutdoorOptions call is not fired
        // when this form opens.
        DataPreprocessUtil.callback = null;
        loadOptions(context, approvalTypeName, approvalForm);
    }

    /**
     * 请求外勤类型的表单内容
     */
    public static void requestOutdoorOptions(final Context context, String optionsName, Map<String, Object> formData, Callback callback) {
        // Stored in the shared field before anything else. The continuation in loadOptions reads
        // and clears it, so it fires at most once, and only if it is still held when a load
        // produces a result.
        DataPreprocessUtil.callback = callback;

        if (formData == null) {
            return;
        }

        Map<String, Object> approvalForm = new HashMap<>();
        approvalForm.put("outdoorTitle", formData.get("outdoorTitle"));
        approvalForm.put("sendTime", formData.get("sendTime"));
        approvalForm.put("realStartTime", formData.get("realStartTime"));
        approvalForm.put("realEndTime", formData.get("realEndTime"));
        approvalForm.put("location", formData.get("location"));

        // Each Long becomes a single-key map, the row-of-maps shape that fillFormValues hands to
        // expandSubForm. Other elements are dropped, so [100L, "x", 200L] becomes
        // [{subDuePunchTime: 100}, {subDuePunchTime: 200}].
        if (formData.get("subDuePunchTime") instanceof List) {
            List<Long> punchTime = (List<Long>) formData.get("subDuePunchTime");
            List<Map<String, Long>> convertedList = new ArrayList<>();
            for (Object o : punchTime) {
                if (o instanceof Long) {
                    Map<String, Long> map = new HashMap<>();
                    map.put("subDuePunchTime", (Long) o);
                    convertedList.add(map);
                }
            }
            approvalForm.put("subDuePunchTime", convertedList);
        }

        loadOptions(context, optionsName, approvalForm);
    }


    /**
     * 加载表单
     *
     * @param context     Activity的上下文
     * @param optionsName 表单的名称
     * @param formData    包含表单信息的数据
     */
    public static void loadOptions(final Context context, final String optionsName, final Map<String,
            Object> formData) {
        // TextUtils.isEmpty also covers null, so a null or empty name returns before the dialog is
        // shown.
        if (optionsName == null || TextUtils.isEmpty(optionsName)) {
            return;
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
        // For example, optionsName "vacate" requests options/vacate?depth=3.
        PelvaraRestClient.getWithJsonCallback(context, String.format("options/%s?depth=3", optionsName), null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String msg, final JSONObject object) {
                super.onJsonObject(msg, object);
                // Parsing and filling run off the UI thread. The continuation below runs on the UI
                // thread whether the task succeeded or failed.
                Task.callInBackground(new Callable<ApprovalOptionsModel>() {
                    @Override
                    public ApprovalOptionsModel call() throws Exception {
                        ApprovalOptionsModel options = gson.fromJson(object.toString(), ApprovalOptionsModel.class);
                        if (options != null && options.getChildren() != null) {
                            fillFormValues(optionsName, options, formData);
                        }
                        return options;
                    }
                }).continueWith(new Continuation<ApprovalOptionsModel, Void>() {
                    @Override
                    public Void then(Task<ApprovalOptionsModel> task) throws Exception {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissDialog();
                        }
                        // Read and cleared before the checks, so the shared field is empty after
                        // every completed load, successful or not.
                        Callback pending = callback;
                        callback = null;
                        // Errors are logged and shown; the screen is opened and the callback fired
                        // only when parsing gave a result.
                        if (task.getError() != null) {
                            Logger.log(DataPreprocessUtil.class, task.getError().getMessage());
                            AppHelper.showToast("表单加载失败");
                        }
                        // A failed task has no result, so an error never opens the screen or fires
                        // the callback.
                        if (task.getResult() != null) {
                            GeneralApprovalActivity.navGeneralApprovalActivity(context, task.getResult());
                            if (pending != null) {
                                pending.onComplete();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * Collects each multi-approval history owner as a long and checks that every id in result is
     * among them. An empty result gives true, and a missing history gives true only for an empty
     * result. For example, owners [1, 2, 3] with result [2, 3] give true, and with [2, 4] give
     * false.
     */
    public static boolean hasAllApprovers(List<Long> result, History history) {
        List<Long> resultHolder = new ArrayList<>();
        if (history != null && history.getMultiApprovalHistory() != null &&
                history.getMultiApprovalHistory().getMultiHistory() != null) {
            for (History h : history.getMultiApprovalHistory().getMultiHistory()) {
                if (h != null) {
                    resultHolder.add(StringUtils.toLong(h.getOwner()));
                }
            }
        }
        return resultHolder.containsAll(result);
    }

    /**
     * @param currentUser       待处理用户
     * @param ifDelegate        是否被委托人
     * @param ifForbidResources 是否显示无可用成员标签
     * @return User displayName
     */
    public static String buildUserDisplayName(UserMeta currentUser, boolean ifDelegate, boolean ifForbidResources) {
        // Builds an HTML-tagged label. Type 15 wraps the name in green, followed by at most one
        // orange status tag, chosen in the order blocked, deleted, unactivated, left. The
        // no-members tag is skipped for deleted users, and the delegate mark is added as plain
        // text at the end. For example, a deleted approval-role user of type 15 with both flags
        // set gets the green name, "(角色已删除)" and "(被委托)".
        String content = "";
        if (currentUser == null) {
            return content;
        }
        StringBuilder buffer = new StringBuilder();
        if (15 == currentUser.type) {
            buffer.append("<font color=\"#20d152\">");
        }
        buffer.append(currentUser.fullname);
        if (15 == currentUser.type) {
            buffer.append("</font>");
        }
        //禁用
        if (currentUser.isBlocked()) {
            buffer.append("<font color=\"#ff662b\">");
            buffer.append("(已停用)");
            buffer.append("</font>");
        }
        //已删除
        else if (currentUser.isDeleted()) {
            buffer.append("<font color=\"#ff662b\">");
            buffer.append(currentUser.isApprovalRole() ? "(角色已删除)" : "(已删除)");
            buffer.append("</font>");
        }
        //未激活
        else if (currentUser.isUnActivated()) {
            buffer.append("<font color=\"#ff662b\">");
            buffer.append("(未激活)");
            buffer.append("</font>");
        }
        // 已离职
        else if (currentUser.isLeave()) {
            buffer.append("<font color=\"#ff662b\">");
            buffer.append("(已离职)");
            buffer.append("</font>");
        }

        //无可用成员标识
        if (ifForbidResources && !currentUser.isDeleted()) {
            buffer.append("<font color=\"#FF662B\">").append("(无可用成员)").append("</font>");
        }

        //被委托人标识
        if (ifDelegate) {
            buffer.append("(被委托)");
        }
        content = buffer.toString();
        return content;
    }


    /**
     * 委托人是否都不可用
     *
     * @param user           用户
     * @param delegates      委托信息
     * @param allAppUserList 用户列表
     * @return boolean
     */
    public static boolean isDelegateUnavailable(UserMeta user, Map<String, List<String>> delegates, List<UserMeta> allAppUserList) {
        // Only users of type 15 can yield true. Missing delegate data or a missing user list
        // counts as unavailable. Otherwise the user's delegate ids are checked in order, and the
        // first one found that is not blocked, deleted, left or unactivated gives false. Ids not
        // in the list leave the result unchanged, so [unknown, blocked, active] gives false and
        // [unknown, unknown] gives true.
        boolean isDelegateUnavailable = true;
        if (user == null) {
            isDelegateUnavailable = false;
        } else if (15 != user.type) {
            //不是审批角色
            isDelegateUnavailable = false;
        } else if (delegates == null || delegates.isEmpty() || ListUtils.isListEmpty(allAppUserList)) {
            isDelegateUnavailable = true;
        } else {
            List<String> des = delegates.get(user.id);
            if (ListUtils.isListEmpty(des)) {
                return true;
            }
            for (String s : des) {
                UserMeta userMeta = findUserById(s, allAppUserList);
                if (userMeta != null) {
                    if (userMeta.isBlocked() || userMeta.isDeleted() || userMeta.isLeave() || userMeta.isUnActivated()) {
                        isDelegateUnavailable = true;
                    } else {
                        isDelegateUnavailable = false;
                    }
                }
                if (!isDelegateUnavailable) {
                    break;
                }
            }
        }

        return isDelegateUnavailable;
    }

    /**
     * Linear search returning the first user whose id matches, or null when none does.
     */
    private static UserMeta findUserById(String id, List<UserMeta> list) {
        for (UserMeta userMeta : list) {
            if (TextUtils.equals(id, userMeta.id)) {
                return userMeta;
            }
        }
        return null;
    }

    /**
     * Uploaded files go under "images" with their URL as imageUrl. Pending files go under
     * "attachments" with a fixed version "1" and createdAt. Each key is written only when its
     * source list is non-null, and an empty list writes an empty array.
     */
    public static void putAttachmentsJson(JSONObject options, AttachmentContainer container) {
        JSONArray imagesJson = new JSONArray();
        if (container.getUploadedFiles() != null) {
            for (CommonFileModel file : container.getUploadedFiles()) {
                JSONObject image = new JSONObject();
                JsonUtils2.putObject(image, "id", file.id);
                JsonUtils2.putObject(image, "name", file.name);
                JsonUtils2.putObject(image, "type", file.type);
                JsonUtils2.putObject(image, "length", file.length);
                JsonUtils2.putObject(image, "imageUrl", file.url);
                JsonUtils2.addObject(imagesJson, image);
            }
            JsonUtils2.putObject(options, "images", imagesJson);
        }


        JSONArray attachmentsJson = new JSONArray();
        if (container.getUploadedPendingFiles() != null) {
            for (CommonFileModel file : container.getUploadedPendingFiles()) {
                JSONObject attachment = new JSONObject();
                JsonUtils2.putObject(attachment, "id", file.id);
                JsonUtils2.putObject(attachment, "version", "1");
                JsonUtils2.putObject(attachment, "name", file.name);
                JsonUtils2.putObject(attachment, "type", file.type);
                JsonUtils2.putObject(attachment, "length", file.length);
                JsonUtils2.putObject(attachment, "createdAt", file.createdAt);
                JsonUtils2.putObject(attachment, "url", file.url);
                JsonUtils2.addObject(attachmentsJson, attachment);
            }
            JsonUtils2.putObject(options, "attachments", attachmentsJson);
        }
    }

    /**
     * A "url" key wins over "src" even when it maps to null, because containsKey is checked rather
     * than the value. The other fields are copied as they are and stay null when absent.
     */
    public static CommonFileModel buildFileModel(Map<String, String> sourceFile) {
        CommonFileModel currentFile = new CommonFileModel();
        if (sourceFile.containsKey("url")) {
            currentFile.url = sourceFile.get("url");
        } else if (sourceFile.containsKey("src")) {
            currentFile.url = sourceFile.get("src");
        }
        currentFile.createdAt = sourceFile.get("createdAt");
        currentFile.id = sourceFile.get("id");
        currentFile.length = sourceFile.get("length");
        currentFile.type = sourceFile.get("type");
        currentFile.name = sourceFile.get("name");
        return currentFile;
    }
}
