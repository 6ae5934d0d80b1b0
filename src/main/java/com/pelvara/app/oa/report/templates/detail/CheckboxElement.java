/*
 * Shows a multiple-choice report field as a tappable row whose text lists the chosen options, and
 * turns those choices into JSON or an ElementModel. The selection state lives in the model's
 * composite property list, where each option carries its own selected flag and extra input. That
 * list is shared by this element, the selection activity it opens and both serializers. createView
 * inflates the view once, copies stored selections into the flags and then renders them; later
 * calls return the same view. Choices are recorded by their position in the property list, so that
 * order must match the order used when they are restored.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.model.SelectItemModel;
import com.pelvara.app.oa.report.templates.SelectItemActivity;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;
import com.pelvara.app.oa.report.templates.model.ISelectCallback;
import com.pelvara.app.oa.report.templates.model.ISelectable;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckboxElement extends ElementTemplate {

    public CheckboxElement(EModel model) {
        super(model);
    }

    @Override
    public boolean isValueEmpty() {
        // Empty means no option has its selected flag set; extra input text on an unselected
        // option does not count.
        return getSelectedItems().isEmpty();
    }

    @Override
    public Object toJson() {
        // Builds {compositeContent: [{selectedItem, addContent}, ...], templateNodeId}. For
        // example, with options A, B and C, and A and C selected, compositeContent holds entries
        // with selectedItem 0 and 2. With nothing selected, the array is written empty rather than
        // left out.
        JSONObject data = new JSONObject();
        JSONArray selections = new JSONArray();

        List<BasicSelectable> properties = model.getCompositeProperties();
        for (int i = 0; i < properties.size(); ++i) {
            BasicSelectable property = properties.get(i);
            if (property.isSelected()) {
                JSONObject content = new JSONObject();
                JsonUtils2.putInt(content, "selectedItem", i);
                JsonUtils2.putObject(content, "addContent", property.getAddContent());
                JsonUtils2.addObject(selections, content);
            }

        }
        JsonUtils2.putObject(data, "compositeContent", selections);
        JsonUtils2.putObject(data, "templateNodeId", model.getId());
        return data;
    }

    @Override
    public ElementModel toModel() {
        // Walks the selections the same way as toJson but fills an ElementModel instead; with
        // nothing selected, the model carries only the node id.
        ElementModel element = new ElementModel();
        element.templateNodeId = model.getId();

        List<BasicSelectable> properties = model.getCompositeProperties();
        for (int i = 0; i < properties.size(); ++i) {
            BasicSelectable property = properties.get(i);
            if (property.isSelected()) {
                SelectItemModel item = new SelectItemModel();
                item.selectedItem = i;
                item.addContent = property.getAddContent();
                element.addSeletedItem(item);
            }
        }
        return element;
    }

    /**
     * A null stored list leaves the current flags alone. A non-null list, even an empty one, first
     * clears every flag. Each stored selectedItem is then used directly as an index into the
     * property list, so it must be in range.
     */
    private void restoreSelections() {
        List<SelectItemModel> selections = model.getCompositeContent();
        if (selections == null) return;

        clearSelections();

        List<BasicSelectable> properties = model.getCompositeProperties();
        for (SelectItemModel item : selections) {
            BasicSelectable property = properties.get(item.selectedItem);
            property.setSelected(true);
            property.setAddContent(item.addContent);
        }
    }

    /**
     * Passed to the selection activity as its single-choice flag; false here lets several options
     * be chosen.
     */
    protected boolean isSingle() {
        return false;
    }

    /**
     * Kept so that later createView calls return this view without restoring or binding again;
     * transient keeps it out of Java serialization.
     */
    transient View rootView;

    @Override
    public View createView(ViewGroup parent) {
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_text, parent, false);

            restoreSelections();
            bindView();
        }
        return rootView;
    }

    @Override
    public void hideTitle() {
        // Before the view exists this does nothing; after that it shakes the title area.
        if (rootView != null) {
            AndroidUtils.shakeView(rootView.findViewById(R.id.title_layout));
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
        View asterisk = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asterisk.setVisibility(View.VISIBLE);
        } else {
            asterisk.setVisibility(View.GONE);
        }
        final TextView dataView = (TextView) rootView.findViewById(R.id.tv_data);
        // The display text is HTML, with options joined by line breaks and extra input underlined,
        // so it goes through Html.fromHtml.
        dataView.setText(Html.fromHtml(getDisplayText()));
        dataView.setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.element_arrow).setVisibility(
                isEditable() ? View.VISIBLE : View.GONE
        );
        // Only editable elements get the hint and the tap handler; read-only ones just show the
        // text, with the arrow hidden.
        if (isEditable()) {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                dataView.setHint(model.getSimpleProperty());
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity gets the same property list, so it changes the selected flags
                    // in place. The callback ignores the list it receives and re-renders from
                    // those flags.
                    SelectItemActivity.selectItems(rootView.getContext(),
                            model.getName(),
                            model.getCompositeProperties(),
                            new ISelectCallback() {
                                @Override
                                public void onSelect(List<ISelectable> selectables) {
                                    dataView.setText(Html.fromHtml(getDisplayText()));
                                }
                            }, isSingle(), isEditable()
                    );
                }
            });
        }
    }

    /**
     * Example: with A and B selected, where B takes extra input "x" and has add-input text "kg",
     * the result is A<br/>B<u>x</u>kg. Only the extra input is HTML-escaped; option values and
     * add-input text are appended as they are.
     */
    String getDisplayText() {
        StringBuilder text = new StringBuilder();
        List<BasicSelectable> items = getSelectedItems();
        for (int i = 0; i < items.size(); ++i) {
            BasicSelectable item = items.get(i);
            if (i > 0) {
                text.append("<br/>");
            }
            text.append(item.getValue());
            if (item.isAddInput() && !TextUtils.isEmpty(item.getAddContent())) {
                String content = "<u>" + TextUtils.htmlEncode(item.getAddContent()) + "</u>";
                text.append(content).append(item.getAddInputText());
            }
        }
        return text.toString();
    }

    /**
     * Clears only the selected flags; each option keeps its extra input text.
     */
    void clearSelections() {
        for (ISelectable selectable : model.getCompositeProperties()) {
            selectable.setSelected(false);
        }
    }

    /**
     * Returns a new list in property order, so callers can change it without touching the model.
     */
    List<BasicSelectable> getSelectedItems() {
        List<BasicSelectable> selectables = new ArrayList<>();
        for (BasicSelectable selectable : model.getCompositeProperties()) {
            if (selectable.isSelected()) {
                selectables.add(selectable);
            }
        }
        return selectables;
    }
}
