/*
 * Carries the fields for creating a business item, including title, content, scope, attachments,
 * mentions, elements, relate, tags and source. It is serializable so it can be passed along.
 * buildScope and buildAtScope split a mixed list of ids into users and groups. Any id the contact
 * manager resolves to a valid user counts as a user, and every other id counts as a group.
 */
package com.pelvara.app.oa.core.model;

import android.support.annotation.Nullable;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务创建的基类
 */
public class BasicCreateModel implements Serializable {

    private static final long serialVersionUID = -4498628306307046579L;

    /**
     * 标题
     */
    public String title;

    /**
     * 内容
     */
    public String content;

    /**
     * 范围，用户
     */
    public List<Long> userScope;

    /**
     * 范围，组
     */
    public List<Long> groupScope;

    /**
     * 附件（id）
     */
    public List<String> attachments;

    /**
     * 附件（文件对象）
     */
    public List<CommonFileModel> newAttachments;


    /**
     * 业务@功能
     */
    public ArrayList<Long> atUser;
    public ArrayList<Long> atGroup;

    /**
     * 元素结构体
     */
    public BasicDetailModel.ElementsObject elementsObject;

    /**
     * relate
     */
    public RelateModel relate;

    //标签
    public String tags;

    //来源
    public int from;

    /**
     * 将范围id分为用户和组
     */
    public void buildScope(@Nullable List<Long> ids) {
        // A null or empty list returns at once and leaves any earlier userScope and groupScope as
        // they were, instead of clearing them.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        userScope = new ArrayList<>();
        groupScope = new ArrayList<>();
        for (Long id : ids) {
            // For example, ids [10, 20] where only 10 is a known valid user give userScope [10]
            // and groupScope [20].
            if (UserObj.isValidUser(ContactManager.getInstance().getUser(id))) {
                userScope.add(id);
            } else {
                groupScope.add(id);
            }
        }
    }

    public void buildAtScope(List<Long> atIds) {
        if (atIds == null || atIds.isEmpty()) {
            return;
        }
        // This works like buildScope but fills the mention lists. Fresh lists are created on each
        // non-empty call, so earlier mentions are replaced, not merged.
        atUser = new ArrayList<>();
        atGroup = new ArrayList<>();
        for (Long id : atIds) {
            if (UserObj.isValidUser(ContactManager.getInstance().getUser(id))) {
                atUser.add(id);
            } else {
                atGroup.add(id);
            }
        }
    }


}
