/*
 * Shows a task's priority as a row that inflates its own layout and keeps handles to the priority
 * label and divider. Callers set the level with setPriority, which restyles the label. setEnabled
 * shows or hides the row's arrow, and hideDivider blanks the divider line.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * 任务详情页面，负责优先级
 */
public class TaskItemPriorityView extends RelativeLayout {
    /**
     * Looked up once in init. Every constructor calls init, so this is set before any public
     * method can run.
     */
    private TextView tvPriority;
    private View divider;

    public TaskItemPriorityView(Context context) {
        super(context);
        init();
    }

    public TaskItemPriorityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskItemPriorityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as root attaches the inflated layout directly to this RelativeLayout, so
        // findViewById below searches it.
        inflate(getContext(), R.layout.item_task_priority_arrow, this);
        tvPriority = (TextView) findViewById(R.id.tv_priority);
        divider = findViewById(R.id.divider);
    }


    /**
     * Only 0, 1 and 2 are handled. Any other value leaves the label showing whatever text, colors
     * and padding it had before.
     */
    public void setPriority(int priority) {
        if (priority == 0) {
            tvPriority.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
            tvPriority.setText("普通");
            tvPriority.setTextColor(getResources().getColor(R.color.color_666666));
            // Level 0 removes left padding because it has no badge background. Top, right and
            // bottom padding are read back so they stay unchanged.
            tvPriority.setPadding(0, tvPriority.getPaddingTop(), tvPriority.getPaddingRight(), tvPriority.getPaddingBottom());
        } else if (priority == 1) {
            tvPriority.setBackgroundResource(R.drawable.bg_task_priority_mid);
            tvPriority.setText("紧急");
            tvPriority.setTextColor(Color.WHITE);
            // Levels 1 and 2 draw a badge drawable, so the text is inset 8dp from the left.
            // AndroidUtils.dipToPx converts that to pixels for the current screen.
            tvPriority.setPadding(AndroidUtils.dipToPx(8.0F), tvPriority.getPaddingTop(), tvPriority.getPaddingRight(), tvPriority.getPaddingBottom());
        } else if (priority == 2) {
            tvPriority.setBackgroundResource(R.drawable.bg_task_priority_high);
            tvPriority.setText("非常紧急");
            tvPriority.setTextColor(Color.WHITE);
            tvPriority.setPadding(AndroidUtils.dipToPx(8.0F), tvPriority.getPaddingTop(), tvPriority.getPaddingRight(), tvPriority.getPaddingBottom());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            findViewById(R.id.arrow).setVisibility(VISIBLE);
        }else {
            findViewById(R.id.arrow).setVisibility(GONE);
        }
    }

    public void hideDivider() {
        if (divider != null) {
            // INVISIBLE keeps the divider's space in the layout, so the row height does not
            // change. The null check covers a layout without a divider id.
            divider.setVisibility(INVISIBLE);
        }
    }


}
