package com.pelvara.app.oa.projects.contract.home;

import android.support.annotation.NonNull;

/**
 * 项目主页：项目信息、自定义字段、审批、动态，以及关注/取消关注
 */
public interface ProjectHomeActions {

    void loadProject(@NonNull long projectId);

    void loadCustomFields(@NonNull long projectId);

    void loadApprovals(@NonNull long projectId);

    void loadProjectNews(@NonNull long projectId, int first);

    void toggleAttention(@NonNull long projectId);

    int getUserPermission();

    String getTitle();

    long getGroupChatId();

    String getFolderId();

    void detachView();
}
