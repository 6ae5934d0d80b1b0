/*
 * Calls the opportunity endpoints of the CRM back end: create-form metadata, feed rules, filtered
 * and paged opportunity lists, the detail views, comments, and create, update, delete and progress
 * changes. Two client styles are mixed. getBuilder(...).execute with a
 * ResponseCallback<WbgResponse<T>> hands over an already parsed data object, while
 * postWithResultCallback, getWithResultCallback and deleteWithResultCallback deliver raw JSON that
 * is parsed here by hand or through JsonUtils. All results funnel into
 * OpportunityCallback.onSuccess(Object), so each caller must cast to what its method sends: a
 * model, a List, a Map keyed by string, a Long id, or an Integer 0. getFeedRule also writes stages
 * and sources into the OpportunityDictTable singleton, the only shared state touched here.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.cache.OpportunityDictTable;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FeedRule;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpportunityApi {

    /**
     * The single result channel for every method below. onSuccess carries an untyped Object whose
     * real type is fixed per method, and onFailed carries either the server's message or a fixed
     * text.
     */
    public interface OpportunityCallback {
        public void onSuccess(Object obj);

        public void onFailed(String msg);
    }

    /**
     * Passes response.data straight through as the PreModel result.
     */
    public static void getCreatePreModel(Context context, final OpportunityCallback callback) {
        PelvaraRestClient.getBuilder("opportunity/create/pre")
                .with(context)
                .execute(new ResponseCallback<WbgResponse<PreModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<PreModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String error, String errorMsg) {
                        // Only errorMsg reaches the caller; the error code is dropped.
                        callback.onFailed(errorMsg);
                    }
                });
    }

    /**
     * 商机相关字典
     */
    public static void getFeedRule(Context context, final OpportunityCallback callback) {
        // callback may be null here; the OpportunityDictTable updates still happen, and each use
        // of callback is guarded.
        PelvaraRestClient.getBuilder("opportunity/rule/feed").with(context).execute(
                new ResponseCallback<WbgResponse<FeedRule>>() {
                    @Override
                    public void onSuccess(WbgResponse<FeedRule> response) {
                        FeedRule feedRule = response.data;
                        // Stages are rebuilt only when fieldItems is non-empty; if no rule has
                        // field "level", setStages still runs with an empty list, which clears any
                        // earlier stages.
                        if (CollectionUtils.isNotEmpty(feedRule.fieldItems)) {
                            ArrayList<DictItem> stages = new ArrayList<>();
                            for (FieldRule fieldRule : feedRule.fieldItems) {
                                // TextUtils.equals is null-safe, so a rule with a null field is
                                // simply skipped.
                                if (TextUtils.equals(fieldRule.field, "level")) {
                                    if (CollectionUtils.isNotEmpty(fieldRule.options)) {
                                        // Clearing and then adding makes the last "level" rule
                                        // with options win: rules with options [A] and then [B]
                                        // leave stages as [B], and a later "level" rule with no
                                        // options keeps [B].
                                        stages.clear();
                                        stages.addAll(fieldRule.options);
                                    }
                                }
                            }
                            OpportunityDictTable.getInstance().setStages(stages);
                        }

                        // Only the first progress view is used; its stage items are converted to
                        // DictItems and stored as the table's sources.
                        if (CollectionUtils.isNotEmpty(feedRule.progressView)) {
                            List<DictItem> progresses = ProgressStageItem.toDictItemList(feedRule.progressView.get(0).progressStageItem);
                            OpportunityDictTable.getInstance().setSources(progresses);
                        }

                        // The dictionary updates above happen before this call, so the listener
                        // already sees the refreshed table.
                        if (callback != null) {
                            callback.onSuccess(feedRule);
                        }
                    }

                    @Override
                    public void onError(String error, String errorMsg) {
                        if (callback != null) {
                            callback.onFailed(errorMsg);
                        }
                    }
                });
    }

    /**
     * Turns the filter into JSON with CrmFilters, adds offset and limit, and reports onSuccess
     * with a List<OpportunityModel>.
     */
    public static void listMyFeeds(Context context, FilterQuery filterQuery, int offset, int limit, final OpportunityCallback callback) {
        JSONObject json = CrmFilters.toJson(filterQuery);
        try {
            json.put("offset", offset);
            json.put("limit", limit);
        } catch (JSONException e) {
            // A failed put is only logged; the request still carries the filter fields.
            e.printStackTrace();
        }
        // A null or empty error string means success; any other value goes to onFailed as is.
        PelvaraRestClient.postWithResultCallback(context, "opportunity/feed/my", null, String.valueOf(json), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    try {
                        List<OpportunityModel> feeds = new ArrayList<>();
                        // A missing "items" key gives an empty list rather than an error; a null
                        // response instead throws inside the try and is reported as a parse
                        // failure.
                        if (response.has("items")) {
                            // The whole "items" array is converted in one JsonUtils call into a
                            // List<OpportunityModel>, and a null result is skipped.
                            List<OpportunityModel> models = JsonUtils.fromJsonString(response.getJSONArray("items").toString(),
                                    new TypeToken<List<OpportunityModel>>() {
                                    }.getType());
                            if (models != null) {
                                feeds.addAll(models);
                            }
                        }
                        callback.onSuccess(feeds);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("数据解析出错");
                    }
                }
            }
        });
    }

    /**
     * Same request and parsing as listMyFeeds, posted to the sub-feed path instead.
     */
    public static void listSubFeeds(Context context, FilterQuery filterQuery, int offset, int limit, final OpportunityCallback callback) {
        JSONObject json = CrmFilters.toJson(filterQuery);
        try {
            json.put("offset", offset);
            json.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "opportunity/feed/sub", null, String.valueOf(json), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    try {
                        List<OpportunityModel> feeds = new ArrayList<>();
                        if (response.has("items")) {
                            List<OpportunityModel> models = JsonUtils.fromJsonString(response.getJSONArray("items").toString(),
                                    new TypeToken<List<OpportunityModel>>() {
                                    }.getType());
                            if (models != null) {
                                feeds.addAll(models);
                            }
                        }
                        callback.onSuccess(feeds);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("数据解析出错");
                    }
                }
            }
        });
    }

    /**
     * scope must not be null because it is iterated before the request, and a progress of -1 sends
     * an empty progress array. For progress 2, scope [5, 9], offset 0 and limit 20, the body is
     * {"scope":[5,9],"progress":[2],"offset":0,"limit":20}.
     */
    public static void listFeedsByScopeProgress(Context context, int progress, List<Long> scope, int offset, int limit, final OpportunityCallback callback) {
        JSONObject data = new JSONObject();
        JSONArray scopes = new JSONArray();
        for (Long item : scope) {
            scopes.put(item);
        }
        JSONArray progresses = new JSONArray();
        if (progress != -1) {
            progresses.put(progress);
        }
        JsonUtils2.putObject(data, "scope", scopes);
        JsonUtils2.putObject(data, "progress", progresses);
        JsonUtils2.putInt(data, "offset", offset);
        JsonUtils2.putInt(data, "limit", limit);
        String url = "opportunity/feed/scope/progress";
        PelvaraRestClient.postWithResultCallback(context, url, null, data.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    List<OpportunityModel> models = new ArrayList<>();
                    try {
                        // A null response, or one without "items", yields an empty list here,
                        // unlike listMyFeeds, where a null response becomes a parse failure.
                        if (response != null && response.has("items")) {
                            JSONArray array = response.getJSONArray("items");
                            // Items are parsed one object at a time, so a single non-object entry
                            // aborts the whole list and ends in the parse-failure message.
                            for (int i = 0, len = array.length(); i < len; i++) {
                                JSONObject object = array.getJSONObject(i);
                                OpportunityModel model = JsonUtils.parse(object.toString(), OpportunityModel.class);
                                models.add(model);
                            }
                        }
                        callback.onSuccess(models);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception during parsing, including an "items" value that is not an
                        // array, ends here.
                        callback.onFailed("数据解析出错");
                    }
                }
            }
        });
    }

    public static void deleteOpportunity(Context context, long id, final OpportunityCallback callback) {
        // %s formats the long in decimal, so id 12 gives "opportunity/12/delete"; the body is an
        // empty JSON object.
        String url = String.format("opportunity/%s/delete", id);
        // Uses the DELETE method with that JSON body rather than a query string.
        PelvaraRestClient.deleteWithResultCallback(context, url, null, "{}", new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    // Success carries no server data; the 0 arrives as an Integer.
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * Loads the portal view. Custom fields are parsed before the access check, and a response
     * without OPPORTUNITY_ACCESS in operations is reported as onSuccess(null), so callers must
     * treat null as no access rather than as a failure.
     */
    public static void getOpportunityPortal(Context context, long id, final OpportunityCallback callback) {
        String url = String.format("opportunity/%s/portal", id);
        PelvaraRestClient.getBuilder(url).with(context).execute(new ResponseCallback<WbgResponse<Opportunity>>() {
            @Override
            public void onSuccess(WbgResponse<Opportunity> response) {
                Opportunity opportunity = response.data;
                // The response must carry item and operations, since both are read without null
                // checks.
                opportunity.item.analysisCustomField();
                if (opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                    callback.onSuccess(opportunity);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(String error, String errorMsg) {
                callback.onFailed(errorMsg);
            }
        });
    }

    /**
     * 获取商机的评论列表
     */
    public static void listOpportunityComments(Context context, long id, int offset, int limit, final OpportunityCallback callback) {
        // The id appears twice, in the path and as "opportunityId", next to the paging values, all
        // sent as strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put("opportunityId", String.valueOf(id));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        // The path is under followup/feed, and the items parsed below become CrmCommentModel
        // objects filled field by field.
        PelvaraRestClient.getWithResultCallback(context, String.format("followup/feed/opportunity/%s", id), params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    try {
                        List<CrmCommentModel> commentModels = new ArrayList<>();
                        List<String> operations = new ArrayList<>();
                        Map<String, Object> resultMap = new HashMap<>();

                        // The result map gets "operations" only when the array is present and
                        // non-empty, so callers must expect that key to be missing.
                        JSONArray operationArray = response.optJSONArray("operations");
                        if (operationArray != null && operationArray.length() > 0) {
                            for (int i = 0, len = operationArray.length(); i < len; i++) {
                                operations.add(operationArray.optString(i));
                            }
                            resultMap.put("operations", operations);
                        }
                        // Comments are parsed only with COMMENT_ACCESS; otherwise
                        // "opportunityCommentList" is absent from the map. If "items" is missing,
                        // itemArray is null and the loop throws into the catch, which reports a
                        // parse failure.
                        if (operations.contains("COMMENT_ACCESS")) {
                            JSONArray itemArray = response.optJSONArray("items");
                            for (int i = 0, len = itemArray.length(); i < len; i++) {
                                JSONObject item = itemArray.getJSONObject(i);
                                CrmCommentModel commentModel = new CrmCommentModel();
                                // Missing numeric fields become 0 through optLong and optInt, and
                                // missing strings become empty strings through optString.
                                commentModel.setId(item.optLong("id"));
                                commentModel.setCustomerId(item.optLong("customerId"));
                                commentModel.setCreatedById(item.optLong("createdById"));
                                commentModel.setContent(item.optString("content"));
                                commentModel.setCreatedAt(item.optLong("createdAt"));

                                commentModel.setSubType(item.optInt("subType"));
                                commentModel.setOwnerId(item.optLong("ownerId"));
                                commentModel.setStatus(item.optInt("status"));

                                // createdByIdInfo is parsed into a UserMeta only when present;
                                // otherwise that field of the model is not set.
                                JSONObject createdByIdInfo = item.optJSONObject("createdByIdInfo");

                                if (createdByIdInfo != null) {
                                    commentModel.setCreatedByIdInfo(JsonUtils.parse(createdByIdInfo.toString(),
                                            UserMeta.class));
                                }

                                commentModel.setAttachment(item.optString("attachment"));
                                commentModel.setSubId(item.optLong("subId"));
                                commentModel.setReplyCount(item.optInt("replyCount"));
                                commentModel.setLikeCount(item.optInt("likeCount"));
                                //附件实体
                                JSONArray fileArray = item.optJSONArray("newAttachments");
                                // Attachments are converted only when "newAttachments" is an
                                // array; otherwise setNewAttachments is not called.
                                if (fileArray != null) {
                                    List<CommonFileModel> attachments = null;
                                    Type typeList = new TypeToken<List<CommonFileModel>>() {
                                    }.getType();
                                    // The TypeToken keeps List<CommonFileModel> as the target
                                    // type, and the converted list is stored as is.
                                    attachments = JsonUtils.fromJsonString(fileArray.toString(), typeList);
                                    commentModel.setNewAttachments(attachments);
                                }
                                commentModels.add(commentModel);
                            }
                            resultMap.put("opportunityCommentList", commentModels);
                        }

                        // Without any operations, the map is empty but is still reported as
                        // success.
                        callback.onSuccess(resultMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("数据解析出错");
                    }
                }
            }
        });
    }


    /**
     * Same access handling as getOpportunityPortal, against the view path, with the id also sent
     * as the "opportunityId" query parameter.
     */
    public static void getOpportunityView(Context context, long id, final OpportunityCallback callback) {
        String url = String.format("opportunity/%s/view", id);
        PelvaraRestClient.getBuilder(url)
                .with(context)
                .param("opportunityId", String.valueOf(id))
                .execute(new ResponseCallback<WbgResponse<Opportunity>>() {
                    @Override
                    public void onSuccess(WbgResponse<Opportunity> response) {
                        Opportunity opportunity = response.data;
                        opportunity.item.analysisCustomField();
                        if (opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                            callback.onSuccess(opportunity);
                        } else {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(String error, String errorMsg) {
                        callback.onFailed(errorMsg);
                    }
                });
    }

    /**
     * 创建商机
     */
    public static void createOpportunity(Context context,
                                         OpportunityModel model,
                                         final OpportunityCallback callback) {
        // A null model fails at once, before any request, with a fixed message.
        if (model == null) {
            callback.onFailed("请求发生错误");
            return;
        }
        // The body comes from OpportunityModel.buildCreateJson; on success the new id is passed to
        // onSuccess as a Long.
        PelvaraRestClient.postWithResultCallback(context, "opportunity/create", null, OpportunityModel.buildCreateJson(model).toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    // A missing "data" gives id 0.
                    long id = response.optLong("data");
                    callback.onSuccess(id);
                }
            }
        });
    }

    /**
     * 更新商机
     */
    public static void updateOpportunity(Context context, OpportunityModel model,
                                         final OpportunityCallback callback) {
        if (model == null) {
            callback.onFailed("请求发生错误");
            return;
        }
        // Reuses the create body builder, with the id placed in the path: id 8 posts to
        // "opportunity/8/update". Success reports Integer 0.
        JSONObject json = OpportunityModel.buildCreateJson(model);
        String url = String.format("opportunity/%s/update", model.getId());
        PelvaraRestClient.postWithResultCallback(context, url, null, json.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * opportunity and its item must be non-null, since their fields are read before the request.
     * Only progressId and stageId are sent, and the path starts with "crm/", unlike the other
     * endpoints here.
     */
    public static void updateOpportunityProgress(Context context, Opportunity opportunity, final OpportunityCallback callback) {
        JSONObject data = new JSONObject();
        JsonUtils2.putObject(data, "progressId", opportunity.item.progressId);
        JsonUtils2.putObject(data, "stageId", opportunity.item.stageId);
        String url = String.format("crm/opportunity/%s/progress/update", opportunity.item.id);
        PelvaraRestClient.postWithResultCallback(context, url, null, data.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    // Success again reports Integer 0 with no response data.
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * 关联的商机
     */
    public static void listCustomerOpportunities(Context context,
                                                 final long customerId,
                                                 int offset,
                                                 int limit,
                                                 final OpportunityCallback callback) {
        // customerId goes both into the path and into the query parameters, along with the paging
        // values.
        Map<String, String> param = new HashMap<>();
        param.put("customerId", String.valueOf(customerId));
        param.put("offset", String.valueOf(offset));
        param.put("limit", String.valueOf(limit));
        PelvaraRestClient.getWithResultCallback(context, String.format("opportunity/feed/customer/%s",
                customerId), param, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onFailed(error);
                } else {
                    try {
                        // The map can hold "operations" as a List<String> and "opportunityList" as
                        // a List<OpportunityModel>; either key may be absent.
                        Map<String, Object> resultMap = new HashMap<>();
                        List<OpportunityModel> opportunityList = new ArrayList<>();
                        List<String> operations = new ArrayList<>();
                        JSONArray array = response.optJSONArray("operations");
                        // Here "operations" is put whenever the array exists, even if it is empty,
                        // unlike listOpportunityComments, which needs at least one entry.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                operations.add(array.optString(i));
                            }
                            resultMap.put("operations", operations);
                        }

                        JSONArray itemArray = response.optJSONArray("items");
                        // "opportunityList" is present only when "items" is an array; a missing
                        // array leaves the key out of the map.
                        if (itemArray != null) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject object = itemArray.getJSONObject(i);
                                OpportunityModel model = JsonUtils.parse(object.toString(), OpportunityModel.class);
                                model.setCustomerId(customerId);
                                model.setExpectedAmount(StringUtils.toDouble(object.optString("expectedAmount", "0")));
                                opportunityList.add(model);
                            }
                            resultMap.put("opportunityList", opportunityList);
                        }
                        callback.onSuccess(resultMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("数据解析出错");
                    }
                }
            }
        });
    }

    /**
     * objectId is inserted into the path as is and is also sent as the "objectId" query parameter;
     * access handling matches getOpportunityPortal.
     */
    public static void getOpportunityPortalByObjectId(Context context, final String objectId, final OpportunityCallback callback) {
        String url = String.format("opportunity/objectId/%s/portal", objectId);
        PelvaraRestClient.getBuilder(url)
                .with(context)
                .param("objectId", objectId)
                .execute(new ResponseCallback<WbgResponse<Opportunity>>() {
                    @Override
                    public void onSuccess(WbgResponse<Opportunity> response) {
                        Opportunity opportunity = response.data;
                        opportunity.item.analysisCustomField();
                        if (opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                            callback.onSuccess(opportunity);
                        } else {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(String error, String errorMsg) {
                        callback.onFailed(errorMsg);
                    }
                });
    }

}
