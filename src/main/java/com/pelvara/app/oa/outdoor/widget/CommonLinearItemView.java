/*
 * Builds one row by inflating common_linear_item into itself: a left icon and title, a secondary
 * title, right text or an edit box, a right icon and a red tip. The constructor reads XML
 * attributes into the fields, binds the child views, then initView applies the colors and shows
 * only the parts that have content. After that, the public setters act on the bound views directly
 * and the getters read the views' current text, not the attribute fields.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

public class CommonLinearItemView extends FrameLayout {

    @BindView(R.id.icon)
    ImageView mLeftIV;
    @BindView(R.id.title)
    TextView mLeftTV;
    @BindView(R.id.title_right)
    TextView mLeftRightTV;
    @BindView(R.id.right_linear)
    View mRightView;
    @BindView(R.id.right_text)
    TextView mRightTV;
    @BindView(R.id.right_edit)
    EditText mRightET;
    @BindView(R.id.right_image)
    ImageView mRightIV;
    @BindView(R.id.red_tip)
    TextView mRedTipTV;

    private Context mContext;
    //布局属性
    private int mLeftImageRes = 0;//左边图片资源
    private int mRightImageRes = 0;//右边图片资源
    private String mLeftText = "";//左边文字内容
    private String mLeftRightText = "";//左侧右边文字内容
    private String mRightText = "";//右边文字内容
    private String mRightHintText = "";//右边编辑框提示内容
    private boolean mRedTipIsShow = false;//是否显示红色的tip
    private int mLeftTextColor;//左边字体颜色
    private int mLeftRightTextColor;//左边右边字体颜色
    private int mRightTextColor;//右边字体颜色
    private int mRightEditHintTextColor;//右边编辑框提示字体颜色
    private int mRightEditTextColor;//右边编辑框字体颜色

    public CommonLinearItemView(Context context) {
        this(context, null);
    }

    public CommonLinearItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonLinearItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        //自定义属性
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CommonLinearItemView);
        // Indices 0 to 11 are positions in the R.styleable.CommonLinearItemView array, so each
        // read must stay aligned with that array's entries; an absent attribute keeps the default
        // passed here.
        mLeftImageRes = typedArray.getResourceId(0, mLeftImageRes);
        mRightImageRes = typedArray.getResourceId(1, mRightImageRes);
        // getString returns null for an absent attribute, so these four text fields can be null;
        // the TextUtils.isEmpty checks in initView treat null like empty.
        mLeftText = typedArray.getString(2);
        mLeftRightText = typedArray.getString(3);
        mRightText = typedArray.getString(4);
        mRightHintText = typedArray.getString(5);
        mRedTipIsShow = typedArray.getBoolean(6, mRedTipIsShow);
        mLeftTextColor = typedArray.getColor(7, mContext.getResources().getColor(R.color.color_666666));
        mLeftRightTextColor = typedArray.getColor(8, mContext.getResources().getColor(R.color.color_666666));
        mRightTextColor = typedArray.getColor(9, mContext.getResources().getColor(R.color.color_666666));
        mRightEditHintTextColor = typedArray.getColor(10, mContext.getResources().getColor(R.color.color_cccccc));
        mRightEditTextColor = typedArray.getColor(11, mContext.getResources().getColor(R.color.color_666666));
        //回收属性
        typedArray.recycle();
        //初始化
        ButterKnife.bind(this, LayoutInflater.from(mContext).inflate(R.layout.common_linear_item, this, true));
        //初始化首次设置
        initView();
    }

    private void initView() {
        mLeftTV.setTextColor(mLeftTextColor);
        mLeftRightTV.setTextColor(mLeftRightTextColor);
        mRightTV.setTextColor(mRightTextColor);
        // The hint color falls back to color_cccccc when no hint color attribute is set.
        mRightET.setHintTextColor(mRightEditHintTextColor);
        mRightET.setTextColor(mRightEditTextColor);
        // A resource id of 0 means no image was given; initView only ever shows parts and never
        // hides them, so a part without content keeps its visibility from the layout.
        if (mLeftImageRes != 0) {
            mLeftIV.setVisibility(VISIBLE);
            mLeftIV.setImageResource(mLeftImageRes);
        }

        if (mRightImageRes != 0) {
            mRightIV.setVisibility(VISIBLE);
            mRightIV.setImageResource(mRightImageRes);
        }

        if (!TextUtils.isEmpty(mLeftText)) {
            mLeftTV.setVisibility(VISIBLE);
            mLeftTV.setText(mLeftText);
        }

        if (!TextUtils.isEmpty(mLeftRightText)) {
            mLeftRightTV.setVisibility(VISIBLE);
            mLeftRightTV.setText(mLeftRightText);
        }

        // The right_linear container is shown when either right text or a hint exists, and both
        // children can be visible together.
        if (!TextUtils.isEmpty(mRightText)) {
            mRightView.setVisibility(VISIBLE);
            mRightTV.setVisibility(VISIBLE);
            mRightTV.setText(mRightText);
        }

        if (!TextUtils.isEmpty(mRightHintText)) {
            mRightView.setVisibility(VISIBLE);
            mRightET.setVisibility(VISIBLE);
            mRightET.setHint(mRightHintText);
            mRightET.setHintTextColor(mRightEditHintTextColor);
        }

        // Unlike the other parts, the red tip is set both ways, so it is hidden whenever the
        // attribute is false or absent.
        if (mRedTipIsShow) {
            mRedTipTV.setVisibility(VISIBLE);
        } else {
            mRedTipTV.setVisibility(GONE);
        }
    }

    public void setLeftText(String leftText) {
        // The title is made visible even for null or empty input, which then shows an empty title.
        mLeftTV.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(leftText)) {
            mLeftTV.setText(leftText);
        } else {
            mLeftTV.setText("");
        }
    }

    public void setLeftRightText(String leftText) {
        // Visibility is not changed here; call setLeftRightTextVisibility to show the view if no
        // text was given in XML.
        if (!TextUtils.isEmpty(leftText)) {
            mLeftRightTV.setText(leftText);
        } else {
            mLeftRightTV.setText("");
        }
    }

    public void setLeftRightTextColor(int color) {
        // The argument is a color resource id resolved through the context, not an ARGB value;
        // setRightTextColor follows the same rule.
        mLeftRightTV.setTextColor(mContext.getResources().getColor(color));
    }

    public void setLeftRightTextVisibility(int visibility) {
        mLeftRightTV.setVisibility(visibility);
    }

    public void setRightText(String rightText) {
        // Only the text view is made visible; the right_linear container keeps whatever visibility
        // initView left it with.
        mRightTV.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(rightText)) {
            mRightTV.setText(rightText);
        } else {
            mRightTV.setText("");
        }
    }

    public void setRightTextColor(int color) {
        mRightTV.setTextColor(mContext.getResources().getColor(color));
    }

    public void setRightEditText(String rightText) {
        mRightET.setVisibility(VISIBLE);
        // Null or empty input leaves the current text unchanged; otherwise the cursor moves to the
        // end of the new text.
        if (!TextUtils.isEmpty(rightText)) {
            mRightET.setText(rightText);
            mRightET.setSelection(mRightET.getText().length());
        }
    }

    public void setRightEditLength(int max) {
        // This replaces every existing input filter; with max 10, typing or pasting past the tenth
        // character is cut off.
        mRightET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public String getRightText() {
        return mRightTV.getText().toString();
    }

    public String getRightEditText() {
        return mRightET.getText().toString();
    }

}
