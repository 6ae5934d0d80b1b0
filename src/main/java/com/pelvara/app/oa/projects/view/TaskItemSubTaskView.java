/*
 * Fills the shared task row's container with either an "add sub-task" prompt or a count,
 * done/total text and a progress bar. The parent TaskItemView supplies the layout, icon and
 * mContainer. Each updateView call rebuilds the container from scratch.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * 任务详情页面，负责子任务
 */
public class TaskItemSubTaskView extends TaskItemView {
    public TaskItemSubTaskView(Context context) {
        super(context);
    }

    public TaskItemSubTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskItemSubTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void updateView(int count, int doneCount) {
        final TextView tvDesc;
        final TextView tvProgress;
        final ProgressBar progress;
        // Clearing first lets updateView be called repeatedly without stacking old prompts or
        // inflated progress layouts.
        mContainer.removeAllViews();
        if (count == 0) {
            TextView tvContent = new TextView(getContext());
            tvContent.setTextSize(14);
            tvContent.setTextColor(getResources().getColor(R.color.color_999999));
            tvContent.setText("添加子任务");
            mContainer.addView(tvContent);
        } else {
            // Inflates into mContainer, but the lookups below search from this. They find the new
            // views because the container sits inside this row.
            inflate(getContext(), R.layout.item_sub_task_container, mContainer);
            tvDesc = (TextView) this.findViewById(R.id.tv_desc);
            tvProgress = (TextView) this.findViewById(R.id.tv_progress);
            tvDesc.setText(count+"个子任务");
            tvProgress.setText(doneCount+"/"+count);
            progress = (ProgressBar) this.findViewById(R.id.progress);
            // With nothing done, the bar is forced to max 100 at 0, so it shows empty. Otherwise
            // the max becomes the count, e.g. 3 of 5 done fills 3/5 of the bar.
            if (doneCount == 0) {
                progress.setMax(100);
                progress.setProgress(0);
            } else {
                progress.setMax(count);
                progress.setProgress(doneCount);
            }


        }
    }
}
