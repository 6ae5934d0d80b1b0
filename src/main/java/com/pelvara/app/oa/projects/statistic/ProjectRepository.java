/*
 * Wraps the project REST endpoints behind ProjectApi and keeps some results in memory: the current
 * ProjectModel, posts accumulated page by page, the customer list and the type fetched for a new
 * project. Every call is asynchronous and reports through a ProjectCallback, and server errors
 * pass code and message through unchanged. Several success handlers answer with the held project
 * rather than with response data, so callers see whatever loadProject or getProject last filled
 * in. close() cancels the requests it can reach by this instance and drops the cached project and
 * lists; handlers that run afterwards recreate the lists or check project for null.
 */
package com.pelvara.app.oa.projects.statistic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.api.ProjectStatisticApi;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;
import com.pelvara.app.oa.projects.model.TaskStat;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectRepository implements ProjectApi {
    /**
     * Created by the constructor for a non-zero id, filled field by field in loadProject, replaced
     * in getProject and set to null by close.
     */
    private ProjectModel project;
    /**
     * Grows by one page per getProjectPosts call; its size is the offset sent for the next
     * non-refresh page.
     */
    private List<ProjectPost> projectPosts = new ArrayList<ProjectPost>();
    /**
     * Replaced by getProjectGeneralInfo only when a reply carries items.
     */
    private List<GeneralModel> customers = new ArrayList<GeneralModel>();
    /**
     * True when the last posts request started at offset 0. Each success handler clears the
     * buffer before appending when its own request started at offset 0.
     */
    private boolean refreshing = false;

    //新建项目的项目类型
    private ProjectTypeBean projectType;

    /**
     * With id 0 no ProjectModel is created and project stays null. Methods that read project.id,
     * such as loadProject, getProjectGeneralInfo, getProjectApprovals and toggleAttention, then
     * have nothing to read.
     */
    public ProjectRepository(long projectId) {
        //项目id不为0时持有该对象
        if (projectId != 0) {
            // Only id is set here; the other fields keep their defaults until loadProject or
            // getProject fills them.
            this.project = new ProjectModel();
            this.project.id = projectId;
        }
    }

    @Override
    public void loadProject(@NonNull Context context, @NonNull long projectId, final ProjectCallback<ProjectModel> callback) throws Exception {
        // When projectId differs from the held id nothing is sent and no callback runs.
        if(projectId == project.id) {
            final Map<String, String> qsMap = new HashMap<String, String>();
            qsMap.put("projectId", String.valueOf(projectId));
            PelvaraRestClient.getWithResultCallback(context,
                    "project/projects/v2.2/" + projectId,
                    qsMap,
                    new PelvaraRestClient.ResultCallback() {
                        @Override
                        public void onResult(String s, JSONObject dataObject, JSONArray dataArray, String errorMsg) {
                            if (dataObject != null) {
                                // If close() ran between request and reply, project is null and
                                // the reply is dropped with no callback.
                                if (project == null) { return; }
                                // Fields are copied into the existing instance, so any object
                                // already holding this ProjectModel sees the new values.
                                project.userPermission = JsonUtils.getInteger(dataObject,"userPermission");
                                project.title = JsonUtils.getString(dataObject,"title");
                                project.ownerTitle = JsonUtils.getString(dataObject, "ownerTitle");
                                project.ownerId = JsonUtils.getLong(dataObject,"ownerId");
                                project.beginDate = JsonUtils.getLong(dataObject, "beginDate");
                                project.dueDate = JsonUtils.getLong(dataObject,"dueDate");
                                project.groupChatId = JsonUtils.getLong(dataObject, "groupChatId");
                                project.attention = JsonUtils.getBoolean(dataObject, "attention");
                                project.folderId = JsonUtils.getString(dataObject,"folderId");
                                project.doingTasks = JsonUtils.getInteger(dataObject, "doingTasks");
                                project.doneTasks = JsonUtils.getInteger(dataObject, "doneTasks");
                                TaskStat taskStat = new TaskStat();
                                JSONObject statObj = JsonUtils.getJSONObject(dataObject, "taskStat");

                                taskStat.done = JsonUtils.getInteger(statObj, "done");
                                taskStat.todo = JsonUtils.getInteger(statObj, "todo");
                                project.taskStat = taskStat;
                                project.taskProcessStat = JsonUtils.getString(dataObject, "taskProcessStat");
                                callback.onSuccess(project);
                            } else {
                                // A reply without a data object is reported as failure, with
                                // errorMsg passed first and the raw string second.
                                callback.onFailure(errorMsg, s);
                            }
                        }
                    });
        }
    }

    @Override
    public void getProject(@NonNull long projectId, final ProjectCallback<ProjectModel> callback) throws Exception {
        // Unlike loadProject, this does not compare ids and replaces project with the parsed data,
        // even when that data is null.
        PelvaraRestClient.getBuilder("project/projects/" + projectId)
                .param("projectId", String.valueOf(projectId))
                .execute(new ResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> result) {
                        project = result.data;
                        callback.onSuccess(project);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    @Override
    public void deleteProject(@NonNull long projectId, final ProjectCallback<ProjectModel> callback) throws Exception {
        JSONObject params = new JSONObject();
        try {
            // The id is sent as a string here and in archiveProject, while restoreProject writes
            // it as a number.
            params.put("id", String.valueOf(projectId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putBuilder("project/projects/delete")
                .body(params.toString())
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse result) {
                        // The held project is passed back, not anything taken from the response.
                        callback.onSuccess(project);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    @Override
    public void archiveProject(@NonNull long projectId, final ProjectCallback<ProjectModel> callback) throws Exception {
        JSONObject params = new JSONObject();
        try {
            params.put("id", String.valueOf(projectId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.putBuilder("project/projects/archive")
                .body(params.toString())
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse result) {
                        callback.onSuccess(project);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    @Override
    public void restoreProject(@NonNull long projectId, final ProjectCallback<ProjectModel> callback) throws Exception {
        JSONObject params = new JSONObject();
        // With a zero id nothing is sent and neither callback runs.
        if (projectId != 0) {
            JsonUtils2.putLong(params, "id", projectId);
            PelvaraRestClient.putBuilder("project/projects/unarchive")
                    .body(params.toString())
                    .execute(new ResponseCallback<WbgResponse>() {
                        @Override
                        public void onSuccess(WbgResponse result) {
                            callback.onSuccess(project);
                        }

                        @Override
                        public void onError(String code, String msg) {
                            callback.onFailure(code, msg);
                        }
                    });
        }
    }

    @Override
    public void updateMembers(@NonNull long projectId, List<Long> ids, final ProjectCallback<ProjectModel> callback) throws Exception {
        // The current user's id is always in the sent list: a null ids becomes a new list, and a
        // caller's non-null list is modified in place. For example, ids [5, 7] with current user 9
        // sends ids built from [5, 7, 9]; if ids already holds 9, it is sent once.
        if (ids == null) {
            ids = new ArrayList<>();
        }
        long userId = StringUtils.toLong(Account.getInstance().getUserId());
        if (!ids.contains(userId)) {
            ids.add(userId);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("id", projectId);
            params.put("type", 2);
            params.put("memberIds", Contact.buildJsonIds(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.putBuilder("project/projects/member/update")
            .body(params.toString())
            .execute(new ResponseCallback<WbgResponse<ProjectModel>>() {
                @Override
                public void onSuccess(WbgResponse<ProjectModel> result) {
                    // result.data is passed on as it is and not stored in project;
                    // ProjectMemberHelper.syncMembers rebuilds its member list from it.
                    callback.onSuccess(result.data);
                }

                @Override
                public void onError(String code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
    }

    @Override
    public void getProjectGeneralInfo(@NonNull long projectId, final ProjectCallback<List<GeneralModel>> callback) throws Exception {
        // Returns without a callback when projectId is not the held id.
        if(projectId != project.id) {
            return;
        }

        final Map<String, String> qsMap = new HashMap<String, String>();
        qsMap.put("projectId", String.valueOf(projectId));
        // tag(this) ties this request to close(), which passes the same instance to
        // cancelRequests.
        PelvaraRestClient.getBuilder("project/projects/customer/" + projectId)
                .tag(this)
                .params(qsMap)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<GeneralModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<GeneralModel>> response) {
                        WbgListModel<GeneralModel> result = response.data;
                        // close() sets customers to null, so a reply arriving later starts a fresh
                        // list.
                        if (customers == null) {
                            customers = new ArrayList<>();
                        }
                        // A reply without items keeps the previous customers and passes them on
                        // again.
                        if (result != null && result.items != null) {
                            customers.clear();
                            customers.addAll(result.items);
                        }
                        callback.onSuccess(customers);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    @Override
    public void getProjectApprovals(@NonNull long projectId, final ProjectCallback<List<ApprovalListItem>> callback) throws Exception {
        // The projectId argument is not used; both the path and the query parameter take the held
        // project's id.
        PelvaraRestClient.getBuilder("project/projects/approval/" + project.id)
                .tag(this)
                .param("projectId", String.valueOf(this.project.id))
                .param("offset", String.valueOf(0))    //只取一条
                .param("limit", String.valueOf(1))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response) {
                        WbgListModel<ApprovalListItem> result = response.data;
                        // A response without data is reported as an empty list.
                        callback.onSuccess(result != null ? result.items : new ArrayList<ApprovalListItem>());
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    @Override
    public void toggleAttention(@NonNull long projectId, final ProjectCallback<ProjectModel> callback) throws Exception {
        if (projectId != project.id) { return; }
        JSONObject params = new JSONObject();
        try {
            params.put("id", projectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is chosen from the locally held attention flag: defocus when it is true and
        // focus when it is false, so that flag must be current before toggling.
        PelvaraRestClient.putBuilder(project.attention ? "project/projects/defocus" : "project/projects/focus")
                .body(params.toString())
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse result) {
                        if (project != null) {
                            // The flag is flipped locally after success, without reloading the
                            // project.
                            project.attention = !project.attention;
                        }
                        callback.onSuccess(project);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    @Override
    public void getProjectPosts(@NonNull long projectId, final int offset, final ProjectCallback<List<ProjectPost>> callback) throws Exception {
        // offset acts only as a flag: 0 starts over from the first record, and any other value
        // continues from projectPosts.size(). For example, with 100 posts held and offset 1 the
        // request asks for offset 100 with limit 50; offset 0 asks for offset 0, and the buffer is
        // cleared when the reply arrives.
        refreshing = (offset == 0);
        PelvaraRestClient.getBuilder(ProjectStatisticApi.getNewsUrl(projectId))
                .param("projectId", String.valueOf(projectId))
                .param("offset", refreshing ? String.valueOf(offset) : String.valueOf(projectPosts.size()))
                .param("limit", String.valueOf(50))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ProjectPost>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ProjectPost>> response) {
                        WbgListModel<ProjectPost> result = response.data;
                        if (projectPosts == null) {
                            // Recreated here when close() has nulled the buffer before the reply
                            // arrived.
                            projectPosts = new ArrayList<>();
                        }
                        if (offset == 0) {
                            projectPosts.clear();
                        }

                        // Nothing is appended when result or items is missing. The full accumulated
                        // buffer is passed on, not just the new page.
                        if (result != null && result.items != null) {
                            projectPosts.addAll(result.items);
                        }
                        callback.onSuccess(projectPosts);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    @Override
    public void createProject(@NonNull String body, final ProjectCallback<ProjectModel> callback) throws Exception {
        // The caller builds the JSON body and it is sent unchanged; the created project in
        // response.data is passed on and not stored in project.
        PelvaraRestClient.postBuilder("project/projects/create")
                .body(body)
                .execute(new ResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String error, String errMessage) {
                        callback.onFailure(error, errMessage);
                    }
                });
    }

    @Override
    public void updateProject(@NonNull String body, final ProjectCallback<ProjectModel> callback) throws Exception {
        PelvaraRestClient.putBuilder("project/projects/update")
                .body(body)
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        // Answers with the held project, which is not updated from the sent body.
                        callback.onSuccess(project);
                    }

                    @Override
                    public void onError(String error, String errMessage) {
                        callback.onFailure(error, errMessage);
                    }
                });
    }

    @Override
    public void copyProject(@NonNull String body,
                                        final ProjectCallback<ProjectModel> callback) throws Exception {
        // Works like createProject: the copy in response.data is passed on and not stored.
        PelvaraRestClient.postBuilder("project/projects/copy")
                .body(body)
                .execute(new ResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String error, String errMessage) {
                        callback.onFailure(error, errMessage);
                    }
                });
    }

    //获取新建项目的项目类型
    @Override
    public void getProjectType(@NonNull String id,
                               final ProjectCallback<ProjectTypeBean> callback) throws Exception {
        PelvaraRestClient.getBuilder("project/projects/query/half/" + id)
                .param("id",String.valueOf(id))
                .execute(new ResponseCallback<WbgResponse<ProjectTypeBean>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectTypeBean> response) {
                        // The returned type is kept in projectType as well as passed to the
                        // callback.
                        projectType = response.data;
                        callback.onSuccess(projectType);
                    }

                    @Override
                    public void onError(String error, String errMessage) {
                        callback.onFailure(error, errMessage);
                    }
                });
    }

    //获取任务版列表
    public void loadTaskBoards(@NonNull String id,
                               final ProjectCallback<List<MutiSelectModel>> callback) throws Exception {
        // The same id is used in the path and as the projectId query parameter.
        PelvaraRestClient.getBuilder("project/projects/tasks/taskBoards/" + id)
                .param("projectId",id)
                .execute(new ResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        List<MutiSelectModel> list = response.data;
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onError(String error, String errMessage) {
                        callback.onFailure(error, errMessage);
                    }
                });
    }

    //获取项目类型
    public void loadProjectTypes(final ProjectCallback<List<DictModel>> callback) throws Exception {
        // Nothing is cached; the list from the reply goes straight to the callback.
        PelvaraRestClient.getBuilder("project/projects/query/allType")
                .execute(new ResponseCallback<WbgResponse<List<DictModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<DictModel>> response) {
                        List<DictModel> list = response.data;
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onError(String error, String errMessage) {
                        callback.onFailure(error, errMessage);
                    }
                });
    }

    //获取项目团队
    public void loadTeams(final ProjectCallback<List<TeamModel>> callback) throws Exception {
        // Like loadProjectTypes, the team list is not stored and the request is not tagged.
        PelvaraRestClient.getBuilder("project/projects/team/list")
                .execute(new ResponseCallback<WbgResponse<List<TeamModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<TeamModel>> response) {
                        List<TeamModel> list = response.data;
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onError(String error, String errMessage) {
                        callback.onFailure(error, errMessage);
                    }
                });
    }

    @Override
    public ProjectModel getCurrentProject() {
        // Null when the instance was built with id 0, after getProject stored a null reply, or
        // after close.
        return project;
    }

    @Override
    public void close() {
        // Cancels requests by this instance, the same object passed to tag() by
        // getProjectGeneralInfo and getProjectApprovals.
        PelvaraRestClient.cancelRequests(this);
        // After this, loadProject, getProjectGeneralInfo, getProjectApprovals and toggleAttention
        // read project.id, so a closed instance is only usable for calls that do not read it.
        project = null;
        projectPosts = null;
        customers = null;
    }
}
