/*
 * Shows a free-text report field, either as an editable multi-line input or, when read-only, as
 * selectable linkified text, and saves it as simpleContent. The text is held in content, which the
 * edit watcher, the stored model text and a loaded default setting can all fill. createView
 * inflates the view once but binds on every call, so each binding applies the current title, line
 * and content settings. When a settings saver is present, a set-as-default checkbox saves the
 * current text and a list of at-user ids. onSettingLoaded fills the field from a saved default
 * only while content is still empty.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.LengthInputFilter;
import com.pelvara.app.oa.core.util.DefaultSettingManager;
import com.pelvara.app.oa.core.util.LinkUtils;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextAreaElement extends ElementTemplate implements DefaultSettingManager.SettingLoadListener {

    /**
     * The current text: null until it is restored or loaded, and an empty string after the user
     * clears the input.
     */
    String content;

    public TextAreaElement(EModel model) {
        super(model);
    }

    @Override
    public boolean isValueEmpty() {
        return TextUtils.isEmpty(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    transient View rootView;

    transient EditText editText;

    transient TextView contentView;

    /**
     * This and the two flags below are read in bindView, so changes take effect at the next
     * createView.
     */
    int minLines = 1;

    //是否显示title
    boolean titleVisible = true;

    //title是否高亮
    boolean titleHighlighted = false;

    public void setMinLines(int minLines) {
        this.minLines = minLines;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public void setTitleHighlighted(boolean titleHighlighted) {
        this.titleHighlighted = titleHighlighted;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getContentView() {
        return contentView;
    }

    @Override
    public View createView(ViewGroup parent) {
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_text, parent, false);
        }

        bindView();

        return rootView;
    }

    void bindView() {
        TextView title = (TextView) rootView.findViewById(R.id.element_title);
        // The title colour follows titleHighlighted. When titleVisible is false, the title is set
        // to GONE instead of getting text.
        if (titleHighlighted) {
            title.setTextColor(title.getResources().getColor(R.color.color_666666));
        } else {
            title.setTextColor(title.getResources().getColor(R.color.color_999999));
        }
        if (titleVisible) {
            title.setText(model.getName());
        } else {
            title.setVisibility(View.GONE);
        }

        String describe = model.getDescribe();
        if (!TextUtils.isEmpty(describe)) {
            TextView notifyHint = (TextView) rootView.findViewById(R.id.element_notify_hint);
            notifyHint.setText(describe);
            notifyHint.setVisibility(View.VISIBLE);
        }
        View asterisk = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asterisk.setVisibility(View.VISIBLE);
        } else {
            asterisk.setVisibility(View.GONE);
        }
        //有默认设置保存器时显示“设为默认”勾选框
        if (saver != null) {
            defaultCheckBox = (CheckBox) rootView.findViewById(R.id.btn_set_default);
            defaultCheckBox.setVisibility(View.VISIBLE);
            defaultCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CheckBox checkBox, boolean checked) {
                    // Checking the box saves the current content under valueKey and the at-user
                    // ids as atTo; unchecking saves an empty string and an empty array. The result
                    // goes to a callback built around this checkbox.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put(valueKey, checked ? content : "");
                    params.put("atTo", checked ? new JSONArray(getAtUserIds()) : new JSONArray());
                    saver.saveSettings(params, new DefaultSettingManager.CheckBoxResultCallback(checkBox));
                }
            });
        }

        // Stored content fills the text only while no content has been set yet, so edits are
        // kept if the view is bound again.
        if (content == null && !TextUtils.isEmpty(model.getSimpleContent())) {
            content = model.getSimpleContent();
        }

        editText = (EditText) rootView.findViewById(R.id.et_data);
        contentView = (TextView) rootView.findViewById(R.id.tv_data);

        editText.setText(content);
        editText.setMinLines(minLines);

        if (isEditable()) {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                editText.setHint(model.getSimpleProperty());
            }

            // Caps the input at 5000 characters and gives the filter the too-many-words string;
            // setFilters replaces any filters set earlier.
            InputFilter lengthFilter = new LengthInputFilter(5000, editText.getResources().getString(R.string.too_much_words));
            editText.setFilters(new InputFilter[]{lengthFilter});
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Null or empty text is stored as an empty string, not null, so after a clear
                    // content is never null.
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        setContent(s.toString());
                    } else {
                        setContent("");
                    }
                }
            });
            editText.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(model.getSimpleContent())) {
            editText.setVisibility(View.GONE);
            contentView.setText(model.getSimpleContent());
            contentView.setTextIsSelectable(true);
            LinkUtils.linkify(contentView, contentView.getContext());
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideTitle() {
        if (rootView != null) {
            AndroidUtils.shakeView(rootView.findViewById(R.id.title_layout));
        }
    }

    @Override
    public Object toJson() {
        JSONObject data = new JSONObject();
        JsonUtils2.putObject(data, "templateNodeId", model.getId());
        // Unlike the number element, simpleContent is written whatever content holds, including an
        // empty string.
        JsonUtils2.putObject(data, "simpleContent", content);

        return data;
    }

    @Override
    public ElementModel toModel() {
        ElementModel element = new ElementModel();
        element.templateNodeId = model.getId();
        element.simpleContent = content;
        return element;
    }

    transient CheckBox defaultCheckBox;

    @Override
    public void onSettingLoaded(JSONObject setting) {
        // A loaded default is applied only when nothing has been entered or restored, so it never
        // replaces user text. When applied, it fills the input, moves the cursor to the end and
        // ticks the default box.
        if (TextUtils.isEmpty(content)) {
            String value = JsonUtils2.getString(setting, valueKey);
            if (!TextUtils.isEmpty(value)) {
                content = value;
                if (editText != null) {
                    editText.setText(content);
                    editText.setSelection(content.length());
                }
                if (defaultCheckBox != null) {
                    defaultCheckBox.setChecked(true);
                }
            }
        }
    }

    /**
     * Returns a new empty list on each call; the default checkbox saves it as the atTo array.
     */
    public List<Long> getAtUserIds() {
        return new ArrayList<>();
    }
}
