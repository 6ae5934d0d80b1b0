/*
 * Sends open-sea requests for the CRM screens: listing the customers of one open sea, listing the
 * open seas themselves, putting a customer into an open sea, and acquiring one from it. Every
 * method is static and keeps no state between calls. Each request's outcome arrives later in an
 * anonymous PelvaraRestClient.ResultCallback, which turns it into onSuccess or onError on the
 * caller's ResultCallback. The two list methods parse the response body, while the put and acquire
 * methods only check the error string. After a successful acquire, a second request lowers a score
 * for the same customer id, and its result is not reported.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerResourceModel;
import com.pelvara.app.oa.crm.model.GetCustomerResourceType;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around the open-sea endpoints; each method builds a JSON body, posts it through
 * PelvaraRestClient and reports back through the shared ResultCallback.
 */
public class OpenSeaApi {

    /**
     * Posts the filter and paging fields of body and reports onSuccess(operations, customers). The
     * first list holds the strings from the response's "operations" array, and the second holds
     * one CustomerModel for each entry of "items".
     */
    public static void listOpenseaCustomers(final Context context, GetCustomerResourceType body,
                                            final ResultCallback callback) {
        JSONObject jsonBody = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            // An id of -1 means no open-sea filter, so "ids" is sent as an empty array; an id of
            // 12 gives "ids":[12].
            if (body.getId() != -1) {
                ids.put(body.getId());
            }
            jsonBody.put("ids", ids);
            jsonBody.put("orderType", body.getOrderType());
            jsonBody.put("orderDirection", body.getOrderDirection());
            jsonBody.put("offset", body.getOffset());
            jsonBody.put("limit", body.getLimit());
            jsonBody.put("item", body.getItem());
        } catch (JSONException e) {
            // A JSONException here is only logged; the request still goes out with whichever
            // fields were put before it.
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, "opensea/customer/grouplist", null,
                jsonBody.toString(),
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray jsonArray,
                                         String message) {
                        // A null or empty error string counts as success; any other value is
                        // passed to onError unchanged.
                        if (TextUtils.isEmpty(error)) {
                            // 列表
                            final List<CustomerModel> models = new ArrayList<>();
                            // Despite its name, this list receives the "operations" strings, not
                            // customer ids.
                            final List<String> ids = new ArrayList<>();
                            // With a null response, neither onSuccess nor onError is called.
                            if (response != null) {
                                try {
                                    // getJSONArray throws when "items" is missing, which skips
                                    // onSuccess; the catch below reports that through onError.
                                    JSONArray items = response.getJSONArray("items");
                                    // An empty "items" array still ends in onSuccess, with an
                                    // empty customer list.
                                    if (items != null && items.length() > 0) {

                                        for (int i = 0; i < items.length(); i++) {
                                            final JSONObject object = items.getJSONObject(i);
                                            final CustomerModel model = new CustomerModel();
                                            // optLong yields 0 for a missing or non-numeric field,
                                            // so absent ids and timestamps become 0 rather than
                                            // failing the parse.
                                            model.setId(object.optLong("id"));
                                            model.setName(object.optString("name"));
                                            long createdAt = object.optLong("createdAt");
                                            model.createdAt = createdAt;

                                            long updatedAt = object.optLong("updatedAt");
                                            model.updatedAt = updatedAt;

                                            long openseaId = object.optLong("openseaId");
                                            model.setOpenseaId(openseaId);

                                            // optDouble yields NaN, not 0, when the field is
                                            // missing, so score and star can be NaN.
                                            double openSeaScore = object.optDouble("openSeaScore");
                                            model.setOpenSeaScore(openSeaScore);

                                            double openSeaStar = object.optDouble("openSeaStar");
                                            model.setOpenSeaStar(openSeaStar);

                                            models.add(model);
                                        }
                                    }

                                    // Unlike "items", "operations" is optional: a missing array
                                    // leaves the list empty without an error.
                                    JSONArray operations = response.optJSONArray("operations");
                                    if (operations != null && operations.length() > 0) {
                                        final int length = operations.length();
                                        for (int i = 0; i < length; i++) {
                                            ids.add(operations.optString(i));
                                        }
                                    }

                                    //返回信息
                                    callback.onSuccess(ids, models);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Other parse failures, such as a non-object entry in "items",
                                    // are also reported with this fixed message rather than the
                                    // server's text.
                                    callback.onError("数据解析出错");
                                }
                            }
                        } else {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * Fetches all open seas by GET with no query parameters and reports onSuccess with a list of
     * CustomerResourceModel; the list is empty when "items" is empty.
     */
    public static void listOpensea(final Context context, final ResultCallback callback) {
        PelvaraRestClient.getWithResultCallback(context, "opensea", null,
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject response, JSONArray jsonArray,
                                         String message) {
                        if (TextUtils.isEmpty(error)) {
                            final List<CustomerResourceModel> models = new ArrayList<>();
                            if (response != null) {
                                try {
                                    JSONArray items = response.getJSONArray("items");
                                    if (items != null && items.length() > 0) {
                                        // The anonymous TypeToken subclass keeps the ArrayList
                                        // element type at run time, so the JSON library can build
                                        // CustomerResourceModel objects instead of generic maps.
                                        Type typeList = new
                                                TypeToken<ArrayList<CustomerResourceModel>>() {
                                        }.getType();
                                        final List<CustomerResourceModel> itemList =
                                                JsonUtils.fromJsonString(items.toString(),
                                                        typeList);
                                        // A null or empty conversion result is tolerated and
                                        // leaves models empty.
                                        if (itemList != null && !itemList.isEmpty()) {
                                            models.addAll(itemList);
                                        }
                                    }
                                    //返回信息
                                    callback.onSuccess(models);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onError("数据解析出错");
                                }
                            }
                        } else {
                            callback.onError(error);
                        }
                    }
                });
    }


    /**
     * fromResourceId is sent as "openseaId". On success the response body is ignored, and
     * onSuccess gets no arguments.
     */
    public static void putCustomerIntoOpensea(final Context context,
                                              long customerId,
                                              long fromResourceId,
                                              final ResultCallback callback) {

        JSONObject body = new JSONObject();
        try {
            body.put("customerId", customerId);
            body.put("openseaId", fromResourceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "opensea/customer/put", null, body.toString
                (), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (TextUtils.isEmpty(error)) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });


    }


    /**
     * fromResourceId is sent as "customerId" and toResourceId as "openseaId"; for customer 5 and
     * open sea 3, the body is {"customerId":5,"openseaId":3}.
     */
    public static void acquireCustomer(final Context context,
                                       final long fromResourceId,
                                       final long toResourceId,
                                       final ResultCallback callback){

        JSONObject json = new JSONObject();
        JsonUtils2.putLong(json, "customerId", fromResourceId);
        JsonUtils2.putLong(json, "openseaId", toResourceId);
        PelvaraRestClient.postWithResultCallback(context, "opensea/customer/acquire", null,
                json.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if(!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                }else {
                    // onSuccess runs before the score request is even sent, so the caller never
                    // waits for that request and never learns its outcome.
                    callback.onSuccess();
                    reduceOpenseaScore(context, fromResourceId);
                }
            }
        });
    }

    /**
     * Posts the id as a JSON string, so 42 becomes {"id":"42"}; the empty callback drops both the
     * result and any error.
     */
    private static void reduceOpenseaScore(Context context, long id) {
        JSONObject json = new JSONObject();
        JsonUtils2.putObject(json, "id", String.valueOf(id));

        PelvaraRestClient.postWithResultCallback(context, "rush/api/opensea/reduce/score", null,
                String.valueOf(json), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
            }
        });
    }



}
