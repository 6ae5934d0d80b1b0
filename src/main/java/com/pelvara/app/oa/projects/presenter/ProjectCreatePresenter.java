/*
 * Drives a project create, edit and copy screen through ProjectApi. Each action shows the view's
 * loading indicator and starts a request with a callback. On success the callback dismisses
 * loading and updates the view, posts OnProjectChangedEvent on the default EventBus, or both. The
 * view field is the shared state: detachView closes the repository and clears it, and every
 * callback checks isDetached first, so a late response changes nothing. updateProject refreshes
 * the screen through loadProject, whose result reaches the view's setters through bindProject and
 * collectMembers.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.CopyProjectActivity;
import com.pelvara.app.oa.projects.ProjectActivity;
import com.pelvara.app.oa.projects.contract.create.ProjectCreateActions;
import com.pelvara.app.oa.projects.mvp.ProjectInfoContract.ProjectCreateView;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.statistic.ProjectApi;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 项目创建、编辑、复制
 */

public class ProjectCreatePresenter implements ProjectCreateActions {

    /**
     * Null after detachView; isDetached tests this field, and each callback checks it before
     * touching the view.
     */
    private ProjectCreateView view;
    private ProjectApi repository;

    public ProjectCreatePresenter(@NonNull final ProjectCreateView view, @NonNull final ProjectApi api) {
        this.view = view;
        this.repository = api;
    }

    /**
     * True once detachView has run; every callback here checks it, so a response that arrives
     * after the screen is gone is dropped.
     */
    public boolean isDetached() {
        return this.view == null;
    }

    @Override
    public void detachView() {
        // The repository is closed first and then the view is dropped, so a callback still pending
        // sees isDetached as true and returns.
        this.repository.close();
        this.view = null;
    }

    @Override
    public void createProject(String title) {
        // The try only covers starting the request: an exception from showLoading or from
        // createProject itself is logged and the loading indicator is left as it is.
        try {
            view.showLoading();

            repository.createProject(title, new ProjectApi.ProjectCallback<ProjectModel>() {
                @Override
                public void onSuccess(ProjectModel project) {
                    // finishSelf runs last and receives the created model, after the toast and
                    // after the list event is posted.
                    if (!isDetached()) {
                        view.dismissLoading();
                        AppHelper.showToast("创建成功");
                        // projectListChanged lets list screens subscribed to the default EventBus
                        // refresh.
                        EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                        view.finishSelf(project);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    // On failure the server message is shown and the screen stays open, so the
                    // user can try again.
                    if (!isDetached()) {
                        AppHelper.showToast(message);
                        view.dismissLoading();
                    }
                }
            });

        } catch (Exception e) {
            Logger.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateProject(@NonNull final long projectId, @NonNull String title) {
        try {
            view.showLoading();

            repository.updateProject(title, new ProjectApi.ProjectCallback<ProjectModel>() {
                @Override
                public void onSuccess(ProjectModel project) {
                    if (!isDetached()) {
                        // dismissLoading is followed by loadProject, which shows the indicator
                        // again until the reload returns.
                        view.dismissLoading();

                        //更新详情页面
                        loadProject(projectId);

                        //更新项目列表
                        EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());

                        // A second event carries projectId, for screens that show this single
                        // project rather than the list.
                        EventBus.getDefault().post(OnProjectChangedEvent.projectChanged(projectId));
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (!isDetached()) {
                        AppHelper.showToast(message);
                        view.dismissLoading();
                    }
                }
            });

        } catch (Exception e) {
            Logger.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void createSubProject(@NonNull final long projectId, @NonNull String title) {
        try {
            view.showLoading();

            repository.copyProject(title, new ProjectApi.ProjectCallback<ProjectModel>() {
                @Override
                public void onSuccess(ProjectModel project) {
                    if (!isDetached()) {
                        view.dismissLoading();

                        // The cast requires the view to be a ProjectActivity. Both ids are passed
                        // as strings, and the last argument 1 is passed as it stands.
                        CopyProjectActivity.startAction((ProjectActivity) view, String.valueOf(projectId), String.valueOf(project.id), project.title, 1);

                        //更新项目列表
                        EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());

                        // Finishes without a model, unlike createProject, because the flow
                        // continues in CopyProjectActivity.
                        view.finishSelf();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (!isDetached()) {
                        AppHelper.showToast(message);
                        view.dismissLoading();
                    }
                }
            });

        } catch (Exception e) {
            Logger.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void loadProject(@NonNull final long projectId) {
        try {

            view.showLoading();

            repository.getProject(projectId, new ProjectApi.ProjectCallback<ProjectModel>() {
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
                        AppHelper.showToast(message);
                    }
                }
            });

        } catch (Exception e) {
            Logger.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A null model is ignored, which leaves the view unchanged. resetModeToNormal runs first with
     * the user's permission, and then each field is filled in.
     */
    private void bindProject(ProjectModel project) {
        if (project != null) {
            view.resetModeToNormal(project.userPermission);

            view.setTitleName(project.title, project.description);

            view.setDateSwitch(project.beginDate, project.dueDate);

            view.setProjectBgImg(project.bgSmallUrl, project.bgType);

            view.updateVisibleView(project.visible);

            view.updateOwnerView(project.ownerId, project.ownerTitle);

            view.setProjectTypeName(project.typeName);

            // Member ids are flattened into a single list, leaders first.
            view.setProjectMember(collectMembers(project));

            view.setProjectFieldValue(project.getProjectFieldValue());
        }
    }

    /**
     * Leaders come first and then participators, each in array order; duplicates are kept and a
     * null array adds nothing. Example: leaders {1, 2} and participators {2, 3} give [1, 2, 2, 3].
     */
    private List<Long> collectMembers(ProjectModel project) {
        List<Long> ids = new ArrayList<>();

        if (project.leaders != null) {
            ids.addAll(Arrays.asList(project.leaders));
        }

        if (project.participators != null) {
            ids.addAll(Arrays.asList(project.participators));
        }

        return ids;
    }

    @Override
    public long getBeginDate() {
        // Returns 0 when the repository holds no current project, otherwise the cached project's
        // beginDate.
        return repository.getCurrentProject() == null ? 0 : repository.getCurrentProject().beginDate;
    }

    @Override
    public long getDueDate() {
        // Uses the same rule as getBeginDate: 0 when there is no current project.
        return repository.getCurrentProject() == null ? 0 : repository.getCurrentProject().dueDate;
    }

}
