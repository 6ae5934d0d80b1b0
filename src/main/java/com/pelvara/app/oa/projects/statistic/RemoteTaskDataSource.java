/*
 * Wraps one task held in memory and performs its remote operations: the task starts with only its
 * id, and successful loadDetail or updateStatus calls replace it with the server's version. Each
 * network call reports through the given Callback on success or error, and updateStatus,
 * updateTask and removeAttachment act only when the passed id equals the held task's id. The
 * getters read the held task and return 0 or "" once release() has cleared it, so callers can
 * still query after release.
 */
package com.pelvara.app.oa.projects.statistic;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.app.oa.projects.api.ProjectStatisticApi;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.NumberUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTaskDataSource implements TaskDataSource {
    /**
     * Replaced by server results and set to null by release(); getDetail() recreates an empty
     * instance when it is null.
     */
    private TaskDetail detail;

    public RemoteTaskDataSource(String taskId) {
        detail = new TaskDetail();
        detail.id = taskId;
    }

    @Override
    public void loadDetail(String taskId, final Callback<TaskDetail> callback) throws Exception {
        final String url = "project/projects/tasks/" + taskId;
        // This instance is passed with the request, the same object release() later hands to
        // cancelRequests. On success the held task is replaced even if response.data is null,
        // after which the getters fall back to their defaults.
        PelvaraRestClient.getWithListener(this, url, null, new ResponseCallback<WbgResponse<TaskDetail>>() {
            @Override
            public void onSuccess(WbgResponse<TaskDetail> response) {
                detail = response.data;
                callback.onSuccess(detail);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void loadComments(String taskId, final Callback<List<Comment>> callback) throws Exception {
        final int objectType = 103;
        HashMap<String, String> params = new HashMap<>(2);
        params.put("objectType", String.valueOf(objectType));
        params.put("objectId", taskId);
        // The cache key joins path, object type and task id, so each task's comment list is cached
        // separately; for task "42" the key is "comments/list/withLog10342".
        PelvaraRestClient.getBuilder("comments/list/withLog")
                .params(params)
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey("comments/list/withLog" + String.valueOf(objectType) + taskId)
                .execute(new ResponseCallback<WbgResponse<List<Comment>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<Comment>> rc) {
                        callback.onSuccess(rc.data);
                    }

                    @Override
                    public void onError(String code, String message) {
                        callback.onError(code, message);
                    }
                });
    }

    @Override
    public void updateStatus(String taskId, final Callback<TaskDetail> callback) throws Exception {
        // A mismatched id returns without calling the callback at all.
        if (!TextUtils.equals(taskId, detail.id)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The action comes from the held task's permission, not from the passed id; -1 also
            // ends the call without a callback.
            int action = TaskUtils.getStatusAction(detail.getUserPermission());
            if (action == -1) {
                return;
            }
            jsonObject.put("action", String.valueOf(action));
            jsonObject.put("taskId", detail.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putBuilder("project/projects/tasks/status")
                .body(jsonObject.toString())
                .execute(new ResponseCallback<WbgResponse<TaskDetail>>() {
                    @Override
                    public void onSuccess(WbgResponse<TaskDetail> rc) {
                        // An empty response keeps the previous task, so the callback always
                        // receives a non-null value unless release() ran meanwhile.
                        if (rc.data != null) {
                            detail = rc.data;
                        }
                        callback.onSuccess(detail);
                    }

                    @Override
                    public void onError(String code, String message) {
                        callback.onError(code, message);
                    }
                });
    }

    @Override
    public void deleteTask(String taskId, final Callback<TaskDetail> callback) throws Exception {
        // Unlike updateStatus, the id is not compared with the held task, and success reports the
        // held task rather than any response data.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putBuilder("project/projects/tasks/delete")
                .body(jsonObject.toString())
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse rc) {
                        callback.onSuccess(detail);
                    }

                    @Override
                    public void onError(String code, String message) {
                        callback.onError(code, message);
                    }
                });
    }

    @Override
    public void updateTask(String taskId, final Callback<TaskDetail> callback) throws Exception {
        // The id is compared with the held task's id, so the update runs only when both are equal;
        // otherwise the callback is never called.
        if (!TextUtils.equals(taskId, detail.id)) {
            return;
        }
        ProjectStatisticApi.editTask(detail, callback);
    }

    @Override
    public void moveChildTask(@NonNull String taskId, @NonNull final Callback callback) throws Exception {
        // The body is the raw task id string, not a JSON object; the untyped callback receives
        // whatever data the response carries.
        PelvaraRestClient.putBuilder("project/tasks/child/move")
                .body(taskId)
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onError(String code, String message) {
                        callback.onError(code, message);
                    }

                    @Override
                    public void onSuccess(WbgResponse response) {
                        callback.onSuccess(response.data);
                    }
                });
    }

    @Override
    public void release() {
        // Cancels requests tied to this instance before dropping the task, so later getters return
        // their defaults.
        PelvaraRestClient.cancelRequests(this);
        detail = null;
    }

    @Override
    public TaskDetail getDetail() {
        if (detail == null) {
            detail = new TaskDetail();
        }
        return detail;
    }

    @Override
    public int getUserPermission() {
        return detail != null ? this.detail.getUserPermission() : 0;
    }

    @Override
    public long getProjectId() {
        return detail != null ? this.detail.projectId : 0;
    }

    @Override
    public long getParentId() {
        // The parent id is stored as a string and parsed here; 0 means no task or no parent.
        return detail != null && detail.parent != null ? NumberUtils.parseLong(detail.parent.id) : 0;
    }

    @Override
    public String getTitle() {
        return detail != null ? this.detail.title : "";
    }

    @Override
    public String getContent() {
        return detail != null ? this.detail.content : "";
    }

    @Override
    public int getPriority() {
        return detail != null ? this.detail.priority : 0;
    }

    @Override
    public Long[] getMemberIds() {
        List<Long> ids = new ArrayList<>();
        // getProjectId() is 0 when the task is null, so the short-circuit keeps detail.project
        // from being read on a released source.
        if (getProjectId() != 0 && detail.project != null) {
            if (detail.project.participators != null && detail.project.participators.length > 0) {
                // Participators come first, then leaders; an id in both arrays appears twice, and
                // with no project the result is an empty array.
                ids.addAll(Arrays.asList(detail.project.participators));
            }
            if (detail.project.leaders != null && detail.project.leaders.length > 0) {
                ids.addAll(Arrays.asList(detail.project.leaders));
            }
        }
        return ids.toArray(new Long[ids.size()]);
    }

    @Override
    public String getChildId(int position) {
        // Returns null for a missing child list, a position outside 0..size-1, or a null child
        // entry.
        if (detail.children == null || position < 0 || position >= detail.children.size()) {
            return null;
        }
        // This local shadows the field for the rest of the method.
        TaskDetail detail = this.detail.children.get(position);
        if (detail != null) {
            return detail.id;
        }
        return null;
    }

    @Override
    public boolean removeAttachment(@NonNull String taskId, CommonFileModel fileModel) {
        if (!TextUtils.equals(taskId, detail.id)) {
            return false;
        }
        if (detail.newAttachments == null || detail.newAttachments.size() <= 0) {
            return false;
        }
        int position = -1;
        // The loop keeps scanning after a match, so the last matching attachment wins: with ids
        // [a, b, a], removing a deletes index 2. fileModel.id must be non-null because equals is
        // called on it.
        for (int i = 0, count = detail.newAttachments.size(); i < count; i++) {
            if (fileModel.id.equals(detail.newAttachments.get(i).id)) {
                position = i;
            }
        }
        if (position != -1) {
            detail.newAttachments.remove(position);
            return true;
        }
        return false;
    }
}
