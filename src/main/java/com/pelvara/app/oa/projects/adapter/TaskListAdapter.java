/*
 * Displays the tasks held in a TaskList as swipeable RecyclerView rows through the swipe library's
 * adapter contract. onBindViewHolder fills a row from the TaskListItem inside each entry, styling
 * due time and title by status or by assignStatus depending on mode. A swipe runs through the
 * callbacks in order: the entry's own type gives the reaction, onSetSwipeBackground picks a
 * background by type and permission, onSwipeItem turns the finished swipe into a SwipeItemAction,
 * and that action either removes the entry from the TaskList or collapses it. Row clicks and
 * removals are reported to the listener set through setOnItemActionListener.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.statistic.TaskItem;
import com.pelvara.app.oa.projects.statistic.TaskItemBinder;
import com.pelvara.app.oa.projects.statistic.TaskList;
import com.pelvara.app.oa.projects.utils.TaskPermissionUtils;
import com.pelvara.design.SafeClickListener;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder>
        implements SwipeableItemAdapter<TaskListAdapter.ViewHolder> {

    private TaskList dataSource;
    private Context context;
    /**
     * Chooses the field that drives styling: modes 6 and 7 use status, and any other mode uses
     * assignStatus and may show completeStatusView.
     */
    private int mode;

    private TaskListAdapter.OnTaskItemClickListener listener;

    public TaskListAdapter(Context context, TaskList dataSource, int mode) {
        this.context = context;
        this.dataSource = dataSource;
        this.mode = mode;
        // Ids come from each entry's task id so the RecyclerView can track rows across changes;
        // RecyclerView only accepts this call before observers are registered, which holds in the
        // constructor.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItemLayout = layoutInflater.inflate(R.layout.task_report_item_layout, parent, false);
        return new ViewHolder(taskItemLayout);
    }

    @Override
    public void onBindViewHolder(TaskListAdapter.ViewHolder viewHolder, int itemPosition) {
        // Each TaskList entry wraps the TaskListItem returned by getData().
        final TaskListItem item = (TaskListItem) dataSource.getItem(itemPosition).getData();
        // Set plainly first, then overwritten by bindTitle in either branch below.
        viewHolder.nameView.setText(item.title);
        if (mode == 7 || mode == 6) {
            TaskItemBinder.bindDueTime(context, viewHolder.dueTimeView,
                    item.dueDate > 0 ? String.valueOf(item.dueDate) : "", item.status + "", (int) item.userPermission);
            TaskItemBinder.bindTitle(context, viewHolder.nameView, item.title, item.status + "", (int) item.userPermission);
        } else {
            TaskItemBinder.bindDueTime(context, viewHolder.dueTimeView,
                    item.dueDate > 0 ? String.valueOf(item.dueDate) : "", item.assignStatus + "", (int) item.userPermission);
            TaskItemBinder.bindTitle(context, viewHolder.nameView, item.title, item.assignStatus + "", (int) item.userPermission);
            // The complete-status label appears only when the permission allows cancel or complete
            // and the item has assignStatus 2 with status 0; otherwise it is hidden so a recycled
            // row does not keep it.
            if ((TaskPermissionUtils.canCancel((int) item.userPermission) || TaskPermissionUtils.canComplete((int) item.userPermission))
                    && item.assignStatus == 2 && item.status == 0) {
                viewHolder.completeStatusView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.completeStatusView.setVisibility(View.GONE);
            }
        }
        TaskItemBinder.bindPriority(context, viewHolder.priorityView, item.priority);

        if (item.project != null && !TextUtils.isEmpty(item.project.title)) {
            viewHolder.projectView.setVisibility(View.VISIBLE);
            viewHolder.projectView.setText(item.project.title);
        } else {
            viewHolder.projectView.setVisibility(View.GONE);
        }

        if (item.fileAmount > 0) {
            viewHolder.fileCountView.setText(String.valueOf(item.fileAmount));
            viewHolder.fileCountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fileCountView.setVisibility(View.GONE);
        }
        if (item.childTask > 0) {
            viewHolder.childCountView.setText(item.completedChildTask + "/" + item.childTask);
            viewHolder.childCountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.childCountView.setVisibility(View.GONE);
        }

        // The listener is read at click time, so a listener set after binding still receives
        // clicks.
        viewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
        final int swipeState = viewHolder.getSwipeStateFlags();

        // highest bit of the swipe state flags
        if ((swipeState & 0x80000000) != 0) {
            FrameLayout frameLayout = viewHolder.layoutView;
            frameLayout.setBackgroundResource(R.color.color_white);
        }

        // Resets the slide offset so a recycled holder starts in its resting position.
        viewHolder.setSwipeItemHorizontalSlideAmount(0.0F);
    }

    @Override
    public long getItemId(int position) {
        // The task id must be unique within the list because stable ids are on.
        return dataSource.getItem(position).getTaskId();
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }

    // Returns the swiping reaction type.
    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        // The entry's type value is handed back unchanged as the reaction type.
        return dataSource.getItem(position).getType();
    }

    // Sets the swiping background for the given background type.
    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {

        // bgRes stays 0 for types other than 0 and 3, and setBackgroundResource(0) removes the
        // background.
        int bgRes = 0;
        TaskListItem item = (TaskListItem) ((TaskItem) dataSource.getItem(position)).getData();
        switch (type) {
            case 0:
                bgRes = R.color.color_white;
                break;

            case 3:
                // Type 3 chooses among three drawables by permission, checked in order: complete
                // or accept first, then cancel or reject, then the fallback. For example, a
                // permission that allows only reject gets the cancel drawable.
                if (TaskPermissionUtils.canComplete((int) item.userPermission)
                        || TaskPermissionUtils.canAccept((int) item.userPermission)) {
                    bgRes = R.drawable.bg_swipe_item_right;
                } else if (TaskPermissionUtils.canCancel((int) item.userPermission)
                        || TaskPermissionUtils.canReject((int) item.userPermission)) {
                    bgRes = R.drawable.bg_swipe_item_right_cancle;
                } else {
                    bgRes = R.drawable.bg_swipe_item_right_unauth;
                }
                break;
        }
        holder.itemView.setBackgroundResource(bgRes);
    }

    // Returns the result action for a finished swipe.
    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(ViewHolder holder, int position, int type) {
        TaskListItem item = (TaskListItem) ((TaskItem) dataSource.getItem(position)).getData();
        // Result 1 comes only from type 4 with swipe-removal permission; every other case yields
        // 0, which onPerformAction treats as a collapse.
        int action = 0;
        if (type == 4) {
            if (TaskPermissionUtils.canRemoveOnSwipe((int) item.userPermission)) {
                action = 1;
            } else {
                action = 0;
            }
        }
        return new TaskListAdapter.SwipeItemAction(action, position);
    }

    /**
     * Holds the list position captured when the swipe finished; the library calls onPerformAction
     * afterwards to apply the result.
     */
    class SwipeItemAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction {
        private int position;

        /**
         * Leaves position at 0; onSwipeItem uses the two-argument form.
         */
        protected SwipeItemAction(int result) {
            super(result);
        }

        protected SwipeItemAction(int result, int position) {
            this(result);
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            TaskItem taskItem = (TaskItem) dataSource.getItem(position);
            TaskListItem item = (TaskListItem) taskItem.getData();
            if (getResultActionType() == 1) {
                // Permission is checked again before removing. The entry is detached first, then
                // the RecyclerView is notified, then the listener gets the same position.
                if (TaskPermissionUtils.canRemoveOnSwipe((int) item.userPermission)) {
                    dataSource.detachItem(position);
                    notifyItemRemoved(position);
                    if (listener != null) {
                        listener.onItemRemoved(position);
                    }
                }
            } else {
                // Any result other than 1 collapses the entry; a result of 1 without permission
                // changes nothing.
                taskItem.setExpanded(false);
            }
        }
    }

    /**
     * 给事件添加监听
     */
    public void setOnItemActionListener(TaskListAdapter.OnTaskItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The holder extends the library's swipeable holder. layoutView is the container that slides,
     * while itemView carries the background set in onSetSwipeBackground.
     */
    public static class ViewHolder extends AbstractSwipeableItemViewHolder {

        View priorityView;
        TextView nameView;
        TextView dueTimeView;
        TextView projectView;
        TextView fileCountView;
        TextView childCountView;
        TextView completeStatusView;

        FrameLayout layoutView;

        public ViewHolder(View itemView) {
            super(itemView);
            priorityView = itemView.findViewById(R.id.view_priority);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            dueTimeView = (TextView) itemView.findViewById(R.id.tv_task_due_time);
            projectView = (TextView) itemView.findViewById(R.id.tv_project_task);
            fileCountView = (TextView) itemView.findViewById(R.id.file_count);
            childCountView = (TextView) itemView.findViewById(R.id.child_count);
            completeStatusView = (TextView) itemView.findViewById(R.id.complete_status);

            layoutView = (FrameLayout) itemView.findViewById(R.id.layout);
        }

        @Override
        public View getSwipeableContainerView() {
            return layoutView;
        }
    }


    /**
     * onItemClick receives the bound TaskListItem. onItemRemoved receives the position after the
     * entry was detached and the removal was announced.
     */
    public interface OnTaskItemClickListener {

        void onItemClick(View v, TaskListItem task);

        void onItemRemoved(int position);
    }
}
