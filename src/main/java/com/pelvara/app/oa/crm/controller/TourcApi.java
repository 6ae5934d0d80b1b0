/*
 * Static helpers that call the CRM prospecting ("tourc") and clue endpoints through
 * PelvaraRestClient and turn the replies into model objects. Each method builds either a query map
 * (GET) or a JSON body (POST) and passes an anonymous PelvaraRestClient.ResultCallback. That
 * callback forwards a non-empty error string unchanged to the caller's ResultCallback.onError;
 * otherwise it reads the reply's data object or results array and calls onSuccess, with arguments
 * that differ per endpoint. No state is kept between calls. The current user id and organization
 * id are read from the Account singleton each time a request is built.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.app.oa.crm.model.ClueIndustryModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.ClueProvinceModel;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.app.oa.crm.model.CustomerInsightScoreModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.model.WeatherModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拓客相关api接口
 */

public class TourcApi {

    /**
     * Reads the package id for the prospecting feature and hands it to onSuccess as a single int.
     * It is taken from the "data" key inside the reply's data object, and optInt yields 0 when
     * that key is missing or not numeric.
     */
    public static void getTourcPackage(Context context, final ResultCallback callback) {
        PelvaraRestClient.getWithResultCallback(context, "crm/package/tourc", null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    int package_id = data.optInt("data");
                    callback.onSuccess(package_id);
                }
            }
        });
    }

    /**
     * Posts {"customer_id": customerId} and returns the customer's score together with one flat
     * list of reasons. The list puts increase reasons first, then decrease reasons, and each
     * model's type field tells them apart.
     */
    public static void getCustomerInsight(Context context, String customerId, final ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.putObject(jsonObject, "customer_id", customerId);
        PelvaraRestClient.postWithResultCallback(context, "api/tourc/score", null, String.valueOf(jsonObject), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    // optDouble gives NaN rather than throwing when "score" is absent, so callers
                    // may receive NaN.
                    double score = data.optDouble("score");
                    List reason = new ArrayList();
                    try {
                        // Increase reasons arrive as plain strings, so they become type-0 models
                        // with only a title set. getString throws when an element is absent, and
                        // that lands in the catch below and ends as onError.
                        JSONArray inc_reason = data.optJSONArray("inc_reason");
                        if (inc_reason != null) {
                            int size = inc_reason.length();
                            for (int i = 0; i < size; i++) {
                                CustomerInsightReasonModel model = new CustomerInsightReasonModel();
                                model.type = 0;
                                model.title = inc_reason.getString(i);
                                reason.add(model);
                            }
                        }

                        // Decrease reasons arrive as objects with title, content and operation,
                        // and become type-1 models. An element that is not an object is skipped
                        // without adding anything, so the list can be shorter than the array.
                        JSONArray dec_reason = data.optJSONArray("dec_reason");
                        if (dec_reason != null) {
                            int size = dec_reason.length();
                            for (int i = 0; i < size; i++) {
                                CustomerInsightReasonModel model = new CustomerInsightReasonModel();
                                model.type = 1;
                                JSONObject obj = dec_reason.optJSONObject(i);
                                if (obj != null) {
                                    model.title = obj.optString("title");
                                    model.content = obj.optString("content");
                                    model.operation = obj.optString("operation");
                                    // optString renders a JSON null as the text "null", so that
                                    // text is turned back into a real null here. Callers can then
                                    // treat a null operation as "no action offered".
                                    if (TextUtils.equals(model.operation, "null")) {
                                        model.operation = null;
                                    }
                                    reason.add(model);
                                }
                            }
                        }

                        callback.onSuccess(score, reason);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parsing exception turns into onError with a fixed server-data error
                        // message, so onSuccess is never called with a half-built list.
                        callback.onError("服务器数据错误");
                    }
                }
            }
        });
    }

    /**
     * Fetches the score history with a GET on the same path that getCustomerInsight posts to. Each
     * entry of the "scores" array must be a two-element array of [score, date-time string].
     * Entries of any other shape are skipped.
     */
    public static void getCustomerScoreHistory(Context context, long customerId, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", String.valueOf(customerId));
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/score", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List scores = new ArrayList();
                    JSONArray scores_info_list = data.optJSONArray("scores");
                    if (scores_info_list != null) {
                        int size = scores_info_list.length();
                        for (int i = 0; i < size; i++) {
                            JSONArray obj = scores_info_list.optJSONArray(i);
                            if (obj != null && obj.length() == 2) {
                                CustomerInsightScoreModel model = new CustomerInsightScoreModel();
                                // The double goes through its string form and back as a float,
                                // narrowing it. A non-numeric value becomes NaN via optDouble, and
                                // parseFloat("NaN") keeps it NaN.
                                model.score = Float.parseFloat(String.valueOf(obj.optDouble(0)));
                                // Takes the first 10 characters, which assumes a "yyyy-MM-dd..."
                                // prefix, and appends 日. It then overwrites index 4 with 年 and
                                // index 7 with 月, so "yyyy-MM-dd" becomes "yyyy年MM月dd日". substring
                                // needs at least 10 characters in the string.
                                char[] chars = (obj.optString(1).substring(0, 10) + "日").toCharArray();
                                chars[4] = '年';
                                chars[7] = '月';
                                model.date = String.valueOf(chars);
                                scores.add(model);
                            }
                        }
                    }
                    // Reaches onSuccess even when "scores" is missing, in which case it passes an
                    // empty list rather than null.
                    callback.onSuccess(scores);
                }
            }
        });
    }

    /**
     * Asks for customers similar to the named company within the current organization. top is sent
     * as the "selected" parameter.
     */
    public static void getSuccessRecommend(Context context, String name, int top, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("company_name", name);
        params.put("tenantId", Account.getInstance().getOrganizationId());
        params.put("selected", String.valueOf(top));
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/recommend", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    // Unlike most methods here, this one parses the top-level results array rather
                    // than a field of data. It maps that array to SuccessExpCustomerModel through
                    // Gson with a TypeToken, so the generic list type survives erasure.
                    List<SuccessExpCustomerModel> companies = JsonUtils.fromJson(String.valueOf(results), new TypeToken<List<SuccessExpCustomerModel>>() {
                    }.getType());                    callback.onSuccess(companies);
                }
            }
        });
    }

    /**
     * Asks which of the given customer ids the current user has liked. The body is {"pid": userId,
     * "tid": [ids...]}, and a null or empty id list still sends an empty "tid" array.
     */
    public static void getLikes(Context context, List<String> customerIds, final ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", Account.getInstance().getUserId());
            JSONArray idArray = new JSONArray();
            if (CollectionUtils.isNotEmpty(customerIds)) {
                for (String id : customerIds) {
                    idArray.put(id);
                }
            }
            jsonObject.put("tid", idArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "rush/api/like/get", null, String.valueOf(jsonObject), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List items = new ArrayList();
                    // Ids in the reply's "tid" array are returned as Integers via optInt, even
                    // though they were sent as strings. Any non-numeric element becomes 0 in the
                    // result list.
                    JSONArray array = data.optJSONArray("tid");
                    if (array != null) {
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            items.add(array.optInt(i));
                        }
                    }
                    callback.onSuccess(items);
                }
            }
        });
    }

    /**
     * Records a like state for one customer as the current user. isLike is sent as its decimal
     * string under "value", for example 1 becomes "1". A successful reply carries no payload, so
     * onSuccess is called with no arguments.
     */
    public static void setLike(Context context, String customerId, int isLike, final ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", Account.getInstance().getUserId());
            jsonObject.put("tid", customerId);
            jsonObject.put("value", String.valueOf(isLike));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "rush/api/like/set", null, String.valueOf(jsonObject), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Loads the provinces offered as a clue filter from data.province_list. When the array is
     * absent or Gson yields null or an empty list, onSuccess still gets an empty list, never null.
     */
    public static void getClueProvinces(Context context, final ResultCallback callback) {
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/city", null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List items = new ArrayList();
                    JSONArray province_list = data.optJSONArray("province_list");

                    if (province_list != null) {
                        List list = JsonUtils.fromJson(String.valueOf(province_list), new TypeToken<List<ClueProvinceModel>>() {
                        }.getType());
                        if (CollectionUtils.isNotEmpty(list)) {
                            items.addAll(list);
                        }
                    }
                    callback.onSuccess(items);
                }
            }
        });
    }

    /**
     * Loads the industries offered as a clue filter from data.industry_list. It uses the same
     * empty-list fallback as getClueProvinces.
     */
    public static void getClueIndustries(Context context, final ResultCallback callback) {
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/industry", null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List items = new ArrayList();
                    JSONArray industry_list = data.optJSONArray("industry_list");

                    if (industry_list != null) {
                        List list = JsonUtils.fromJson(String.valueOf(industry_list), new TypeToken<List<ClueIndustryModel>>() {
                        }.getType());
                        if (CollectionUtils.isNotEmpty(list)) {
                            items.addAll(list);
                        }
                    }
                    callback.onSuccess(items);
                }
            }
        });
    }

    /**
     * Returns the remaining time value and its display text for clues. optInt and optString fall
     * back to 0 and the empty string when the fields are missing.
     */
    public static void getClueLeftTime(Context context, final ResultCallback callback) {
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/left_time", null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    int left_time = data.optInt("left_time");
                    String left_desc = data.optString("left_desc");
                    callback.onSuccess(left_time, left_desc);
                }
            }
        });
    }

    /**
     * Reads the saved clue filter. Callers receive the display names before the ids: (area,
     * industry, area_id, industry_id). That is a different order from the one the fields are read
     * in.
     */
    public static void getClueCondition(Context context, final ResultCallback callback) {
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/condition", null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    String curr_area_id = data.optString("area_id");
                    String curr_industry_id = data.optString("industry_id");
                    String curr_province = data.optString("area");
                    String curr_industry = data.optString("industry");
                    // Argument order matters to the receiving callback. Swapping it would put ids
                    // where names are expected.
                    callback.onSuccess(curr_province, curr_industry, curr_area_id, curr_industry_id);
                }
            }
        });
    }

    /**
     * Saves the clue filter. Despite the parameter names, province is stored under "area_id" and
     * industry under "industry_id", so callers must pass the ids returned by getClueCondition, not
     * the display names.
     */
    public static void setClueCondition(Context context, String province, String industry, final ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.putObject(jsonObject, "area_id", province);
        JsonUtils2.putObject(jsonObject, "industry_id", industry);
        PelvaraRestClient.postWithResultCallback(context, "api/tourc/clue/condition", null, String.valueOf(jsonObject), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Pages through clues with to_skip/to_return. For example, skip 20 and limit 10 requests the
     * third page of ten. remove sets tag to "1", otherwise "0".
     */
    public static void getClueList(Context context, int skip, int limit, boolean remove, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("to_skip", String.valueOf(skip));
        params.put("to_return", String.valueOf(limit));
        params.put("tag", remove ? "1" : "0");
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/list", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List clues = new ArrayList();
                    // The reply array is named "clue_list" here, and an absent or empty array
                    // yields an empty list for onSuccess.
                    JSONArray customer_list = data.optJSONArray("clue_list");
                    if (customer_list != null) {
                        List list = JsonUtils.fromJson(String.valueOf(customer_list), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (CollectionUtils.isNotEmpty(list)) {
                            clues.addAll(list);
                        }
                    }
                    callback.onSuccess(clues);
                }
            }
        });
    }

    /**
     * Builds one ClueModel from the detail reply. Gson first maps the whole data object onto
     * ClueModel, and a fresh empty model is the fallback if that gives null. Nested fields that
     * Gson does not map are then copied by hand over that result.
     */
    public static void getClueDetail(Context context, String id, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clue_id", id);
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/detail", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    ClueModel clueObj = new ClueModel();
                    ClueModel customer = JsonUtils.fromJson(String.valueOf(data), ClueModel.class);
                    if (customer != null) {
                        clueObj = customer;
                    }
                    // Copies the company registration fields out of the nested base_info object.
                    // When base_info is absent, these fields keep whatever Gson set.
                    JSONObject base_info = data.optJSONObject("base_info");
                    if (base_info != null) {
                        clueObj.legalPerson = base_info.optString("legal_person");
                        clueObj.foundTime = base_info.optString("found_time");
                        clueObj.mainScope = base_info.optString("main_scope");
                        clueObj.regCapital = base_info.optString("reg_capital");
                        clueObj.sharedHolderInfo = base_info.optString("shareholder_info");
                    }

                    // Each coordinate_addr element is expected to be an object with "addr" and a
                    // "coordinates" pair. A PoiData is added for every element, and its longitude
                    // and latitude stay unset unless the pair has exactly two values.
                    JSONArray address = data.optJSONArray("coordinate_addr");
                    if (address != null) {
                        List<PoiData> poiList = new ArrayList<>();
                        int size = address.length();
                        for (int i = 0; i < size; i++) {
                            PoiData poi = new PoiData();
                            JSONObject poiJsonObject = address.optJSONObject(i);
                            poi.addressDetail = poiJsonObject.optString("addr");
                            JSONArray coordinates = poiJsonObject.optJSONArray("coordinates");
                            if (coordinates != null && coordinates.length() == 2) {
                                // The pair is ordered longitude first, then latitude, matching the
                                // "lng,lat" string that getNearbyClues sends.
                                poi.longitude = coordinates.optDouble(0);
                                poi.latitude = coordinates.optDouble(1);
                            }
                            poiList.add(poi);
                        }
                        // Replaces any address list Gson may have produced with the one built from
                        // coordinate_addr.
                        clueObj.address = poiList;
                    }

                    callback.onSuccess(clueObj);
                }
            }
        });
    }

    /**
     * Requests up to limit clues similar to the given clue, sent as "number". The reply's
     * clue_list is parsed into ClueModel with an empty-list fallback.
     */
    public static void getSimilarClues(Context context, String id, int limit, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clue_id", id);
        params.put("number", String.valueOf(limit));
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/simrec", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List clues = new ArrayList();
                    JSONArray customer_list = data.optJSONArray("clue_list");
                    if (customer_list != null) {
                        List list = JsonUtils.fromJson(String.valueOf(customer_list), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (CollectionUtils.isNotEmpty(list)) {
                            clues.addAll(list);
                        }
                    }
                    callback.onSuccess(clues);
                }
            }
        });
    }

    /**
     * Loads the contact phone entries for a clue from data.contact_info as ClueContactModel.
     * onSuccess gets an empty list when the array is absent.
     */
    public static void getClueContacts(Context context, String id, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clue_id", id);
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/contact_phone", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List clueContacts = new ArrayList();
                    JSONArray contact_info = data.optJSONArray("contact_info");
                    if (contact_info != null) {
                        List list = JsonUtils.fromJson(String.valueOf(contact_info), new TypeToken<List<ClueContactModel>>() {
                        }.getType());
                        if (CollectionUtils.isNotEmpty(list)) {
                            clueContacts.addAll(list);
                        }
                    }
                    callback.onSuccess(clueContacts);
                }
            }
        });
    }

    /**
     * Loads the current user's top customers. The models are built field by field from the
     * top-level results array rather than through Gson, because the owner has to be resolved
     * locally.
     */
    public static void getTopKCustomers(Context context, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", Account.getInstance().getUserId());
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/topk", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List list = new ArrayList();
                    if (results != null) {
                        int length = results.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = results.optJSONObject(i);
                            if (jsonObject != null) {
                                CustomerModel customerModel = new CustomerModel();
                                customerModel.setId(jsonObject.optLong("id"));
                                customerModel.setName(jsonObject.optString("name"));
                                // The owner id is looked up in the local ContactManager. If no
                                // contact is found, owner info is left unset instead of failing
                                // the whole list.
                                long uid = jsonObject.optLong("owner");
                                Contact contact = ContactManager.getInstance().getContact(uid);
                                if (contact != null) {
                                    UserMeta user = new UserMeta();
                                    user.initWithContact(contact);
                                    customerModel.setOwnerInfo(user);
                                }
                                // optDouble yields NaN for a missing score, and the cast keeps it
                                // as NaN.
                                customerModel.customerScore = (float) jsonObject.optDouble("customer_score");
                                // updated_at comes as a string and is turned into milliseconds by
                                // DateUtils.parseTimeMillis. The list entry stores that epoch
                                // value.
                                customerModel.updatedAt = DateUtils.parseTimeMillis(jsonObject.optString("updated_at"));
                                customerModel.setStatus(jsonObject.optInt("status"));
                                list.add(customerModel);
                            }
                        }
                    }
                    callback.onSuccess(list);
                }
            }
        });
    }

    /**
     * Fetches the clues recommended for prospecting from data.clue_list as ClueModel. onSuccess
     * gets an empty list when nothing is returned.
     */
    public static void getTourcRecommendClues(Context context, final ResultCallback callback) {
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/tourcrecomm", null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List clues = new ArrayList();
                    JSONArray customer_list = data.optJSONArray("clue_list");
                    if (customer_list != null) {
                        List list = JsonUtils.fromJson(String.valueOf(customer_list), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (CollectionUtils.isNotEmpty(list)) {
                            clues.addAll(list);
                        }
                    }
                    callback.onSuccess(clues);
                }
            }
        });
    }

    /**
     * Searches for clues of one industry around a point. Paging uses the camel-case keys
     * toSkip/toReturn, unlike the underscore keys in getClueList. poi is dereferenced without a
     * null check, so it must not be null.
     */
    public static void getNearbyClues(Context context, String industry, PoiData poi, double maxDistance, int toSkip, int toReturn, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("industry", industry);
        // The location is sent as "longitude,latitude". For example, lng 116.4 and lat 39.9 become
        // "116.4,39.9".
        params.put("location", poi.longitude + "," + poi.latitude);
        params.put("maxDistance", String.valueOf(maxDistance));
        params.put("toSkip", String.valueOf(toSkip));
        params.put("toReturn", String.valueOf(toReturn));
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/clue/nearby", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List clues = new ArrayList();
                    JSONArray customer_list = data.optJSONArray("clue_list");
                    if (customer_list != null) {
                        List list = JsonUtils.fromJson(String.valueOf(customer_list), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (CollectionUtils.isNotEmpty(list)) {
                            clues.addAll(list);
                        }
                    }
                    callback.onSuccess(clues);
                }
            }
        });
    }

    /**
     * Searches for customers near a point. A null poi returns immediately and neither callback
     * method is ever called, so callers must not wait on a reply in that case.
     */
    public static void getNearbyCustomers(Context context, PoiData poi, String name, final ResultCallback callback) {
        if (poi == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("location", poi.longitude + "," + poi.latitude);
        // The company name filter is only sent when non-empty, so an empty name searches for all
        // nearby customers.
        if (!TextUtils.isEmpty(name)) {
            params.put("companyname", name);
        }
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/ia/nearby_customer", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List customers = new ArrayList();
                    // Results come from the reply's clue_list array and are parsed as ClueModel,
                    // the same as the clue searches. The list passed on is empty when the array is
                    // absent.
                    JSONArray customer_list = data.optJSONArray("clue_list");
                    if (customer_list != null) {
                        List list = JsonUtils.fromJson(String.valueOf(customer_list), new TypeToken<List<ClueModel>>() {
                        }.getType());
                        if (CollectionUtils.isNotEmpty(list)) {
                            customers.addAll(list);
                        }
                    }
                    callback.onSuccess(customers);
                }
            }
        });
    }

    /**
     * Fetches weather for the poi's province, city and district at time ms. When poi is null or ms
     * is 0, it returns without a request and without any callback.
     */
    public static void getWeather(Context context, PoiData poi, long ms, final ResultCallback callback) {
        if (poi == null || ms == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("province", poi.province);
        params.put("city", poi.city);
        params.put("district", poi.district);
        params.put("ms", String.valueOf(ms));
        PelvaraRestClient.getWithResultCallback(context, "api/tourc/ia/weather", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {

                    try {
                        // The reply holds separate "start" and "end" weather objects, and both are
                        // parsed and passed to onSuccess in that order. Any exception during
                        // parsing becomes onError with a fixed parse-error message instead.
                        WeatherModel weatherStart = JsonUtils.fromJson(String.valueOf(data.optJSONObject("start")), WeatherModel.class);
                        WeatherModel weatherEnd = JsonUtils.fromJson(String.valueOf(data.optJSONObject("end")), WeatherModel.class);
                        callback.onSuccess(weatherStart, weatherEnd);
                    } catch (Exception e) {
                        callback.onError("数据解析出错");
                    }

                }
            }
        });
    }


}
