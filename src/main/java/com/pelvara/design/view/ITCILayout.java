/*
 * Builds a list-row style view: a horizontal LinearLayout inflates a title TextView and a content
 * TextView, then reads styled attributes to set text, sizes, colours and spacing on both, an
 * optional left icon on the title and an optional right icon on the content. The spacing setters
 * use two mechanisms: the title's right margin lives in its layout params, while the icon gaps are
 * the TextViews' compound drawable padding. When showDividerLine is set, onDraw paints one
 * horizontal line along the bottom edge, using the paint and insets read at construction.
 */
package com.pelvara.design.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * 带左右icon配置的textview
 */
public class ITCILayout extends LinearLayout {

    /**
     * Both are looked up from the inflated layout in initView, so every setter below assumes
     * initView has run; each constructor reaches it.
     */
    TextView tvTitle, tvContent;

    /**
     * Read once from attributes and never changed afterwards, so setWillNotDraw is only switched
     * on at construction time.
     */
    boolean showDivider;
    /**
     * Horizontal insets of the divider from the left and right edges, in pixels; they stay 0
     * unless the divider is enabled.
     */
    int dMarginLeft, dMarginRight;

    /**
     * Holds the divider colour and stroke width; onDraw also uses the stroke width to place the
     * line.
     */
    Paint mPaint = new Paint();

    public ITCILayout(Context context) {
        this(context, null);
    }

    public ITCILayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ITCILayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ITCILayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating into this view must come before the lookups, since findViewById only finds the
        // children once they are attached here.
        inflate(context, R.layout.layout_itci, this);
        tvTitle = (TextView) findViewById(R.id.title);
        tvContent = (TextView) findViewById(R.id.content);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ITCILayout);
        // An iconWidth of 0, the default, falls through to the drawable's intrinsic size in
        // setIcon.
        setIcon(ta.getDrawable(R.styleable.ITCILayout_icon),
                ta.getDimensionPixelSize(R.styleable.ITCILayout_iconWidth, 0));

        setIconMarginRight(ta.getDimensionPixelSize(R.styleable.ITCILayout_iconMarginRight, getDefaultMargin()));

        setTitle(ta.getString(R.styleable.ITCILayout_title));
        // getDimensionPixelSize already returns pixels, so the size is applied in PX units to
        // avoid scaling it by density a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ITCILayout_titleSize, getDefaultTextSize()));

        tvTitle.setTextColor(ta.getColor(R.styleable.ITCILayout_titleColor, getColor(R.color.default_title_color)));
        setTitleMarginRight(ta.getDimensionPixelSize(R.styleable.ITCILayout_titleMarginRight, getDefaultMargin()));

        setContent(ta.getString(R.styleable.ITCILayout_contents));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ITCILayout_contentSize, getDefaultTextSize()));

        tvContent.setTextColor(ta.getColor(R.styleable.ITCILayout_contentColor, getColor(R.color.default_content_color)));
        setContentMarginRight(ta.getDimensionPixelSize(R.styleable.ITCILayout_contentMarginRight, getDefaultMargin()));

        setRightIcon(ta.getDrawable(R.styleable.ITCILayout_rightIcon));
        showDivider = ta.getBoolean(R.styleable.ITCILayout_showDividerLine, false);
        if (showDivider) {
            // Without a background a layout skips onDraw unless told to draw, and the divider with it.
            setWillNotDraw(false);
            mPaint.setColor(ta.getColor(R.styleable.ITCILayout_dividerColor, getColor(R.color.color_F5F5F5)));
            mPaint.setStrokeWidth(ta.getDimensionPixelSize(R.styleable.ITCILayout_dividerWidth, getResources().getDimensionPixelSize(R.dimen.list_divider_height)));

            dMarginLeft = ta.getDimensionPixelSize(R.styleable.ITCILayout_dividerMarginLeft, 0);
            dMarginRight = ta.getDimensionPixelSize(R.styleable.ITCILayout_dividerMarginRight, 0);
        }
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDivider) {
            // Raises the line by half the stroke so the whole stroke stays inside the view: height
            // 100 and stroke 2 give y 99, covering 98 to 100. The int cast happens before the
            // division, so a stroke of 3 gives an offset of 1, not 1.5.
            int y = this.getHeight() - (int) mPaint.getStrokeWidth() / 2;
            canvas.drawLine(dMarginLeft, y, getWidth() - dMarginRight, y, mPaint);
        }
    }

    @ColorInt
    private int getColor(@ColorRes int colorId) {
        return getResources().getColor(colorId);
    }

    private int getDefaultTextSize() {
        return getResources().getDimensionPixelSize(R.dimen.default_text_size);
    }

    private int getDefaultMargin() {
        return getResources().getDimensionPixelSize(R.dimen.default_margin);
    }

    public void setIcon(@DrawableRes int resId, int radio) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        setIcon(drawable, radio);
    }

    /**
     * A radio of zero or less keeps the drawable's intrinsic size; a positive radio forces square
     * bounds, so 48 gives a 48 by 48 icon. setCompoundDrawables is used in that branch because it
     * keeps the bounds set here, whereas the intrinsic variant would replace them.
     */
    public void setIcon(Drawable drawable, int radio) {
        if (radio <= 0) {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            drawable.setBounds(0, 0, radio, radio);
            tvTitle.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setIconMarginRight(int marginRight) {
        // The gap between the left icon and the title text is the title's compound drawable
        // padding.
        tvTitle.setCompoundDrawablePadding(marginRight);
    }

    private void setRightIcon(@DrawableRes int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        setRightIcon(drawable);
    }

    public void setRightIcon(Drawable drawable) {
        tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setTitle(@StringRes int title) {
        tvTitle.setText(title);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitle(@StringRes int title, @ColorRes int color, @DimenRes int textSizeId) {
        tvTitle.setText(title);
        tvTitle.setTextColor(getResources().getColor(color));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(textSizeId));
    }

    public void setTitleMarginRight(int marginRight) {
        // The cast requires the title's parent to use margin-capable layout params; the new margin
        // takes effect on the next layout pass.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
        params.rightMargin = marginRight;
        invalidate();
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setContent(@StringRes int content, @ColorRes int color, @DimenRes int textSizeId) {
        tvContent.setText(content);
        tvContent.setTextColor(getResources().getColor(color));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(textSizeId));
    }

    public void setContentMarginRight(int marginRight) {
        // Sets the gap between the content text and its right icon, not an outer margin.
        tvContent.setCompoundDrawablePadding(marginRight);
    }

    public TextView getContentView(){
        return tvContent;
    }
}
