/*
 * Shows a list of TaskListItem rows in a RecyclerView using the task report row layout, keeping
 * the caller's list by reference. onCreateViewHolder and onBindViewHolder forward to
 * createItemViewHolder and bindItemViewHolder. The bind method sets due time, title and priority
 * through TaskItemBinder, then the project name, attachment count and child task progress.
 * Clicking a row opens the task detail for that item's id.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.statistic.TaskItemBinder;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class TaskAdapter extends BaseRecyclerAdapter {
    private Context context;
    private List<TaskListItem> tasks;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns this file's ViewHolder.
        bindItemViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TaskAdapter(Context context, List<TaskListItem> todoTasks) {

        this.context = context;
        // Stored without copying; a null list shows zero rows.
        this.tasks = todoTasks;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItemLayout = layoutInflater.inflate(R.layout.task_report_item_layout, parent, false);
        return new ViewHolder(taskItemLayout);
    }

    public void bindViewHolderContent() {
    }

    public void bindItemViewHolder(final ViewHolder viewHolder, int position) {
        // The row is read by the holder's adapter position, not by the position argument.
        final TaskListItem item = tasks.get(viewHolder.getAdapterPosition());

        // A due date of 0 or less is passed as an empty string; status is passed as a string and
        // the permission is cast to int for TaskItemBinder.
        TaskItemBinder.bindDueTime(context, viewHolder.dueTimeView,
                item.dueDate > 0 ? String.valueOf(item.dueDate) : "", item.status + "", (int) item.userPermission);
        TaskItemBinder.bindTitle(context, viewHolder.nameView, item.title, item.status + "", (int) item.userPermission);
        TaskItemBinder.bindPriority(context, viewHolder.priorityView, item.priority);

        // The project label is hidden when the task has no project or the project title is empty;
        // both branches set visibility because holders are recycled.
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
        // Shows completed over total child tasks, for example "2/5" when 2 of 5 are done, and
        // hides the label when there are none.
        if (item.childTask > 0) {
            viewHolder.childCountView.setText(item.completedChildTask + "/" + item.childTask);
            viewHolder.childCountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.childCountView.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectRouter.openTaskDetail(context, String.valueOf(item.id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View priorityView;
        TextView nameView;
        TextView dueTimeView;
        TextView projectView;
        TextView fileCountView;
        TextView childCountView;

        public ViewHolder(View itemView) {
            super(itemView);
            priorityView = itemView.findViewById(R.id.view_priority);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            dueTimeView = (TextView) itemView.findViewById(R.id.tv_task_due_time);
            projectView = (TextView) itemView.findViewById(R.id.tv_project_task);
            fileCountView = (TextView) itemView.findViewById(R.id.file_count);
            childCountView = (TextView) itemView.findViewById(R.id.child_count);
        }
    }

}
