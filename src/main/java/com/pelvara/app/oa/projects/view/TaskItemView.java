/*
 * Base row for the task detail screen: inflates an icon, a container and a divider, and may set
 * the icon from XML attributes. Subclasses fill mContainer with their own content.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;

public class TaskItemView extends RelativeLayout {

    protected View divider;
    /**
     * Protected so subclasses can put their own views in the row; TaskItemSubTaskView rebuilds it
     * on each update.
     */
    protected LinearLayout mContainer;

    public TaskItemView(Context context) {
        super(context);
        init(null);
    }

    public TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.item_task_arrow, this);
        mContainer = (LinearLayout) findViewById(R.id.container);
        divider = findViewById(R.id.divider);
        // Only XML-inflated rows have attrs. Rows built in code keep the icon the layout defines.
        if (attrs != null) {
            ImageView imageView = (ImageView) findViewById(R.id.icon);
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageTextArrow);
            // Reads styleable index 1 as the icon resource. If it is missing the default 0 is
            // passed to setBackgroundResource, which removes the background.
            int imgRes = a.getResourceId(1, 0);
            imageView.setBackgroundResource(imgRes);
            // The TypedArray must be recycled once read, because the framework reuses these
            // arrays.
            a.recycle();
        }
    }

    public void hideDivider() {
        if (divider != null) {
            divider.setVisibility(INVISIBLE);
        }
    }


}
