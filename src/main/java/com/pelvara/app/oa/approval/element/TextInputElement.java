/*
 * A free-text form item on an EditText whose behaviour depends on the label. For "number" it uses
 * signed decimal input and shows a sum icon for formula fields. For "url" it uses URI input and,
 * when read-only, starts an ACTION_VIEW intent on tap. For "textarea" it aligns text to the top
 * left. Editable fields copy each changed text into the value and post a MathEvent with the
 * element id. Read-only fields keep their text selectable but reject every edit. onModelBound
 * loads the value, masks hidden reasons with a lock icon and fixed text, and writes the result
 * into the view.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseApprovalElement;
import com.pelvara.app.oa.approval.core.ResultCallback;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.ApprovalOptionsResolver;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import de.greenrobot.event.EventBus;

/**
 * 文本输入项
 */
public class TextInputElement extends BaseApprovalElement {
    /**
     * A single watcher instance is kept so that refresh can remove the same object applyInputType
     * added.
     */
    private TextWatcher textWatcher = new TextChangeWatcher();
    /**
     * Holds the last text pushed, so afterTextChanged with unchanged text neither sets the value
     * nor posts another MathEvent.
     */
    private String lastText;

    @Override
    public View createContentView(Context context, LayoutInflater inflater) {
        return createEditText(context, inflater);
    }

    @Override
    protected void bindValue(View view, Object value) {
        // setHint does nothing here; the text itself reaches the EditText in onModelBound.
        setHint((EditText) view, (String) value);
    }

    @Override
    protected void bindHint(View view, String hint) {
        setHintText((EditText) view, hint);
    }

