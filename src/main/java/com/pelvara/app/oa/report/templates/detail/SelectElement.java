/*
 * Shows a single-choice report field whose value is picked from a wheel dialog, and saves the
 * choice as a one-element index array. The choice lives in the selected flags of the model's
 * composite properties, and the first flagged option counts as the value. createView restores
 * stored flags only on the first inflate but binds on every call. On that first call it also keeps
 * the parent's context for the dialog. showDialog builds the dialog once from the option values
 * and reuses it; its callback clears all flags, flags the picked option and updates the text view
 * that bindView stored.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.WheelPickerDialog;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.model.SelectItemModel;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;
import com.pelvara.app.oa.report.templates.model.ISelectable;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectElement extends ElementTemplate {

    public SelectElement(EModel model) {
        super(model);
    }

    transient View rootView;

    /**
     * Context of the first parent passed to createView, used later to build the picker dialog.
     */
    transient Context context;

    @Override
    public boolean isValueEmpty() {
        return getSelectedProperty() == null;
    }

    @Override
    public Object toJson() {
        JSONObject data = new JSONObject();

        // Only the first selected index is written, and the compositeContent key is left out when
        // nothing is selected. For example, selecting the second option gives compositeContent
        // [1].
        int index = getSelectedIndex();
        if (index != -1) {
            JSONArray content = new JSONArray();
            JsonUtils2.addInt(content, index);
            JsonUtils2.putObject(data, "compositeContent", content);
        }

        JsonUtils2.putObject(data, "templateNodeId", model.getId());
        return data;
    }

    @Override
    public ElementModel toModel() {
        ElementModel element = new ElementModel();
        element.templateNodeId = model.getId();
        // Only the index goes into the model; unlike the checkbox element, addContent is not
        // copied.
        int index = getSelectedIndex();
        if (index != -1) {
            SelectItemModel item = new SelectItemModel();
            item.selectedItem = getSelectedIndex();
            element.addSeletedItem(item);
        }
        return element;
    }

    @Override
    public View createView(ViewGroup parent) {
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_text, parent, false);
            context = parent.getContext();
            // As in the checkbox element, the stored content is applied only on the first inflate,
            // so a picker choice made since is not overwritten when the view is reused.
            restoreSelections();
        }
        bindView();
        return rootView;
    }

    @Override
    public void hideTitle() {
        if (rootView != null) {
            AndroidUtils.shakeView(rootView.findViewById(R.id.title_layout));
        }
    }

    private void restoreSelections() {
        // A null stored list keeps the current flags. Otherwise every flag is cleared first, and
        // each stored selectedItem is used directly as an index into the property list, so it must
        // be in range.
        if (model.getCompositeContent() == null) return;

        clearSelections();

        List<BasicSelectable> properties = model.getCompositeProperties();
        for (SelectItemModel item : model.getCompositeContent()) {
            BasicSelectable property = properties.get(item.selectedItem);
            property.setSelected(true);
            property.setAddContent(item.addContent);
        }
    }

    private void bindView() {
        TextView title = (TextView) rootView.findViewById(R.id.element_title);
        title.setText(model.getName());
        String describe = model.getDescribe();
        if (!TextUtils.isEmpty(describe)) {
            TextView notifyHint = (TextView) rootView.findViewById(R.id.element_notify_hint);
            notifyHint.setText(describe);
            notifyHint.setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.element_arrow).setVisibility(editable ? View.VISIBLE : View.GONE);
        // Kept in a field so the dialog callback can update the shown value later.
        valueText = (TextView) rootView.findViewById(R.id.tv_data);
        valueText.setText(getDisplayValue());
        valueText.setVisibility(View.VISIBLE);
        View asterisk = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asterisk.setVisibility(View.VISIBLE);
        } else {
            asterisk.setVisibility(View.GONE);
        }
        // Editable rows get a down arrow and open the picker on tap; read-only rows have the arrow
        // hidden.
        if (isEditable()) {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                valueText.setHint(model.getSimpleProperty());
            }
            ImageView arrow = (ImageView) rootView.findViewById(R.id.element_arrow);
            arrow.setImageResource(R.drawable.down_arrow_icon);
            arrow.setVisibility(View.VISIBLE);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
        } else {
            rootView.findViewById(R.id.element_arrow).setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string when nothing is selected, so the text view then shows its hint.
     */
    String getDisplayValue() {
        BasicSelectable selectable = getSelectedProperty();
        if (selectable == null) return "";

        return selectable.getValue();
    }

    transient TextView valueText;
    transient WheelPickerDialog dialog;

    private void showDialog() {
        // The dialog is built only on the first tap, so its option list and start position are
        // fixed from that moment.
        if (dialog != null) {
            dialog.show();
        } else {
            String[] properties = new String[model.getCompositeProperties().size()];
            List<BasicSelectable> allProperties = model.getCompositeProperties();
            for (int i = 0; i < allProperties.size(); ++i) {
                properties[i] = allProperties.get(i).getValue();
            }
            // Starts the wheel at the current selection, or at the first option when none is
            // selected.
            int index = 0;
            if (getSelectedIndex() >= 0) {
                index = getSelectedIndex();
            }
            dialog = new WheelPickerDialog(context, properties, index);
            dialog.setListener(new WheelPickerDialog.WheelSelectListener() {
                @Override
                public void onValueSelected(String value) {
                    // Flags are cleared before the value is read, so an empty value leaves nothing
                    // selected.
                    clearSelections();
                    if (!TextUtils.isEmpty(value)) {
                        // The picker's value string is read as the option index; for example, "2"
                        // selects the third option.
                        int index = StringUtils.toInt(value);
                        List<BasicSelectable> properties = model.getCompositeProperties();
                        if (index <= properties.size()) {
                            properties.get(index).setSelected(true);
                            valueText.setText(properties.get(index).getValue());
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    void clearSelections() {
        for (ISelectable selectable : model.getCompositeProperties()) {
            selectable.setSelected(false);
        }
    }

    /**
     * Returns the index of the first flagged option, or -1 when none is flagged; both serializers
     * treat -1 as no choice.
     */
    int getSelectedIndex() {
        List<BasicSelectable> selectables = model.getCompositeProperties();
        for (int i = 0; i < model.getCompositeProperties().size(); ++i) {
            ISelectable selectable = selectables.get(i);
            if (selectable.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Follows the same first-flag rule as getSelectedIndex but returns the option itself, or null.
     */
    private BasicSelectable getSelectedProperty() {
        for (BasicSelectable property : model.getCompositeProperties()) {
            if (property.isSelected()) {
                return property;
            }
        }
        return null;
    }
}
