/*
 * Vertical empty-state block inflated from projects_empty_view, with an icon, a title and a
 * message. They are filled from XML attributes at construction, or later through setters that take
 * either a resource id or a ready value.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;

@Deprecated
public class ProjectEmptyView extends LinearLayout {

    private View mIconView;
    private TextView mTvTitle;
    private TextView mTvMessage;

    public ProjectEmptyView(Context context) {
        super(context);
        init(null);
    }

    public ProjectEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.projects_empty_view, this);
        mIconView = findViewById(R.id.icon_empty);
        mTvTitle = (TextView) findViewById(R.id.empty_title);
        mTvMessage = (TextView) findViewById(R.id.empty_message);
        if (attrs != null) {
            // Styleable indices 0, 1 and 2 are read as icon resource, title and message. A missing
            // icon gives id 0, which clears the icon's background, and missing strings give null
            // text.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProjectEmptyView);
            mIconView.setBackgroundResource(a.getResourceId(0, 0));
            mTvTitle.setText(a.getString(1));
            mTvMessage.setText(a.getString(2));
            // The TypedArray is recycled only after all three reads.
            a.recycle();
        }
    }

    public void setIcon(int drawableRes) {
        mIconView.setBackgroundResource(drawableRes);
    }

    public void setIcon(Drawable drawable) {
        // The drawable replaces the icon's background as it is, without any size from a resource.
        mIconView.setBackgroundDrawable(drawable);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitle(int titleRes) {
        mTvTitle.setText(titleRes);
    }

    public void setMessage(String msg) {
        mTvMessage.setText(msg);
    }

    public void setMessage(int msgRes) {
        mTvMessage.setText(msgRes);
    }

    /**
     * offset is in dp and is converted to px. The icon's params must be LinearLayout params, or
     * the cast fails. The margin is changed in place and a new layout is requested.
     */
    public void setTopOffset(int offset){
        LinearLayout.LayoutParams param = (LayoutParams) mIconView.getLayoutParams();
        param.topMargin = AndroidUtils.dipToPx(offset);
        mIconView.requestLayout();
    }

}
