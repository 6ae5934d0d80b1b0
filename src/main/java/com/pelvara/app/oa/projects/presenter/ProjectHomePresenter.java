/*
 * Backs the project home screen. loadProject fetches the project through ProjectApi, using the
 * view cast to ProjectHomeActivity, and passes it to bindProject. bindProject spreads the title,
 * task counts, progress, dates, permissions and a line chart over the view; the chart is parsed
 * from a JSON string. Other loaders fill in custom fields, the first approval and project posts,
 * and toggleAttention switches following and posts projectListChanged. The callbacks check
 * isDetached so nothing reaches the view after detachView, and the getters return whatever project
 * the repository currently holds.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.ProjectHomeActivity;
import com.pelvara.app.oa.projects.contract.home.ProjectHomeActions;
import com.pelvara.app.oa.projects.mvp.ProjectOverviewContract.ProjectHomeView;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.model.TaskStat;
import com.pelvara.app.oa.projects.statistic.ProjectApi;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 项目首页
 */

public class ProjectHomePresenter implements ProjectHomeActions {

    /**
     * Null after detachView; the callbacks test it through isDetached.
     */
    private ProjectHomeView view;

    private ProjectApi repository;

    public ProjectHomePresenter(@NonNull ProjectHomeView view, @NonNull ProjectApi api) {
        this.view = view;
        this.repository = api;
    }

    /**
     * True after detachView; each view-updating callback checks it first.
     */
    public boolean isDetached() {
        return this.view == null;
    }

    @Override
    public void detachView() {
        // Closes the repository before dropping the view, so pending callbacks see isDetached as
        // true.
        this.repository.close();
        this.view = null;
    }

