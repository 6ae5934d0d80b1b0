/*
 * Row made of an icon, a label, a divider and an arrow, inflated from a layout resource into this
 * RelativeLayout. The initial label, icon and divider visibility can come from XML attributes, and
 * the setters change them later. setText and setHint both write the label but in different
 * colours, so the colour shows whether the label holds a value or a hint.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class IconTextArrowView extends RelativeLayout {

    private ImageView mImageView;
    private TextView mTextView;
    private View mDivider;
    private View mArrow;

    public IconTextArrowView(Context context) {
        super(context);
        init(null);
    }

    public IconTextArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IconTextArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Reads attributes 0, 1 and 2 by position, so they follow the declaration order of the
     * styleable. The divider defaults to visible, and a missing icon attribute gives resource 0.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.item_image_text_arrow, this);
        mImageView = (ImageView) findViewById(R.id.icon);
        mTextView = (TextView) findViewById(R.id.text);
        mDivider = findViewById(R.id.divider);
        mArrow = findViewById(R.id.arrow);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImageTextArrow);
            String text = typedArray.getString(0);
            mTextView.setText(text);
            // The icon is set as the view's background, not its image content, just as setImage
            // does.
            mImageView.setBackgroundResource(typedArray.getResourceId(1, 0));
            mDivider.setVisibility(typedArray.getBoolean(2, true) ? View.VISIBLE : View.INVISIBLE);
            typedArray.recycle();
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
        mTextView.setTextColor(this.getResources().getColor(R.color.color_666666));
    }

    public void setHint(String text) {
        mTextView.setText(text);
        mTextView.setTextColor(this.getResources().getColor(R.color.color_999999));
    }

    public void setImage(int resId) {
        mImageView.setBackgroundResource(resId);
    }

    public void showDivider() {
        mDivider.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the divider's space in the layout, unlike GONE.
     */
    public void hideDivider() {
        mDivider.setVisibility(INVISIBLE);
    }

    /**
     * Disabling hides the arrow, but enabling the view again does not show it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            mArrow.setVisibility(INVISIBLE);
        }
    }

}
