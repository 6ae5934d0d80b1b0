/*
 * Turns work records, chat messages, pictures and web pages into favorite requests and sends them
 * to the server. Each single-item collect method fills a fresh CollectionModel with a type code,
 * the creator and a work, message or link object (plus the object id where the method has one). It
 * then serializes the model with JsonHelper and passes the JSON to executeCollection, which posts
 * it to the "favorites" endpoint. collectMorePic instead gathers several models into one array
 * under "favoriteList" and posts it to "favorites/batch" through executeCollections. Both senders
 * show an optional progress view while the request runs and report the outcome with a toast.
 */
package com.pelvara.app.oa.collection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ImgItem;
import com.pelvara.app.oa.collection.model.CollectionLinksObject;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.collection.model.CollectionMsgObject;
import com.pelvara.app.oa.collection.model.CollectionWorkObject;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonHelper;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏-总枢纽
 * 所有的收藏动作，从这里调用
 */
public class CollectionUtil {

    // 收藏类型常量定义
    // 工作
    private static final String COLLECTION_REPORT = "101";
    /**
     * Work item type codes, sent as strings in favoriteObjectType. Report, task, announcement,
     * post and outdoor each have their own code.
     */
    private static final String COLLECTION_TASK = "103";
    private static final String COLLECTION_ANNOUCEMENT = "104";
    private static final String COLLECTION_POST = "105";
    private static final String COLLECTION_OUTDOOR = "106";

    // 微聊
    private static final String COLLECTION_IMTEXT = "108";
    /**
     * Chat content type codes, running from plain text at 108 through position at 114.
     */
    private static final String COLLECTION_IMAUDIO = "109";
    private static final String COLLECTION_PICTURE = "110";
    private static final String COLLECTION_ATTACHEMENT = "111";
    private static final String COLLECTION_LINKS = "112";
    private static final String COLLECTION_MSGCARD = "113";
    private static final String COLLECTION_POSITION = "114";

