/*
 * Provides a form row with a title, an optional icon, a required marker and either an editable
 * EditText or a read-only TextView showing the same value. Styled attributes set its layout, input
 * type, hint, colors, allowed characters, length limit and divider, and long-pressing copies the
 * trimmed content to the clipboard. setEditable switches between the edit and display views,
 * copying the text into the display view when leaving edit mode. verify checks the required,
 * maximum-length and phone rules in that order, and shows a toast and, in edit mode, a blinking
 * hint overlay when a check fails.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.selectitem.EditableItem;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class CrmCustomEditText extends RelativeLayout implements CanVerifyView, EditableItem {

    private String mTitle;

    private boolean isRequired;//是否是必填项

    private EditText mEditText; // 编辑

    private TextView mTvContent; // 显示

    private ImageView mImgArrow;

    private ImageView mImgTitle;

    private Drawable mDrawableTitle;

    private boolean isEditableMode;//是否是可以编辑模式

    private int mMaxLength = Integer.MAX_VALUE;//最大长度

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String mParamsField;

    /**
     * May be absent from a layout, so every use in hintRequiredView is guarded by a null check.
     */
    private View mViewHint;

    /**
     * The layout must be inflated before any findViewById call, and the TypedArray stays open
     * until recycle because later steps still read attributes from it.
     */
    public CrmCustomEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomEditText);
        isRequired = a.getBoolean(R.styleable.CrmCustomEditText_item_required, false);
        mMaxLength = a.getInt(R.styleable.CrmCustomEditText_max_length, Integer.MAX_VALUE);
        mTitle = a.getString(R.styleable.CrmCustomEditText_item_title);
        mDrawableTitle = a.getDrawable(R.styleable.CrmCustomEditText_item_left_drawable);
        boolean limit_height = a.getBoolean(R.styleable.CrmCustomEditText_item_limit_height, false);
        boolean single_line = a.getBoolean(R.styleable.CrmCustomEditText_item_single_line, false);
        // The single-line and multi-line layouts must both define every id looked up below, or the
        // casts and later calls fail.
        if (single_line) {
            inflate(getContext(), R.layout.view_crm_custom_edit_text_single_line, this);
        } else {
            inflate(getContext(), R.layout.view_crm_custom_edit_text_mult_line, this);
        }
        mEditText = (EditText) findViewById(R.id.et_hint);
        mTvContent = (TextView) findViewById(R.id.tv_hint);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        mImgTitle = (ImageView) findViewById(R.id.iv_title);
        mViewHint = findViewById(R.id.layout_hint);
        setTitle(mTitle);
        if (mDrawableTitle != null) {
            mImgTitle.setVisibility(VISIBLE);
            mImgTitle.setImageDrawable(mDrawableTitle);
        } else {
            mImgTitle.setVisibility(GONE);
        }
        // The layout editor preview skips the dipToPx call.
        if (!isInEditMode()) {
            if (limit_height) mEditText.setMinHeight(AndroidUtils.dipToPx(100.0F));
        }
        // The default TYPE_CLASS_TEXT equals 1, which setEditInputType maps to plain multi-line
        // text, so the attribute's own codes and that constant share the value 1.
        int inputType = a.getInt(R.styleable.CrmCustomEditText_edit_input_type, InputType.TYPE_CLASS_TEXT);
        setEditInputType(inputType);
        String hint = a.getString(R.styleable.CrmCustomEditText_edit_hint);
        mEditText.setHint(hint);
        // The EditText hint defaults to 999999 while the display TextView hint defaults to cccccc,
        // and both read the same hint_txt_color attribute when it is set.
        mEditText.setHintTextColor(a.getColor(R.styleable.CrmCustomEditText_hint_txt_color, getResources().getColor(R.color.color_999999)));
        mTvContent.setHint(hint);
        mTvContent.setTextColor(a.getColor(R.styleable.CrmCustomEditText_content_txt_color, getResources().getColor(R.color.color_333333)));
        mTvContent.setHintTextColor(a.getColor(R.styleable.CrmCustomEditText_hint_txt_color, getResources().getColor(R.color.color_cccccc)));
        // When set, the key listener accepts only the listed characters, so for example
        // "0123456789" restricts typing to digits.
        String inputChars = a.getString(R.styleable.CrmCustomEditText_edit_input_chars);
        if (!TextUtils.isEmpty(inputChars)) {
            mEditText.setKeyListener(DigitsKeyListener.getInstance(inputChars));
        }
        boolean showDivider = a.getBoolean(R.styleable.CrmCustomEditText_show_divider, false);
        // INVISIBLE rather than GONE keeps the divider's space in the layout.
        findViewById(R.id.divider).setVisibility(showDivider ? VISIBLE : INVISIBLE);
        a.recycle();
        // Copies the trimmed EditText content, and returning false for empty content leaves the
        // long press unhandled.
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                boolean result = false;
                if (!TextUtils.isEmpty(CrmCustomEditText.this.getContent())) {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("", CrmCustomEditText.this.getContent());
                    clipboardManager.setPrimaryClip(data);
                    Toast.makeText(context, "已经复制" + mTitle, Toast.LENGTH_SHORT).show();
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Maps the attribute codes 1 to 8 to Android input types, and any other code maps to
     * TYPE_NULL. Code 2 gives TEXT plus URI, then gains the multi-line flag; code 5 gives NUMBER
     * plus DECIMAL and adds the leading-dot watcher.
     */
    private void setEditInputType(int inputType) {
        int type = InputType.TYPE_CLASS_TEXT;
        switch (inputType) {
            case 1://文本
                type = InputType.TYPE_CLASS_TEXT;
                break;
            case 2://网址
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case 3://密码
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case 4://数字
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case 5://小数
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case 6://密码
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case 7://电话
                type = InputType.TYPE_CLASS_PHONE;
                break;
            case 8://日期时间
                type = InputType.TYPE_CLASS_DATETIME;
                break;
            default:
                type = InputType.TYPE_NULL;
                break;
        }
        // Only text-class types get the multi-line flag, which keeps number types equal to the
        // exact values tested next.
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        mEditText.setInputType(type);
        // The comparison is exact, so a number type carrying any extra flag does not get the
        // watcher.
        if (type == InputType.TYPE_CLASS_NUMBER || type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            checkNumberInput();
        }
    }

    /**
     * Takes raw InputType flags, unlike the attribute codes in setEditInputType, and only the
     * exact NUMBER or NUMBER plus DECIMAL values add the watcher.
     */
    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
        if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            checkNumberInput();
        }
    }

    /**
     * Clears the field whenever the text starts with a dot, so typing ".5" leaves it empty, while
     * "0.5" is kept.
     */
    private void checkNumberInput() {
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.startsWith(".")) {
                    mEditText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Trimmed, so a field of spaces counts as empty in the long-press copy.
     */
    public String getContent() {
        return mEditText.getText().toString().trim();
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Calls setTitle again so the required marker shows or hides at once.
     */
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
        setTitle(mTitle);
    }

    public int maxLength() {
        return mMaxLength;
    }

    /**
     * The required marker is GONE when not required, so the title row takes no space for it.
     */
    public void setTitle(String title) {
        this.mTitle = title;
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((ImageView) findViewById(R.id.iv_required)).setVisibility(isRequired ? VISIBLE : GONE);
    }

    public void setContentTextColor(int color) {
        mTvContent.setTextColor(color);
        mEditText.setTextColor(color);
    }

    /**
     * Sets both views so the value is right whichever mode is showing.
     */
    public void setText(String text) {
        mEditText.setText(text);
        mTvContent.setText(text);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
        mTvContent.setHint(hint);
    }

    /**
     * Untrimmed, unlike getContent.
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Edit mode shows the EditText and hides the TextView with INVISIBLE, keeping its space, while
     * display mode removes the EditText with GONE.
     */
    @Override
    public void setEditable(boolean editableMode) {
        if (this.isEditableMode != editableMode) {
            this.isEditableMode = editableMode;
        }
        if (this.isEditableMode) {
            mEditText.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.INVISIBLE);
            mImgArrow.setVisibility(View.GONE);
            // A tap anywhere on the row focuses the EditText and opens the soft keyboard.
            setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    AndroidUtils.showSoftInput(getContext(), mEditText);
                }
            });

        } else {
            mImgArrow.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
            // Copies the edited text into the display view, since the two views hold their text
            // separately.
            mTvContent.setText(mEditText.getText().toString());
            mTvContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order and stop at the first failure: required and empty, then longer than
     * mMaxLength, then the phone rule. For example, with mMaxLength 5, "abcdef" fails the length
     * check after trimming.
     */
    @Override
    public boolean verify() {
        String content = mEditText.getText().toString().trim();
        if (isRequired && TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), getResources().getString(R.string.crm_custom_edit_text_error_require, mTitle), Toast.LENGTH_SHORT).show();
            // The blinking hint shows only in edit mode, but the toast and false result come in
            // both modes.
            if (isEditableMode) hintRequiredView();
            return false;
        } else if (content.length() > mMaxLength) {
            Toast.makeText(getContext(), getResources().getString(R.string.crm_custom_edit_text_error_length, mTitle, mMaxLength), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Exact comparison, so the phone check runs only when the input type is
            // TYPE_CLASS_PHONE with no extra flags, as set by attribute code 7.
            if (mEditText.getInputType() == InputType.TYPE_CLASS_PHONE) {
                //如果是电话号码
                if (!CustomerModeSwitch.isNumericLike(content)) {
                    Toast.makeText(getContext(), R.string.crm_illegal_phone_hint, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sizes the overlay to the row's current height, then blinks it twice: fade in, fade out, fade
     * in, fade out, 100 ms each, and hides it with GONE after 400 ms.
     */
    private void hintRequiredView() {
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
                // Counts restarts: the first fade-out ends with 0 and restarts the fade-in, and
                // the second ends with 1 and hides the overlay.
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

    public void setParamsField(String paramsField) {
        this.mParamsField = paramsField;
    }

    public String getParamsField() {
        return mParamsField;
    }

    /**
     * Only sets the arrow's visibility: it shows when enabled in display mode and is hidden in
     * every other case.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled && !isEditableMode) {
            mImgArrow.setVisibility(View.VISIBLE);
        } else {
            mImgArrow.setVisibility(View.GONE);
        }
    }


    public int getInputType() {
        return mEditText.getInputType();
    }

    public void showDivider(boolean showDivider) {
        findViewById(R.id.divider).setVisibility(showDivider ? VISIBLE : INVISIBLE);
    }

    /**
     * The new limit applies at the next verify call; text already typed is not cut.
     */
    public void setMaxLength(int mMaxLength) {
        this.mMaxLength = mMaxLength;
    }
}
