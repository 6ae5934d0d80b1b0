/*
 * Builds the relative REST paths for a project's news, full task list, task statistics, member
 * task progress and execution progress, each as "project/" plus the project id formatted into a
 * fixed pattern. It also sends a task edit as a PUT request, and it asks the contacts service
 * whether the current account is on the blacklist. Both network methods report back through a
 * TaskDataSource.Callback and hand over only the data payload of the response.
 */
package com.pelvara.app.oa.projects.api;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.statistic.TaskDataSource;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description statistic api
 */
public class ProjectStatisticApi {

    // 拉取动态
    public static String getNewsUrl(long projectId) {
        // Example: a projectId of 42 yields "project/projects/42/news"; the other path builders
        // follow the same pattern.
        return "project/" + String.format("projects/%d/news", projectId);
    }

    // 查询项目下所有的任务
    public static String getTaskListUrl(long projectId) {
        return "project/" + String.format("projects/%d/tasks/-1", projectId);
    }

    // 任务统计
    public static String getStatisticTaskUrl(long projectId) {
        return "project/" + String.format("projects/%d/statistic/task", projectId);
    }

    // 成员任务完成度
    public static String getMemberTaskUrl(long projectId) {
        return "project/" + String.format("projects/%d/member/task", projectId);
    }

    // 项目执行度
    public static String getProcessTaskUrl(long projectId) {
        return "project/" + String.format("projects/%d/process/task", projectId);
    }

    /**
     * A null task returns at once, without sending a request or calling the callback.
     */
    public static void editTask(final TaskDetail task, final TaskDataSource.Callback<TaskDetail> callback) throws Exception {
        if (task == null) {
            return;
        }
        JSONObject taskRequest = new JSONObject();
        try {
            taskRequest.put("taskId", task.id);
            // The attachment names below are written to tempTask, not task, so the caller's
            // task.attachments field is never reassigned.
            TaskDetail tempTask = JsonUtils.fromJson(JsonUtils.toJson(task), TaskDetail.class);
            if (task.attachments != null) {
                // Each attachment entry is reduced to ImageUtil.getFileName of itself. An empty
                // array stays empty, and null attachments leave tempTask's value as it came from
                // JSON.
                String[] ss = new String[task.attachments.length];
                int len = ss.length;
                for (int i = 0; i < len; i++) {
                    ss[i] = ImageUtil.getFileName(task.attachments[i]);
                }
                tempTask.attachments = ss;
            }
            taskRequest.put("task", new JSONObject(JsonUtils.toJson(tempTask)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putBuilder("project/projects/tasks/edit").setBody(taskRequest.toString())
                .execute(new ResponseCallback<WbgResponse<TaskDetail>>() {
                    @Override
                    public void onSuccess(WbgResponse<TaskDetail> response) {
                        // Forwards just response.data, dropping the WbgResponse wrapper.
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }
                });
    }

    public static void checkBlacklist(Context context, final TaskDataSource.Callback<Boolean> callback) {
        // Checks the user id of the current Account singleton. Request errors are passed on to
        // callback.onError.
        PelvaraRestClient.getWithResultCallback(context, "contacts/blacklist/exist/" + Account.getInstance().getUserId(), null, new ResponseCallback<WbgResponse<BlacklistResult>>() {
            @Override
            public void onSuccess(WbgResponse<BlacklistResult> response) {
                boolean isBlacklist = false;
                // Missing data counts as not blacklisted, so the callback always receives a
                // definite boolean.
                if (response.data != null && response.data.exists) {
                    isBlacklist = true;
                }
                callback.onSuccess(isBlacklist);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Gson fills exists from the JSON key "result".
     */
    public static class BlacklistResult {
        @SerializedName("result")
        public boolean exists;
    }
}
