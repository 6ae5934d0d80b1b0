/*
 * Pairs the project overview screen with its presenter. The view interface receives finished data:
 * title and date, custom fields, approval info, the user's own task counts, total and finished
 * task counts, a time range with statistic points for a line chart, and news posts. The actions
 * interface loads each of these blocks by project id and exposes the current project name, id,
 * date range and menu type. LoadingView is parameterized with the actions type, and the actions
 * also take selection events through SelectCallback.
 */
package com.pelvara.app.oa.projects.mvp;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.LoadingView;
import com.pelvara.app.oa.projects.SelectCallback;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;

import java.util.List;

/**
 * @description 项目统计
 */
public interface ProjectOverviewContract {
    /**
     * view
     */
    interface ProjectHomeView extends LoadingView<ProjectHomeActions> {

        void initCustomData(List<GeneralModel> models); //加载自定义字段

        void initApprovalData(ApprovalListItem item); //加载审批数据

        void setTitle(String name, String date); //页面title设置

        void setViewByUserpermission(int permission);   //根据用户角色显示不同界面

        void refreshMenu(int menuType, boolean isSelected);

        void setMyTaskCountTxt(String unfinishTxt, String aroundTxt);

        /**
         * Receives raw total and finished counts rather than a ratio, so any percentage is worked
         * out on the view side.
         */
        void setTaskCompleteDegress(int taskCount, int finishCount);

        void setLineChartData(long startTime, long endTime, List<ProjectStatisticModel> statModels);

        void showProjectNewsData(List<ProjectPost> postList);

        void setDate(long startTime, long endTime);

        void finishSelf();

        void showToast(String msg);
    }

    /**
     * 数据加载，界面加载，用户交互处理
     */
    interface ProjectHomeActions extends SelectCallback {
        void loadStatistic(@NonNull long projectId);    //总体统计

        /**
         * menuType is a plain int, of the same type as refreshMenu's parameter and getMenuType's
         * result.
         */
        void loadStatisticByType(@NonNull long projectId, int menuType); //根据类型刷新任务完成状态

        void loadMyTasks(@NonNull long projectId);  //我的任务完成情况

        void loadMemberTasks(@NonNull long projectId);   //成员任务统计

        String getProjectName();

        long getProjectId();

        String getDateRange();

        int getMenuType();

        void loadProcessTasks(@NonNull long projectId);  //项目进度
    }
}
