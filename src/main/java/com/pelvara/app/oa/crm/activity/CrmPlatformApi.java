/*
 * Static request helpers for a CRM platform dashboard. Each public method builds a JSON body from
 * filters, sends it through PelvaraRestClient and turns the reply into values or model lists for a
 * ResultCallback. Most methods turn a list of Contact scopes into a JSON array of contact ids
 * under "scope" and post the object's string form. A non-empty error string from the client goes
 * straight to onError, and success replies are read with opt getters or by mapping the "items"
 * array onto models through JsonUtils, Gson or field-by-field copies. Six feed methods take their
 * body from buildScopeParams, and some then add ordering keys to that same object before sending
 * it.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and every method is static, so callers use it without an instance and no call
 * depends on an earlier one.
 */
public class CrmPlatformApi {

    /**
     * Reads four customer counters for the selected scopes. The values reach onSuccess as strings
     * in the order ownedUnDeal, retention, ownedDeal, joint, so the receiving callback must read
     * its arguments in that order.
     */
    public static void getCustomerStats(Context context, List<Contact> scopes, ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // Contacts with ids 7 and 9 give the array [7,9]. An empty list sends an empty array,
            // while a null list throws NullPointerException in the for-each loop before any
            // request is made.
            JSONArray scopeArray = new JSONArray();
            for (Contact scope : scopes) {
                scopeArray.put(scope.getId());
            }
            params.put("scope", scopeArray);
        } catch (JSONException e) {
            // A JSON failure is only printed, so the request below still goes out with whatever
            // keys were added before the failure.
            e.printStackTrace();
        }
        // params + "" sends the JSONObject's toString text, e.g. {"scope":[7,9]}. The null in the
        // third position is passed the same way by every POST in this class.
        PelvaraRestClient.postWithResultCallback(context, "crm/platform/stats/customer", null, params + "",
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject object, JSONArray array, String message) {
                        // A non-empty error string from the client means failure. The response
                        // object is only read on the other branch.
                        if (!TextUtils.isEmpty(errMsg)) {
                            callback.onError(errMsg);
                        } else {
                            // optString returns an empty string for a missing key, so an absent
                            // counter reaches the callback as "" rather than null.
                            String ownedUnDeal = object.optString("ownedUnDeal");
                            String retention = object.optString("retention");
                            String ownedDeal = object.optString("ownedDeal");
                            String joint = object.optString("joint");
                            callback.onSuccess(ownedUnDeal, retention, ownedDeal, joint);
                        }
                    }
                });
    }

    /**
     * 获取平台的新增指标数据
     *
     * @param type 指标类型
     */
    public static void getPresentStats(Context context, List<Contact> scopes, final String type, String time, final ResultCallback callback) {
        // Returns one "new items" indicator for the scopes and time filter. The indicator type
        // picks the endpoint: type "customer" posts to crm/platform/stats/present/customer.
        JSONObject params = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact scope : scopes) {
                scopeArray.put(scope.getId());
            }
            params.put("scope", scopeArray);
            // time is sent as given. With org.json, putting a null value removes the key, so a
            // null time leaves it out of the body.
            params.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, String.format("crm/platform/stats/present/%s", type), null,
                params + "", new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject data, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onError(error);
                        } else {
                            // Reads the integer at key "data" of the response object. A missing or
                            // non-numeric value gives 0, which the caller cannot tell apart from a
                            // real zero.
                            int number = data.optInt("data");
                            // type is handed back with the number, so one callback shared by
                            // several indicator requests can tell which result arrived.
                            callback.onSuccess(type, number);
                        }
                    }
                });
    }

    /**
     * 获取 动态 数据
     */
    public static void getCommentFeed(Context context, List<Contact> scopes, int offset, int limit,
                                      final ResultCallback callback) {
        // Pages through the platform comment feed with offset and limit. Each item is copied into
        // a CrmCommentModel by hand rather than mapped in one step, because the nested fields need
        // separate typed parsing.
        JSONObject params = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact scope : scopes) {
                scopeArray.put(scope.getId());
            }
            params.put("scope", scopeArray);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "crm/comment/feed/platform", null,
                params + "", new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject data, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onError(error);
                        } else {
                            // One try covers the whole loop. Any item that cannot be read as an
                            // object sends the fixed parse-error message to onError instead of
                            // delivering a partial list.
                            try {
                                List<CrmCommentModel> models = new ArrayList<>();

                                JSONArray items = data.optJSONArray("items");
                                // The null check on items lets a reply without "items" end in
                                // onSuccess with an empty list rather than an exception.
                                for (int i = 0; null != items && i < items.length(); i++) {
                                    JSONObject jsonInfo = items.getJSONObject(i);
                                    if (null != jsonInfo) {
                                        CrmCommentModel model = new CrmCommentModel();
                                        // Scalar fields use opt getters, so missing numbers become
                                        // 0 and missing text becomes an empty string instead of
                                        // failing the item.
                                        model.setId(jsonInfo.optLong("id"));
                                        model.setContent(jsonInfo.optString("content"));
                                        model.setStatus(jsonInfo.optInt("status"));
                                        model.setCreatedById(jsonInfo.optLong("createdById"));
                                        model.setCreatedAt(jsonInfo.optLong("createdAt"));
                                        model.setSubType(jsonInfo.optInt("subType"));
                                        model.setSubId(jsonInfo.optLong("subId"));

                                        // The creator info, new attachments and customer names are
                                        // optional nested values. Each is parsed only when present
                                        // and otherwise leaves its setter uncalled, so those model
                                        // fields keep their defaults.
                                        JSONObject createdByIdInfo = jsonInfo.optJSONObject("createdByIdInfo");
                                        if (null != createdByIdInfo) {
                                            model.setCreatedByIdInfo(JsonUtils.fromJson(createdByIdInfo.toString(), UserMeta.class));
                                        }

                                        // 附件处理
                                        model.setAttachment(jsonInfo.optString("attachment"));
                                        JSONArray newAttachments = jsonInfo.optJSONArray("newAttachments");
                                        if (null != newAttachments) {
                                            // The anonymous TypeToken subclass keeps the generic
                                            // List<CommonFileModel> type at runtime, so the JSON
                                            // text is parsed into that element type rather than
                                            // raw maps.
                                            model.setNewAttachments(JsonUtils.fromJsonByType(newAttachments.toString(), new TypeToken<List<CommonFileModel>>() {
                                            }.getType()));
                                        }

                                        // 关联客户名称
                                        JSONArray customerNames = jsonInfo.optJSONArray("customerNames");
                                        if (null != customerNames) {
                                            model.setCustomerNames(JsonUtils.fromJsonByType(customerNames.toString(), new TypeToken<List<String>>() {
                                            }.getType()));
                                        }

                                        models.add(model);
                                    }
                                }
                                // Reached only when every item was read. An empty "items" array
                                // still succeeds with an empty list.
                                callback.onSuccess(models);

                            } catch (Exception e) {
                                callback.onError("数据解析出错");
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * # 平台
     * 获取未跟进的客户
     */
    public static void getUnfollowedCustomers(Context context, List<Contact> scope, int days, int offset, int limit, ResultCallback callback) {
        // Lists customers not followed up within the given days. For days 7, offset 0, limit 20
        // and one contact with id 5, the body holds scope [5], offset 0, limit 20 and days 7.
        JSONObject params = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact scopeItem : scope) {
                scopeArray.put(scopeItem.getId());
            }
            params.put("scope", scopeArray);
            params.put("offset", offset);
            params.put("limit", limit);
            params.put("days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "crm/platform/feed/customer/followed/un", null, params + "",
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject data, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onError(error);
                        } else {
                            // The result list starts empty and is filled only when "items" exists
                            // and CollectionUtils.isNotEmpty accepts the parsed list. onSuccess
                            // therefore receives a list that is never null.
                            List<UnfollowedCustomerModel> models = new ArrayList<>();
                            JSONArray items = data.optJSONArray("items");
                            if (null != items) {
                                // String.valueOf(items) gives the array's JSON text, which
                                // JsonUtils maps element by element onto UnfollowedCustomerModel
                                // through the TypeToken's generic type.
                                List<UnfollowedCustomerModel> customerModels = JsonUtils.fromJsonByType(String.valueOf(items),
                                        new TypeToken<List<UnfollowedCustomerModel>>() {
                                        }.getType());
                                if (CollectionUtils.isNotEmpty(customerModels)) {
                                    models.addAll(customerModels);
                                }
                            }
                            callback.onSuccess(models);
                        }
                    }
                });
    }

    /**
     * # 平台
     * 获取未回款的合同回款计划
     */
    public static void getUnpaidContractPlans(Context context, List<Contact> scope, int days, int offset, int limit, ResultCallback callback) {
        // Same request and parsing shape as getUnfollowedCustomers, with scope, offset, limit and
        // days, but posts to the unpaid contract-plan path and maps items onto ContractPlan.
        JSONObject params = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact scopeItem : scope) {
                scopeArray.put(scopeItem.getId());
            }
            params.put("scope", scopeArray);
            params.put("offset", offset);
            params.put("limit", limit);
            params.put("days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "crm/platform/feed/contract/pay/un", null, params + "",
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject data, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onError(error);
                        } else {
                            // Starts empty so a reply without "items", or one that parses to
                            // nothing, still reaches onSuccess as an empty list.
                            List<ContractPlan> models = new ArrayList<>();
                            JSONArray items = data.optJSONArray("items");
                            if (null != items) {
                                List<ContractPlan> contractPlans = JsonUtils.fromJsonByType(String.valueOf(items),
                                        new TypeToken<List<ContractPlan>>() {
                                        }.getType());
                                if (CollectionUtils.isNotEmpty(contractPlans)) {
                                    models.addAll(contractPlans);
                                }
                            }
                            callback.onSuccess(models);
                        }
                    }
                });
    }

    /**
     * 获取客户数目统计
     */
    public static void getCustomerAmount(Context context, final ResultCallback callback) {
        // Issues a GET to customer/statics/amount with no request body and no scope parameter, so
        // no caller filter affects which counts come back.
        PelvaraRestClient.getWithResultCallback(context, "customer/statics/amount", null,
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray array, String message) {
                        // The branches here are inverted compared with the other methods: an empty
                        // error string means success.
                        if (TextUtils.isEmpty(error)) {
                            // 拥有的客户数量
                            int ownedCount = response.optInt("ownedCustomerCount");
                            // 共同拥有的客户数量
                            int jointCount = response.optInt("jointCustomerCount");
                            // 下属的客户数量
                            int subCustomerCount = response.optInt("subCustomerCount");
                            // 公海客户数量
                            int retention = response.optInt("retention");
                            // 未知阶段 客户数量
                            int containsUnknownState = response.optInt("containsUnknownState", 0);

                            // 申请转入的客户数量
                            int approvedProcessingCount = response.optInt("approvedProcessingCount", 0);

                            // The callback receives six ints in a different order from the one
                            // they are read in: approvedProcessingCount, containsUnknownState,
                            // ownedCount, jointCount, subCustomerCount, retention. Reordering them
                            // here would mislabel counts on the caller's side. Each missing key
                            // yields 0.
                            callback.onSuccess(approvedProcessingCount, containsUnknownState,
                                    ownedCount, jointCount, subCustomerCount, retention);
                        } else {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 获取平台客户的统计列表
     */
    public static void getCustomerFeedStatistics(Context context, List<Contact> scope, String subType, int offset, int limit, ResultCallback callback) {
        // Unlike buildScopeParams, this body carries no time key. Ordering is fixed to createdAt
        // descending, and subType selects the statistics list through the path.
        JSONObject params = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact contact : scope) {
                scopeArray.put(contact.getId());
            }
            params.put("scope", scopeArray);
            params.put("offset", offset);
            params.put("limit", limit);
            params.put("orderDirection", "DESC");
            params.put("orderField", "createdAt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, String.format("crm/customer/feed/platform/statistics/%s", subType), null,
                params + "", new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CustomerModel> models = new ArrayList<>();
                    try {
                        // getJSONArray throws JSONException when "items" is missing or not an
                        // array. The catch below only prints it, so the caller still gets
                        // onSuccess with an empty list rather than an error.
                        JSONArray items = data.getJSONArray("items");
                        List<CustomerModel> items1 = new Gson().fromJson(items.toString(), new TypeToken<List<CustomerModel>>() {
                        }.getType());
                        // The null check keeps models non-null for onSuccess whatever Gson
                        // returns.
                        if (null != items1) {
                            models.addAll(items1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(models);
                }
            }
        });
    }

    public static void getCustomerFeedPresent(Context context, List<Contact> scope, int offset, int limit, String time,
                                              ResultCallback resultCallback) {

        // The ordering keys are added to the object returned by buildScopeParams. They travel in
        // the same body as scope, time, limit and offset and sort the feed by createdAt
        // descending.
        JSONObject params = buildScopeParams(scope, offset, limit, time);

        JsonUtils2.putObject(params, "orderField", "createdAt");
        JsonUtils2.putObject(params, "orderDirection", "DESC");

        PelvaraRestClient.postWithResultCallback(context, "crm/customer/feed/platform/present", null,
                params + "", new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    resultCallback.onError(error);
                } else {
                    List<CustomerModel> models = new ArrayList<>();
                    try {
                        // Missing items behaves as in getCustomerFeedStatistics: the exception is
                        // printed and an empty list is delivered instead of an error.
                        JSONArray items = data.getJSONArray("items");
                        List<CustomerModel> items1 = new Gson().fromJson(items.toString(),
                                new TypeToken<List<CustomerModel>>() {
                        }.getType());
                        if (null != items1) {
                            models.addAll(items1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultCallback.onSuccess(models);
                }
            }
        });
    }

    public static void getContactFeedPresent(Context context, List<Contact> scope, int offset, int limit,
                                             String time, ResultCallback resultCallback) {

        // Same body as getCustomerFeedPresent, including createdAt descending ordering, but posts
        // to the contact feed path.
        JSONObject params = buildScopeParams(scope, offset, limit, time);

        JsonUtils2.putObject(params, "orderField", "createdAt");
        JsonUtils2.putObject(params, "orderDirection", "DESC");

        PelvaraRestClient.postWithResultCallback(context, "crm/contact/feed/platform/present",
                null, params + "", new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject data, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            resultCallback.onError(error);
                        } else {
                            // ContactModel items are mapped through JsonUtils rather than Gson.
                            // The list handed on starts empty and is never null.
                            List<ContactModel> models = new ArrayList<>();
                            try {
                                JSONArray items = data.getJSONArray("items");
                                List<ContactModel> items1 = JsonUtils.fromJsonByType(items.toString(),
                                        new TypeToken<List<ContactModel>>() {
                                        }.getType());
                                if (null != items1) {
                                    models.addAll(items1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // With a null resultCallback the parsed list is dropped instead of
                            // throwing on this branch.
                            if (resultCallback != null) {
                                resultCallback.onSuccess(models);
                            }
                        }
                    }
                });
    }

    /**
     * 获取外出回访数据
     */
    public static void getOutdoorCommentFeed(Context context, List<Contact> scope, int offset, int limit,
                                             String time, ResultCallback resultCallback) {


        // Sends only scope, time, limit and offset, with no ordering keys. The OUTDOOR subtype is
        // fixed in the path, so this method cannot request other comment kinds.
        JSONObject params = buildScopeParams(scope, offset, limit, time);

        PelvaraRestClient.postWithResultCallback(context, "crm/comment/feed/platform/statistics/present/OUTDOOR",
                        null,
                        params + "",
                        new PelvaraRestClient.ResultCallback() {
                            @Override
                            public void onResult(String error, JSONObject data, JSONArray jsonArray, String message) {
                                if (!TextUtils.isEmpty(error)) {
                                    resultCallback.onError(error);
                                } else {
                                    final List<CrmCommentModel> models = new ArrayList<>();
                                    // A failure part-way through is only printed, and onSuccess
                                    // still runs with the items parsed so far. If the third item
                                    // is not an object, the first two are delivered.
                                    try {
                                        JSONArray items = data.getJSONArray("items");
                                        // The length check skips the loop for an empty array. A
                                        // missing "items" key throws from getJSONArray first and
                                        // ends in an empty success.
                                        if (items != null && items.length() > 0) {
                                            for (int i = 0, l = items.length(); i < l; i++) {
                                                final JSONObject jsonInfo = items.getJSONObject(i);
                                                final CrmCommentModel model = new CrmCommentModel();
                                                model.setId(jsonInfo.optLong("id"));
                                                model.setContent(jsonInfo.optString("content"));
                                                model.setStatus(jsonInfo.optInt("status"));
                                                model.setCreatedById(jsonInfo.optLong("createdById"));
                                                model.setCreatedAt(jsonInfo.optLong("createdAt"));
                                                model.setSubType(jsonInfo.optInt("subType"));
                                                model.setSubId(jsonInfo.optLong("subId"));

                                                // The optional nested fields are handled as in
                                                // getCommentFeed: creator info, attachments and
                                                // customer names are parsed only when present.
                                                final JSONObject createdByIdInfo = jsonInfo.optJSONObject("createdByIdInfo");
                                                if (null != createdByIdInfo) {
                                                    model.setCreatedByIdInfo(JsonUtils.fromJson(createdByIdInfo.toString(), UserMeta.class));
                                                }
                                                // 附件处理
                                                model.setAttachment(jsonInfo.optString("attachment"));
                                                JSONArray newAttachments = jsonInfo.optJSONArray("newAttachments");
                                                if (null != newAttachments) {
                                                    model.setNewAttachments(JsonUtils.fromJsonByType(newAttachments.toString(),
                                                            new TypeToken<List<CommonFileModel>>() {
                                                            }.getType()));
                                                }

                                                // 关联客户名称
                                                JSONArray customerNames = jsonInfo.optJSONArray("customerNames");
                                                if (null != customerNames) {
                                                    model.setCustomerNames(JsonUtils.fromJsonByType(customerNames.toString(),
                                                            new TypeToken<List<String>>() {
                                                            }.getType()));
                                                }

                                                models.add(model);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    resultCallback.onSuccess(models);
                                }
                            }
                        });
    }

    /**
     * 获取审批动态数据
     */
    public static void getApprovalDealFeed(Context context, List<Contact> scope, int offset, int limit,
                                           String time, ResultCallback resultCallback) {
        // The body has no ordering keys. Items are mapped onto CrmApproval through a TypeToken of
        // ArrayList, and the result is copied into a fresh list.
        JSONObject params = buildScopeParams(scope, offset, limit, time);

        PelvaraRestClient.postWithResultCallback(context, "crm/approval/deal/feed/platform/present",
                null, params + "", new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject data, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            resultCallback.onError(error);
                        } else {
                            List<CrmApproval> models = new ArrayList<>();
                            try {
                                JSONArray items = data.getJSONArray("items");
                                List<CrmApproval> tempModels = JsonUtils.fromJsonByType(items.toString(),
                                        new TypeToken<ArrayList<CrmApproval>>() {
                                        }.getType());
                                if (CollectionUtils.isNotEmpty(tempModels)) {
                                    models.addAll(tempModels);
                                }
                            } catch (final Exception e) {
                                // Any exception in the try block, whether a missing items key or a
                                // failure inside JsonUtils, leaves models empty, and onSuccess
                                // still fires with that empty list.
                                e.printStackTrace();
                            }
                            resultCallback.onSuccess(models);
                        }
                    }
                });
    }

    /**
     * 获取合同动态数据
     */
    public static void getContractFeed(Context context, List<Contact> scope, int offset, int limit,
                                       String time, ResultCallback resultCallback) {
        // Same request shape as getCustomerFeedPresent, with createdAt descending ordering, but
        // posts to the contract feed path and maps items onto ContractModel.
        JSONObject params = buildScopeParams(scope, offset, limit, time);

        JsonUtils2.putObject(params, "orderField", "createdAt");
        JsonUtils2.putObject(params, "orderDirection", "DESC");

        PelvaraRestClient.postWithResultCallback(context, "crm/contract/feed/platform/present", null,
                params + "", new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject data, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            resultCallback.onError(error);
                        } else {
                            List<ContractModel> models = new ArrayList<>();
                            try {
                                JSONArray items = data.getJSONArray("items");
                                List<ContractModel> tempModels = JsonUtils.fromJsonByType(items.toString(),
                                        new TypeToken<ArrayList<ContractModel>>() {
                                        }.getType());
                                if (CollectionUtils.isNotEmpty(tempModels)) {
                                    models.addAll(tempModels);
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                            // Unlike the tour and retention feeds, parse failures end in success
                            // with an empty list, so the caller cannot tell them from a genuinely
                            // empty page.
                            resultCallback.onSuccess(models);
                        }
                    }
                });
    }

    /**
     * 获取商机动态数据
     */
    public static void getOpportunityFeed(Context context, List<Contact> scope, int offset, int limit,
                                          String time, ResultCallback resultCallback) {

        // Same request shape as getContractFeed, but posts to the opportunity feed path and maps
        // items onto OpportunityModel, with the same empty-list result on any failure.
        JSONObject params = buildScopeParams(scope, offset, limit, time);

        JsonUtils2.putObject(params, "orderField", "createdAt");
        JsonUtils2.putObject(params, "orderDirection", "DESC");

        PelvaraRestClient.postWithResultCallback(context, "crm/opportunity/feed/platform/present", null,
                params + "", new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject data, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            resultCallback.onError(error);
                        } else {
                            List<OpportunityModel> models = new ArrayList<>();
                            try {
                                JSONArray items = data.getJSONArray("items");
                                List<OpportunityModel> tempModels = JsonUtils.fromJsonByType(items.toString(),
                                        new TypeToken<ArrayList<OpportunityModel>>() {
                                        }.getType());
                                if (CollectionUtils.isNotEmpty(tempModels)) {
                                    models.addAll(tempModels);
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                            resultCallback.onSuccess(models);
                        }
                    }
                });
    }

    /**
     * 构建scope, offset, limit, time的jsonObject
     */
    private static JSONObject buildScopeParams(List<Contact> scopeCollection, int offset, int limit, String time) {
        // Shared by six feed methods. Contact ids 3 and 4 with offset 20, limit 10 and a time
        // string give scope [3,4], that time, limit 10 and offset 20. Callers may add further keys
        // to the returned object before sending it.
        JSONObject params = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (final Contact scope : scopeCollection) {
                scopeArray.put(scope.getId());
            }
            params.put("scope", scopeArray);
            params.put("time", time);
            params.put("limit", limit);
            params.put("offset", offset);
        } catch (JSONException e) {
            // A JSON failure is printed and the partly filled object is still returned, so callers
            // never receive null and can append keys safely.
            e.printStackTrace();
        }
        return params;
    }

    public static void getTourCustomerStats(Context context, List<Contact> scopes, ResultCallback callback) {

        // Sends only the scope and expects an "items" array of name/value pairs. Those pairs are
        // handed on as generic maps rather than a model type.
        JSONObject params = new JSONObject();
        try {
            final JSONArray scopeArray = new JSONArray();
            for (final Contact scope : scopes) {
                scopeArray.put(scope.getId());
            }
            params.put("scope", scopeArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "crm/platform/stats/tourc/customer", null, params + "",
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject object, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            callback.onError(errMsg);
                        } else {
                            try {
                                // Each item becomes a map with exactly the keys name and value,
                                // both strings. A missing field becomes an empty string, so
                                // [{"name":"A","value":3}] yields one map whose value is "3".
                                final List<Map<String, String>> stats = new ArrayList<>();
                                // A missing items key throws here and reaches onError with the
                                // parse-error message rather than an empty success.
                                final JSONArray items = object.getJSONArray("items");

                                if (null != items) {
                                    for (int i = 0, l = items.length(); i < l; i++) {

                                        final JSONObject item = items.getJSONObject(i);
                                        final String name = item.optString("name");
                                        final String value = item.optString("value");

                                        final Map<String, String> data = new HashMap<>();
                                        data.put("name", name);
                                        data.put("value", value);
                                        stats.add(data);
                                    }
                                }
                                callback.onSuccess(stats);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError("数据解析出错");
                            }
                        }
                    }
                });
    }

    /**
     * 按 updatedAt 倒序获取客户列表
     */
    public static void getTourCustomerFeed(Context context, List<Contact> scopes, String timeType, int offset, int limit,
                                           ResultCallback callback) {

        // Orders by updatedAt descending, unlike the createdAt feeds, and puts timeType into the
        // path. This body carries no time key.
        JSONObject params = new JSONObject();
        try {
            final JSONArray scopeArray = new JSONArray();
            for (final Contact scope : scopes) {
                scopeArray.put(scope.getId());
            }
            params.put("scope", scopeArray);
            params.put("orderField", "updatedAt");
            params.put("orderDirection", "DESC");
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, String.format("crm/customer/feed/platform/tourc/%s", timeType), null, params + "",
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject object, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            callback.onError(errMsg);
                        } else {
                            final List<CustomerModel> datas = new ArrayList<>();
                            try {
                                // A missing items key ends in onError with the parse-error message
                                // instead of an empty success.
                                final JSONArray items = object.getJSONArray("items");
                                final List<CustomerModel> customerModels = new Gson().fromJson(items.toString(), new TypeToken<List<CustomerModel>>() {
                                }.getType());
                                if (null != customerModels) {
                                    datas.addAll(customerModels);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError("数据解析出错");
                                // Without this return, one request would produce onError followed
                                // by onSuccess with an empty list.
                                return;
                            }
                            callback.onSuccess(datas);
                        }
                    }
                });
    }

    /**
     * 获取滞留回落客户列表
     */
    public static void getRetentionFallCustomers(Context context, List<Contact> scopes, String subType, int offset, int limit,
                                                 final ResultCallback callback) {
        // No time or ordering keys are sent. subType goes into the retention-fall path, and paging
        // uses offset and limit only.
        JSONObject params = new JSONObject();
        try {
            JSONArray scopeArray = new JSONArray();
            for (Contact scope : scopes) {
                scopeArray.put(scope.getId());
            }
            params.put("scope", scopeArray);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, String.format("crm/customer/feed/platform/retention/fall/%s", subType), null,
                params + "", new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject object, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            callback.onError(errMsg);
                        } else {
                            final List<CustomerModel> datas = new ArrayList<>();
                            try {
                                final JSONArray items = object.getJSONArray("items");
                                final List<CustomerModel> customerModels = new Gson().fromJson(items.toString(), new TypeToken<List<CustomerModel>>() {
                                }.getType());
                                if (null != customerModels) {
                                    datas.addAll(customerModels);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError("数据解析出错");
                                // As in getTourCustomerFeed, returning here keeps the callback to
                                // a single outcome per request.
                                return;
                            }

                            callback.onSuccess(datas);
                        }
                    }
                });
    }
}
