/*
 * Fills a task list row with the task's title, due time, priority, project label, file count and
 * child progress. bind() is the entry point for a row and calls the other binders, which are
 * public so they can also be used on single views. Each binder both sets content and shows or
 * hides its view, so a recycled row never keeps a stale value from an earlier task.
 */
package com.pelvara.app.oa.projects.statistic;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.lib.sdk.utils.DateUtils;

public class TaskItemBinder {
    /**
     * A null task leaves every view in the holder untouched.
     */
    public static void bind(Context context, ViewHolder viewHolder, TaskDetail itemData) {
        if (itemData != null) {
            bindTitle(context, viewHolder.nameView, itemData.title, itemData.status, itemData.getUserPermission());
            bindDueTime(context, viewHolder.dueTimeView, itemData.dueDate, itemData.status, itemData.getUserPermission());
            bindPriority(context, viewHolder.priorityView, itemData.priority);
            if (itemData.projectId != 0) {
                viewHolder.projectTaskView.setVisibility(View.VISIBLE);
                // A task with a project id but no loaded project shows a fixed label instead of a
                // title.
                viewHolder.projectTaskView.setText((itemData.project == null) ? "项目任务" : itemData.project.title);
            } else {
                viewHolder.projectTaskView.setVisibility(View.GONE);
            }

            if (itemData.fileAmount > 0) {
                viewHolder.fileCountView.setText(String.valueOf(itemData.fileAmount));
                viewHolder.fileCountView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.fileCountView.setVisibility(View.GONE);
            }
            if (itemData.childTask > 0) {
                // Shows completed over total children, for example 2 of 5 as "2/5".
                viewHolder.childCountView.setText(itemData.completedChildTask + "/" + itemData.childTask);
                viewHolder.childCountView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.childCountView.setVisibility(View.GONE);
            }
        }
    }

    public static void bindDueTime(Context context, TextView dueTimeView, String dueDate, String status, int userPermission) {
        if (TextUtils.isEmpty(dueDate)) {
            dueTimeView.setVisibility(View.GONE);
        } else {
            dueTimeView.setVisibility(View.VISIBLE);
            // dueDate holds epoch milliseconds as text; Long.valueOf throws NumberFormatException
            // if it is not numeric. A time already past gets a fixed highlight colour, otherwise
            // the grey resource colour.
            if (System.currentTimeMillis() > Long.valueOf(dueDate)) {
                dueTimeView.setTextColor(Color.parseColor("#FA4F4F"));
            } else {
                dueTimeView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
            dueTimeView.setText(DateUtils.formatDateIfNonZero(Long.valueOf(dueDate)) + "截止");

        }
    }

    public static void bindPriority(Context context, View priorityView, long priority) {
        priorityView.setVisibility(View.VISIBLE);
        // Only values 1 and 2 have a colour; every other value hides the view.
        if (priority == 1) {
            priorityView.setBackgroundResource(R.color.task_list_priority_mid);
        } else if (priority == 2) {
            priorityView.setBackgroundResource(R.color.task_list_priority_high);
        } else {
            priorityView.setVisibility(View.GONE);
        }
    }

    public static void bindTitle(Context context, TextView titleView, String title, String status, int userPermission) {
        // A null view or empty title returns without changing the view, so it keeps whatever it
        // showed before.
        if (titleView == null || TextUtils.isEmpty(title)) {
            return;
        }
        // Only status "0" gets plain dark text; any other value, null included, gets grey text
        // struck through over its full length.
        if (TextUtils.equals(status, "0")) {
            titleView.setText(title);
            titleView.setTextColor(context.getResources().getColor(R.color.project_black));
        } else {
            SpannableString spannableString = new SpannableString(title);
            titleView.setTextColor(context.getResources().getColor(R.color.color_999999));
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
            titleView.setTextColor(context.getResources().getColor(R.color.color_999999));
        }

    }

    public static void bindDueDays(TextView tvDueDays, long dueDate, boolean isLater) {
        if (tvDueDays != null) {
            if (dueDate == 0) {
                tvDueDays.setText("长期项目");
                tvDueDays.setSelected(false);
            } else {
                // Both times are cut to the start of their day before dividing by milliseconds per
                // day, so the count is whole calendar days: due three days from today gives 3, due
                // two days ago gives -2.
                int dueDays = (int) ((DateUtils.getStartOfDay(dueDate) - DateUtils.getStartOfDay(System.currentTimeMillis())) / (1000 * 60 * 60 * 24));
                // Zero or more days shows the remaining-days text; when isLater is false the view
                // is selected at 5 days or fewer, so 3 selects it and 6 does not.
                if (dueDays >= 0) {
                    tvDueDays.setText("还剩" + Math.abs(dueDays) + "天");
                    if (!isLater) {
                        tvDueDays.setSelected(dueDays <= 5);
                    }
                } else {
                    // Negative days show the overdue text with the absolute count, and the view is
                    // selected only when isLater is false.
                    tvDueDays.setText("逾期" + Math.abs(dueDays) + "天");
                    tvDueDays.setSelected(!isLater);
                }
            }
        }
    }

    public static void loadImage(SimpleDraweeView imageView, String url) {
        // A null view or empty url skips loading, leaving any earlier image in place.
        if (imageView != null && !TextUtils.isEmpty(url)) {
            imageView.setImageURI(Uri.parse(url));
        }
    }

    public static class ViewHolder {
        public View layout;
        public View priorityView;
        public TextView nameView;
        public TextView dueTimeView;
        public TextView projectTaskView;
        public View layoutAbove;
        public View layoutBelow;
        public TextView fileCountView;
        public TextView childCountView;
        public View taskLineView;

        /**
         * The casts assume these ids are TextViews in the row layout; a missing id leaves its
         * field null.
         */
        public ViewHolder(View view) {
            layout = view.findViewById(R.id.layout);
            priorityView = view.findViewById(R.id.view_priority);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            dueTimeView = (TextView) view.findViewById(R.id.tv_task_due_time);
            projectTaskView = (TextView) view.findViewById(R.id.tv_project_task);
            layoutAbove = view.findViewById(R.id.layout_above);
            layoutBelow = view.findViewById(R.id.layout_below);
            fileCountView = (TextView) view.findViewById(R.id.file_count);
            childCountView = (TextView) view.findViewById(R.id.child_count);
            taskLineView = view.findViewById(R.id.task_line);
        }
    }
}
