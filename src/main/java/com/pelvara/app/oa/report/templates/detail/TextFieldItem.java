/*
 * Shows an editable single-line text field for a report template element, with an optional "save
 * as default" checkbox. createView inflates the row once, copies the model's simple content into
 * value, and then binds views; a TextWatcher keeps value in sync with what the user types. When
 * default settings arrive through onSettingLoaded, they fill the field only if it is still empty
 * and mark the checkbox as checked.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.LengthInputFilter;
import com.pelvara.app.oa.core.util.DefaultSettingManager;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import org.json.JSONObject;

/**
 * value is the authoritative text: it is updated on every edit and read by getValue, isValueEmpty
 * and the default-setting checkbox.
 */
public class TextFieldItem extends ElementTemplate implements DefaultSettingManager.SettingLoadListener{

    transient EditText editText;

    String value = "";

    /**
     * Passed to LengthInputFilter only when the field is editable; setMaxLength has to be called
     * before createView to take effect.
     */
    int maxLength = Integer.MAX_VALUE;
    String maxLengthMessage = "标题长度太长";

    transient CheckBox defaultCheckBox;
    int iconRes;

    transient View itemView;

    /**
     * 标题输入
     */
    public TextFieldItem(EModel element) {
        // editable is forced to true below, so setupEditText runs unless something sets editable
        // again before createView.
        super(element);

        // 标题可以编辑
        this.editable = true;
    }

    public void setMaxLength(int maxLength, String maxLengthMessage) {
        this.maxLength = maxLength;
        this.maxLengthMessage = maxLengthMessage;
    }

    public String getValue() {
        return value;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public boolean isValueEmpty() {
        return TextUtils.isEmpty(value);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public View createView(ViewGroup parent) {
        // Later calls reuse the inflated row, so its content and bindings are set up just once.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.layout_detail_item_title, parent,
                    false);

            // bindValue must run before bindViews, because bindViews writes value into the
            // EditText.
            bindValue();
            bindViews();
        }


        return itemView;
    }

    @Override
    public void hideTitle() {
        if (itemView != null) {
            AndroidUtils.shakeView(itemView.findViewById(R.id.title_layout));
        }
    }

    private void bindValue() {
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            value = model.getSimpleContent();
        }
    }

    void bindViews() {
        // iconRes defaults to 0, which leaves the layout's own image in place.
        if (iconRes > 0) {
            ImageView titleImg = (ImageView) itemView.findViewById(R.id.item_img);
            titleImg.setImageResource(iconRes);
        }

        TextView titleView = (TextView) itemView.findViewById(R.id.item_title);
        titleView.setText(model.getName());

        editText = (EditText) itemView.findViewById(R.id.item_detail);
        editText.setText(value);

        if (isEditable()) {
            setupEditText();

        } else {
            editText.setEnabled(false);
            // A read-only field is disabled, but its whole text is selected and it stays visible.
            editText.setSelection(0, editText.length());
            editText.setVisibility(View.VISIBLE);
        }

        // The checkbox only appears when a saver is present; checking it saves the current value
        // under valueKey, and unchecking saves an empty string.
        if (saver != null) {
            defaultCheckBox = (CheckBox) itemView.findViewById(R.id.btn_set_default);
            defaultCheckBox.setVisibility(View.VISIBLE);
            defaultCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CheckBox view, boolean isChecked) {
                    saver.saveSetting(valueKey, isChecked ? value : "", new DefaultSettingManager.CheckBoxResultCallback(view));
                }
            });
        }

        // 星号
        View asteriskView = itemView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asteriskView.setVisibility(View.VISIBLE);
        } else {
            asteriskView.setVisibility(View.GONE);
        }
    }

    private void setupEditText() {
        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            editText.setHint(model.getSimpleProperty());
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty or null edit becomes "", so isValueEmpty reports true.
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    value = editable.toString();
                } else {
                    value = "";
                }
            }
        });

        // Replaces any filters from the layout with a single length filter.
        editText.setFilters(new InputFilter[]{new LengthInputFilter(maxLength, maxLengthMessage)});
        editText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSettingLoaded(JSONObject jsonObject) {
        // A default only fills a field the user or the model has left empty. The local variable
        // shadows the field, so the assignment below uses this.value.
        if (TextUtils.isEmpty(value)) {
            String value = JsonUtils2.getString(jsonObject, valueKey);
            if (!TextUtils.isEmpty(value)) {
                this.value = value;

                if (editText != null) {
                    editText.setText(value);
                    // Moves the cursor to the end of the default text; in an editable field, the
                    // setText call above has already passed through the TextWatcher, which sets
                    // value to the same text.
                    editText.setSelection(value.length());
                }

                if (defaultCheckBox != null) {
                    defaultCheckBox.setChecked(true);
                }
            }
        }
    }
}
