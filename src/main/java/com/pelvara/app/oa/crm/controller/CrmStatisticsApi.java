/*
 * Builds request bodies for the CRM statistics endpoints and turns their replies into model lists
 * for a ResultCallback. The endpoints cover yearly curves of new customers and contacts, follow-up
 * records, contract amounts and paid amounts, plus paged ranking lists. Integer period and scope
 * codes become server enum names through periodTypeName and scopeTypeName, and unknown codes fall
 * back to MONTH and CUSTOMER_OWNER. The ranking calls share buildRatingParams for the body and
 * requestRankList for the reply, some adding one extra key between the two. Every response handler
 * reports a non-empty error message through onError and returns before parsing.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers and no fields, so each request is built fresh from its arguments.
 */
public class CrmStatisticsApi {

    // 1-月  2-周  3-日  4-季度
    public static String periodTypeName(int periodType){
        // Example: 4 gives "QUARTER", while 0, 5 or any other unlisted code gives "MONTH"; the
        // default branch means null is never returned.
        String typeName = null;
        switch (periodType) {
            case 1:
                typeName = "MONTH";
                break;
            case 2:
                typeName = "WEEK";
                break;
            case 3:
                typeName = "DAY";
                break;
            case 4:
                typeName = "QUARTER";
                break;
            default:
                typeName = "MONTH";
                break;
        }
        return typeName;
    }

    // 1-客户负责人  2-合同签约人
    public static String scopeTypeName(int scopeType){
        // 2 gives "CONTRACT_SIGNED"; 1 and every other value give "CUSTOMER_OWNER".
        String typeName = null;
        switch (scopeType) {
            case 1:
                typeName = "CUSTOMER_OWNER";
                break;
            case 2:
                typeName = "CONTRACT_SIGNED";
                break;
            default:
                typeName = "CUSTOMER_OWNER";
                break;
        }
        return typeName;
    }

