package com.pelvara.app.oa.projects.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectCalendarActivity2;
import com.pelvara.app.oa.projects.ProjectMainActivity;
import com.pelvara.app.oa.projects.TaskDetailActivity;
import com.pelvara.app.oa.projects.TaskListNActivity;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.module.Router;

public class ProjectRouter {

    public static String getBacklogTitle(Context context, int mode) {
        String title = "";
        // Mode 3 has no case, so like 8 and any other unknown mode it falls to the default title.
        switch (mode) {
            case 0:
                title = context.getString(R.string.task_home_backlog_all);
                break;
            case 1:
                title = context.getString(R.string.task_home_backlog_now);
                break;
            case 2:
                title = context.getString(R.string.task_home_recently_7day);
                break;
            case 4:
                title = context.getString(R.string.task_home_allocated_me);
                break;
            case 5:
                title = context.getString(R.string.task_home_create_me);
                break;
            case 6:
                title = context.getString(R.string.task_home_copy_me);
                break;
            case 7:
                title = context.getString(R.string.task_home_undering);
                break;
            case 8:
                title = context.getString(R.string.task_list_ondo);
                break;
            default:
                title = context.getString(R.string.task_list_ondo);
        }
        return title;
    }

    public static int getModeStatusCode(int mode) {
        // -2 is the result for any mode not listed, including 0, 3 and 8.
        int statusCode = -2;
        switch (mode) {
            case 1:
                statusCode = 0;
                break;
            case 2:
                statusCode = -7;
                break;
            case 4:
                statusCode = 1;
                break;
            case 5:
                statusCode = 2;
                break;
            case 6:
                statusCode = 3;
                break;
            case 7:
                statusCode = -1;
                break;
        }
        return statusCode;
    }

    public static boolean isActiveMode(int mode) {
        // True for modes 1 and 2 and for every mode that maps to the default -2, and false for 4,
        // 5, 6 and 7; for example, mode 4 gives status 1 and so is not active.
        return getModeStatusCode(mode) == 0 || getModeStatusCode(mode) == -7 || getModeStatusCode(mode) == -2;
    }

    public static void openTaskDetail(Context context, String taskId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("id", taskId);
        context.startActivity(intent);
        // The custom event is logged after the activity has been started.
        StatisticFacade.trackCustomEvent("M00098");
    }

    public static void openTaskList(Context context, int mode) {
        Intent intent = new Intent(context, TaskListNActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    public static void openTaskListForProject(Context context, int mode, long projectId) {
        // Only mode travels as an extra; the project id is handed over through AppHelper.stash
        // before the activity starts.
        AppHelper.stash("projectId", projectId);
        Intent intent = new Intent(context, TaskListNActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    public static void openProjectDetail(String id) {
        // A null or empty id shows a toast and opens nothing. Otherwise the topmost activity
        // serves as context, so no Context has to be passed in.
        if (!TextUtils.isEmpty(id)) {
            new Router.Builder()
                    .setContext(AppHelper.getTopActivity())
                    .setUrl("qywzk://project/detail")
                    .addParam("projectId", id)
                    .go();
        } else {
            AppHelper.showToast("项目不存在");
        }
    }

    public static void openProjectMain(Context context) {
        context.startActivity(new Intent(context, ProjectMainActivity.class));
    }

    public static void openProjectCalendar(Context context, ProjectCalendarParams calendarParams) {
        Intent intent = new Intent(context, ProjectCalendarActivity2.class);
        // The params object goes through AppHelper.stash, not the intent, and is stashed before
        // startActivity.
        AppHelper.stash("params", calendarParams);
        context.startActivity(intent);
    }

    public static void openReportDetail(Context context, String reportId) {
        new Router.Builder()
                .setContext(context)
                .setUrl("qywzk://report/detail")
                .setId(reportId)
                .go();
    }

    public static void openOutdoorDetail(Context context, String id) {
        new Router.Builder()
                .setContext(context)
                .setUrl("qywzk://outdoor/detail")
                .setId(id)
                .go();

    }

    public static void openScheduleDetail(Context context, String id) {
        new Router.Builder()
                .setContext(context)
                .setUrl("qywzk://schedule/detail")
                .setId(id)
                .go();
    }

    public static void openCustomerDetail(Context context, String id) {
        // Uses the Router.builder(context) factory instead of new Router.Builder().
        Router.builder(context)
                .setUrl("qywzk://crm/customer/detail")
                .setId(id)
                .go();
    }

    public static void openApprovalDetail(Context context, String id, String type) {
        new Router.Builder()
                .setContext(context)
                .setUrl("qywzk://approve/detail")
                .setId(id)
                .addParam("type", type)
                .go();
    }

    public static void openContractDetail(Context context, String id) {
        Router.builder(context)
                .setUrl("qywzk://project/contract/detail")
                .setId(id)
                .go();
    }

    public static void openProjectApproval(Context context, String projectId) {
        new Router.Builder()
                .setContext(context)
                .setUrl("qywzk://project/approval")
                .addParam("projectId", projectId)
                .go();
    }

    public static void openSearchByType(Context context, int type) {
        new Router.Builder()
                .setContext(context)
                .setUrl("qywzk://work/searchbytype")
                .addParam("type", String.valueOf(type))
                .go();
    }

    public static void openUnreadNotify(Context context, String header, String title, boolean showRead) {
        // showRead is passed as the unreadOnly parameter as a boolean, while header is sent under
        // the key type.
        new Router.Builder()
                .setContext(context)
                .setUrl("qywzk://notify/unread")
                .addParam("type", header)
                .addParam("title", title)
                .addParam("unreadOnly", showRead)
                .go();
    }

    public static void openChatRoom(Context context, String groupId, boolean backToContacts) {
        // backToContacts is sent as the string "true" or "false" under the backlist key.
        new Router.Builder()
                .setContext(context)
                .setUrl("qywzk://chat/chatroom")
                .setId(groupId)
                .addParam("backlist", backToContacts ? "true" : "false")
                .go();
    }
}
