/*
 * Runs the project settings screen. It loads a project to set the permission-based UI and the
 * member list, and it deletes, archives and restores projects and updates members through
 * ProjectApi. Each action checks isDetached before showing loading and each callback checks it
 * again, so after destroy no request starts and the view is left alone. Restore and member updates
 * reload through loadProject and post OnProjectChangedEvent, while delete posts projectDeleted and
 * closes the screen. The getters build member lists from the repository's current project.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.contract.ProjectContract;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.statistic.ProjectApi;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 项目设置
 */

public class ProjectSettingPresenter implements ProjectContract.ContractPresenter {

    /**
     * Set to null by destroy, after which loadProject and the other actions do nothing.
     */
    private com.pelvara.app.oa.projects.mvp.ProjectContract.ContractView view;
    /**
     * Closed in destroy; also the source of the current project that the getters read.
     */
    private ProjectApi repository;

    public ProjectSettingPresenter(@NonNull final com.pelvara.app.oa.projects.mvp.ProjectContract.ContractView view, @NonNull final ProjectApi api) {
        this.view = view;
        this.repository = api;
    }

    /**
     * True after destroy; checked both before starting each request and inside each callback.
     */
    public boolean isDetached() {
        return this.view == null;
    }

    @Override
    public void destroy() {
        // The repository is closed first and then the view is dropped, so a callback that comes
        // later returns without touching the view.
        this.repository.close();
        this.view = null;
    }


    @Override
    public void loadProject(@NonNull final long projectId) {
        try {

            // The detached check comes first, so calls made after destroy send no request.
            if (!isDetached()) {
                view.showLoading();

                repository.getProject(projectId, new ProjectApi.ProjectCallback<ProjectModel>() {
                    @Override
                    public void onSuccess(ProjectModel project) {
                        if (!isDetached()) {
                            view.dismissLoading();

                            // The permission-based layout is set before the member list is filled
                            // in.
                            view.initViewByUserPermission(project.userPermission);

                            initMembers(project);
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
            }
        } catch (Exception e) {
            Logger.error("ProjectSettingPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Merges leaders and then participators, skipping null or empty lists and keeping duplicates.
     * It does the same merge as getParticipants, but from the loaded model rather than the
     * repository's current project.
     */
    private void initMembers(ProjectModel project) {
        List<UserMeta> members = new ArrayList<>();
        if (project.leadersInfo != null && !project.leadersInfo.isEmpty()) {
            members.addAll(project.leadersInfo);
        }

        if (project.participatorsInfo != null && !project.participatorsInfo.isEmpty()) {
            members.addAll(project.participatorsInfo);
        }

        view.initMemberData(project.userPermission, members);
    }

    @Override
    public void deleteProject(@NonNull final long projectId) {
        try {

            if (!isDetached()) {
                view.showLoading();

                // Its success here is handled as a deletion: a
                // projectDeleted event is posted and the screen closes.
                repository.deleteProject(projectId, new ProjectApi.ProjectCallback<ProjectModel>() {
                    @Override
                    public void onSuccess(ProjectModel project) {
                        if (!isDetached()) {
                            view.dismissLoading();

                            // The event carries the deleted id and is posted before finishSelf
                            // closes the screen.
                            EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(projectId));

                            view.finishSelf();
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
            }
        } catch (Exception e) {
            Logger.error("ProjectSettingPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void archiveProject(@NonNull final long projectId) {
        try {

            if (!isDetached()) {
                view.showLoading();

                repository.archiveProject(projectId, new ProjectApi.ProjectCallback<ProjectModel>() {
                    @Override
                    public void onSuccess(ProjectModel project) {
                        if (!isDetached()) {
                            view.dismissLoading();

                            // Archive success opens the archive page with the id and the returned
                            // title; no event is posted and this screen is not reloaded.
                            view.startArchivePage(projectId,project.title);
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
            }
        } catch (Exception e) {
            Logger.error("ProjectSettingPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void restoreProject(@NonNull final long projectId) {
        try {

            if (!isDetached()) {
                view.showLoading();

                repository.restoreProject(projectId, new ProjectApi.ProjectCallback<ProjectModel>() {
                    @Override
                    public void onSuccess(ProjectModel project) {
                        if (!isDetached()) {
                            // loadProject then shows loading again while it fetches the restored
                            // project.
                            view.dismissLoading();

                            //更新项目详情页
                            loadProject(projectId);

                            //更新列表信息
                            EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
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
            }
        } catch (Exception e) {
            Logger.error("ProjectSettingPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void addMembers(@NonNull final long projectId,List<Long> ids) {
        try {

            if (!isDetached()) {
                view.showLoading();

                repository.updateMembers(projectId,ids,new ProjectApi.ProjectCallback<ProjectModel>() {
                    @Override
                    public void onSuccess(ProjectModel project) {
                        if (!isDetached()) {
                            view.dismissLoading();

                            //刷新项目详情页
                            loadProject(projectId);

                            EventBus.getDefault().post(OnProjectChangedEvent.projectChanged(projectId));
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
            }
        } catch (Exception e) {
            Logger.error("ProjectSettingPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getUserPermission() {
        // Requires the repository to hold a current project.
        return repository.getCurrentProject().userPermission;
    }

    @Override
    public List<UserMeta> getParticipants() {
        // A new list each call: leaders then participators, with null or empty lists skipped.
        // Example: two leaders and three participators give five entries.
        List<UserMeta> members = new ArrayList<>();
        if (repository.getCurrentProject().leadersInfo != null && !repository.getCurrentProject().leadersInfo.isEmpty()) {
            members.addAll(repository.getCurrentProject().leadersInfo);
        }

        if (repository.getCurrentProject().participatorsInfo != null && !repository.getCurrentProject().participatorsInfo.isEmpty()) {
            members.addAll(repository.getCurrentProject().participatorsInfo);
        }

        return members;
    }

    @Override
    public Long[] getProjectDetail() {
        // Starts as an empty array, which is returned only if reading the current project throws;
        // a null leaders field is returned as null.
        Long[] leaders = new Long[]{};

        try {
            leaders = repository.getCurrentProject().leaders;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return leaders;
    }

    @Override
    public ArrayList<UserMeta> getManagers() {
        // Falls back to the empty list when leadersInfo is null or reading it throws; otherwise
        // returns the model's own list object.
        ArrayList<UserMeta> metas = new ArrayList<>();

        try {
            if (repository.getCurrentProject().leadersInfo != null) {
                metas = repository.getCurrentProject().leadersInfo;
            }
        } catch (Exception e) {
        }

        return metas;

    }

    @Override
    public ArrayList<UserMeta> getNormalMembers() {
        ArrayList<UserMeta> metas = new ArrayList<>();

        try {
            // Unlike getManagers, a null participatorsInfo is returned as null; only an exception
            // keeps the empty list.
            metas = repository.getCurrentProject().participatorsInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return metas;

    }
}
