/*
 * Builds a vertical stack of report form elements from EModel data and keeps the created
 * ElementTemplate objects in templateAtoms, in the same order as their views. Adding goes through
 * ElementFactory.create. Models it returns null for are left out of both the list and the views.
 * The other methods walk templateAtoms to find the text fields, join their text, check required
 * values, serialize to JSON or models, and highlight mentions. clear empties the list and the
 * views together so the two stay in step.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.templates.detail.ElementFactory;
import com.pelvara.app.oa.report.templates.detail.ElementTemplate;
import com.pelvara.app.oa.report.templates.detail.TextAreaElement;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.ContactSpanHelper;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TemplateAtomLayout extends LinearLayout {
    /**
     * Kept in step with the child views by the addTemplateItem and clear methods.
     */
    List<ElementTemplate> templateAtoms = new ArrayList<>();
    private boolean needDivider = false;

    public TemplateAtomLayout(Context context) {
        super(context);
    }

    public TemplateAtomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateAtomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor sets vertical orientation. needDivider is still false while it adds
     * the data, so items added here never get a divider margin.
     */
    public TemplateAtomLayout(Context context, List<EModel> data, boolean editable) {
        super(context);
        setOrientation(VERTICAL);
        addTemplateItem(data, editable);
    }

    /**
     * Must be called before adding items to take effect; it changes no views already added.
     */
    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
    }

    public void addTemplateItem(EModel model, boolean editable) {
        // Each element after the first gets a 1-pixel top margin, which leaves a gap above it; the
        // first element is added with default parameters.
        if (needDivider && templateAtoms.size() > 0) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 1, 0, 0);
            addTemplateItem(model, editable, params);
        } else {
            addTemplateItem(model, editable, null);
        }

    }

    public void addTemplateItem(EModel model, boolean editable, LayoutParams params) {
        // A null result from the factory means the model is skipped entirely.
        ElementTemplate atom = ElementFactory.create(model);
        if (atom != null) {
            atom.setEditable(editable);
            templateAtoms.add(atom);
            if (params == null) {
                addView(atom.createView(this));
            } else {
                addView(atom.createView(this), params);
            }
        }
    }

    public void addTemplateItem(List<EModel> data, boolean editable) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                EModel model = data.get(i);
                addTemplateItem(model, editable);
            }
        }
    }

    /**
     * Returns a field only when there is exactly one TextAreaElement: its edit text if editable,
     * otherwise its content view. With no text area or two or more, it returns null.
     */
    public TextView findFirstEditText() {
        if (!templateAtoms.isEmpty()) {
            int count = 0;
            TextView firstEditText = null;
            for (ElementTemplate atom : templateAtoms) {
                if (atom instanceof TextAreaElement) {
                    ++count;
                    firstEditText = atom.isEditable() ? ((TextAreaElement) atom).getEditText()
                            : ((TextAreaElement) atom).getContentView();
                }
            }
            return count == 1 ? firstEditText : null;
        }
        return null;
    }

    //找到当前获得焦点的EditText
    public EditText findFocusedTextView() {
        if (!templateAtoms.isEmpty()) {
            for (ElementTemplate atom : templateAtoms) {
                // Checks every TextAreaElement's edit text, whether editable or not, and returns
                // the first focused one in list order.
                if (atom instanceof TextAreaElement && ((TextAreaElement) atom).getEditText().isFocused()) {
                    return ((TextAreaElement) atom).getEditText();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 为可编辑的文本框设置焦点监听
     */
    public void setEditTextFocusListener(OnFocusChangeListener listener) {
        if (!templateAtoms.isEmpty()) {
            for (ElementTemplate atom : templateAtoms) {
                // Read-only text areas get no listener.
                if (atom instanceof TextAreaElement && atom.isEditable()) {
                    ((TextAreaElement) atom).getEditText().setOnFocusChangeListener(listener);
                }
            }

        }
    }

    //拼接所有文本框的文字
    public String getAllEditedString() {
        if (templateAtoms.isEmpty()) {
            return "";
        }

        StringBuilder all = new StringBuilder();
        for (ElementTemplate atom : templateAtoms) {
            if (atom instanceof TextAreaElement) {
                String content = ((TextAreaElement) atom).getContent();
                if (!TextUtils.isEmpty(content)) {
                    // Each non-empty text gets a leading space, so the texts "a", "" and "b" give
                    // " a b".
                    all.append(" ").append(content);
                }
            }
        }
        return all.toString();
    }

    public void clear() {
        templateAtoms.clear();
        removeAllViews();
    }

    //返回jsonarray
    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (ElementTemplate atom : templateAtoms) {
            // Every atom contributes one entry in list order, including atoms whose value is
            // empty.
            JsonUtils2.addObject(array, atom.toJson());
        }
        return array;
    }

    public List<ElementModel> toModel() {
        List<ElementModel> list = new ArrayList<>();
        for (ElementTemplate atom : templateAtoms) {
            ElementModel model = atom.toModel();
            // Atoms whose model is null are left out, so this list can be shorter than
            // templateAtoms.
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }

    //判断是否里面是空的
    public boolean isEmpty() {
        // Also true when there are no atoms at all.
        for (ElementTemplate atom : templateAtoms) {
            if (!atom.isValueEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean checkValid() {
        for (ElementTemplate atom : templateAtoms) {
            // Stops at the first required element with an empty value and shows a toast with its
            // name, so only one message appears per check.
            if (atom.getModel().isRequired() && atom.isValueEmpty()) {
                Toast.makeText(getContext(), atom.getModel().getName() + "是必填项!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public boolean checkValidAndScroll(ScrollView scrollView) {
        for (ElementTemplate atom : templateAtoms) {
            if (atom.getModel().isRequired() && atom.isValueEmpty()) {
                // Scrolls the given ScrollView to the top of the view returned by createView for
                // the first required empty element, hides its title, then shows the same toast as
                // checkValid.
                View view = atom.createView(this);
                atom.hideTitle();
                scrollView.scrollTo(0, view.getTop());
                Toast.makeText(getContext(), atom.getModel().getName() + "是必填项!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public void markAtString(List<UserMeta> dataList, List<UserMeta> removeMetaList) {
        // Does nothing unless the form has exactly one text area, following findFirstEditText.
        TextView editText = findFirstEditText();
        if (editText != null) {
            Context context = getContext();
            ContactSpanHelper.setHighlightedText(context, editText, context.getResources().getColor(R.color.replay_to_color),
                    editText.getText().toString(), dataList, removeMetaList);
        }
    }
}
