package com.pelvara.app.oa.projects.statistic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;

import java.util.List;

/**
 * Asynchronous project data source. Results go to ProjectCallback, and a call may also throw
 * before any request starts.
 */
public interface ProjectApi {
    void loadProject(@NonNull Context context, @NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectType(@NonNull String projectId, ProjectCallback<ProjectTypeBean> callback) throws Exception;
    void loadProjectDetail(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void loadProjectDetailByCode(@NonNull String code, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectsByIds(@NonNull long start ,List<Long> ids, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectApprovals(@NonNull long projectId, ProjectCallback<List<ApprovalListItem>> callback) throws Exception;
    ProjectModel getCurrentProject();

    void getProject(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectByName(@NonNull String pagingParams, ProjectCallback<ProjectModel> callback) throws Exception;
    void refreshProject(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void refreshProjectByName(@NonNull String projectTbName, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectStatistics(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectGeneralInfo(@NonNull long projectId, ProjectCallback<List<GeneralModel>> callback) throws Exception;
    void getProjectSummary(@NonNull long projectId, ProjectCallback<ProjectModel> callback) throws Exception;
    void getProjectPosts(@NonNull long projectId, int workTypeIndex,ProjectCallback<List<ProjectPost>> callback) throws Exception;

    /**
     * onSuccess receives the data; onFailure receives an error code and a message.
     */
    interface ProjectCallback<T> {

        void onSuccess(T data);

        void onFailure(String code, String error);

    }

    /**
     * Releases the source; after this, no further calls should be made.
     */
    void close();

}
