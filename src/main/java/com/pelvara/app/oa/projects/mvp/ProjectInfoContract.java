/*
 * Pairs the project create/edit screen with its presenter. The presenter loads a project by id,
 * pushes name, description, dates, type, owner, visibility, member avatars and background into the
 * view, and accepts edits to fields, type and owner. The view reports completion through one of
 * two finishSelf overloads.
 */
package com.pelvara.app.oa.projects.mvp;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.LoadingView;
import com.pelvara.app.oa.projects.SelectCallback;
import com.pelvara.app.oa.projects.model.ProjectFieldValue;
import com.pelvara.app.oa.projects.model.ProjectModel;

import java.util.List;

/**
 * @description 创建/修改项目
 */

public interface ProjectInfoContract {
    /**
     * view
     */
    interface ProjectCreateView extends LoadingView<ProjectCreateActions> {

        void setDateSwitch(long startTime, long endTime); //时间设置

        void setProjectFieldValue(ProjectFieldValue projectFieldValue); //名称，描述设置

        void setProjectTypeName(String typeName);   //项目类型

        /**
         * Takes both the owner id and the display name, so the view needs no lookup of its own.
         */
        void updateOwnerView(long ownerId, String ownerName);    //更新负责人view

        void updateVisibleView(int visible); //更新可见范围view

        void setProjectMember(List<Long> urls);  //设置项目成员头像

        void resetModeToNormal(int permission); //根据用户权限设置能否编辑

        void setTitleName(String save, String cancel); //根据创建或修改设置title

        void setProjectBgImg(String url, int themeId); //设置项目背景图片

        void finishSelf();

        /**
         * Unlike the no-argument overload, this one also hands over a ProjectModel when the page
         * closes.
         */
        void finishSelf(ProjectModel projectModel);  //关闭当前页面
    }

    /**
     * 数据加载，界面加载，用户交互处理
     */
    interface ProjectCreateActions extends SelectCallback {
        void loadProject(@NonNull long projectId); //根据id获取单个项目数据

        void updateField(@NonNull long id, @NonNull String field); //更新名称或描述

        void saveProjectType(String projectType); //处理项目类型选择返回的数据

        /**
         * The owner comes in as a String, while getOwnerId returns a long.
         */
        void updateOwner(@NonNull long projectId, @NonNull String owner);

        long getProjectId();    //返回当前显示的项目id

        long getOwnerId();  //返回当前负责人id
    }
}
