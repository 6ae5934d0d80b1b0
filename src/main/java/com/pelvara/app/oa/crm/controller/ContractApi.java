/*
 * Wraps the CRM contract REST endpoints. Each static method builds query parameters or a JSON
 * body, issues one GET or POST through PelvaraRestClient, and turns the ResultCallback reply into
 * models handed to a ContractCallback. A non-empty error string from the client is passed straight
 * to onFail. Otherwise the reply is parsed into a Map, List, Object[], id or model whose shape
 * depends on the method, so callers must cast onSuccess's argument to match. Reads that return
 * operations include the item only when the matching access code, such as CONTRACT_ACCESS, is
 * present. Create and update calls for contracts, payment plans and payment records build
 * near-identical bodies, so a field change usually has to be mirrored across the paired methods.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.ContractStatisticModel2;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonArrayUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static request methods. Nothing is cached between calls, so each call goes
 * to the server and reports only through the callback passed to it.
 */
public class ContractApi {

    /**
     * 获取创建合同的权限
     */
    public static void getCreatePreInfo(final Context context, long customerId, final ContractCallback callback) {
        // A customerId of 0 counts as no customer and leaves the map empty, so the pre-check is
        // then sent without a customer parameter.
        final HashMap<String, String> params = new HashMap<String, String>();
        if (customerId != 0) {
            params.put("customerId", String.valueOf(customerId));
        }
        // A GET with query params. Every reply arrives in this one ResultCallback, where a
        // non-empty error string means the request failed.
        PelvaraRestClient.getWithResultCallback(context, "crm/contract/create/pre", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    // Keys handed to onSuccess are isCreate, message and customFieldView, plus
                    // fieldRule only when the reply has that object. isCreate is 0 when the server
                    // omits it, because optInt defaults to 0. A null jsonObject would throw inside
                    // the try and end in onFail through the catch.
                    final Map<String, Object> data = new HashMap<String, Object>();
                    try {
                        data.put("isCreate", jsonObject.optInt("isCreate"));
                        data.put("message", jsonObject.optString("message"));
                        data.put("customFieldView", jsonObject.optString("customFieldView"));
                        JSONObject fieldRule = jsonObject.optJSONObject("fieldRule");
                        if (fieldRule != null) {
                            // Only the raw items string is stored, so callers parse it themselves.
                            // getContractView, by contrast, parses its field rules into objects.
                            data.put("fieldRule", fieldRule.optString("items"));
                        }
                        callback.onSuccess(data);
                    } catch (Exception e) {
                        callback.onFail("数据解析出错");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 与我相关合同
     */
    public static void getMyContracts(final Context context, String category, int offset, int limit, FilterQuery query, final ContractCallback callback) {
        // The filter built from the query is extended in place with category and the paging
        // window. If a put throws, the exception is printed and the request still goes out with
        // whichever keys were already set.
        JSONObject filter = CrmFilters.toJson(query);
        try {
            filter.put("category", category);
            filter.put("offset", offset);
            filter.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The filter is sent as the POST body text, and the query params are null. String.valueOf
        // renders the JSONObject as JSON.
        PelvaraRestClient.postWithResultCallback(context, "contract/web/filter/my", null, String.valueOf(filter), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    // If fromJson yields null, addAll throws a NullPointerException. The catch
                    // then turns that into onFail as well.
                    List<ContractModel> items = new ArrayList<ContractModel>();
                    try {
                        // On a parse failure onFail runs in the catch and onSuccess is skipped.
                        items.addAll((List<ContractModel>) JsonUtils.fromJson(String.valueOf(jsonObject.getJSONArray("items")), new TypeToken<List<ContractModel>>() {
                        }.getType()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail("数据解析出错");
                        return;
                    }
                    // Reached only when the items parsed.
                    callback.onSuccess(items);
                }
            }
        });
    }

    /**
     * 下属的合同列表
     */
    public static void getSubContracts(final Context context, int offset, int limit, FilterQuery query, final ContractCallback callback) {
        // Same flow as getMyContracts, except that no category key is added for this endpoint.
        JSONObject filter = CrmFilters.toJson(query);
        try {
            filter.put("offset", offset);
            filter.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same body layout as the "my" list, posted to the sub endpoint. Offset and limit travel
        // inside the body, not as query params.
        PelvaraRestClient.postWithResultCallback(context, "contract/web/filter/sub", null, String.valueOf(filter), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    List<ContractModel> items = new ArrayList<ContractModel>();
                    try {
                        // Same as the "my" list: a parse failure calls onFail and skips onSuccess.
                        items.addAll((List<ContractModel>) JsonUtils.fromJson(String.valueOf(jsonObject.getJSONArray("items")), new TypeToken<List<ContractModel>>() {
                        }.getType()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail("数据解析出错");
                        return;
                    }
                    // Reached only when the items parsed.
                    callback.onSuccess(items);
                }
            }
        });
    }

    /**
     * 客户关联合同
     */
    public static void getCustomerContractFeed(final Context context, long customerId, int offset, int limit, final ContractCallback callback) {
        // customerId is sent twice, once in the path and once as a query parameter, together with
        // the offset/limit paging window.
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", String.valueOf(customerId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getWithResultCallback(context, String.format("contract/feed/customer/%s", customerId),
                params, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                        } else {
                            List<ContractModel> items = new ArrayList<ContractModel>();
                            List<String> operations = new ArrayList<>();

                            // The "operations" key is put into the result map only when the reply
                            // carries that array. An absent array leaves the local list empty,
                            // which also hides the contracts below.
                            JSONArray operationsArray = jsonObject.optJSONArray("operations");
                            Map<String, Object> datas = new HashMap<>();
                            if (operationsArray != null) {
                                for (int i = 0; i < operationsArray.length(); i++) {
                                    operations.add(operationsArray.optString(i));
                                }
                                datas.put("operations", operations);
                            }

                            JSONArray itemsArray = jsonObject.optJSONArray("items");
                            // Contracts are exposed only with CONTRACT_ACCESS. Without it, or
                            // without an items array, the map has no "contracts" key, so callers
                            // must check for the key being absent rather than for an empty list. A
                            // null parse result still stores an empty list.
                            if (operations.contains("CONTRACT_ACCESS") && itemsArray != null) {
                                List<ContractModel> items1 = (List<ContractModel>) JsonUtils.fromJson(itemsArray.toString(),new TypeToken<List<ContractModel>>(){}.getType());
                                if (items1 != null) {
                                    items.addAll(items1);
                                }
                                datas.put("contracts", items);
                            }

                            // onSuccess receives the map even when both keys are missing. For
                            // example, a reply with neither array yields an empty map, not a
                            // failure.
                            callback.onSuccess(datas);
                        }
                    }
                });
    }


    /**
     * 废弃合同
     */
    public static void deleteContract(final Context context, long contractId, final ContractCallback callback) {
        // The id is formatted into the path and the POST carries no body. The reply's content is
        // not read.
        PelvaraRestClient.postWithResultCallback(context, String.format("contract/%s/delete", contractId),
                null, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    // Integer 0 is passed, so callers learn only that the call succeeded.
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * 获取合同操作+合同详情
     */
    public static void getContractPortal(final Context context, long contractId, final ContractCallback callback) {
        // Uses the contract/{id}/portal path. The result is a two-element array rather than the
        // Map returned by getContractView.
        PelvaraRestClient.getWithResultCallback(context, String.format("contract/%s/portal", contractId),
                null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String errorMessage) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                        } else {
                            ContractModel itemBean = null;
                            // When the reply has no message, the text from the
                            // crm_no_permission_view_contract resource is used. A reply that
                            // withholds the contract still yields readable text.
                            String message = jsonObject.optString("message", context.getResources().getString(R.string.crm_no_permission_view_contract));
                            List<String> operations = new ArrayList<>();
                            JSONArray operationsArray = jsonObject.optJSONArray("operations");
                            // Access codes are copied out in order. An absent or empty array
                            // leaves operations empty, and then the contract is not parsed below.
                            if (operationsArray != null && operationsArray.length() > 0) {
                                int length = operationsArray.length();
                                for (int i = 0; i < length; i++) {
                                    operations.add(operationsArray.optString(i));
                                }
                            }

                            JSONObject item = jsonObject.optJSONObject("item");
                            // The item is parsed only with CONTRACT_ACCESS. The same operations
                            // list is then attached to the model, so whoever receives it can read
                            // the permissions from it.
                            if (operations.contains("CONTRACT_ACCESS")) {
                                itemBean = JsonUtils.fromJson(item.toString(), ContractModel.class);
                                if (itemBean != null) {
                                    itemBean.operations = operations;
                                }
                            }
                            // Index 0 holds the ContractModel, or null when access is missing or
                            // parsing gave nothing. Index 1 holds the message string.
                            Object[] datas = {itemBean, message};
                            callback.onSuccess(datas);
                        }
                    }
                });
    }

    /**
     * 获取单个合同结构
     */
    public static void getContractView(final Context context, long contractId, final ContractCallback callback) {
        // Uses the crm/contract/{id}/view path, unlike getContractPortal's contract/{id}/portal.
        // The result here is a Map.
        PelvaraRestClient.getWithResultCallback(context, String.format("crm/contract/%s/view", contractId),
                null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                        } else {
                            Map<String, Object> data = new HashMap<>();
                            List<String> operations = new ArrayList<>();
                            ContractModel item = null;
                            ArrayList<Object> fieldRule = new ArrayList<>();

                            // All parsing runs inside one try. Any exception therefore ends in
                            // onFail, and no partial map is delivered.
                            try {
                                JSONArray operationsArray = jsonObject.optJSONArray("operations");
                                if (operationsArray != null && operationsArray.length() > 0) {
                                    int length = operationsArray.length();
                                    for (int i = 0; i < length; i++) {
                                        operations.add(operationsArray.optString(i));
                                    }
                                }

                                // Stored under "operation" in the singular, unlike the
                                // "operations" key built by getCustomerContractFeed. Callers must
                                // read this exact key.
                                data.put("operation", operations);

                                JSONObject itemJson = jsonObject.optJSONObject("item");

                                if (operations.contains("CONTRACT_ACCESS")) {
                                    item = JsonUtils.fromJson(String.valueOf(itemJson), ContractModel.class);

                                    if (item != null) {
                                        // unPaidAmount is derived locally rather than read from
                                        // the reply. For example, totalAmount 1000 with paidAmount
                                        // 300 gives 700.
                                        item.unPaidAmount = item.totalAmount - item.paidAmount;
                                        // Custom fields come from two sibling strings on the item,
                                        // customFieldList and customField. CustomFieldViewBuilder
                                        // combines them into the model's field list, which
                                        // createContract and updateContract later serialize back
                                        // into customValueList.
                                        item.crmCustomFieldModels = CustomFieldViewBuilder.parseCustomFields(itemJson.optString("customFieldList"), itemJson.optString("customField"));
                                    }

                                    data.put("contract", item);
                                    // fieldRule is the parsed items array when the reply has a
                                    // fieldRule object; otherwise it is the empty list declared
                                    // above. With access the key is therefore always present.
                                    JSONObject fieldRuleJo = jsonObject.optJSONObject("fieldRule");
                                    data.put("fieldRule", fieldRuleJo != null ?
                                            CustomFieldViewBuilder.parseFieldRules(String.valueOf(fieldRuleJo.optJSONArray("items"))) : fieldRule);
                                }

                                // Without CONTRACT_ACCESS the map holds only "operation".
                                callback.onSuccess(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFail("数据解析出错");
                            }
                        }
                    }
                });
    }

    /**
     * 创建合同
     */
    public static void createContract(final Context context, ContractModel item, final ContractCallback callback) {
        // Body for contract/create. customerId, name, totalAmount and discount are always written.
        // Optional keys are skipped when they hold their unset value: 0 for dates, -1 for payType,
        // and null or empty for strings and objects.
        JSONObject jo = new JSONObject();
        try {
            jo.put("customerId", item.customerId);
            // An opportunity id of 0 or below counts as no linked opportunity, so the key is
            // omitted.
            if (item.opportunity != null && item.opportunity.getId() > 0L) {
                jo.put("opportunityId", item.opportunity.getId());
            }
            jo.put("name", item.name);
            // The amount is sent as a string with at most two decimals and a dot separator,
            // whatever the device locale. For example, 1234.567 becomes "1234.57" and 1500.0
            // becomes "1500". A locale whose separator is a comma cannot change this, because the
            // symbols are pinned to Locale.US.
            jo.put("totalAmount", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(item.totalAmount));
            jo.put("discount", item.discount);
            if (item.payType!=-1){
                jo.put("payType", item.payType);
            }
            if (item.signedDate != 0) {
                jo.put("signedDate", item.signedDate);
            }
            if (item.signedPersonInfo != null) {
                // Only the signing person's id is sent, not the whole info object.
                jo.put("signedPerson", item.signedPersonInfo.id);
            }
            if (!TextUtils.isEmpty(item.customerSignedPerson)) {
                jo.put("customerSignedPerson", item.customerSignedPerson);
            }

            if (item.startDate != 0) {
                jo.put("startDate", item.startDate);
            }
            if (item.endDate != 0) {
                jo.put("endDate", item.endDate);
            }
            if (!TextUtils.isEmpty(item.contractNum)) {
                jo.put("contractNum", item.contractNum);
            }
            if (!TextUtils.isEmpty(item.description)) {
                jo.put("description", item.description);
            }
            if (item.attachments != null) {
                // attachments is put unchanged. newAttachments goes through JsonUtils.toJson and
                // then JsonArrayUtils.parseJSONArray before it is put.
                jo.put("attachments", item.attachments);
            }
            if (item.newAttachments != null) {
                jo.put("newAttachments", JsonArrayUtils.parseJSONArray(JsonUtils.toJson(item.newAttachments)));
            }

            //自定义字段
            List<CrmCustomFieldModel> fieldModels = item.crmCustomFieldModels;
            JSONArray customValueItemList = new JSONArray();
            if (fieldModels != null) {
                JSONObject fields = null;
                for (CrmCustomFieldModel field : fieldModels) {
                    fields = new JSONObject();
                    // Types 1, 4 and 7 send the field's value unchanged. Every other type is
                    // handled as an option field in the default branch.
                    switch (field.type) {
                        case 1:
                        case 4:
                        case 7:
                            fields.put("id", field.id);
                            fields.put("type", field.type);
                            fields.put("value", field.value);
                            break;
                        default:
                            //选项类字段：提交选中项 id，逗号分隔
                            fields.put("id", field.id);
                            fields.put("type", field.type);
                            // For option fields, field.optionList must be non-null. Selected ids
                            // are joined with commas and the trailing comma is removed, so ids 3
                            // and 5 give "3,5". With no selection the entry carries only id and
                            // type, with no value key.
                            if (field.optionList.selectedItemList != null && field.optionList.selectedItemList.size() > 0) {
                                StringBuilder sb = new StringBuilder();
                                for (DictItem ditem : field.optionList.selectedItemList) {
                                    sb.append(ditem.getId() + ",");
                                }
                                sb.deleteCharAt(sb.length() - 1);
                                fields.put("value", sb.toString());
                            }
                            break;
                    }
                    // One entry is added per custom field, in list order, even when it has no
                    // value.
                    customValueItemList.put(fields);
                }
            }
            // The entries end up nested as customValueList.customValueItemList. The wrapper is
            // sent even when there are no custom fields, holding an empty array.
            JSONObject customValueList = new JSONObject();
            customValueList.put("customValueItemList", customValueItemList);

            jo.put("customValueList", customValueList);

        } catch (JSONException e) {
            // A JSONException skips the remaining puts, but the request below is still sent with
            // the partial body.
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, "contract/create", null, String.valueOf(jo), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    // The new contract's id is read from "data". onSuccess receives 0 when the
                    // reply lacks it.
                    long contractId = jsonObject.optLong("data", 0L);
                    callback.onSuccess(contractId);
                }
            }
        });
    }

    /**
     * 编辑合同
     */
    public static void updateContract(final Context context, ContractModel item, final ContractCallback callback) {
        // Builds the same body as createContract, key for key. A field added to one builder needs
        // adding to the other.
        JSONObject jo = new JSONObject();
        try {
            jo.put("customerId", item.customerId);
            if (item.opportunity != null && item.opportunity.getId() > 0L) {
                jo.put("opportunityId", item.opportunity.getId());
            }
            jo.put("name", item.name);
            jo.put("totalAmount", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(item.totalAmount));
            jo.put("discount", item.discount);
            if (item.payType!=-1){
                jo.put("payType", item.payType);
            }
            if (item.signedDate != 0) {
                jo.put("signedDate", item.signedDate);
            }
            if (item.signedPersonInfo != null) {
                jo.put("signedPerson", item.signedPersonInfo.id);
            }
            if (!TextUtils.isEmpty(item.customerSignedPerson)) {
                jo.put("customerSignedPerson", item.customerSignedPerson);
            }

            if (item.startDate != 0) {
                jo.put("startDate", item.startDate);
            }
            if (item.endDate != 0) {
                jo.put("endDate", item.endDate);
            }
            if (!TextUtils.isEmpty(item.contractNum)) {
                jo.put("contractNum", item.contractNum);
            }
            if (!TextUtils.isEmpty(item.description)) {
                jo.put("description", item.description);
            }
            if (item.attachments != null) {
                jo.put("attachments", item.attachments);
            }
            if (item.newAttachments != null) {
                jo.put("newAttachments", JsonArrayUtils.parseJSONArray(JsonUtils.toJson(item.newAttachments)));
            }

            //自定义字段
            List<CrmCustomFieldModel> fieldModels = item.crmCustomFieldModels;
            JSONArray customValueItemList = new JSONArray();
            if (fieldModels != null) {
                JSONObject fields = null;
                for (CrmCustomFieldModel field : fieldModels) {
                    fields = new JSONObject();
                    switch (field.type) {
                        case 1:
                        case 4:
                        case 7:
                            fields.put("id", field.id);
                            fields.put("type", field.type);
                            fields.put("value", field.value);
                            break;
                        default:
                            //选项类字段：提交选中项 id，逗号分隔
                            fields.put("id", field.id);
                            fields.put("type", field.type);
                            if (field.optionList.selectedItemList != null && field.optionList.selectedItemList.size() > 0) {
                                StringBuilder sb = new StringBuilder();
                                for (DictItem ditem : field.optionList.selectedItemList) {
                                    sb.append(ditem.getId() + ",");
                                }
                                sb.deleteCharAt(sb.length() - 1);
                                fields.put("value", sb.toString());
                            }
                            break;
                    }
                    customValueItemList.put(fields);
                }
            }
            JSONObject customValueList = new JSONObject();
            customValueList.put("customValueItemList", customValueItemList);

            jo.put("customValueList", customValueList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The contract is addressed by item.id in the path; the body itself has no id key.
        PelvaraRestClient.postWithResultCallback(context, String.format("contract/%s/update", item.id), null, jo.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    // Only success is signalled. The updated contract is not returned, so a new
                    // read is needed to see server-side values.
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * 获取回款计划列表
     */
    public static void getContractPlanFeed(final Context context, long contractId, final ContractCallback callback) {
        // Fetches the payment plans of one contract. The contract id goes in the path and no query
        // params are sent.
        PelvaraRestClient.getWithResultCallback(context,
                String.format("contract/%s/plan/feed", contractId),
                null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                        } else {
                            try {
                                // Each element is parsed separately, and a null result for one
                                // element is skipped. A non-object element makes getJSONObject
                                // throw, and then the whole call ends in onFail instead of
                                // returning a partial list.
                                List<ContractPlan> items = new ArrayList<ContractPlan>();
                                JSONArray list = jsonObject.optJSONArray("items");

                                // A missing or empty items array yields an empty list passed to
                                // onSuccess, not a failure.
                                if (list != null && list.length() > 0) {
                                    for (int i = 0; i < list.length(); i++) {
                                        ContractPlan item = JsonUtils.fromJson(list.getJSONObject(i).toString(), ContractPlan.class);
                                        if (item != null) {
                                            items.add(item);
                                        }
                                    }
                                }
                                callback.onSuccess(items);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFail("数据解析出错");
                            }
                        }
                    }
                });
    }

    /**
     * 合同跟进列表
     */
    public static void getContractFollowupFeed(final Context context, long contractId, int offset, int limit, final ContractCallback callback) {
        // Paging is sent as query parameters, while the contract id goes in the path.
        Map<String, String> param = new HashMap<>();
        param.put("offset", String.valueOf(offset));
        param.put("limit", String.valueOf(limit));
        PelvaraRestClient.getWithResultCallback(context, String.format("followup/feed/contract/%s", contractId),
                param, new PelvaraRestClient.ResultCallback() {

                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            // On this error path a null callback is allowed, and the error is then
                            // dropped.
                            if (null != callback)
                                callback.onFail(error);
                        } else {
                            List<CrmCommentModel> items = new ArrayList<CrmCommentModel>();
                            List<String> operations = new ArrayList<>();
                            JSONArray jsonArray1 = jsonObject.optJSONArray("items");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                // Each follow-up is built field by field instead of through one
                                // Gson pass. content and attachment default to an empty string,
                                // and the numeric fields default to 0 when absent.
                                int length = jsonArray1.length();
                                for (int i = 0; i < length; i++) {
                                    // The try wraps each element separately. A JSONException from
                                    // one element skips only that follow-up, and the loop goes on
                                    // with the rest.
                                    try {
                                        JSONObject object = jsonArray1.getJSONObject(i);
                                        CrmCommentModel commentModel = new CrmCommentModel();
                                        commentModel.setId(object.optLong("id"));
                                        commentModel.setCreatedById(object.optLong("createdById"));
                                        JSONObject createdByIdInfo = object.optJSONObject("createdByIdInfo");
                                        // Creator details are set only when the element nests a
                                        // createdByIdInfo object.
                                        if (createdByIdInfo != null)
                                            commentModel.setCreatedByIdInfo(JsonUtils.fromJson(createdByIdInfo.toString(), UserMeta.class));
                                        commentModel.setCreatedAt(object.optLong("createdAt"));
                                        commentModel.setSubType(object.optInt("subType"));
                                        commentModel.setSubId(object.optLong("subId"));
                                        commentModel.setContent(object.optString("content", ""));
                                        commentModel.setAssociateId(object.optString("associateId"));
                                        commentModel.setAttachment(object.optString("attachment", ""));
                                        commentModel.setReplyCount(object.optInt("replyCount"));
                                        commentModel.setLikeCount(object.optInt("likeCount"));
                                        commentModel.setStatus(object.optInt("status"));
                                        JSONArray attachments = object.optJSONArray("newAttachments");
                                        if (attachments != null) {
                                            // newAttachments is parsed with a TypeToken so that
                                            // Gson keeps the CommonFileModel element type.
                                            List<CommonFileModel> datas= (List<CommonFileModel>) JsonUtils.fromJson(attachments.toString(), new TypeToken<List<CommonFileModel>>() {
                                            }.getType());
                                            commentModel.setNewAttachments(datas);
                                        }
                                        items.add(commentModel);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            JSONArray operationsArray = jsonObject.optJSONArray("operations");
                            if (operationsArray != null && operationsArray.length() > 0) {
                                // Operations are parsed as a List<String> in a single Gson call
                                // here, rather than element by element as in the other methods.
                                List<String> data = JsonUtils.fromJson(operationsArray.toString(), new TypeToken<List<String>>() {
                                }.getType());
                                operations.addAll(data);
                            }

                            // Index 0 holds the follow-up list and index 1 the operations list;
                            // either may be empty.
                            Object[] datas = {items,operations};
                            callback.onSuccess(datas);
                        }
                    }
                });
    }

    /**
     * 获取回款记录列表
     */
    public static void getContractRecordFeed(final Context context, long contractId, final ContractCallback callback) {
        // Payment records use the same ContractPlan model and the same per-element parsing as
        // getContractPlanFeed; only the path differs.
        PelvaraRestClient.getWithResultCallback(context,
                String.format("contract/%s/record/feed", contractId),
                null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                        } else {
                            try {
                                List<ContractPlan> items = new ArrayList<ContractPlan>();
                                JSONArray list = jsonObject.optJSONArray("items");

                                if (list != null && list.length() > 0) {
                                    for (int i = 0; i < list.length(); i++) {
                                        ContractPlan item = JsonUtils.fromJson(list.getJSONObject(i).toString(), ContractPlan.class);
                                        if (item != null) {
                                            items.add(item);
                                        }
                                    }
                                }
                                callback.onSuccess(items);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFail("数据解析出错");
                            }
                        }
                    }
                });
    }

    /**
     * 获取单个回款计划
     */
    public static void getContractPlanView(final Context context, long planId, final ContractCallback callback) {
        // Fetches one payment plan. onSuccess receives the ContractPlan, or null when the reply
        // lacks CONTRACT_PLAN_ACCESS.
        PelvaraRestClient.getWithResultCallback(context, String.format("contract/plan/%s/view", planId),
                null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                        } else {
                            ContractPlan plan = null;
                            // One try covers the whole parse, so any exception below turns into
                            // onFail with the fixed parse-error text.
                            try {
                                List<String> operations = new ArrayList<>();
                                JSONArray operationsArray = jsonObject.optJSONArray("operations");
                                if (operationsArray != null && operationsArray.length() > 0) {
                                    int length = operationsArray.length();
                                    for (int i = 0; i < length; i++) {
                                        operations.add(operationsArray.optString(i));
                                    }
                                }

                                if (operations.contains("CONTRACT_PLAN_ACCESS")) {
                                    // getJSONObject throws when item is missing, and the catch
                                    // reports that through onFail.
                                    JSONObject object = jsonObject.getJSONObject("item");
                                    // The plan is filled by hand rather than by Gson, so each key
                                    // is read with its own default.
                                    plan = new ContractPlan();
                                    plan.id = object.optLong("id");
                                    plan.contractId = object.optLong("contractId");
                                    plan.stage = object.optInt("stage");
                                    plan.receivable = StringUtils.toDouble(object.optString("receivable"));
                                    // A missing ownerInfo makes toString throw; the exception is
                                    // reported through onFail.
                                    plan.ownerInfo = JsonUtils.fromJson(object.optJSONObject("ownerInfo").toString(), UserMeta.class);
                                    plan.paidDate = object.optLong("paidDate");
                                    plan.description = object.optString("description");
                                    plan.customerName = object.optString("customerName");
                                    // attachments and newAttachments are set only when present, so
                                    // otherwise the model keeps its own defaults. An empty
                                    // newAttachments array also leaves the field unset.
                                    if (object.has("attachments")) {
                                        plan.attachments = object.optString("attachments");
                                    }
                                    if (object.has("newAttachments")) {
                                        JSONArray attachmentsArray = object.getJSONArray("newAttachments");
                                        if (attachmentsArray != null && attachmentsArray.length() > 0) {
                                            plan.newAttachments = (List<CommonFileModel>) JsonUtils.fromJson(attachmentsArray.toString(), new TypeToken<List<CommonFileModel>>() {
                                            }.getType());
                                        }
                                    }
                                    // optDouble returns NaN when paidAmount is absent, so such a
                                    // plan carries NaN rather than 0.
                                    plan.paidAmount = object.optDouble("paidAmount");
                                    plan.operations = operations;
                                }
                                callback.onSuccess(plan);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFail("数据解析出错");
                            }
                        }
                    }
                });
    }

    /**
     * 获取单个回款记录
     */
    public static void getContractRecordView(final Context context, long recordId, final ContractCallback callback) {
        // Fetches one payment record into a ContractPlan. onSuccess receives null when
        // CONTRACT_RECORD_ACCESS is absent.
        PelvaraRestClient.getWithResultCallback(context, String.format("contract/record/%s/view", recordId),
                null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                        } else {
                            ContractPlan plan = null;
                            try {
                                List<String> operations = new ArrayList<>();
                                JSONArray operationsArray = jsonObject.optJSONArray("operations");
                                if (operationsArray != null && operationsArray.length() > 0) {
                                    int length = operationsArray.length();
                                    for (int i = 0; i < length; i++) {
                                        operations.add(operationsArray.optString(i));
                                    }
                                }

                                if (operations.contains("CONTRACT_RECORD_ACCESS")) {
                                    JSONObject object = jsonObject.getJSONObject("item");
                                    // newAttachments is taken out of the item and removed before
                                    // the Gson pass, so the whole-object parse does not map it. It
                                    // is then parsed on its own with a TypeToken and assigned to
                                    // the model.
                                    JSONArray arrAttachments = object.optJSONArray("newAttachments");
                                    object.remove("newAttachments");
                                    // If fromJson returns null, the plan.operations assignment
                                    // throws and is reported through onFail.
                                    plan = JsonUtils.fromJson(object.toString(), ContractPlan.class);
                                    if (arrAttachments != null) {
                                        plan.newAttachments = (List<CommonFileModel>) JsonUtils.fromJson(arrAttachments.toString(), new TypeToken<List<CommonFileModel>>() {
                                        }.getType());
                                    }
                                    // The reply's operations are attached to the record model, as
                                    // in the plan view.
                                    plan.operations = operations;

                                }
                                callback.onSuccess(plan);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFail("数据解析出错");
                            }
                        }
                    }
                });
    }

    /**
     * 删除回款计划
     */
    public static void deleteContractPlan(final Context context, long planId, final ContractCallback callback) {
        // Deletes a payment plan, named by id in the path, with an empty POST. Success passes
        // Integer 0.
        PelvaraRestClient.postWithResultCallback(context, String.format("contract/plan/%s/delete", planId),
                null, null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                        } else {
                            callback.onSuccess(0);
                        }
                    }
                });
    }

    /**
     * 删除回款记录
     */
    public static void deleteContractRecord(final Context context, long recordId, final ContractCallback callback) {
        // Deletes a payment record the same way. The reply body is ignored and Integer 0 is passed
        // on success.
        PelvaraRestClient.postWithResultCallback(context, String.format("contract/record/%s/delete", recordId),
                null, null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onFail(error);
                        } else {
                            callback.onSuccess(0);
                        }
                    }
                });
    }

    /**
     * 新建回款计划
     */
    public static void createContractPlan(final Context context, ContractPlan plan, final ContractCallback callback) {
        // Body for a new payment plan. plan.ownerInfo must be non-null: a NullPointerException
        // there is not caught by the JSONException handler and leaves this method before any
        // request is sent.
        JSONObject jo = new JSONObject();
        try {
            jo.put("contractId", plan.contractId);
            jo.put("stage", plan.stage);

            // receivable is put as a number, whereas createContract sends its amount as a
            // formatted string.
            jo.put("receivable", plan.receivable);


            jo.put("owner", plan.ownerInfo.id);


            jo.put("paidDate", plan.paidDate);


            // description, attachments and newAttachments are each sent only when non-null.
            if (plan.description != null) {
                jo.put("description", plan.description);
            }
            if (plan.attachments != null) {
                jo.put("attachments", plan.attachments);
            }
            if (plan.newAttachments != null) {
                jo.put("newAttachments", JsonArrayUtils.parseJSONArray(JsonUtils.toJson(plan.newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is not read, so the new plan's id is not returned, unlike createContract.
        PelvaraRestClient.postWithResultCallback(context, "contract/plan/create", null, jo.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * 编辑回款计划
     */
    public static void updateContractPlan(final Context context, ContractPlan plan, final ContractCallback callback) {
        // Body for a plan update. The plan id goes in the path, and contractId is still sent in
        // the body.
        JSONObject jo = new JSONObject();
        try {

            jo.put("stage", plan.stage);

            jo.put("receivable", plan.receivable);


            jo.put("owner", plan.ownerInfo.id);


            jo.put("paidDate", plan.paidDate);


            // Unlike the create call, description is put unconditionally. org.json's put with a
            // null value removes the key, so a null description is left out of the body.
            jo.put("description", plan.description);

            if (plan.attachments != null) {
                jo.put("attachments", plan.attachments);
            }
            if (plan.newAttachments != null) {
                jo.put("newAttachments", JsonArrayUtils.parseJSONArray(JsonUtils.toJson(plan.newAttachments)));
            }
            jo.put("contractId", plan.contractId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, String.format("contract/plan/%s/update", plan.id), null, jo.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * 新建回款记录
     */
    public static void createContractRecord(final Context context, ContractPlan plan, final ContractCallback callback) {
        // Body for a new payment record. It adds paidAmount, payType and isInvoice, which plan
        // bodies do not carry, and ownerInfo must be non-null as in the plan calls.
        JSONObject jo = new JSONObject();
        try {
            jo.put("contractId", plan.contractId);
            jo.put("stage", plan.stage);

            jo.put("paidAmount", plan.paidAmount);

            jo.put("payType", plan.payType);
            jo.put("isInvoice", plan.isInvoice);
            jo.put("owner", plan.ownerInfo.id);

            jo.put("paidDate", plan.paidDate);


            jo.put("description", plan.description);
            jo.put("attachments", plan.attachments);
            // newAttachments is sent only when non-empty. updateContractRecord, by contrast, sends
            // it whenever the list is non-null.
            if (plan.newAttachments!=null&&!plan.newAttachments.isEmpty()) {
                jo.put("newAttachments", JsonArrayUtils.parseJSONArray(JsonUtils.toJson(plan.newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success passes Integer 0, and the reply body is ignored.
        PelvaraRestClient.postWithResultCallback(context, "contract/record/create", null, jo.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * 编辑回款记录
     */
    public static void updateContractRecord(final Context context, @NonNull ContractPlan plan, final ContractCallback callback) {
        // Same keys as createContractRecord, with the record id in the path. Here a non-null but
        // empty newAttachments list still puts the newAttachments key.
        JSONObject jo = new JSONObject();
        try {
            jo.put("stage", plan.stage);

            jo.put("paidAmount", plan.paidAmount);


            jo.put("payType", plan.payType);


            jo.put("isInvoice", plan.isInvoice);


            jo.put("owner", plan.ownerInfo.id);


            jo.put("description", plan.description);


            jo.put("paidDate", plan.paidDate);


            jo.put("attachments", plan.attachments);
            jo.put("contractId", plan.contractId);
            if (plan.newAttachments!=null) {
                jo.put("newAttachments", JsonArrayUtils.parseJSONArray(JsonUtils.toJson(plan.newAttachments)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The record id goes in the path, and contractId travels in the body.
        PelvaraRestClient.postWithResultCallback(context, String.format("contract/record/%s/update", plan.id), null, jo.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFail(error);
                } else {
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * 查询分期金额走势
     */
    public static void getSubTermAmountCurve(final Context context, List<Long> ids, long year, final ContractCallback callback) {
        // Each id in ids becomes one element of the scope array, so an empty list sends an empty
        // scope.
        JSONObject jo = new JSONObject();
        JSONArray scopes = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            scopes.put(ids.get(i));
        }
        try {
            jo.put("scope", scopes);
            jo.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, "contract/statics/curve/subterm/amount", null, jo.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                // The branches are the reverse of the other methods: an empty error leads to
                // parsing, and otherwise the error goes to onFail at the end.
                if (TextUtils.isEmpty(error)) {
                    List<ContractStatisticModel2> itemList = new ArrayList<>();
                    try {
                        // If the key is absent, onFail is called.
                        if (jsonObject.has("contractSubTermAmountCurveItems")) {
                            itemList.addAll((List<ContractStatisticModel2>) JsonUtils.fromJson(jsonObject.getJSONArray("contractSubTermAmountCurveItems").toString(),
                                    new TypeToken<ArrayList<ContractStatisticModel2>>() {
                                    }.getType()));
                            callback.onSuccess(itemList);
                        } else {
                            callback.onFail("数据解析出错");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail("数据解析出错");
                    }
                } else {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 查询负责人某月的合同列表
     */
    public static void getOwnerMonthContracts(final Context context, List<Contact> owners, long month, int offset, final ContractCallback callback) {
        // The page size is fixed at 20 here, so callers pass only offset. Each Contact is put into
        // scope as the object itself.
        JSONObject jo = new JSONObject();
        try {
            jo.put("month", month);
            JSONArray scopes = new JSONArray();
            for (int i = 0, length = owners.size(); i < length; i++) {
                scopes.put(owners.get(i));
            }
            jo.put("scope", scopes);
            jo.put("orderType", 4);
            jo.put("orderDirection", 2);
            jo.put("offset", offset);
            jo.put("limit", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, "contract/search/owner_month", null, jo.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (TextUtils.isEmpty(error)) {
                    // Parses items into a ContractModel list and hands it to onSuccess without a
                    // null check.
                    List<ContractModel> list = (List<ContractModel>) JsonUtils.fromJson(jsonObject.optJSONArray("items").toString(),
                            new TypeToken<List<ContractModel>>() {
                            }.getType());
                    callback.onSuccess(list);
                } else {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 查询合同金额排行榜
     */
    public static void getStatisticsAmount(final Context context, List<Long> ids, int year, int dateIndex, int periodType, int offset, int limit, int scopeType, final ContractCallback callback) {
        // Ranking query. ids become the scope array, and the int period and scope codes are
        // converted to names by CrmStatisticsApi. The result is ordered by totalAmount,
        // descending, within the caller's offset and limit.
        JSONObject jo = new JSONObject();
        JSONArray scopes = new JSONArray();
        for (Long id : ids) {
            scopes.put(id);
        }
        try {
            jo.put("scope", scopes);
            jo.put("year", year);
            jo.put("type", CrmStatisticsApi.periodTypeName(periodType));
            jo.put("dateIndex", dateIndex);
            jo.put("offset", offset);
            jo.put("limit", limit);
            jo.put("scopeType", CrmStatisticsApi.scopeTypeName(scopeType));
            jo.put("orderField", "totalAmount");
            jo.put("orderDirection", "DESC");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, "crm/contract/feed/statistics/amount", null, String.valueOf(jo),
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (TextUtils.isEmpty(error)) {
                            // Same handling as getOwnerMonthContracts: items are parsed into a
                            // ContractModel list and handed over directly.
                            List<ContractModel> list = (List<ContractModel>) JsonUtils.fromJson(jsonObject.optJSONArray("items").toString(),
                                    new TypeToken<List<ContractModel>>() {
                                    }.getType());
                            callback.onSuccess(list);
                        } else {
                            callback.onFail(error);
                        }
                    }
                });
    }

    /**
     * Result sink for every method here. The argument to onSuccess depends on the method: a Map
     * for pre-info, view and customer feed; a List for feeds and rankings; an Object[] for portal
     * and follow-ups; a Long id for createContract; a ContractPlan or null for plan and record
     * views; and Integer 0 for deletes, updates, and plan or record creation.
     */
    public interface ContractCallback {
        void onSuccess(Object object);

        /**
         * Receives either the client's error string or the fixed parse-failure message.
         */
        void onFail(String msg);
    }

}
