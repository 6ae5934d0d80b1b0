/*
 * Provides a form row with a title, an optional icon, a required marker and a read-only content
 * TextView, intended for values chosen elsewhere. Styled attributes choose the single- or
 * multi-line layout and set the title, required flag, icon, initial text and divider.
 * Long-pressing copies the trimmed content, and verify fails when a required row is empty, showing
 * a toast and blinking a hint overlay sized to the row.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.selectitem.EditableItem;

public class CrmCustomSelectItemView extends RelativeLayout implements CanVerifyView, EditableItem {

    private String mTitle;

    private TextView mTvContent;

    private boolean isRequired;

    private ImageView mImgArrow;

    private ImageView mImgTitle;

    private Drawable mDrawableTitle;

    private String mParamsField;

    private View mViewHint;

    /**
     * The layout must be inflated before any findViewById call, and both layouts must define every
     * id used.
     */
    public CrmCustomSelectItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomSelectItemView);
        mTitle = a.getString(R.styleable.CrmCustomSelectItemView_select_item_title);
        isRequired = a.getBoolean(R.styleable.CrmCustomSelectItemView_select_item_required, false);
        mDrawableTitle = a.getDrawable(R.styleable.CrmCustomSelectItemView_select_item_start_drawable);
        boolean single_line = a.getBoolean(R.styleable.CrmCustomSelectItemView_single_line, false);
        if (single_line) {
            inflate(context, R.layout.view_custom_select_item_single_line, this);
        } else {
            inflate(context, R.layout.view_custom_select_item_mult_line, this);
        }
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        mImgTitle = (ImageView) findViewById(R.id.iv_title);
        mViewHint = findViewById(R.id.layout_hint);
        // Fixes the row background to white, whatever the layout or theme sets.
        setBackgroundColor(Color.WHITE);
        setTitle(mTitle);
        if (mDrawableTitle != null) {
            mImgTitle.setVisibility(VISIBLE);
            mImgTitle.setImageDrawable(mDrawableTitle);
        } else {
            mImgTitle.setVisibility(GONE);
        }
        // The hint attribute is set as the content text itself, not as a TextView hint, so
        // getContent returns it until setContent replaces it.
        mTvContent.setText(a.getString(R.styleable.CrmCustomSelectItemView_select_item_hint));
        boolean showDivider = a.getBoolean(R.styleable.CrmCustomSelectItemView_select_show_divider, false);
        findViewById(R.id.divider).setVisibility(showDivider ? VISIBLE : INVISIBLE);
        a.recycle();
        // Returns false for empty content, leaving the long press unhandled.
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                boolean result = false;
                if (!TextUtils.isEmpty(CrmCustomSelectItemView.this.getContent())) {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("", CrmCustomSelectItemView.this.getContent());
                    clipboardManager.setPrimaryClip(data);
                    Toast.makeText(context, "已经复制" + mTitle, Toast.LENGTH_SHORT).show();
                    result = true;
                }
                return result;
            }
        });

    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setContentTextColor(int color) {
        mTvContent.setTextColor(color);
    }

    /**
     * Trimmed, so whitespace-only content counts as empty in verify and in the long-press copy.
     */
    public String getContent() {
        return mTvContent.getText().toString().trim();
    }

    /**
     * The required marker uses GONE, so a row that is not required keeps no space for it.
     */
    public void setTitle(String title) {
        this.mTitle = title;
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((ImageView) findViewById(R.id.iv_required)).setVisibility(isRequired ? VISIBLE : GONE);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Only shows or hides the arrow; the content view stays read-only in both modes.
     */
    @Override
    public void setEditable(boolean editableMode) {
        if (editableMode) {
            mImgArrow.setVisibility(View.VISIBLE);
        } else {
            mImgArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Calls setTitle again so the required marker updates at once.
     */
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
        setTitle(mTitle);
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void hideArrow() {
        mImgArrow.setVisibility(View.GONE);
    }

    public void setParamsField(String paramsField) {
        this.mParamsField = paramsField;
    }

    public String getParamsField() {
        return mParamsField;
    }

    /**
     * Unlike the edit-text row, this always plays the blinking hint on failure, and it has no
     * length or format checks.
     */
    @Override
    public boolean verify() {
        String content = getContent();
        if (isRequired && TextUtils.isEmpty(content.trim())) {
            Toast.makeText(getContext(), getResources().getString(R.string.crm_custom_edit_text_error_require, mTitle), Toast.LENGTH_SHORT).show();
            hintRequiredView();
            return false;
        }
        return true;
    }

    /**
     * Public so callers can flag the row themselves; it blinks twice, 100 ms per fade, 400 ms in
     * all, and then hides the overlay.
     */
    public void hintRequiredView() {
        if (mViewHint != null) {
            int height = getHeight();
            LayoutParams layoutParams = (LayoutParams) mViewHint.getLayoutParams();
            layoutParams.height = height;
            mViewHint.setLayoutParams(layoutParams);
            mViewHint.setVisibility(VISIBLE);
            ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(mViewHint, "alpha", 0, 1);
            valueAnimator.setDuration(100);

            final ObjectAnimator exitAnimator = ObjectAnimator.ofFloat(mViewHint, "alpha", 1, 0);
            exitAnimator.setDuration(100);

            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    exitAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            exitAnimator.addListener(new Animator.AnimatorListener() {
                // The first fade-out end restarts the fade-in and raises this to 1, and the second
                // end hides the overlay.
                int repeatTimes = 0;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (repeatTimes == 1) {
                        mViewHint.setVisibility(GONE);
                    } else {
                        valueAnimator.start();
                        repeatTimes++;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }
    }

    /**
     * INVISIBLE keeps the divider's space when hidden.
     */
    public void showDivider(boolean showDivider) {
        findViewById(R.id.divider).setVisibility(showDivider ? VISIBLE : INVISIBLE);
    }
}