    @Override
    public void loadProject(@NonNull long projectId) {
        try {
            // The cast requires the view to be a ProjectHomeActivity; a ClassCastException is
            // caught below, logged, and loading is dismissed.
            ProjectHomeActivity activity = (ProjectHomeActivity) view;

            // Loading is never shown in this method; its callbacks and catch block only dismiss
            // it.
            repository.loadProject(activity, projectId, new ProjectApi.ProjectCallback<ProjectModel>() {
                @Override
                public void onSuccess(ProjectModel project) {
                    if (!isDetached()) {
                        view.dismissLoading();
                        bindProject(project);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (!isDetached()) {
                        view.dismissLoading();
                        view.showToast(message);

                        // For these three codes the screen also closes after the toast; any other
                        // failure code leaves it open.
                        if ("60000".equals(code) || "60001".equals(code) || "60026".equals(code)) {
                            view.finishSelf();
                        }
                    }
                }
            });

        } catch (Exception e) {
            Logger.error("ProjectHomePresenter", e.getMessage());
            // An exception while starting the request is logged and the indicator is cleared.
            view.dismissLoading();
        }
    }

    /**
     * Fills the view in a fixed order: title, chart, task counts, progress, dates, then the
     * permission-based layout, and the menu last.
     */
    private void bindProject(ProjectModel project) {
        //标题
        view.setTitle(project.title, project.ownerTitle);

        //统计数据
        parseStatistics(project.taskProcessStat);

        //任务状态统计信息
        view.setMyTaskCountTxt(String.valueOf(project.doingTasks), String.valueOf(project.doneTasks));

        //完成进度条信息
        TaskStat taskStat = project.taskStat;
        // The progress bar is left unchanged when the model has no taskStat.
        if (taskStat != null) {
            view.setTaskCompleteDegress(taskStat.done, taskStat.todo);
        }

        //日期
        view.setDate(project.beginDate, project.dueDate);

        //按权限设置界面
        view.setViewByUserpermission(project.userPermission);

        //刷新菜单
        view.refreshMenu(project.userPermission, project.attention);
    }

    /**
     * Custom field data goes to the view before loading is dismissed.
     */
    @Override
    public void loadCustomFields(@NonNull long customId) {
        try {
            repository.getProjectGeneralInfo(customId, new ProjectApi.ProjectCallback<List<GeneralModel>>() {
                @Override
                public void onSuccess(List<GeneralModel> data) {
                    if (!isDetached()) {
                        view.initCustomData(data);
                        view.dismissLoading();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (!isDetached()) {
                        view.showToast(message);
                        view.dismissLoading();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("ProjectHomePresenter", e.getMessage());
            view.dismissLoading();
        }
    }

    @Override
    public void loadApprovals(@NonNull long projectId) {
        try {
            repository.getProjectApprovals(projectId, new ProjectApi.ProjectCallback<List<ApprovalListItem>>() {
                @Override
                public void onSuccess(List<ApprovalListItem> data) {
                    if (!isDetached()) {
                        // Only the first approval is shown. A null or empty list shows nothing but
                        // still dismisses loading.
                        if (data != null && data.size() > 0) {
                            view.initApprovalData(data.get(0));
                        }
                        view.dismissLoading();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (!isDetached()) {
                        view.showToast(message);
                        view.dismissLoading();
                    }
                }
            });

        } catch (Exception e) {
            view.dismissLoading();
            Logger.error("ProjectHomePresenter", e.getMessage());
        }
    }

    @Override
    public void toggleAttention(@NonNull final long projectId) {
        try {
            // Uses AppHelper's global progress instead of the view's loading indicator, so both
            // callbacks dismiss it the same way.
            AppHelper.showProgress(null);
            repository.toggleAttention(projectId, new ProjectApi.ProjectCallback<ProjectModel>() {
                @Override
                public void onSuccess(ProjectModel projectModel) {
                    if (!isDetached()) {
                        AppHelper.dismissProgress();
                        // The menu is rebuilt from the model the server returned, so the attention
                        // state shown is the server's.
                        view.refreshMenu(projectModel.userPermission, projectModel.attention);
                        EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    // This path has no detached check because it only uses AppHelper, not the
                    // view.
                    AppHelper.dismissProgress();
                    AppHelper.showToast(message);
                }
            });
        } catch (Exception e) {
            Logger.error("ProjectHomePresenter", e.getMessage());
        }
    }

    @Override
    public void loadProjectNews(@NonNull long projectId, int first) {
        try {
            repository.getProjectPosts(projectId, first, new ProjectApi.ProjectCallback<List<ProjectPost>>() {
                @Override
                public void onSuccess(List<ProjectPost> data) {
                    if (!isDetached()) {
                        view.showProjectNewsData(data);
                        view.dismissLoading();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (!isDetached()) {
                        view.showToast(message);
                        view.dismissLoading();
                    }
                }
            });

        } catch (Exception e) {
            Logger.error("ProjectHomePresenter", e.getMessage());
            view.dismissLoading();
        }
    }

    /**
     * This getter and the three after it read the repository's current project directly, so a
     * current project must be present when they are called.
     */
    @Override
    public int getUserPermission() {
        return repository.getCurrentProject().userPermission;
    }

    @Override
    public String getTitle() {
        return repository.getCurrentProject().title;
    }

    @Override
    public long getGroupChatId() {
        return repository.getCurrentProject().groupChatId;
    }

    @Override
    public String getFolderId() {
        return repository.getCurrentProject().folderId;
    }

    /**
     * Empty text, or text that does not parse to an object, leaves the chart untouched. The object
     * holds a nested "taskProcessStat" string, which ProjectStatisticModel parses into the list,
     * plus "begin" and "end" longs that go with it to the chart.
     */
    private void parseStatistics(String taskProcessStat) {
        if (!TextUtils.isEmpty(taskProcessStat)) {
            JSONObject object = JsonUtils.parseJSONObject(taskProcessStat);
            if (object != null) {
                ArrayList<ProjectStatisticModel> statistics = new ArrayList<>();
                ProjectStatisticModel.parsingProcessData(statistics, JsonUtils.getString(object, "taskProcessStat"));
                long begin = JsonUtils.getLong(object, "begin");
                long end = JsonUtils.getLong(object, "end");

                view.setLineChartData(begin, end, statistics);
            }
        }
    }
}
