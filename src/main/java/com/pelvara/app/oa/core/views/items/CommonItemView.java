/*
 * Read-only row that shows content and hint in a text view beside the title, with an optional
 * right icon picked by a small style number. The style is read from attributes and reapplied on
 * every initView. It can be changed later through setDrawableRightStyle, which also adjusts the
 * content's right margin.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class CommonItemView extends BaseItemView {

    private TextView mTVContent;
    private int drawableRightStyle;//右边的图标

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommonItemView(Context context) {
        super(context);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void obtainValue(TypedArray ta) {
        super.obtainValue(ta);
        // Index 6 is the right-icon style; 0, also the default, means no icon.
        drawableRightStyle = ta.getInt(6,0);
    }

    @Override
    public void onBindView(ViewGroup group) {
        super.onBindView(group);
        // tv_content is looked up on this view, which is the same view as mRootView after
        // inflation.
        mTVContent = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    int getLayoutId() {
        return R.layout.common_item_view_layout;
    }

    @Override
    public void initView() {
        super.initView();
        // mTVContent is used without a null check, so the layout must contain tv_content.
        mTVContent.setText(content);
        mTVContent.setHint(hint);
        setDrawableRightStyle(drawableRightStyle);
    }

    @Override
    public void setContent(SpannableStringBuilder builder) {
        // Stores the text in content so later initView calls and getContent keep it.
        content = builder;
        mTVContent.setText(builder);
    }

    /**
     * Style 1 gives the arrow icon, 2 the plus icon, and 0 or any other value no icon. With an
     * icon the content gets a 12 dp right margin, without one 16 dp; style 1, for example, sets
     * the arrow at its intrinsic size with margin dipToPx(12).
     */
    public void setDrawableRightStyle(int drawableRightStyle) {
        this.drawableRightStyle = drawableRightStyle;
        Drawable right = null;
        switch (drawableRightStyle){
            case 0:
                right = null;
                break;
            case 1:
                right = getResources().getDrawable(R.mipmap.icon_item_view_arrow);
                break;
            case 2:
                right = getResources().getDrawable(R.mipmap.icon_item_view_plus);
                break;
        }

        if(right != null){
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            mTVContent.setCompoundDrawables(null,null,right,null);
            // The cast requires the parent of tv_content in the layout to be a LinearLayout.
            LinearLayout.LayoutParams contentParams = (LayoutParams) mTVContent.getLayoutParams();
            contentParams.setMargins(contentParams.leftMargin,contentParams.topMargin, AndroidUtils.dipToPx(12.0F),contentParams.bottomMargin);
            mTVContent.setLayoutParams(contentParams);
        }else{
            mTVContent.setCompoundDrawables(null,null,null,null);
            LinearLayout.LayoutParams contentParams = (LayoutParams) mTVContent.getLayoutParams();
            contentParams.setMargins(contentParams.leftMargin,contentParams.topMargin, AndroidUtils.dipToPx(16.0F),contentParams.bottomMargin);
            mTVContent.setLayoutParams(contentParams);
        }
    }
}
