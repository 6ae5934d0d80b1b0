/*
 * Shows and edits the customers linked to a task, on top of the behaviour of CustomerInfoActivity.
 * The task arrives as a serialized "task" extra. When the task and its relate data are present,
 * the "customer" entries fill the list and editing depends on the task's permission. Otherwise the
 * list is left to the base class and editing is refused. Saving replaces the task's relate data
 * with the current dataList, sends the whole task through editTask, and on success broadcasts
 * OnTaskChangedEvent and redraws. Edits pass between instances of this screen as type 1
 * OnTaskEditEvent posts.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.projects.api.ProjectStatisticApi;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskEditEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.statistic.TaskDataSource;
import com.pelvara.app.oa.projects.utils.TaskPermissionUtils;

import de.greenrobot.event.EventBus;

public class TaskCustomerInfoActivity extends CustomerInfoActivity {
    private TaskDetail taskDetail;

    /**
     * The edit flag is stored under "mode"; this class never reads it itself, only the "task"
     * extra.
     */
    public static Intent getIntent(@NonNull Context context, @NonNull TaskDetail task, boolean edit) {
        Intent intent = new Intent(context, TaskCustomerInfoActivity.class);
        intent.putExtra("task", task);
        intent.putExtra("mode", edit);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the extra was written by getIntent; a missing extra leaves taskDetail
        // null, which selectAll treats like missing relate data.
        taskDetail = (TaskDetail) getIntent().getSerializableExtra("task");
        if (!selectAll()) {
            setData(taskDetail.relate.getData("customer"));
        }
    }

    /**
     * Only type 1 events that carry a task are taken; replacing taskDetail means later saves and
     * permission checks use the newer copy.
     */
    public void onEventMainThread(OnTaskEditEvent event) {
        if (event != null && event.type == 1 && event.taskDetail != null) {
            this.taskDetail = event.taskDetail;
            if (!selectAll()) {
                setData(taskDetail.relate.getData("customer"));
            }
        }
    }

    @Override
    public boolean hasPermission() {
        // selectAll is checked first, so getUserPermission is never called on a null task.
        return !selectAll() && TaskPermissionUtils.canEdit(taskDetail.getUserPermission());
    }

    @Override
    public void requestNet() {
        saveCustomers();
    }

    private void saveCustomers() {
        // The new model holds only "customer", built from the current dataList, and it replaces
        // the task's previous relate object before the whole task is sent.
        RelateModel model = new RelateModel();
        model.setData("customer", dataList);
        taskDetail.relate = model;
        showDialog();
        try {
            ProjectStatisticApi.editTask(taskDetail,
                    new TaskDataSource.Callback<TaskDetail>() {
                        @Override
                        public void onSuccess(TaskDetail object) {
                            dismissDialog();
                            // A task without a parent is reported with parent id "0", so listeners
                            // always receive a non-null parent id.
                            EventBus.getDefault().post(OnTaskChangedEvent
                                    .taskChangedEvent(
                                            String.valueOf(taskDetail.projectId),
                                            taskDetail.parent == null ? "0" : taskDetail.parent.id
                                            , taskDetail.id));
                            fillView();
                        }

                        @Override
                        public void onError(String code, String msg) {
                            showToast(msg);
                            dismissDialog();
                        }
                    });
        } catch (Exception e) {
            showToast("网络异常");
            dismissDialog();
            e.printStackTrace();
        }
    }

    private boolean selectAll() {
        return taskDetail == null || taskDetail.relate == null;
    }

    @Override
    public void startEditMode() {
        // Opens a second instance of this screen in edit mode for the same task.
        startActivity(getIntent(this, taskDetail, true));
    }

    @Override
    public void finishBackClick() {
        // Posts the current task as a type 1 edit event, the same kind onEventMainThread accepts,
        // so a viewing instance can reload the edited customers.
        EventBus.getDefault().post(new OnTaskEditEvent(
                1, taskDetail));
    }
}