    public TextInputElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
    }

    @Override
    public boolean isRequired() {
        // Returns true only for an editable field whose value is null or only whitespace.
        return editable &&
                (value == null || TextUtils.isEmpty(((String) value).trim()));
    }

    @Override
    protected boolean isValid() {
        if (value == null || TextUtils.isEmpty(((String) value).trim())) {
            showError("\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg));
            return false;
        }
        if ("number".equals(getLabel()) && model != null && model.propertiesIsAmount()) {
            // "1.689" splits into "1" and "689", and three decimals raise the error. "1.68"
            // passes, and "1" has a single part so it passes.
            String[] amounts = ((String) value).split("\\.");
            if (amounts.length > 1 && amounts[1] != null && amounts[1].length() > 2) {
                showError("金额格式有误，如1.68");
                return false;
            }
        }
        return true;
    }

    @Override
    protected ResultCallback<String> createListener() {
        // No click callback; text entry goes through the TextWatcher instead.
        return null;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Removing the watcher stops a refreshed element from pushing edits or posting MathEvent.
        if (contentView != null) {
            ((EditText) contentView).removeTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // applyInputType reads rootView and contentView, so it runs after the base initView.
        applyInputType((EditText) contentView);
    }

    // 创建EditText
    public EditText createEditText(Context context, LayoutInflater inflater) {
        // Built from the element's own context field; the context parameter is not used.
        EditText editText = new EditText(this.context);
        editText.setId(R.id.edit_textview);
        editText.setBackgroundDrawable(null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(this.context.getResources().getDimensionPixelOffset(R.dimen.approval_11dp)
                , 0, this.context.getResources().getDimensionPixelOffset(R.dimen.approval_right_container_margin), 0);
        // Zero left and bottom padding let the margins alone set the left and bottom spacing.
        editText.setPadding(0, editText.getPaddingTop(), editText.getPaddingRight(), 0);
        editText.setLayoutParams(layoutParams);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#999999"));
        editText.setSingleLine(false);

        return editText;
    }

    /**
     * 设置输入样式
     */
    private void applyInputType(EditText editText) {
        if ("number".equals(getLabel())) {
            View sumIcon = rootView.findViewById(R.id.sum_icon);
            if (sumIcon != null) {
                sumIcon.setVisibility(model != null && model.propertiesInformula() ? View.VISIBLE : View.GONE);
            }
            // Signed decimal input lets negative and fractional amounts be typed.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setSingleLine(false);
        } else if ("url".equals(getLabel())) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            editText.setSingleLine(false);
            if (!editable) {
                editText.setTextColor(context.getResources().getColor(R.color.official_blue));
                editText.setClickable(true);
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty((String) value)) {
                            try {
                                Uri uri;
                                if (!((String) value).contains("://")) {
                                    uri = Uri.parse("http://" + (String) value);
                                } else {
                                    uri = Uri.parse((String) value);
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else if ("textarea".equals(getLabel())) {
            editText.setGravity(Gravity.LEFT | Gravity.TOP);
        }
        // This runs after the label branches, so for read-only fields TYPE_NULL replaces any input
        // type set above.
        if (!editable) {
            editText.setInputType(InputType.TYPE_NULL);
            editText.setSingleLine(false);
            editText.setTextIsSelectable(true);
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // The filter returns the span of dest being replaced, so every edit leaves the
                    // text as it was while selection and copy still work.
                    return dest.subSequence(dstart, dend);
                }
            };
            editText.setFilters(filters);
        } else {
            // Only editable fields get the watcher, so read-only text never updates the value or
            // triggers a calculation.
            editText.addTextChangedListener(textWatcher);
        }
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives a right margin matching the content container and a bottom margin below the row.
        layoutParams.setMargins(0, 0,
                context.getResources().getDimensionPixelOffset(R.dimen.approval_right_container_margin),
                context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp));
        return layoutParams;
    }

    // 自定义提示
    protected void setHint(EditText editText, String hint) {

    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        if (model == null) {
            return;
        }
        String text = "";
        if (model.getValue() instanceof String) {
            text = (String) model.getValue();
        }
        // A null value or the literal string "null" becomes empty. A non-null value that is not a
        // String also ends up as an empty text, because text stays "".
        if (model.getValue() == null || "null".equals(text)) {
            setValue("");
        } else if (!editable && contentView != null) {
            ApprovalOptionsModel currentModel = ApprovalOptionsResolver.findOptions(context);
            // Masking happens only for read-only fields whose view already exists. The flag passed
            // in is whether the current form's type is "vacate".
            if (model.propertiesReasonHidden(currentModel != null ? TextUtils.equals(currentModel.getType(), "vacate") : false)) {
                ((EditText) contentView).setTextColor(Color.parseColor("#999999"));
                Drawable drawable = (Drawable) context.getResources().getDrawable(R.drawable.approval_lock);
                if (drawable != null) {
                    // The lock icon is bounded to 11 by 14 dp, because setCompoundDrawables uses
                    // the bounds set here.
                    drawable.setBounds(0, 0, AndroidUtils.dipToPx(11), AndroidUtils.dipToPx(14));
                    ((EditText) contentView).setCompoundDrawables(drawable, null, null, null);
                    ((EditText) contentView).setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.approval_5dp));
                }
                setValue("因个人隐私，隐藏不可见");
            } else {
                setValue(text);
            }
        } else {
            setValue(text);
        }
        // Runs after every branch, so the view shows the final value, including the masking text.
        if (contentView != null) {
            ((EditText) contentView).setText((String) value);
        }
    }

    // 自定义提示
    protected void setHintText(EditText editText, String hint) {
        // Read-only fields get no hint, so an empty read-only field shows nothing.
        if (editable) {
            editText.setHint(hint);
        }
    }

    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A null Editable stores an empty value without posting a MathEvent.
            if (editable == null) {
                setValue("");
            } else {
                // The value is updated and a calculation requested only when the text differs from
                // the last text seen.
                if (lastText == null || !lastText.equals(editable.toString())) {
                    lastText = editable.toString();
                    setValue(editable.toString());
                    EventBus.getDefault().post(MathEvent.buildCalculate(id));
                }
            }
        }
    }
}
