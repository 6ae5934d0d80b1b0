/*
 * Wraps an EditText and a TextView from one inflated layout as an amount field. A TextWatcher
 * attached in initView trims each edit to at most 11 integer digits, no more than MAX_AMOUNT, and
 * at most two decimals. It then reports the text to an optional AmountChangeListener and shows the
 * ChineseAmountUtils form of the value in the TextView. The listener also receives the
 * before-change and on-change calls unchanged, and the remaining public methods pass through to
 * the inner EditText or TextView.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.ChineseAmountUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;

/**
 * 金额输入框：中文金额转大写，控制输入长度，限制小数点后两位
 */

public class AmountEditView extends FrameLayout {

    private EditText mEditView;
    private TextView mTextView;
    private View mRootView;
    private Context mContext;
    // 最大输入金额
    private static final double MAX_AMOUNT = 10000000000.0;

    private AmountChangeListener mListener;

    /**
     * Initialized with the field, before the constructors call initView, so the null check there
     * always passes.
     */
    private TextWatcher mTextWatcher = new AmountTextWatcher();

    public interface AmountChangeListener {
        void onBeforeTextChanged(CharSequence s, int start, int count,
                                 int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void onTextUpdated(String input);
    }

    public AmountEditView(Context context) {
        super(context);
        initView(context);
    }

    public AmountEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mRootView = View.inflate(mContext, R.layout.amount_view_layout, null);
        mEditView = (EditText) mRootView.findViewById(R.id.edit_textview);
        mTextView = (TextView) mRootView.findViewById(R.id.view);

        if (mTextWatcher != null) {
            mEditView.addTextChangedListener(mTextWatcher);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.setLayoutParams(params);
        addView(mRootView);
    }

    public void setTextIsSelectable(boolean isSelectable) {
        if (mTextView != null) {
            mTextView.setTextIsSelectable(isSelectable);
        }
    }

    public void setTextWatcher(AmountChangeListener listener) {
        mListener = listener;
    }

    public Editable getText() {
        if (mEditView != null) {
            return mEditView.getText();
        }

        return null;
    }

    public CharSequence getTextOnView() {
        if (mTextView != null) {
            return mTextView.getText();
        }

        return null;
    }

    public void setText(String text) {
        if (mEditView != null) {
            mEditView.setText(text);
            // Setting the text runs the watcher, which may trim it; the cursor is then moved to
            // the end.
            mEditView.setSelection(mEditView.getText().length());
        }
    }

    public EditText getEditView() {
        return mEditView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setHint(String text) {
        if (mTextView != null) {
            mTextView.setHint(text);
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setEditable(boolean flag) {
        // false sets TYPE_NULL; true restores decimal number input.
        mEditView.setInputType(flag ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_NULL);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        mEditView.setOnTouchListener(onTouchListener);
    }

    @Override
    public void clearFocus() {
        mEditView.clearFocus();
    }

    public void requestEditFocus() {
        mEditView.requestFocus();
    }

    public void setSelection(int index) {
        mEditView.setSelection(index);
    }

    /**
     * 编辑框输入监听
     */
    class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The cursor is pushed to the end before every change.
            mEditView.setSelection(s.length());
            if (mListener != null)
                mListener.onBeforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (mListener != null)
                mListener.onTextChanged(s, start, before, count);


        }

        @Override
        public void afterTextChanged(Editable s) {


            if (!TextUtils.isEmpty(s.toString())) {
                Double amount = StringUtils.toDouble(s.toString());

                // 最高输入为100亿
                int dotIndex = s.toString().indexOf(".");
                // The integer part is the text before the dot, or the whole text if there is no
                // dot. Beyond 11 characters, the character at index 11 is deleted and a toast is
                // shown; for example, 123456789012 becomes 12345678901. Each delete on s fires
                // this watcher again, so the shortened text is checked anew.
                if ((dotIndex >= 0 ? dotIndex : s.length()) > 11) {
                    s.delete(11, 12);
                    Toast.makeText(mContext,
                            mContext.getString(R.string.amount_error),
                            Toast.LENGTH_SHORT).show();
                } else if (amount > MAX_AMOUNT) {

                    //编辑框 长度为 11 是当前输入的内容导致> 最大值，把最后一个位字符去掉；
                    if(s.length() == 11 ){
                        // An 11-character value over the maximum loses its last digit, so
                        // 10000000001 becomes 1000000000. A longer one, such as 10000000000.5,
                        // loses its last character.
                        s.delete(10, 11);
                    }else if(s.length() > 11){
                        s.delete(s.length() - 1, s.length());
                    }
                    Toast.makeText(mContext,
                            mContext.getString(R.string.amount_error),
                            Toast.LENGTH_SHORT).show();
                }

                // Taken after the length trims and used for both checks below.
                String editAmount = s.toString();

                // 输入为00时去掉开头的0
                if (editAmount.startsWith("0") && editAmount.length() > 1
                        && "0".equals(editAmount.substring(1))) {
                    // Only the exact text 00 is shortened, to 0; a value such as 05 keeps its
                    // leading zero.
                    s.delete(0, 1);
                }

                //只能输入小数点后两位，超过kill掉
                int indexOf = editAmount.indexOf(".");
                // Three or more decimals lose the character at the third decimal place. For
                // example, 1.234 has its dot at 1 and becomes 1.23; a dot at position 0 is not
                // checked.
                if (indexOf > 0
                        && editAmount.length() - indexOf - 1 > 2) {
                    int start = indexOf + 3;
                    int end = indexOf + 4;
                    s.delete(start, end);
                }


            }

            /**
             * 输出字符创的数字 listener
             */
            String inputStr = s.toString();
            if(mListener!=null){
                // The listener gets the text after this pass's trims, and on nested passes after
                // each delete.
                mListener.onTextUpdated(inputStr);
            }
            /**
             * 中文金额转大写处理
             */
            if (!TextUtils.isEmpty(inputStr)) {
                // The parsed double goes to new BigDecimal(double), which keeps its exact binary
                // value, so 0.1 arrives as a value slightly above 0.1.
                Double valueDouble = StringUtils.toDouble(inputStr);
                String chineseAmount = ChineseAmountUtils
                        .toChineseAmount(new BigDecimal(valueDouble));
                mTextView.setText(chineseAmount);

            } else {
                // Empty input clears the Chinese amount.
                mTextView.setText("");
            }

        }

    }
}
