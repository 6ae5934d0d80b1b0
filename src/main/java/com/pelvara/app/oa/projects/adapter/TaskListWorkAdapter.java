/*
 * Lists TaskDetail entries in a BaseAdapter, reusing TaskItemBinder's ViewHolder and bind method
 * for the task report row. getView tags each row's layout with the task id and project id, binds
 * the row, shows the task line and reports clicks to the listener set by setOnItemClickListener as
 * positions.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.statistic.TaskItemBinder;
import com.pelvara.design.SafeClickListener;

import java.util.List;

public class TaskListWorkAdapter extends BaseAdapter {


    /**
     * The caller's list is kept by reference; getCount reads it directly, so it must not be null.
     */
    private List<TaskDetail> mLists;
    private final LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener listener;
    public TaskListWorkAdapter(Context mContext, List<TaskDetail> lists) {
        this.mContext = mContext;
        mInflater =LayoutInflater.from(this.mContext);
        this.mLists = lists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public TaskDetail getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view ;
        // The holder type and the binding logic both come from TaskItemBinder, so this row matches
        // other task rows that use TaskItemBinder.bind.
        com.pelvara.app.oa.projects.statistic.TaskItemBinder.ViewHolder viewHolder;
        if(convertView == null){
            view = mInflater.inflate(R.layout.task_report_item_layout, parent, false);
            viewHolder = new com.pelvara.app.oa.projects.statistic.TaskItemBinder.ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (com.pelvara.app.oa.projects.statistic.TaskItemBinder.ViewHolder) view.getTag();
        }
        final TaskDetail taskDetail = getItem(position);
        // A reused view whose tag holds no holder is returned without binding.
        if(viewHolder !=null){
            // The task id and project id are stored on the layout under separate tag keys, with
            // the project id stored as a string.
            viewHolder.layout.setTag(R.id.task_id,taskDetail.id);
            viewHolder.layout.setTag(R.id.project_id,String.valueOf(taskDetail.projectId));
            TaskItemBinder.bind(mContext,viewHolder,taskDetail);
            viewHolder.taskLineView.setVisibility(View.VISIBLE);
            // Reports the position captured at bind time; the listener field is read only when the
            // click happens.
            viewHolder.layout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }

        return view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

}