    // 获取多个员工的年度-新增客户/联系人数
    public static void loadCustomerUnionCurve(Context context, int year, int periodType, List<Long> users, final ResultCallback callback) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // A null or empty users list still sends "scope" as an empty array rather than leaving the
        // key out.
        if(CollectionUtils.isNotEmpty(users)){
            for (Long user: users){
                array.put(user);
            }
        }
        try {
            object.put("scope", array);
            object.put("year", year);
            object.put("type", periodTypeName(periodType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply carries separate customers and contacts arrays, parsed into two lists and
        // passed to onSuccess in that order.
        PelvaraRestClient.postWithResultCallback(context, "crm/customer/statistics/curve/union",
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            callback.onError(errMessage);
                            return;
                        }

                        List<CrmStatisticsModel> customerList = parseStatisticsList(json, "customers");
                        List<CrmStatisticsModel> contactList = parseStatisticsList(json, "contacts");

                        callback.onSuccess(customerList, contactList);
                    }
                });
    }


    /**
     * Reads the array under field and converts each element with JsonUtils; a missing or non-array
     * field gives an empty list, never null.
     */
    private static List<CrmStatisticsModel> parseStatisticsList(JSONObject json, String field){
        List<CrmStatisticsModel> contactList = new ArrayList<>();
        JSONArray jsonArray = json.optJSONArray(field);
        if(null != jsonArray){
            int length = jsonArray.length();
            for (int i = 0; i < length; i ++ ){
                // A non-object element comes back null from optJSONObject and is passed on as the
                // text "null", and whatever fromJson returns for it is still added, so the list
                // keeps one entry per array element.
                String jsonData = String.valueOf(jsonArray.optJSONObject(i));
                CrmStatisticsModel model = JsonUtils.fromJson(jsonData, CrmStatisticsModel.class);
                contactList.add(model);
            }
        }
        return contactList;
    }

    // 跟进记录统计曲线
    public static void loadCommentCurve(Context context, int year, int periodType, List<Long> users, final ResultCallback callback){
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();

        // As in loadCustomerUnionCurve, no selected users means an empty scope array is sent.
        if(CollectionUtils.isNotEmpty(users)){
            for (Long user: users){
                array.put(user);
            }
        }

        try {
            object.put("scope", array);
            object.put("year", year);
            object.put("type", periodTypeName(periodType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "crm/comment/statistics/curve",
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            callback.onError(errMessage);
                            return;
                        }

                        // Seven series are read, each defaulting to an empty list when its key is
                        // missing, and passed to onSuccess in this fixed order, which the callback
                        // must match.
                        List<CrmStatisticsModel> chat = parseStatisticsList(json, "normal");
                        List<CrmStatisticsModel> outdoor = parseStatisticsList(json, "outdoor");
                        List<CrmStatisticsModel> report = parseStatisticsList(json, "report");
                        List<CrmStatisticsModel> task = parseStatisticsList(json, "task");
                        List<CrmStatisticsModel> schedule = parseStatisticsList(json, "schedule");
                        List<CrmStatisticsModel> project = parseStatisticsList(json, "project");
                        List<CrmStatisticsModel> approval = parseStatisticsList(json, "approval");

                        callback.onSuccess(chat, outdoor, report, task, schedule, project, approval);
                    }
                });
    }

    // 合同金额曲线
    public static void loadContractAmountCurve (Context context, int year, int periodType, int scopeType, List<Long> scope,
                                                final ResultCallback callback){
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // scope is iterated without a null check, so callers must pass a non-null list,
            // possibly empty.
            for (Long s1:scope){
                array.put(s1);
            }
            object.put("scope", array);
            object.put("year", year);
            object.put("type", periodTypeName(periodType));
            object.put("scopeType", scopeTypeName(scopeType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "crm/contract/statistics/amount/curve",
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            callback.onError(errMessage);
                            return;
                        }

                        List<ContractStatisticModel> list = new ArrayList<>();
                        JSONArray jsonArray = json.optJSONArray("items");
                        if(null != jsonArray){
                            int length = jsonArray.length();

                            for (int i = 0; i < length; i ++ ){
                                // This local object hides the request body of the same name;
                                // elements that are not JSON objects are skipped, so the list can
                                // be shorter than items.
                                JSONObject object = jsonArray.optJSONObject(i);
                                if(null != object){
                                    ContractStatisticModel model = new ContractStatisticModel();
                                    JSONObject statistics = object.optJSONObject("statistics");
                                    // If statistics is missing the model keeps its default counts;
                                    // if it is present but a key is missing, optDouble yields NaN.
                                    if(null != statistics ) {
                                        // count1 holds the paid amount and count2 the total
                                        // amount; index is not read in this curve, unlike
                                        // loadContractPaidCurve.
                                        model.count1 = statistics.optDouble("paidAmount");
                                        model.count2 = statistics.optDouble("totalAmount");
                                    }
                                    list.add(model);
                                }
                            }
                        }

                        callback.onSuccess(list);
                    }
                });
    }


    // 回款金额曲线
    public static void loadContractPaidCurve (Context context, int year, int periodType, int scopeType, List<Long> scope,
                                                final ResultCallback callback){
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Long s1:scope){
                array.put(s1);
            }
            object.put("scope", array);
            object.put("year", year);
            object.put("type", periodTypeName(periodType));
            object.put("scopeType", scopeTypeName(scopeType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "crm/contract/statistics/amount/paid/curve",
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            callback.onError(errMessage);
                            return;
                        }

                        List<ContractStatisticModel> list = new ArrayList<>();

                        JSONArray jsonArray = json.optJSONArray("items");
                        if(null != jsonArray){
                            int length = jsonArray.length();

                            for (int i = 0; i < length; i ++ ){
                                JSONObject object = jsonArray.optJSONObject(i);
                                if(null != object){
                                    ContractStatisticModel model = new ContractStatisticModel();
                                    // The position in the period is kept on each model here, so
                                    // entries stay tied to their period even if some items are
                                    // skipped.
                                    model.index = object.optInt("index");
                                    JSONObject statistics = object.optJSONObject("statistics");
                                    if(null != statistics ) {
                                        model.count1 = statistics.optDouble("paidAmount");
                                        // Here count2 is the receivable amount, not the total as
                                        // in loadContractAmountCurve.
                                        model.count2 = statistics.optDouble("receivable");
                                    }
                                    list.add(model);
                                }
                            }
                        }

                        callback.onSuccess(list);
                    }
                });
    }

    // 客户排行
    public static void loadCustomerRating(Context context, int year, int periodType, int dateIndex, List<Long> scope,
                                                         String orderDir, int offset, int limit, final ResultCallback callback) {

        // No extra keys are needed beyond the shared ranking body.
        JSONObject object = buildRatingParams(year, periodType, dateIndex, scope, orderDir, offset, limit);

        requestRankList(context, "crm/customer/statistics/rating", null, String.valueOf(object), callback);
    }


    // 联系人排行
    public static void loadContactRating(Context context, int year, int periodType, int dateIndex, List<Long> scope,
                                          String orderDir, int offset, int limit, final ResultCallback callback) {

        JSONObject object = buildRatingParams(year, periodType, dateIndex, scope, orderDir, offset, limit);

        requestRankList(context, "crm/contact/statistics/rating", null, String.valueOf(object), callback);
    }

    // 跟进记录排行
    public static void loadCommentRatingByType(Context context, int year, int periodType, int dateIndex, List<Long> scope,
                                          String orderDir, int offset, int limit,String orderBy,  final ResultCallback callback) {

        JSONObject object = buildRatingParams(year, periodType, dateIndex, scope, orderDir, offset, limit);
        // Adds orderType on top of the shared ranking keys; orderBy is passed through as given.
        JsonObjectUtils.putObject(object, "orderType", orderBy);
        requestRankList(context, "crm/comment/statistics/rating/type", null, String.valueOf(object), callback);
    }

    // 合同金额排行
    public static void loadContractAmountRating(Context context, int year, int periodType, int dateIndex, List<Long> scope,
                                          String orderDir, int offset, int limit, int scopeType, final ResultCallback callback){

        JSONObject object = buildRatingParams(year, periodType, dateIndex, scope, orderDir, offset, limit);
        // Contract rankings also need the scope type, sent as its enum name, for example 2 becomes
        // "CONTRACT_SIGNED".
        JsonObjectUtils.putObject(object, "scopeType", scopeTypeName(scopeType));
        requestRankList(context, "crm/contract/statistics/amount/rating", null, String.valueOf(object), callback);
    }

    // 回款金额排行
    public static void loadContractPaidRating(Context context, int year, int periodType, int dateIndex, List<Long> scope,
                                                String orderDir, int offset, int limit, int scopeType, final ResultCallback callback){

        JSONObject object = buildRatingParams(year, periodType, dateIndex, scope, orderDir, offset, limit);
        // The same extra key as the contract amount ranking, but posted to the paid-amount
        // endpoint.
        JsonObjectUtils.putObject(object, "scopeType", scopeTypeName(scopeType));
        requestRankList(context, "crm/contract/statistics/amount/paid/rating", null, String.valueOf(object), callback);
    }

    // API 排行公共部分
    private static JSONObject buildRatingParams(int year, int periodType, int dateIndex, List<Long> scope,
                                  String orderDir, int offset, int limit){
        // Shared body for every ranking call. Example: periodType 2 and dateIndex 3 send type
        // "WEEK" with dateIndex 3; offset, limit and orderDir are passed as given. scope must be
        // non-null because it is iterated directly.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (Long s1: scope){
            array.put(s1);
        }
        try {
            object.put("scope", array);
            object.put("year", year);
            object.put("type", periodTypeName(periodType));
            object.put("dateIndex", dateIndex);
            object.put("offset", offset);
            object.put("limit", limit);
            object.put("orderDirection", orderDir);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Every caller passes null params, so only the JSON body carries the request.
     */
    private static void requestRankList(Context context, String api, Map<String, String> params, String postBody,
                                        final ResultCallback callback){
        PelvaraRestClient.postWithResultCallback(context, api,
                params, postBody, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String message) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            callback.onError(errMessage);
                            return;
                        }

                        List<StatisticRankItem> customerList = new ArrayList<>();

                        JSONArray jsonArray = json.optJSONArray("items");
                        if(null != jsonArray){
                            int length = jsonArray.length();

                            for (int i = 0; i < length; i ++ ){
                                JSONObject item = jsonArray.optJSONObject(i);
                                if(null != item){
                                    // index is read from the item and copied onto the model after
                                    // parsing, because the model is built from the nested rating
                                    // object alone.
                                    int index = item.optInt("index");
                                    // A missing rating object becomes the text "null" here; a null
                                    // result from fromJson is dropped below, so the list can be
                                    // shorter than items.
                                    String jsonData = String.valueOf(item.optJSONObject("rating"));
                                    StatisticRankItem model = JsonUtils.fromJson(jsonData, StatisticRankItem.class);
                                    if(null != model) {
                                        model.index = index;
                                        customerList.add(model);
                                    }
                                }
                            }
                        }

                        // An absent items array yields an empty list rather than an error.
                        callback.onSuccess(customerList);
                    }
                });
    }

}
