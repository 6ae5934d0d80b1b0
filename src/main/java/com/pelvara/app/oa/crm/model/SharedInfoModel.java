/*
 * Holds a linked chat post: who posted it, its content, time, text id and type, all as strings.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * 关联的聊天信息模型
 */

public class SharedInfoModel implements Serializable {
    public String personName;
    public String postContent;
    public String postTime;
    public String postTextId;
    public String postType;
}
