/*
 * Serializable record of one saved item: who saved it and when, who created the source object, a
 * type string, and optional payload objects for a work item, a message and a link. The accessor
 * methods read into those payloads and return an empty string or zero when a payload or its field
 * is null, so callers need no null checks.
 */
package com.pelvara.app.oa.collection.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class CollectionModel implements Serializable {

    /**
     * 收藏id
     **/
    public String id;
    /**
     * 收藏源id
     **/
    public String favoriteObjectId;
    /**
     * 收藏者
     **/
    public UserMeta createdByIdInfo;
    /**
     * 收藏时间
     **/
    public String createdAt;
    /**
     * 收藏对象创建者id
     **/
    public String objectCreatedById;
    /**
     * 收藏对象创建者info
     **/
    public UserMeta objectCreatedByIdInfo;
    /**
     * 收藏对象类型
     **/
    public String favoriteObjectType;

    /**
     * 收藏工作圈对象
     **/
    public CollectionWorkObject favoriteWorkObject;

    /**
     * 收藏消息对象
     */
    public CollectionMsgObject msgObject;

    /**
     * 收藏链接对象
     */
    public CollectionLinksObject linksObject;

    /**
     * 解析消息卡片标题
     */
    public String getMsgCardTitle() {
        // Empty string, not null, when msgObject or its title is missing.
        String title = "";
        if (msgObject != null && msgObject.title != null) {
            title = msgObject.title;
        }
        return title;
    }

    /**
     * 获取网页链接显示标题
     */
    public String getLinksTitle() {
        String result = "";
        if (linksObject != null && linksObject.title != null) {
            result = linksObject.title;
        }
        return result;
    }

    /**
     * 获取位置显示标题
     */
    public String getPositionTitle() {
        // Reads msgObject.title, the same field getMsgCardTitle returns, so both give identical
        // results for any model.
        String result = "";
        if (msgObject != null && msgObject.title != null) {
            result = msgObject.title;
        }
        return result;
    }

    /**
     * 解析消息卡片url
     */
    public String getMsgCardUrl() {
        String msgUrl = "";
        if (msgObject != null && msgObject.url != null) {
            msgUrl = msgObject.url;
        }
        return msgUrl;
    }


    /**
     * 新附件数量
     */
    public int newAttachmentSize() {
        // Counts the List-based newAttachments; attachmentSize counts the separate String array,
        // and neither count includes the other.
        if (favoriteWorkObject != null && favoriteWorkObject.newAttachments != null) {
            return favoriteWorkObject.newAttachments.size();
        }
        return 0;
    }

    /**
     * 旧版附件数量
     */
    public int attachmentSize() {
        // Uses the array length, and 0 when the work object or its array is null.
        if (favoriteWorkObject != null && favoriteWorkObject.attachments != null) {
            return favoriteWorkObject.attachments.length;
        }
        return 0;
    }


}
