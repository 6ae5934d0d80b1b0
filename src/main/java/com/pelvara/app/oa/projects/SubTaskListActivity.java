/*
 * Lists the subtasks of one parent task, lets the user reorder them by dragging and create a new
 * subtask from the menu. Loading, ordering and permissions go through a
 * SubTaskActions presenter, which calls back into setSubTask, refreshListView and
 * showCreateTaskBtn. The activity's tasks list is the adapter's only data and is what gets sent
 * back after a drag. The presenter is built in onCreate unless the "test_task" extra is true,
 * otherwise it can be supplied through setPresenter, so most entry points first check
 * isPresenterMissing. Task change events for the same parent or project trigger a reload.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.subtask.SubTaskActions;
import com.pelvara.app.oa.projects.mvp.TaskListContract;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.presenter.SubTaskPresenter;
import com.pelvara.app.oa.projects.statistic.RemoteTaskDataSource;
import com.pelvara.app.oa.projects.statistic.TaskItemBinder;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.app.oa.projects.utils.TaskPermissionUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.DraggableRecyclerView.CustomItemTouchHelperCallback;
import com.pelvara.design.widget.DraggableRecyclerView.DraggableItemListener;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubTaskListActivity extends BaseActivity implements TaskListContract.SubTaskView {
    private SubTaskListActivity.SubTaskAdapter adapter;
    /**
     * Intent extra key for the parent task id, filled by startAction.
     */
    public static final String REQUEST_PARENT_ID = "request_parent_id";
    private SubTaskActions presenter;
    @BindView(R.id.emptyView) EmptyView emptyView;
    @BindView(R.id.tv_progress) TextView mTvProgress;
    @BindView(R.id.tv_desc) TextView mTvDesc;
    @BindView(R.id.recycleView) RecyclerView recyclerView;
    @BindView(R.id.progress) ProgressBar mProgressBar;
    /**
     * Adapter data, replaced wholesale by refreshListView and reordered in place by drags.
     */
    private List<TaskDetail> tasks = new ArrayList<>();
    private ItemTouchHelper touchHelper;
    private String parentId;
    /**
     * Created with the activity on the main thread, so the delayed order update also runs on the
     * main thread.
     */
    private Handler handler = new Handler();

    /**
     * Sends the whole current order of tasks to the presenter; posted by scheduleRefresh.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (isPresenterMissing()) {
                return;
            }
            presenter.updateTaskOrder(tasks);
        }
    };

    /**
     * Opens TaskActivity to create a subtask under parentId; when the presenter has a nonzero
     * project id, that id and the project are passed along as well.
     */
    private void  createSubTask() {
        if (isPresenterMissing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("parentId", parentId);
        sNeedSpecAnim = true;
        if(presenter.getProjectId()!= 0L){
            bundle.putLong("projectId", presenter.getProjectId());
            TaskActivity.runActivity(this, bundle, presenter.getProject());
        }else{
            TaskActivity.runActivity(this, bundle, null);
        }
    }

    public static void startAction(Context context,String parentId){
        Intent intent = new Intent(context,SubTaskListActivity.class);
        intent.putExtra(REQUEST_PARENT_ID,parentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_task_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar2();
        setTitle("子任务");
        // The list and drag handling are set up before any presenter exists; callbacks that need
        // it guard with isPresenterMissing.
        initRecyclerView();
        parentId = getIntent().getStringExtra(REQUEST_PARENT_ID);
        // With "test_task" set, no presenter or data source is created and nothing is loaded here.
        if(!getIntent().getBooleanExtra("test_task",false)){
            presenter = new SubTaskPresenter(this,new RemoteTaskDataSource(parentId));
            presenter.loadSubTasks(parentId);
        }
    }
    private void  initRecyclerView() {

        // Drag-to-reorder only: swipe is disabled, and moves arrive at SubTaskAdapter.onItemMove.
        adapter = new SubTaskAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(adapter);
        callback.setSwipeEnabled(false);
        callback.setDragEnabled(true);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(isPresenterMissing()){
                    return;
                }
                // The presenter maps a row position to a task id; an empty id shows a toast
                // instead of opening the detail.
                String taskId = presenter.getTaskId(position);
                if(TextUtils.isEmpty(taskId)){
                    AppHelper.showToast("任务不存在");
                }else{
                    ProjectRouter.openTaskDetail(SubTaskListActivity.this,taskId);
                }
            }
        });
    }

    /**
     * Example: total 5 and finished 2 give "5个子任务", "2/5" and a bar at 2 of 5; total 0 hides the
     * fraction (INVISIBLE keeps its space) and, like finished 0, sets the bar to 0 of 100.
     */
    @Override
    public void setSubTask(int total, int finished) {
        mTvDesc.setText(total+"个子任务");
        if(total==0){
            mTvProgress.setVisibility(View.INVISIBLE);
        }else{
            mTvProgress.setText(finished+"/"+total);
            mTvProgress.setVisibility(View.VISIBLE);
        }
        if(total == 0||finished==0){
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }else{
            mProgressBar.setMax(total);
            mProgressBar.setProgress(finished);
        }
    }

    /**
     * A null list keeps the current rows but still recomputes the empty view.
     */
    @Override
    public void refreshListView(List<TaskDetail> tasks) {
        if(tasks != null){
            this.tasks.clear();
            this.tasks.addAll(tasks);
            adapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(this.tasks.size() == 0?View.VISIBLE: View.GONE);
    }

    /**
     * Makes onCreateOptionsMenu run again so the create item follows the presenter's current
     * permission.
     */
    @Override
    public void showCreateTaskBtn() {
        if(isPresenterMissing()){
            return;
        }
       invalidateOptionsMenu();
    }

    static class SubTaskViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View dividerLine;
        public SubTaskViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_name);
            dividerLine = itemView.findViewById(R.id.task_line);
        }
    }

    class SubTaskAdapter extends BaseRecyclerAdapter<SubTaskListActivity.SubTaskViewHolder> implements DraggableItemListener {

        @Override
        public SubTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SubTaskListActivity.this).inflate(R.layout.task_report_item_layout, parent, false);
            return new SubTaskViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubTaskViewHolder holder, final int position) {
            // The title's look depends on the task's status and permission via TaskItemBinder.
            TaskDetail taskDetail = tasks.get(position);
            TaskItemBinder.bindTitle(SubTaskListActivity.this, holder.titleText, taskDetail.title, taskDetail.status, taskDetail.userPermission);
            //展示分割线
            holder.dividerLine.setVisibility(View.VISIBLE);

            // The position captured at bind time is forwarded to the listener set in
            // initRecyclerView.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v,position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        /**
         * Each move swaps the two positions in tasks and animates it, e.g. moving 0 to 1 swaps the
         * first two tasks; out-of-range positions skip the swap but still reschedule the order
         * update.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition == toPosition) {
                return;
            }
            if(fromPosition < tasks.size()&&toPosition<tasks.size()){
                Collections.swap(tasks, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }
            scheduleRefresh();
        }

        /**
         * Swipe is disabled, so nothing is dismissed.
         */
        @Override
        public void onItemDismiss(int position) {

        }
    }
    /**
     * Reloads when the event's parentId matches this screen or its projectId equals the
     * presenter's project id as a string (0 becomes "0"), and only for types 5, 4, 3 and 1.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if(isPresenterMissing()){
            return;
        }
        if (event == null) {
            return;
        }
        boolean eventHappenedInParent = TextUtils.equals(event.parentId, parentId);
        boolean eventHappenedInCurrentProject = TextUtils.equals(event.projectId, String.valueOf(presenter.getProjectId()));
        if ((eventHappenedInParent||eventHappenedInCurrentProject)
                && (event.type == 5
                || event.type == 4
                || event.type == 3
                || event.type == 1)) {
            //返回刷新
            presenter.loadSubTasks(parentId);
        }
    }
    /**
     * Destroys the presenter and unregisters from EventBus, matching the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(refreshTask);
        if (presenter != null) {
            presenter.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * The create item is hidden while no presenter exists; otherwise TaskPermissionUtils decides
     * from the presenter's user permission.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem item = menu.findItem(R.id.action_create);
        if (item.getItemId() == R.id.action_create) {
            item.setVisible(presenter!=null?TaskPermissionUtils.hasCreateTaskPermission(presenter.getUserPermission()):false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.action_create){
            createSubTask();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies the presenter when onCreate did not build one because "test_task" was set.
     */
    public void setPresenter(SubTaskActions presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        showDialog(200L);
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }
    private boolean isPresenterMissing() {
        if(presenter==null){
            Logger.debug("SubTaskListActivity", "SubTaskListActivity#SubTaskPresenter=null");
            return true;
        }
        return false;
    }

    // Debounces the order update after items are dragged.
    private void scheduleRefresh() {
        // Each move cancels the pending update and re-arms it for 600 ms, so moves at 0, 200 and
        // 400 ms produce a single update at 1000 ms carrying the final order.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 600);
    }
}
