/*
 * Lets an approval form field hold a list of contact or department ids, kept as strings, and shows
 * them as readable names. The field's label decides which contact picker opens when the listener
 * from createListener fires, and the model's selectType property switches between single and
 * multiple selection. Values come in through onModelBound, which keeps only String ids and may
 * fill a scope list with default ids. They leave through the picker callback, which turns the
 * chosen Long ids back into strings. Between onInit and refresh the element is registered on the
 * EventBus, so a ContactChangedEvent re-reads the model and asks the approval layout to redraw.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalContactBook;
import com.pelvara.app.oa.approval.activity.NotifyDetailActivity;
import com.pelvara.app.oa.approval.base.BaseApprovalElement;
import com.pelvara.app.oa.approval.core.ResultCallback;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactChangedEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 文件名:com.pelvara.app.oa.approval.element.ContactElement.java<br>
 * 描述:人员/部门选择
 */
public class ContactElement extends BaseApprovalElement {

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindValue(View view, Object v) {
        showContacts((TextView) view, (List) v);
    }

    @Override
    protected void bindHint(View view, String hint) {
        setHintText((TextView) view, hint);
    }

    public ContactElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
    }

    @Override
    protected void initView() {
        super.initView();
        flashHint();
        // Read-only fields open a detail screen for the chosen ids instead of a picker; the title
        // falls back to an empty string when no display name is set.
        if (!editable) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NotifyDetailActivity.class);
                    // The value is cast to Serializable so the id list can travel as an intent
                    // extra.
                    intent.putExtra("_intent_data", (Serializable) getValue());
                    intent.putExtra("_intent_title", null == displayName ? "" : displayName);
                    context.startActivity(intent);
                }
            });
        }
    }

    private void flashHint() {
        // Only the scopeList field swaps its unit view for the notify hint text.
        if ("scopeList".equals(getLabel())) {
            unitView.setVisibility(View.GONE);
            TextView hintTv = (TextView) rootView.findViewById(R.id.element_notify_hint);
            hintTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInit() {
        // Must be paired with refresh, which unregisters; otherwise the element stays subscribed
        // to contact changes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void refresh() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean hasArrow() {
        return true;
    }

    @Override
    protected ResultCallback<List<String>> createListener() {
        return new ContactSelectCallback();
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    protected void setHintText(TextView text, String hint) {
        text.setHint(hint);
    }

    @Override
    public boolean isRequired() {
        // True only while the field is editable and holds no ids; a read-only field never reports
        // true.
        return editable && (value == null || ((List) value).isEmpty());
    }

    protected void showContacts(TextView view, List<String> ids) {
        // A null list clears the text; otherwise the ids are parsed to longs before Contact builds
        // the display string.
        if (ids == null) {
            view.setText("");
        } else {
            view.setText(Contact.buildIdsString(Contact.toLongIds(ids)));
        }
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        if (model != null) {
            // Non-String entries are dropped, so a model list of "12" and the Long 34 binds as
            // just "12".
            if (model.getValue() != null && model.getValue() instanceof List) {
                List<String> idList = new ArrayList<>();
                List value = (List) model.getValue();
                for (Object item : value) {
                    if (item instanceof String) {
                        idList.add((String) item);
                    }
                }
                setValue(idList);
            }
            // Default scope ids apply only to an editable scopeList field whose model value is
            // null or an empty list, and they replace the value set just above; the defaults come
            // from this.model while the checks read the parameter.
            if (editable && (model.getValue() == null || model.getValue() instanceof List && ((List) model.getValue()).isEmpty()) && "scopeList".equals(getLabel()) && this.model != null) {
                List<Long> defaultIds = this.model.propertiesDefaultScope(true);
                // A null or empty default list leaves the value untouched.
                if (defaultIds != null && defaultIds.size() != 0) {
                    this.setValue(Contact.toStringIds(defaultIds));
                }
            }
        }
    }

    /**
     * Ignores its result argument and opens a picker chosen by the label; labels other than
     * contactSelect, departmentSelect, org and scopeList open nothing.
     */
    private class ContactSelectCallback implements ResultCallback<List<String>> {

        @Override
        public void onResult(List<String> result) {
            ContactBookParam.SelectCallback callback = new ContactBookParam.SelectCallback() {
                @Override
                public boolean onSelect(List<Long> selected, int parentId) {
                    // Chosen ids arrive as Longs and are stored as Strings, the same shape
                    // onModelBound produces.
                    setValue(Contact.toStringIds(selected));
                    return true;
                }
            };
            //selectType 为 "0" 时单选，否则多选
            boolean isSingleSelect = false;
            String tag = getLabel();
            if (model != null && model.propertiesSelectType() != null) {
                // Only a selectType of exactly "0" means single selection; a missing selectType
                // keeps multi-select.
                isSingleSelect = model.propertiesSelectType().equals("0");
            }
            if ("contactSelect".equals(tag)) {
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("通讯录", callback);
                param.bGlobalSearch = false;
                // Single-user selection starts with no preselected ids, while the multi-select
                // branch below seeds the picker with the current value.
                if (isSingleSelect) {
                    ContactBookActivity.runActivity(context, param);
                } else {
                    param.bMultiSelect = true;
                    if (value != null) {
                        param.selectedIds = Contact.toLongIds((List<String>) value);
                    }
                    ContactBookActivity.runActivity(context, param);
                }
            } else if ("departmentSelect".equals(tag)) {
                // Both department branches build the same parameters apart from bMultiSelect, with
                // users not selectable, and open ApprovalContactBook rather than
                // ContactBookActivity.
                if (isSingleSelect) {
                    ContactBookParam param = ContactBookParam.buildDefaultParam();
                    param.title = "选择部门";
                    param.parentId = -21;
                    param.bSelectMode = true;
                    param.bUserSelectable = false;
                    param.bGlobalSearch = false;
                    param.selectDone = callback;
                    param.bMultiSelect = false;
                    if (value != null) {
                        param.selectedIds = Contact.toLongIds((List<String>) value);
                    }
                    ApprovalContactBook.runActivity(context, param);
                } else {
                    ContactBookParam param = ContactBookParam.buildDefaultParam();
                    param.title = "选择部门";
                    param.parentId = -21;
                    param.bSelectMode = true;
                    param.bUserSelectable = false;
                    param.bGlobalSearch = false;
                    param.selectDone = callback;
                    param.bMultiSelect = true;
                    if (value != null) {
                        param.selectedIds = Contact.toLongIds((List<String>) value);
                    }
                    ApprovalContactBook.runActivity(context, param);
                }
            } else if ("org".equals(tag)) {
                if (isSingleSelect) {
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("通讯录", callback);
                    // Single selection under org also lets departments be picked.
                    param.bDepartSelectable = true;
                    ContactBookActivity.runActivity(context, param);
                } else {
                    ContactBookParam param = ContactBookParam.buildMultiSelectParam("通讯录", value == null ? new ArrayList<Long>() : Contact.toLongIds((List<String>) value), callback);
                    param.parentId = -1;
                    ContactBookActivity.runActivity(context, param);
                }
            } else if ("scopeList".equals(tag)) {
                // scopeList always uses multi-select and ignores selectType; a null value starts
                // the picker with an empty selection.
                ContactBookParam param = ContactBookParam.buildMultiSelectParam("通讯录", value == null ? new ArrayList<Long>() : Contact.toLongIds((List<String>) value), callback);
                param.parentId = -1;
                ContactBookActivity.runActivity(context, param);
            }
        }
    }

    public void onEventMainThread(ContactChangedEvent event) {
        // Rebuilds the value from the model's stored list, not from the current value, again
        // keeping only String entries; the redraw event below is posted even when the model holds
        // no list.
        if (model != null && model.getValue() != null && model.getValue() instanceof List) {
            List<String> idList = new ArrayList<>();
            List value = (List) model.getValue();
            for (Object item : value) {
                if (item instanceof String) {
                    idList.add((String) item);
                }
            }
            setValue(idList);
        }
        //通知审批布局刷新
        EventBus.getDefault().post(ElementChangedEvent.buildDataChangedEvent());
    }
}
