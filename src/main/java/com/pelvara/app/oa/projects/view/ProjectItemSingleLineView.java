/*
 * Form row with a title, an optional required star, an optional divider, and either a read-only
 * content text with an arrow or an edit field. Everything is set from CrmCustomSelectItemView
 * attributes. The only constructor takes attrs, so the row is meant to be built from XML.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class ProjectItemSingleLineView extends RelativeLayout {
    private TextView mTvContent;
    private TextView item_star;
    private ImageView mImgArrow;
    private EditText edContent;
    private TextView tvTitle;

    public ProjectItemSingleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.project_item_singleline_view, this);
        mTvContent = (TextView) this.findViewById(R.id.tv_content);
        item_star = (TextView) this.findViewById(R.id.item_star);
        mImgArrow = (ImageView) this.findViewById(R.id.img_arrow);
        edContent = (EditText) this.findViewById(R.id.ed_content);
        // Indices: 0 title, 1 content, 2 divider, 3 required star, 4 edit mode, 5 title color, 6
        // content color. The booleans default to false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomSelectItemView);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(a.getString(0));
        mTvContent.setText(a.getString(1));
        tvTitle.setTextColor(a.getColor(5, getResources().getColor(R.color.color_999999)));
        mTvContent.setTextColor(a.getColor(6, getResources().getColor(R.color.crm_contact_editable_color)));
        boolean hasDivider = a.getBoolean(2, false);
        View divider = this.findViewById(R.id.divider);
        divider.setVisibility(hasDivider ? VISIBLE : GONE);
        boolean isEdit = a.getBoolean(4, false);
        //检测必填项
        item_star.setVisibility(a.getBoolean(3, false) ? VISIBLE : GONE);
        // Edit mode hides the arrow and the content text and shows the edit field. Without it the
        // XML visibilities stay as they are.
        if (isEdit) {
            mImgArrow.setVisibility(GONE);
            mTvContent.setVisibility(GONE);
            edContent.setVisibility(VISIBLE);
        }
        a.recycle();
    }

    public void setEditable(boolean editable) {
        // setEnabled on this layout does not pass on to its children. Only the arrow's visibility
        // changes here.
        setEnabled(editable);
        mImgArrow.setVisibility(editable ? VISIBLE : GONE);
    }

    public void setTitleLeftIcon(Drawable drawable, int imgPadding) {
        if (drawable != null && tvTitle != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first, or it would be drawn at zero size. imgPadding is in px.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitle.setCompoundDrawables(drawable, null, null, null);
            tvTitle.setCompoundDrawablePadding(imgPadding);
        }
    }


    /**
     * 是否必选项目
     */
    public boolean isMastbeItem() {
        // A row counts as required exactly when its star is showing.
        return item_star.getVisibility() == VISIBLE ? true : false;
    }

    public void requestFocusAtEnd() {
        edContent.requestFocus();
        // Puts the cursor after the last character of the edit field.
        edContent.setSelection(edContent.getText().length());
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public CharSequence getContent() {
        // Reads the content text view, not the edit field.
        return mTvContent.getText().toString();
    }
}
