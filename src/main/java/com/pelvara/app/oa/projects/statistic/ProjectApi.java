/*
 * Declares project operations: loading, fetching, creating, copying, updating, archiving,
 * restoring and deleting projects, plus member, approval, general-info, post and attention calls.
 * Results come back through ProjectCallback, either onSuccess with the typed data or onFailure
 * with a code and an error string. Every operation may also throw Exception, so callers must
 * handle failures on both paths. getCurrentProject is the one call that returns a ProjectModel
 * directly, and close is the one call with no arguments.
 */
package com.pelvara.app.oa.projects.statistic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;

import java.util.List;

public interface ProjectApi {
    void loadProject(@NonNull Context context, @NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectType(@NonNull String projectId, ProjectCallback<ProjectTypeBean> callback) throws Exception;
    void archiveProject(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void copyProject(@NonNull String body, ProjectCallback<ProjectModel> callback) throws Exception;
    void updateMembers(@NonNull long projectId ,List<Long> ids, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectApprovals(@NonNull long projectId, ProjectCallback<List<ApprovalListItem>> callback) throws Exception;
    ProjectModel getCurrentProject();

    void getProject(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void createProject(@NonNull String body, ProjectCallback<ProjectModel> callback) throws Exception;
    void deleteProject(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void updateProject(@NonNull String body, ProjectCallback<ProjectModel> callback) throws Exception;
    void restoreProject(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectGeneralInfo(@NonNull long projectId, ProjectCallback<List<GeneralModel>> callback) throws Exception;
    void toggleAttention(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    /**
     * workTypeIndex is passed alongside the project id to select which posts are fetched.
     */
    void getProjectPosts(@NonNull long projectId, int workTypeIndex,ProjectCallback<List<ProjectPost>> callback) throws Exception;

    interface ProjectCallback<T> {

        void onSuccess(T data);

        void onFailure(String code, String error);

    }

    void close();

}
