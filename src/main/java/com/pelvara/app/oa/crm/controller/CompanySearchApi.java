/*
 * Wraps two GET requests to company search endpoints through PelvaraRestClient and turns the JSON
 * replies into BusinessModel objects for a ResultCallback. searchCompanyList pages through keyword
 * matches and returns the total count with a list. searchCompanyDetail fetches one company's
 * registration fields by name. Each onResult call ends in exactly one onSuccess or onError.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理公司搜索的api
 */
public class CompanySearchApi {

    /**
     * 按关键字搜索公司列表
     */
    public static void searchCompanyList(Context context, int page, String companyName, final ResultCallback callback) {
        // On success the callback gets result[0] as the Integer numFound and result[1] as a
        // List<BusinessModel>, so callers must read the varargs by position.
        Map<String, String> query = new HashMap<>();
        query.put("page", String.valueOf(page));
        query.put("keywords", companyName);
        // Reads error as the error text, with empty meaning success.
        PelvaraRestClient.getWithResultCallback(context, "rush/api/shuidi/name/search", query, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (TextUtils.isEmpty(error)) {
                    JSONArray docs = jsonObject.optJSONArray("docs");
                    List<BusinessModel> companyList = new ArrayList<BusinessModel>();
                    // A reply without a docs array still succeeds, with an empty list.
                    if (docs != null) {
                        int len = docs.length();
                        for (int i = 0; i < len; i++) {
                            // getJSONObject throws for a non-object element. The first such
                            // element reports one error and returns, which drops the rows parsed
                            // so far, and onSuccess is not called.
                            try {
                                BusinessModel model = new BusinessModel();
                                JSONObject one = docs.getJSONObject(i);
                                model.companyName = one.optString("name");
                                // hl_name marks matches with <hl> tags; they are rewritten into
                                // HTML font tags coloured #FF6450.
                                model.hlCompanyName = one.optString("hl_name")
                                        .replace("<hl>", "<font color=\"#FF6450\">").replace("</hl>", "</font>");
                                model.legalPerson = one.optString("person");
                                model.operatingState = one.optString("status");
                                companyList.add(model);
                            } catch (JSONException e) {
                                callback.onError("数据解析出错");
                                e.printStackTrace();
                                return;
                            }

                        }
                    }
                    // optInt yields 0 when numFound is absent.
                    int numFound = jsonObject.optInt("numFound");
                    callback.onSuccess(numFound, companyList);
                } else {
                    // This generic server error text is replaced by a prompt to enter a valid
                    // keyword; any other error text is passed through unchanged.
                    if (TextUtils.equals(error, "未知的错误")) {
                        callback.onError("请输入有效的关键字");
                    } else {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    /**
     * 搜索公司详情，精确到公司名称
     */
    public static void searchCompanyDetail(Context context, String companyName, final ResultCallback callback) {
        // Queries by exact name. On success result[0] is a single BusinessModel. A missing result
        // key, or one that is not an object, reports the parse-error text instead.
        Map<String, String> query = new HashMap<>();
        query.put("name", companyName);
        PelvaraRestClient.getWithResultCallback(context, "rush/api/shuidi/info/search", query, new PelvaraRestClient
                .ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (TextUtils.isEmpty(error)) {
                    BusinessModel model = new BusinessModel();
                    if (jsonObject.has("result")) {
                        try {
                            JSONObject result = jsonObject.getJSONObject("result");
                            model.companyName = result.optString("companyname");
                            model.legalPerson = result.optString("fddb");
                            model.address = result.optString("address");
                            model.registerDate = result.optString("register_date");
                            model.registerMoney = result.optString("zczb");
                            model.operatingScope = result.optString("zyfw");
                            callback.onSuccess(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError("数据解析出错");
                        }
                    } else {
                        callback.onError("数据解析出错");
                    }
                } else {

                    callback.onError(error);

                }
            }
        });
    }
}