    /**
     * 实际执行收藏操作的方法
     * @param context
     * @param param
     * @param progressView
     */
    private static void executeCollection(final Context context, @NonNull String param, final View progressView) {
        // The debug entry records which caller class started the request.
        Logger.debug("- excuteCollection -> ", context.getClass().getName());
        // A null progressView is allowed: callers without a spinner, such as collectPicPreview,
        // pass null, and both the show and hide steps are skipped.
        if (progressView != null) progressView.setVisibility(View.VISIBLE);

        // Posts the serialized model with a null third argument. On error the callback shows the
        // server's message, on success it shows a centred toast, and onFinish hides the progress
        // view again.
        PelvaraRestClient.post(context, "favorites", null, param, new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast toast = Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT);
                // The inflated layout replaces the toast's default view, so the toast shows that
                // layout's content centred on screen.
                toast.setView(LayoutInflater.from(context).inflate(R.layout.layout_collection_toast, null));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onFinish() {
                if (progressView != null) progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 实际执行收藏操作的方法 - 批量
     * @param context
     * @param param
     * @param progressView
     */
    private static void executeCollections(final Context context, @NonNull String param, final View progressView) {
        // Same flow as executeCollection, except that the body is the batch wrapper built by
        // collectMorePic and the endpoint is "favorites/batch".
        Logger.debug("- excuteCollection -> ", context.getClass().getName());
        if (progressView != null) progressView.setVisibility(View.VISIBLE);

        PelvaraRestClient.post(context, "favorites/batch", null, param, new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast toast = Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT);
                toast.setView(LayoutInflater.from(context).inflate(R.layout.layout_collection_toast, null));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onFinish() {
                if (progressView != null) progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 收藏网页
     * @param context
     * @param view
     * @param title
     * @param url
     */
    public static void collectWebPage(Context context, View view, String title, String url) {
        // Web pages carry no object id. The creator is the signed-in account, and the page's URL
        // and title travel in linksObject.
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_LINKS;
        collectionModel.objectCreatedById = Account.getInstance().getUserId();
        collectionModel.linksObject = new CollectionLinksObject();
        collectionModel.linksObject.url = url;
        collectionModel.linksObject.title = title;

        String param = JsonHelper.toJson(collectionModel);
        executeCollection(context, param, view);
    }

    /**
     * 收藏RAP
     * @param context
     * @param view
     * @param type
     * @param id
     * @param creatorId
     * @param title
     * @param content
     * @param attachmentIds
     */
    public static void collectRAP(Context context, View view, String type, String id, String creatorId, String title, String content, String[] attachmentIds, List<CommonFileModel> newAttachmentIds) {
        // The caller supplies the type code, so one method serves several work kinds. Title,
        // content and both attachment forms go into the work object.
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = type;
        collectionModel.favoriteObjectId = id;
        collectionModel.objectCreatedById = creatorId;
        collectionModel.favoriteWorkObject = new CollectionWorkObject();
        collectionModel.favoriteWorkObject.title = title;
        collectionModel.favoriteWorkObject.content = content;
        collectionModel.favoriteWorkObject.attachments = attachmentIds;
        collectionModel.favoriteWorkObject.newAttachments = newAttachmentIds;

        String param = JsonHelper.toJson(collectionModel);
        executeCollection(context, param, view);
    }

    /**
     * 收藏外勤
     */
    public static void collectOutdoor(Context context, View view, String id, String creatorId, String title, String place, String poi, String endAt, String[] attachmentIds, List<CommonFileModel> newAttachmentIds, String content) {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_OUTDOOR;
        collectionModel.favoriteObjectId = id;
        collectionModel.objectCreatedById = creatorId;
        collectionModel.favoriteWorkObject = new CollectionWorkObject();
        collectionModel.favoriteWorkObject.title = title;
        collectionModel.favoriteWorkObject.place = place;
        collectionModel.favoriteWorkObject.poi = poi;
        collectionModel.favoriteWorkObject.attachments = attachmentIds;
        collectionModel.favoriteWorkObject.newAttachments = newAttachmentIds;
        // An end time of "0" or an empty string is treated as unset, and the field keeps its
        // default, so only real end times are sent.
        if (!TextUtils.isEmpty(endAt) && !"0".equals(endAt))
            collectionModel.favoriteWorkObject.endAt = endAt;

        String param = JsonHelper.toJson(collectionModel);
        executeCollection(context, param, view);
    }

    /**
     * 收藏任务
     */
    public static void collectTask(Context context, View view, String id, String creatorId, String title,
                                   String[] principalIds, String dueDate) {
        // Tasks send title, due date and principal ids in the work object; unlike collectOutdoor's
        // endAt, dueDate is copied as given.
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_TASK;
        collectionModel.favoriteObjectId = id;
        collectionModel.objectCreatedById = creatorId;
        collectionModel.favoriteWorkObject = new CollectionWorkObject();
        collectionModel.favoriteWorkObject.title = title;
        collectionModel.favoriteWorkObject.dueDate = dueDate;
        collectionModel.favoriteWorkObject.principalIds = principalIds;

        String param = JsonHelper.toJson(collectionModel);
        executeCollection(context, param, view);
    }

    /**
     * 收藏会话文本消息
     */
    public static void collectTextMessage(Context context, View view, String id, String creatorId, String text) {
        // For plain text messages, only the text is stored in msgObject.
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_IMTEXT;
        collectionModel.favoriteObjectId = id;
        collectionModel.objectCreatedById = creatorId;
        collectionModel.msgObject = new CollectionMsgObject();
        collectionModel.msgObject.text = text;

        String param = JsonHelper.toJson(collectionModel);
        executeCollection(context, param, view);
    }

    /**
     * 收藏图片
     */
    public static void collectPicMessage(Context context, View view, String id, String creatorId, String url, String width, String height, String length, String picId) {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_PICTURE;
        collectionModel.favoriteObjectId = id;
        collectionModel.objectCreatedById = creatorId;
        collectionModel.msgObject = new CollectionMsgObject();
        collectionModel.msgObject.width = width;
        collectionModel.msgObject.height = height;
        collectionModel.msgObject.length = length;
        collectionModel.msgObject.url = url;
        // An explicit picture id takes priority. Otherwise the id is the part of the URL after its
        // last slash: "img/2x/photo.jpg" gives "photo.jpg", and a URL without any slash is used
        // whole. When picId is empty, url must be non-null.
        if (!TextUtils.isEmpty(picId)) {
            collectionModel.msgObject.id = picId;
        } else {
            collectionModel.msgObject.id = url.substring(url.lastIndexOf("/") + 1);
        }

        String param = JsonHelper.toJson(collectionModel);
        executeCollection(context, param, view);
    }

    /**
     * 收藏图片出预览页面的的图片
     */
    public static void collectPicPreview(Context context, String url, String width, String height, String length) {
        // Preview pictures have no message id and no progress view. The signed-in user is the
        // creator, and the empty picId makes collectPicMessage derive the id from the URL.
        collectPicMessage(context, null, null, Account.getInstance().getUserId(), url, width, height, length, "");
    }

    /**
     * 批量收藏会话图片
     */
    public static void collectMorePic(Context context, List<ImgItem> collectMsgList) {
        // Each ImgItem becomes its own picture model. The model is serialized, parsed back into a
        // JSONObject and appended, so it nests as an object in the array rather than as a quoted
        // string. An empty list still posts an empty array.
        JSONArray array = new JSONArray();
        for (ImgItem msg : collectMsgList) {
            CollectionModel collectionModel = new CollectionModel();
            collectionModel.favoriteObjectType = COLLECTION_PICTURE;
            collectionModel.favoriteObjectId = msg.chatId;
            collectionModel.objectCreatedById = msg.sourceId;
            collectionModel.msgObject = new CollectionMsgObject();
            collectionModel.msgObject.width = msg.width;
            collectionModel.msgObject.height = msg.height;
            collectionModel.msgObject.length = msg.length;
            collectionModel.msgObject.url = msg.getUrl();
            collectionModel.msgObject.id = msg.imgId;
            JsonUtils2.addObject(array, JsonUtils.parseJSONObject(JsonHelper.toJson(collectionModel)));
        }
        JSONObject jsonObject = new JSONObject();
        // The array is wrapped as {"favoriteList": [...]} and sent without a progress view.
        JsonUtils2.putObject(jsonObject, "favoriteList", array);
        executeCollections(context, jsonObject.toString(), null);
    }

    /**
     * 收藏会话消息：卡片消息、位置
     *
     * @param view
     * @param collectMsg
     */
    public static void collectMessage(Context context, View view, ChatMessage collectMsg) {

        // Id and creator are set for every message, while the type and the fields copied from
        // chatContent depend on whether it is a card or a position message. Any other kind gets no
        // type code and a fresh msgObject with nothing copied into it.
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectId = collectMsg.id;
        collectionModel.objectCreatedById = collectMsg.sourceId;
        collectionModel.msgObject = new CollectionMsgObject();
        if (collectMsg.isMsgCard()) {
            // Card messages keep their url, title, datetime, size, content and image.
            collectionModel.favoriteObjectType = COLLECTION_MSGCARD;
            collectionModel.msgObject.url = collectMsg.chatContent.url;
            collectionModel.msgObject.title = collectMsg.chatContent.title;
            collectionModel.msgObject.datetime = collectMsg.chatContent.datetime;
            collectionModel.msgObject.width = collectMsg.chatContent.width;
            collectionModel.msgObject.height = collectMsg.chatContent.height;
            collectionModel.msgObject.content = collectMsg.chatContent.content;
            collectionModel.msgObject.image = collectMsg.chatContent.image;
        } else if (collectMsg.isPosition()) {
            // Position messages keep the id, name, url, size, title and the lati/longi
            // coordinates.
            collectionModel.favoriteObjectType = COLLECTION_POSITION;
            collectionModel.msgObject.id = collectMsg.chatContent.id;
            collectionModel.msgObject.name = collectMsg.chatContent.name;
            collectionModel.msgObject.url = collectMsg.chatContent.url;
            collectionModel.msgObject.width = collectMsg.chatContent.width;
            collectionModel.msgObject.height = collectMsg.chatContent.height;
            collectionModel.msgObject.title = collectMsg.chatContent.title;
            collectionModel.msgObject.lati = collectMsg.chatContent.lati;
            collectionModel.msgObject.longi = collectMsg.chatContent.longi;
        }

        String param = JsonHelper.toJson(collectionModel);
        executeCollection(context, param, view);
    }

    /**
     * 收藏消息的附件
     * @param context
     * @param view
     * @param id
     * @param creatorId
     * @param attachmentId
     * @param length
     * @param name
     */
    public static void collectAttachMessage(Context context, View view, String id, String creatorId, String attachmentId, String length, String name) {
        // Attachments are identified by the attachment id, with its length and name stored
        // alongside.
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_ATTACHEMENT;
        collectionModel.favoriteObjectId = id;
        collectionModel.objectCreatedById = creatorId;
        collectionModel.msgObject = new CollectionMsgObject();
        collectionModel.msgObject.id = attachmentId;
        collectionModel.msgObject.length = length;
        collectionModel.msgObject.name = name;

        String param = JsonHelper.toJson(collectionModel);
        executeCollection(context, param, view);
    }

    /**
     * 收藏语音消息
     */
    public static void collectAudioMessage(Context context, View view, String id, String creatorId, String audioId, String length, String duration, String audioType) {
        // Voice messages store the audio id, duration, length and audioType.
        // CollectionIMAudioActivity later builds the download URL from this id and displays this
        // duration.
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_IMAUDIO;
        collectionModel.favoriteObjectId = id;
        collectionModel.objectCreatedById = creatorId;
        collectionModel.msgObject = new CollectionMsgObject();
        collectionModel.msgObject.id = audioId;
        collectionModel.msgObject.duration = duration;
        collectionModel.msgObject.length = length;
        collectionModel.msgObject.audioType = audioType;

        String param = JsonHelper.toJson(collectionModel);
        executeCollection(context, param, view);
    }

}
