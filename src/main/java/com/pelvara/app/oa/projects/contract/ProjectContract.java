package com.pelvara.app.oa.projects.contract;

import android.support.annotation.NonNull;

import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目设置：加载项目，删除、归档、恢复归档，添加成员；负责人和普通成员的列表
 */
public interface ProjectContract {

    interface ContractPresenter {

        void loadProject(@NonNull long projectId);

        void deleteProject(@NonNull long projectId);

        void archiveProject(@NonNull long projectId);

        void restoreProject(@NonNull long projectId);

        void addMembers(@NonNull long projectId, List<Long> ids);

        int getUserPermission();

        /**
         * 负责人和参与人
         */
        List<UserMeta> getParticipants();

        /**
         * 负责人 id，项目未加载时为 null
         */
        Long[] getProjectDetail();

        ArrayList<UserMeta> getManagers();

        ArrayList<UserMeta> getNormalMembers();

        void destroy();
    }
}
