/*
 * Wraps the server's deal-approval and refund-approval endpoints as independent static calls. Each
 * call builds its request, sends it through the shared REST client and turns the client's single
 * onResult callback into the caller's onSuccess or onError. Post calls send a JSON body. Get calls
 * put paging in a query map and the approval id in the path. Results arrive asynchronously: list
 * and feed calls deliver parsed lists, create calls deliver the new record id as a long, and
 * process or update calls succeed only when the response's numeric data field is positive. No
 * state is kept between calls apart from the static strings, so the methods can be called in any
 * order.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalApi {
    /**
     * Request-body key names read only by listApprovals.
     */
    private static String categoryKey = "category";
    private static String statusKey = "status";
    public static String submittedStatus = "SUBMITTED";
    public static String approvedStatus = "APPROVED";
    public static String processingStatus = "PROCESSING";
    public static String completedStatus = "COMPLETED";

    /**
     * Posts a paged filter and delivers a List of CrmApproval to onSuccess, one entry per element
     * of the response's items array, in server order. Offset and limit go as strings, so offset 20
     * and limit 10 are sent as "20" and "10". A response without an items array gives an empty
     * list rather than an error.
     */
    public static void listApprovals(Context context, String category, String status, int offset, int limit,
                                     final ResultCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put(categoryKey, category);
            object.put(statusKey, status);
            object.put("offset", String.valueOf(offset));
            object.put("limit", String.valueOf(limit));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is the JSON text of the filter; no query parameters are passed.
        PelvaraRestClient.postWithResultCallback(context, "crm-platform/schedule/approval/deal",
                null, object.toString(), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        // An empty or null errMsg means the call succeeded; any other text goes to
                        // onError unchanged.
                        if (TextUtils.isEmpty(errMsg)) {
                            List<CrmApproval> list = new ArrayList<>();
                            JSONArray jsonArray = result.optJSONArray("items");
                            if (jsonArray != null) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    // Each element is converted on its own and added even if the
                                    // conversion yields null, so the list keeps the array's order
                                    // and length.
                                    CrmApproval item = JsonUtils.fromJson(
                                            String.valueOf(jsonArray.optJSONObject(i)), CrmApproval.class
                                    );
                                    list.add(item);
                                }
                            }
                            callback.onSuccess(list);
                        } else {
                            callback.onError(errMsg);
                        }
                    }
                });
    }

    /**
     * Fetches the current user's approver entries and delivers a list of user records. Each record
     * is built from the principalIdInfo object of one item. Items without that key are skipped, so
     * the list can be shorter than the items array.
     */
    public static void listMyApprovals(Context context, final ResultCallback callback) {

        PelvaraRestClient.getWithResultCallback(context, "customer/auth/approval/my"
                , null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        if (TextUtils.isEmpty(errMsg)) {
                            List<UserMeta> list = new ArrayList<>();
                            try {
                                // getJSONArray throws when items is absent. The catch only logs,
                                // and success is still reported with whatever was collected, so a
                                // malformed response reaches onSuccess as a possibly empty list
                                // and never reaches onError.
                                JSONArray jsonArray = result.getJSONArray("items");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        if (jsonObject.has("principalIdInfo")) {
                                            UserMeta item = JsonUtils.fromJson(
                                                    String.valueOf(jsonObject.optJSONObject("principalIdInfo")), UserMeta.class
                                            );
                                            list.add(item);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onSuccess(list);

                        } else {
                            callback.onError(errMsg);
                        }
                    }
                });
    }

    /**
     * Creates a deal approval from four fields of approval, which must not be null, and delivers
     * the new id as a long. A response whose data is missing, zero or negative counts as a failure
     * with a fixed message, even though the transport succeeded.
     */
    public static void createApproval(Context context, @NonNull CrmApproval approval, final ResultCallback resultCallback) {
        JSONObject object = new JSONObject();
        try {
            object.put("customerId", approval.customerId);
            object.put("contractId", approval.contractId);
            object.put("approvedById", approval.approvedById);
            object.put("description", approval.description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "customer/approval/deal/create",
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        if (TextUtils.isEmpty(errMsg)) {
                            // optLong falls back to 0, so a missing data key takes the failure
                            // branch; data 57 gives onSuccess(57L).
                            long data = result.optLong("data", 0);
                            if (data > 0) {
                                resultCallback.onSuccess(data);
                            } else {
                                resultCallback.onError("新建失败");
                            }
                        } else {
                            resultCallback.onError(errMsg);
                        }
                    }
                });
    }

    /**
     * 审批单动态
     */
    public static void loadApprovalFeed(Context context, long approvalId, int offset, int limit,
                                        final ResultCallback callback) {
        // Paging travels as query parameters while the approval id is appended to the path; a long
        // formatted with %s prints in decimal, so id 42 gives customer/approval/deal/feed/42.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        PelvaraRestClient.getWithResultCallback(context,
                String.format("customer/approval/deal/feed/%s", approvalId),
                params,
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        // Only a null errMsg counts as success here, so an empty string goes to
                        // onError. The callback may be null. When errMsg and result are both null,
                        // no callback fires at all.
                        if (errMsg != null) {
                            if (callback != null) {
                                callback.onError(errMsg);
                            }
                        } else if (result != null) {
                            List<CrmApproval> list = new ArrayList<>();
                            List<String> operations = new ArrayList<>();
                            try {
                                // If items is missing, getJSONArray throws before operations is
                                // read, and the caught exception leaves both lists empty.
                                // Operations is optional and is only read when the key is present.
                                List<CrmApproval> approvals = JsonUtils.fromJson(result.getJSONArray("items").toString(), new TypeToken<ArrayList<CrmApproval>>() {
                                }.getType());
                                if (CollectionUtils.isNotEmpty(approvals)) {
                                    list.addAll(approvals);
                                }
                                if (result.has("operations")) {
                                    List<String> operationList = JsonUtils.fromJson(result.getJSONArray("operations").toString(), new TypeToken<ArrayList<String>>() {
                                    }.getType());
                                    if (CollectionUtils.isNotEmpty(operationList)) {
                                        operations.addAll(operationList);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (callback != null) {
                                // Delivers two non-null lists: the feed entries and the operation
                                // names returned with them.
                                callback.onSuccess(list, operations);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 审批单详情
     */
    public static void loadApproval(Context context, long approvalId,
                                    final ResultCallback callback) {

        // Fetches one approval by id. Both the item object and the operations array are needed.
        // The operation names are attached to the approval before onSuccess receives it.
        PelvaraRestClient.getWithResultCallback(context,
                String.format("customer/approval/deal/%s", approvalId),
                null,
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        if (TextUtils.isEmpty(errMsg)) {
                            List<String> operations = new ArrayList<>();
                            // optJSONObject returns null when item is absent, and String.valueOf
                            // turns that into the text "null". A null conversion result is routed
                            // to onError with a fixed message.
                            CrmApproval approval = JsonUtils.fromJson(
                                    String.valueOf(result.optJSONObject("item")),
                                    CrmApproval.class);
                            if (approval != null) {
                                try {
                                    // A missing "operations" array throws, is logged, and is
                                    // reported through onError.
                                    List<String> operationList = JsonUtils.fromJson(
                                            result.getJSONArray("operations").toString(),
                                            new TypeToken<List<String>>() {
                                            }.getType());
                                    // The parsed names are copied into a fresh ArrayList before
                                    // that list is stored on the approval.
                                    operations.addAll(operationList);
                                    approval.operations = operations;
                                    callback.onSuccess(approval);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onError("数据解析出错");
                                }
                            } else {
                                callback.onError("数据解析出错");
                            }
                        } else {
                            callback.onError(errMsg);
                        }
                    }
                });
    }

    /**
     * Posts an action on an approval with an optional rejection reason. The no-argument onSuccess
     * is called only when data is positive. A null rejectedReason leaves its key out of the body,
     * because JSONObject.put with a null value removes the mapping.
     */
    public static void processApproval(Context context, final long approvalId, String action, String rejectedReason,
                                       final ResultCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("approvalId", approvalId);
            object.put("action", action);
            object.put("rejectedReason", rejectedReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "customer/approval/deal/process",
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        if (TextUtils.isEmpty(errMsg)) {
                            // optInt falls back to 0 when data is missing or not numeric, which
                            // counts as failure; data 1 succeeds.
                            int data = result.optInt("data", 0);
                            if (data > 0) {
                                callback.onSuccess();
                            } else {
                                callback.onError("操作失败");
                            }
                        } else {
                            callback.onError(errMsg);
                        }
                    }
                });
    }

    /**
     * Sends the approval's id as approvalId together with its customer, contract, approver,
     * description and rejection reason. Success again requires a positive data value.
     */
    public static void updateApproval(Context context, CrmApproval approval, final ResultCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("approvalId", approval.id);
            object.put("customerId", approval.customerId);
            object.put("contractId", approval.contractId);
            object.put("approvedById", approval.approvedById);
            object.put("description", approval.description);
            object.put("rejectedReason", approval.rejectedReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "customer/approval/deal/update",
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        if (TextUtils.isEmpty(errMsg)) {
                            int data = result.optInt("data", 0);
                            if (data > 0) {
                                callback.onSuccess();
                            } else {
                                callback.onError("更新备注失败");
                            }
                        } else {
                            callback.onError(errMsg);
                        }
                    }
                });
    }

    /**
     * Creates a refund approval. The body is the same as in createApproval plus contractAmount,
     * and the same rule applies: a positive data long is delivered as the new id.
     */
    public static void createRefund(Context context, CrmApproval approval, final ResultCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("customerId", approval.customerId);
            object.put("contractId", approval.contractId);
            object.put("contractAmount", approval.contractAmount);
            object.put("approvedById", approval.approvedById);
            object.put("description", approval.description);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, "customer/approval/deal/refund/create",
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        if (TextUtils.isEmpty(errMsg)) {
                            long data = result.optLong("data", 0L);
                            if (data > 0) {
                                callback.onSuccess(data);
                            } else {
                                callback.onError("新建失败");
                            }
                        } else {
                            callback.onError(errMsg);
                        }
                    }
                });
    }

    /**
     * Pages and parses the refund feed the same way as loadApprovalFeed. Here an empty errMsg
     * counts as success, and a null result with no error fires no callback.
     */
    public static void loadRefundFeed(Context context, long approvalId, int offset, int limit,
                                      final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getWithResultCallback(context,
                String.format("customer/approval/deal/refund/feed/%s", approvalId),
                params,
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        if (TextUtils.isEmpty(errMsg)) {
                            if (result != null) {
                                List<CrmApproval> list = new ArrayList<>();
                                List<String> operations = new ArrayList<>();
                                try {
                                    List<CrmApproval> approvals = JsonUtils.fromJson(result.getJSONArray("items").toString(), new TypeToken<ArrayList<CrmApproval>>() {
                                    }.getType());
                                    if (CollectionUtils.isNotEmpty(approvals)) {
                                        list.addAll(approvals);
                                    }
                                    if (result.has("operations")) {
                                        List<String> operationList = JsonUtils.fromJson(result.getJSONArray("operations").toString(), new TypeToken<ArrayList<String>>() {
                                        }.getType());
                                        if (CollectionUtils.isNotEmpty(operationList)) {
                                            operations.addAll(operationList);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (callback != null) {
                                    callback.onSuccess(list, operations);
                                }
                            }
                        } else {
                            callback.onError(errMsg);
                        }

                    }
                }
        );
    }

    /**
     * Posts an action on a refund approval with the same body keys and the same positive-data rule
     * as processApproval, against the refund process path.
     */
    public static void processRefund(Context context, long approvalId, String action, String rejectedReason, final ResultCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("approvalId", approvalId);
            object.put("action", action);
            object.put("rejectedReason", rejectedReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "customer/approval/deal/refund/process",
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject result, JSONArray resultList, String message) {
                        if (TextUtils.isEmpty(errMsg)) {
                            int data = result.optInt("data", 0);
                            if (data > 0) {
                                callback.onSuccess();
                            } else {
                                callback.onError("操作失败");
                            }
                        } else {
                            callback.onError(errMsg);
                        }
                    }
                });
    }
}
