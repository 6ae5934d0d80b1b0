/*
 * A single-line form row with a title, a content text, an optional bottom divider and an arrow
 * image. The constructor inflates the layout and then applies texts, colours and divider
 * visibility from XML attributes. After that, setEditable switches between an enabled row with the
 * arrow and a disabled row without it. setContent and getContent read and write only the content
 * text.
 */
package com.pelvara.design.widget.selectitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.design.widget.R;

public class SelectItemSingleView extends RelativeLayout implements EditableItem {

    private TextView tvTitle;
    private TextView mTvContent;
    private ImageView mImgArrow;

    public SelectItemSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view first, because the findViewById lookups below
        // search its inflated children.
        inflate(context, R.layout.widget_layout_select_item_singleline, this);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);

        // Attributes left unset in XML fall back as follows: both texts become null, the title
        // colour becomes color_999999, the content colour becomes color_1D1D1D, and the divider
        // stays hidden.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectItemSingleView);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(typedArray.getString(R.styleable.SelectItemSingleView_single_select_item_title));
        mTvContent.setText(typedArray.getString(R.styleable.SelectItemSingleView_single_select_item_content));
        tvTitle.setTextColor(typedArray.getColor(R.styleable.SelectItemSingleView_single_select_itemTitleColor, getResources().getColor(R.color.color_999999)));
        mTvContent.setTextColor(typedArray.getColor(R.styleable.SelectItemSingleView_single_select_itemContentColor, getResources().getColor(R.color.color_1D1D1D)));
        boolean isShowDivider = typedArray.getBoolean(R.styleable.SelectItemSingleView_single_select_item_showDivider, false);
        findViewById(R.id.divider).setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
        // This must come after every read, because the TypedArray may not be used once it is
        // recycled.
        typedArray.recycle();
    }


    /**
     * Passing false disables the row and removes the arrow with GONE, so it takes no layout space,
     * and passing true reverses both.
     */
    @Override
    public void setEditable(boolean isEdit) {
        this.setEnabled(isEdit);
        mImgArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * The bounds are set by hand because setCompoundDrawables draws with whatever bounds the
     * drawable already has. A null drawable is ignored, so this cannot clear an icon.
     */
    public void setTitleLeftIcon(Drawable drawable, int drawablePadding) {
        if (drawable != null && tvTitle != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitle.setCompoundDrawables(drawable, null, null, null);
            tvTitle.setCompoundDrawablePadding(drawablePadding);
        }
    }

    /**
     * A resId of 0 is ignored, so this cannot clear the arrow image.
     */
    public void setRightArrowImg(int resId) {
        if (mImgArrow != null && resId != 0) {
            mImgArrow.setImageResource(resId);
        }
    }

    public void setContent(String text) {
        mTvContent.setText(text);
    }

    /**
     * The text is converted to a String, so callers get a copy rather than the TextView's own
     * CharSequence.
     */
    public CharSequence getContent() {
        return mTvContent.getText().toString();
    }

}
