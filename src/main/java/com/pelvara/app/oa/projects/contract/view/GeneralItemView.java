/*
 * Form row with a title, an optional required marker, a description and a content area that is
 * either a read-only TextView or an EditText. setEditType and setEditable swap which of the two is
 * visible, and setItemViewType maps the codes 100 to 103 onto edit mode and arrow combinations.
 * Two setInputTypeToNumber variants attach TextWatchers. One is for plain decimals and clears text
 * that starts with ".". The other uses a DigitsKeyListener and keeps a trailing "%" while limiting
 * the digits after the point. Both notify an OnTextEditListener after each change, and getContent
 * reads the TextView while getEditContent reads the EditText, so callers must read the one that
 * matches the mode.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputFilter;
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.lib.sdk.utils.ResultCallback;

public class GeneralItemView extends RelativeLayout {

    private TextView mTvContent;      //内容
    private TextView tvTitle;      //名称
    private EditText mEdContent;
    private TextView tvDesc;        //提示
    private TextView tvIsnecessary;   //必填程度
    private ImageView mImgArrow;
    private String hideContent = "";
    private boolean isEditType = false;

    public GeneralItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.project_item_view_layout, this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mEdContent = (EditText) findViewById(R.id.ed_content);
        tvIsnecessary = (TextView) findViewById(R.id.select_star);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        setBackgroundResource(R.drawable.list_item_selector);
    }

    /**
     * Also enables or disables the whole row; true shows the EditText and the arrow and hides the
     * TextView.
     */
    public void setEditable(boolean isAllowed) {
        setEnabled(isAllowed);
        mImgArrow.setVisibility(isAllowed ? View.VISIBLE : View.GONE);
        mEdContent.setVisibility(isAllowed ? View.VISIBLE : View.GONE);
        mTvContent.setVisibility(isAllowed ? View.GONE : View.VISIBLE);
    }


    /**
     * Unlike setEditable, this leaves the enabled state and the arrow alone and only swaps the two
     * content views.
     */
    public void setEditType(boolean isEdit) {
        this.isEditType = isEdit;
        mEdContent.setVisibility(isEdit ? VISIBLE : View.GONE);
        mTvContent.setVisibility(isEdit ? View.GONE : View.VISIBLE);
    }

    /**
     * Each call adds another watcher to the EditText, so repeated calls stack listeners and
     * notifications.
     */
    public void setInputTypeToNumber(final OnTextEditListener onTextEditListener) {
        if (mEdContent != null) {
            mEdContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mEdContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text starting with "." is wiped, so ".5" cannot be entered; the setText call
                    // re-enters this watcher with empty text.
                    if (s.toString().startsWith(".")) {
                        mEdContent.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (onTextEditListener != null) {
                        onTextEditListener.onTextEdited();
                    }
                }
            });
        }
    }

    public void setInputTypeToNumber(final String keyword, final OnTextEditListener onTextEditListener) {
        if (mEdContent != null) {
            // Only characters contained in keyword are accepted by the field.
            mEdContent.setKeyListener(DigitsKeyListener.getInstance(keyword));
            mEdContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().startsWith(".")) {
                        mEdContent.setText("");
                    }
                    try {
                        int i = start;
                        String content = mEdContent.getText().toString();
                        if (TextUtils.isEmpty(s.toString())) {

                        } else if (s.toString().length() > 1 && s.toString().charAt(s.toString().length() - 2) == '.' && s.toString().indexOf(".") < i) {
                            // When the character before last is a point and the first point lies
                            // before the edit position, the last two characters of the text are
                            // cut and "%" is appended, with the cursor placed before the "%".
                            mEdContent.setText(content.substring(0, content.length() - 2) + "%");
                            mEdContent.setSelection(mEdContent.length() - 1);
                        }

                        // Any non-empty text without "%" gets one appended, e.g. typing "5" into
                        // an empty field becomes "5%" with the cursor before the sign.
                        if (!TextUtils.isEmpty(s.toString()) && !s.toString().endsWith("%") && !s.toString().contains("%")) {
                            mEdContent.setText(content + "%");
                            mEdContent.setSelection(mEdContent.length() - 1);
                        }

                        // Typing after the "%" moves the sign back to the end: "5%3" splits into
                        // "5" and "3" and becomes "53%".
                        if (!TextUtils.isEmpty(s.toString()) && i > s.toString().indexOf("%")) {
                            String[] split = s.toString().split("%");
                            String str = split[0] + split[1];
                            mEdContent.setText(str + "%");
                            mEdContent.setSelection(mEdContent.length() - 1);
                        }

                        // Re-reads the text after the rewrites above; more than three characters
                        // after the point (the "%" included) triggers a reformat, so "1.234%" is
                        // rewritten while "1.23%" stays.
                        String str = mEdContent.getText().toString();
                        int dotIndex = str.indexOf(".");
                        if (dotIndex > 0) {
                            if (str.length() - dotIndex - 1 > 3) {
                                mEdContent.setText(ContractFormatter.formatPercentText(str) + "%");
                                mEdContent.setSelection(mEdContent.length() - 1);
                            }
                        }

                    } catch (Exception e) {
                        // Any exception from the rewrites above is printed and the text is left as
                        // the rewrites left it.
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (onTextEditListener != null) {
                        onTextEditListener.onTextEdited();
                    }
                }
            });
        }
    }

    public void setOnLossFocus(OnFocusChangeListener onLossFocus) {
        // The listener is set on the EditText, not on the row itself.
        mEdContent.setOnFocusChangeListener(onLossFocus);
    }

    public void setInputLenght(int i) {
        if (mEdContent != null) {
            // Replaces any filters already on the field with a single length limit.
            mEdContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(i)});
        }
    }

    /**
     * 显示与隐藏箭头
     */
    public void showArrow(boolean isShow) {
        if (mImgArrow != null) {
            mImgArrow.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setArrow(@DrawableRes int resId) {
        if (mImgArrow != null) {
            mImgArrow.setImageResource(resId);
        }
    }

    /**
     * 判断是否是必填项
     */
    public boolean isNecessary() {
        // An item counts as required exactly when its marker is visible.
        return tvIsnecessary != null && tvIsnecessary.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示必填项
     */
    public void showNecessaryMark(boolean notSshow) {
        // true shows the marker, despite the parameter's name.
        if (tvIsnecessary != null) {
            tvIsnecessary.setVisibility(notSshow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置TextView的名称
     */
    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 开启动画
     */
    public void startAnimator() {
        // After the background flash finishes, post queues the reset of the normal selector
        // background on this view's message queue.
        ProjectPermissions.flashBackgroundThen(this, new ResultCallback() {
            @Override
            public void callback(Object result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.list_item_selector);
                    }
                });
            }
        });
    }

    /**
     * 设置TextView的内容
     */
    public void setContent(String content) {
        // null becomes "" in both views; the cursor moves to the end only when there is content.
        if (mTvContent != null) {
            mTvContent.setText((content == null) ? "" : content);
        }
        if (mEdContent != null) {
            mEdContent.setText((content == null) ? "" : content);
            if (!TextUtils.isEmpty(content)) {
                mEdContent.setSelection(mEdContent.length());
            }
        }
    }

    /**
     * 设置提示
     */
    public void setTvDesc(String desc) {
        // Empty or null text hides the description row.
        if (!TextUtils.isEmpty(desc) && tvDesc != null) {
            tvDesc.setText(desc);
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvDesc.setVisibility(View.GONE);
        }
    }

    /**
     * 设置输入框的提示文字
     */
    public void setContentHide(String hideContent) {
        if (mEdContent != null) {
            mEdContent.setHint((hideContent == null) ? "" : hideContent);
        }
    }

    /**
     * 获取TextView显示的内容
     */
    public String getContent() {
        return mTvContent != null ? mTvContent.getText().toString() : "";
    }

    public String getEditContent() {
        return mEdContent != null ? mEdContent.getText().toString() : "";
    }

    public void setItemViewType(int type) {
        // 100 edits with no arrow, 101 is read-only with no arrow, 102 is read-only with an arrow,
        // and 103 is like 102 but with the date arrow image; any other code changes nothing.
        switch (type) {
            case 100:
                setEditType(true);
                showArrow(false);
                break;
            case 101:
                setEditType(false);
                showArrow(false);
                break;
            case 102:
                setEditType(false);
                showArrow(true);
                break;
            case 103:
                setEditType(false);
                showArrow(true);
                setArrow(R.drawable.contract_date_arrow_icon);
                break;
        }
    }


    public interface OnTextEditListener {
        public void onTextEdited();
    }
}
