/*
 * Wraps the server calls for CRM follow-up comments: loading one comment by id, liking a comment,
 * listing the comments under an object, and creating comments for contacts, customers, contracts
 * and opportunities. Each public method builds a JSON body or a query map, passes it to
 * PelvaraRestClient, and in the response handler calls the caller's ResultCallback with an error
 * message, a parsed value, a new id or nothing. The customer, contract and opportunity creators
 * share postComment, and all four CRM creators share buildCommentJson for the body. No fields are
 * kept, and the only outside state read is the current Account user id, used to decide whether a
 * loaded comment is liked.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.model.Associations;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.LikeModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.JsonObjectUtils;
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
 * Holds only static methods and no fields, so no call depends on state left by an earlier call.
 */
public class CrmCommentApi {

    // 根据ID获取crm评论
    public static void loadCommentDetail(Context context, long id, final ResultCallback callback) {
        // The %s on a long gives its decimal form, so id 42 requests "crm/comment/42/view"; no
        // query parameters are sent.
        PelvaraRestClient.getWithResultCallback(context, String.format("crm/comment/%s/view", id),
                null, new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String message) {
                        // Any non-null errMessage counts as failure here, even an empty one,
                        // whereas the other handlers use TextUtils.isEmpty. The callback is not
                        // annotated @NonNull in this method, so every use of it is null-checked.
                        if (null != errMessage) {
                            if (null != callback) {
                                callback.onError(errMessage);
                            }
                            return;
                        }
                        // The model is created before the try block so that onSuccess still
                        // receives it if a JSONException stops parsing partway; fields not reached
                        // keep their defaults.
                        CrmCommentModel model = new CrmCommentModel();
                        try {
                            // The opt getters return 0 or an empty string for missing keys, so an
                            // absent field becomes a default value rather than an error.
                            model.setId(json.optLong("id"));
                            model.setCustomerId(json.optLong("customerId"));
                            model.setCreatedById(json.optLong("createdById"));
                            model.setContent(json.optString("content"));
                            model.setCreatedAt(json.optLong("createdAt"));
                            model.setSubType(json.optInt("subType"));
                            model.setOwnerId(json.optLong("ownerId"));
                            model.setSenderName(json.optString("senderName"));
                            model.setAvatarUrl(json.optString("avatarUrl"));
                            model.setAttachment(json.optString("attachment"));
                            model.setSubId(json.optLong("subId"));
                            model.setReplyCount(json.optInt("replyCount"));
                            model.setLikeCount(json.optInt("likeCount"));
                            // This server value is overwritten further down by the result of
                            // isLikedByCurrentUser.
                            model.setIsLike(json.optInt("isLike"));

                            JSONObject jsObjUserInfo = json.optJSONObject("createdByIdInfo");
                            if (jsObjUserInfo != null) {
                                // Set only when createdByIdInfo is a JSON object; otherwise the
                                // model's user info is left untouched.
                                model.setCreatedByIdInfo(JsonUtils.fromJson(jsObjUserInfo.toString(), UserMeta.class));
                            }
                            model.setCustomerName(json.optString("customerName"));
                            model.setOpportunityName(json.optString("opportunityName"));

                            JSONArray jsAttachList = json.optJSONArray("newAttachments");
                            if (null != jsAttachList) {
                                // The anonymous TypeToken subclass carries the generic List
                                // element type past erasure, so the JSON can be read as
                                // CommonFileModel items.
                                model.setNewAttachments((List<CommonFileModel>) JsonUtils.fromJson(jsAttachList.toString(), new TypeToken<List<CommonFileModel>>() {
                                }.getType()));
                            }

                            // optJSONObject returns null when "associations" is missing, so the
                            // block below is skipped and the like list is still read.
                            JSONObject mJsonAssociations = json.optJSONObject("associations");
                            if (mJsonAssociations != null) {
                                // The four association arrays are read independently; one that is
                                // missing or not an array leaves that Associations field at its
                                // default.
                                Associations associations = new Associations();
                                JSONArray opportunityArray = mJsonAssociations.optJSONArray("opportunity");
                                JSONArray contractArray = mJsonAssociations.optJSONArray("contract");
                                JSONArray customerArray = mJsonAssociations.optJSONArray("customer");
                                JSONArray contactArray = mJsonAssociations.optJSONArray("contact");

                                if (opportunityArray != null) {
                                    associations.opportunity = (List<OpportunityModel>) JsonUtils.fromJson(
                                            opportunityArray.toString(),
                                            new TypeToken<List<OpportunityModel>>() {
                                            }.getType());
                                }

                                if (contractArray != null) {
                                    associations.contract = (List<ContractModel>) JsonUtils.fromJson(
                                            contractArray.toString(),
                                            new TypeToken<List<ContractModel>>() {
                                            }.getType());
                                }

                                if (customerArray != null) {
                                    associations.customer = (List<CustomerModel>) JsonUtils.fromJson(
                                            customerArray.toString(),
                                            new TypeToken<List<CustomerModel>>() {
                                            }.getType());
                                }

                                if (contactArray != null) {
                                    associations.contacts = (List<ContactModel>) JsonUtils.fromJson(
                                            contactArray.toString(),
                                            new TypeToken<List<ContactModel>>() {
                                            }.getType());
                                }

                                model.setAssociations(associations);
                            }

                            List<LikeModel> likeList = new ArrayList<>();
                            // getJSONArray throws if likeList is present but not an array. That
                            // jumps to the catch, skipping setLikeList and the isLike
                            // recomputation, so the server's isLike value stays.
                            if (json.has("likeList")) {
                                JSONArray jsonArray = json.getJSONArray("likeList");
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    LikeModel likeModel = JsonUtils.fromJson(
                                            String.valueOf(jsonArray.get(i)), LikeModel.class);
                                    likeList.add(likeModel);
                                }
                            }
                            model.setLikeList(likeList);

                            // Example: with current user id "17" and a like list containing an
                            // entry whose createdById is "17", isLike becomes 1; an empty list
                            // gives 0.
                            if (isLikedByCurrentUser(model)) {
                                model.setIsLike(1);
                            } else {
                                model.setIsLike(0);
                            }

                        } catch (JSONException e) {
                            // The error is only logged; control falls through and onSuccess is
                            // still called with whatever was parsed.
                            e.printStackTrace();
                        }

                        if (null != callback) {
                            callback.onSuccess(model);
                        }
                    }
                });
    }

    /**
     * Scans the like list in order and returns true on the first entry whose createdById equals
     * the logged-in user's id; a null list or no match gives false.
     */
    private static boolean isLikedByCurrentUser(CrmCommentModel model) {
        List<LikeModel> list = model.getLikeList();
        if (list != null) {
            String myId = Account.getInstance().getUserId();

            for (LikeModel item : list) {
                if (item.createdById.equals(myId)) {
                    return true;
                }
            }
        }
        return false;
    }

    //crm点赞
    public static void submitLike(Context context, long id, @NonNull final ResultCallback callback) {
        // objectId and objectType are sent as strings; the same type code 407 is also sent by
        // loadCommentList.
        JSONObject obj = new JSONObject();
        try {
            obj.put("objectId", String.valueOf(id));
            obj.put("objectType", String.valueOf(407));
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, "likes",
                null, String.valueOf(obj), new PelvaraRestClient.ResultCallback() {

                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String message) {
                        // An empty or null errMessage means success, and onSuccess is called with
                        // no value.
                        if (!TextUtils.isEmpty(errMessage)) {
                            callback.onError(errMessage);
                        } else {
                            callback.onSuccess();
                        }
                    }
                });
    }

    //根据Id获取该CRM对象下的跟进记录
    public static void loadCommentList(Context context, long id, @NonNull final ResultCallback callback) {
        // Sent as query parameters of the GET, both as strings.
        Map<String,String> params = new HashMap<>();
        params.put("objectId", String.valueOf(id));
        params.put("objectType", String.valueOf(407));

        PelvaraRestClient.getWithResponseCallback(context, "comments/list/withLog", params,
                new ResponseCallback<WbgResponse<List<Comment>>>() {

                    @Override
                    public void onSuccess(WbgResponse<List<Comment>> response) {
                        // Only the data payload of the wrapped response reaches the caller; the
                        // other response fields are dropped.
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String errcode, String errorMsg) {
                        // The base class's error handling runs first, then the caller receives
                        // only the message; errcode is not passed on.
                        super.onError(errcode, errorMsg);
                        callback.onError(errorMsg);
                    }
                });
    }

    //创建CRM跟进记录
    public static void createComment(Context context, Comment comment, @NonNull final ResultCallback callback) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("objectId", comment.objectId);
            postData.put("objectType", comment.objectType);
            postData.put("content", comment.content);

            // replyToId is sent only when an id is set and is not "0"; for example, an id of "0"
            // leaves the key out, as if there were no reply target.
            if(comment.replyToIdInfo!=null && !TextUtils.isEmpty(comment.replyToIdInfo.id)
                    && !TextUtils.equals(comment.replyToIdInfo.id,"0")){
                postData.put("replyToId", comment.replyToIdInfo.id);
            }

            // The same rule as for replyToId: a null, empty or "0" commentToId is not sent.
            if(!TextUtils.isEmpty(comment.commentToId) && !TextUtils.equals(comment.commentToId,"0")){
                postData.put("commentToId",comment.commentToId);
            }

            List<String> attachmentList = comment.attachments;
            // An empty attachment list leaves the key out instead of sending an empty array.
            if (attachmentList != null && attachmentList.size() > 0) {
                JSONArray array = new JSONArray();
                for (String attachment : attachmentList) {
                    array.put(attachment);
                }
                postData.put("attachments", array);
            }

            List<CommonFileModel> newAttachList = comment.newAttachments;
            if (newAttachList != null && newAttachList.size() > 0) {
                // The list is serialized to text and parsed again into a JSONArray so it nests as
                // an array in the body rather than as a quoted string.
                postData.put("newAttachments", com.pelvara.lib.sdk.utils.JsonUtils.parseJSONArray(JsonUtils.toJson(newAttachList)));
            }
        } catch (JSONException e) {
            // A failure here is only logged; the body built so far is still posted below.
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, "comments",
                null, postData.toString(), new PelvaraRestClient.ResultCallback() {

                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String msg) {
                        if (TextUtils.isEmpty(errMessage)) {
                            callback.onSuccess();
                        } else {
                            callback.onError(errMessage);
                        }
                    }
                });
    }

    // 创建联系人CRM对象的跟进记录
    public static void createContactComment(Context context, CrmCommentModel commentModel, long id,
                                            List<ContactModel> contacts, final ResultCallback callback) {
        // contacts is iterated directly, so it must not be null; an empty list sends an empty
        // contactIds array.
        JSONObject object = buildCommentJson(commentModel);
        JSONArray array = new JSONArray();
        for(ContactModel contactModel:contacts){
            array.put(contactModel.getId());
        }
        JsonObjectUtils.putObject(object, "contactIds", array);
        // The customer id fills the path, for example id 5 gives
        // "crm/comment/create/customer/5/contact".
        PelvaraRestClient.postWithResultCallback(context, String.format("crm/comment/create/customer/%s/contact", id),
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {

                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String msg) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            callback.onError(errMessage);
                        } else {
                            // The new comment's id is read from data; a missing or non-numeric
                            // value gives 0 to onSuccess. This local id hides the method parameter
                            // of the same name.
                            long id = json.optLong("data", 0);
                            callback.onSuccess(id);
                        }
                    }
                });
    }

    // 创建客户CRM对象的跟进记录
    public static void createCustomerComment(Context context, CrmCommentModel commentModel, long id, ResultCallback callback) {
        // The %s in the pattern is filled with id by postComment.
        postComment(context, "customer/%s/comment", commentModel, id, callback);
    }

    // 创建合同CRM对象的跟进记录
    public static void createContractComment(Context context, CrmCommentModel commentModel, long id, ResultCallback callback) {
        postComment(context, "contract/%s/comment", commentModel, id, callback);
    }

    // 创建商机CRM对象的跟进记录
    public static void createOpportunityComment(Context context, CrmCommentModel commentModel, long id, ResultCallback callback) {
        postComment(context, "opportunity/%s/comment", commentModel, id, callback);
    }

    /**
     * baseUrl must hold exactly one %s for the id; for example "contract/%s/comment" with id 9
     * posts to "contract/9/comment".
     */
    private static void postComment(Context context, String baseUrl, CrmCommentModel commentModel, long id, final ResultCallback callback) {
        JSONObject object = buildCommentJson(commentModel);

        PelvaraRestClient.postWithResultCallback(context, String.format(baseUrl, id),
                null, String.valueOf(object), new PelvaraRestClient.ResultCallback() {

                    @Override
                    public void onResult(String errMessage, JSONObject json, JSONArray array, String msg) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            callback.onError(errMessage);
                        } else {
                            // As in createContactComment, the created id comes from data and falls
                            // back to 0.
                            long id = json.optLong("data", 0);
                            callback.onSuccess(id);
                        }
                    }
                });
    }

    /**
     * Builds the body shared by the CRM create calls. content is always set; attachment only when
     * non-null. newAttachments is sent whenever the list is non-null, so an empty list becomes an
     * empty array, unlike createComment, which omits it.
     */
    private static JSONObject buildCommentJson(CrmCommentModel commentModel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", commentModel.getContent());
            if (commentModel.getAttachment() != null) {
                jsonObject.put("attachment", commentModel.getAttachment());
            }
            List<CommonFileModel> newAttachments = commentModel.getNewAttachments();
            if (newAttachments != null) {
                jsonObject.put("newAttachments", com.pelvara.lib.sdk.utils.JsonUtils.parseJSONArray(JsonUtils.toJson(newAttachments)));
            }
        } catch (JSONException e) {
            // On failure the partly filled object is returned and still posted by the caller.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
