/*
 * Binds an approval field to a list of SelectData choices, each pointing by index into the option
 * list held in propertyItems. onModelBound converts whatever list the model stores into
 * SelectData, and showSelectedItems renders the choices as HTML with user-entered text underlined.
 * Editing goes through GeneralSelectActivity, and its answer comes back as a SelectEvent on the
 * EventBus, which onEvent accepts only when the key matches this element's id. The element is
 * subscribed between onInit and refresh, so those two calls must come in pairs.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.GeneralSelectActivity;
import com.pelvara.app.oa.approval.base.BaseApprovalElement;
import com.pelvara.app.oa.approval.core.ResultCallback;
import com.pelvara.app.oa.approval.event.SelectEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.app.oa.approval.util.ApprovalSelectionUtil;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 文件名:com.pelvara.app.oa.approval.element.SelectElement.java<br>
 * 描述:下拉选择器
 */
public class SelectElement extends BaseApprovalElement {

    /**
     * Read from the model in the constructor and, if still null, read again the first time
     * non-null choices are shown.
     */
    private List<ElementPropertyItem> propertyItems;

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindValue(View view, Object v) {
        showSelectedItems((TextView) view, (List) v);
    }

    @Override
    protected void bindHint(View view, String hint) {
        setHintText((TextView) view, hint);
    }

    public SelectElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        if (this.model != null) {
            propertyItems = this.model.propertiesItems();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        EventBus.getDefault().register(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean hasArrow() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        if (!editable) {
            // Read-only fields still open the select screen, passing the current value and false;
            // editable fields go through SelectResultCallback, which passes true.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralSelectActivity.navGeneralSelectActivity(context,
                            propertyItems, (List<SelectData>) value, getLabel(), id, false, displayName);
                }
            });
        }
        ((TextView) contentView).setSingleLine(false);
    }

    public void onEvent(SelectEvent event) {
        // Events for other select fields share the bus, so the key check keeps their data out of
        // this element.
        if (event.getKey().equals(id)) {
            setValue(event.getData());
        }
    }

    @Override
    protected ResultCallback<List<SelectData>> createListener() {
        return new SelectResultCallback();
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    protected void setHintText(TextView text, String hint) {
        text.setHint(hint);
    }

    @Override
    public boolean isRequired() {
        // True only while editable with no choices; read-only fields never report true.
        return editable && (value == null || ((List) value).isEmpty());
    }

    @Override
    protected boolean isValid() {
        boolean bSuccess = true;
        // Fails only when the list is empty and the required flag is set, showing the quoted
        // display name before the required message.
        if (((List) value).isEmpty() && required) {
            bSuccess = false;
            showError("\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg));
        }
        return bSuccess;
    }

    protected void showSelectedItems(TextView view, List<SelectData> datas) {
        if (datas == null) {
            view.setText(null);
        } else {
            //构造时可能尚未取到选项，此处补取
            if (propertyItems == null && model != null) {
                propertyItems = model.propertiesItems();
            }
            // With empty add-input text, choices at index 0 labelled A and index 2 labelled B with
            // content x render as A、B<u>x</u>.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < datas.size(); ++i) {
                SelectData selectData = datas.get(i);
                // Items that are null, have an index outside the option list, or point to a null
                // option are skipped.
                if (selectData != null && propertyItems != null && selectData.getIndex() >= 0 && selectData.getIndex() < propertyItems.size() && propertyItems.get(selectData.getIndex()) != null) {
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    String label = propertyItems.get(selectData.getIndex()).getValue();
                    if (label != null && !TextUtils.isEmpty(label)) {
                        builder.append(propertyItems.get(selectData.getIndex()).getValue());
                    }
                    if (!TextUtils.isEmpty(selectData.getContent())) {
                        // User content is HTML-escaped so characters such as < show literally and
                        // add no markup when Html.fromHtml parses the string.
                        builder.append("<u>").append(TextUtils.htmlEncode(selectData.getContent())).append("</u>");
                    }
                    builder.append(propertyItems.get(selectData.getIndex()).getAddInputText());
                }
            }
            view.setText(Html.fromHtml(builder.toString()));
        }
    }

    private class SelectResultCallback implements ResultCallback<List<SelectData>> {

        @Override
        public void onResult(List<SelectData> result) {
            // Opens the select screen seeded with the option list and result, with the flag true
            // here and false for read-only clicks in initView.
            GeneralSelectActivity.navGeneralSelectActivity(context,
                    propertyItems, result, getLabel(), id, true, displayName);
        }
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        List<SelectData> datas = new ArrayList<>();
        // Integers and numeric Strings become index-only choices and Maps go through the Map
        // constructor, so a list of "2" and 0 binds as indexes 2 and 0; other item types are
        // dropped.
        if (model != null && model.getValue() != null && model.getValue() instanceof List) {
            List unknowItems = (List) model.getValue();
            datas = new ArrayList<>();
            for (Object item : unknowItems) {
                if (item instanceof SelectData) {
                    datas.add((SelectData) item);
                } else if (item instanceof Integer) {
                    datas.add(new SelectData((Integer) item));
                } else if (item instanceof String) {
                    datas.add(new SelectData(StringUtils.toInt((String) item)));
                } else if (item instanceof Map) {
                    datas.add(new SelectData((Map) item));
                }
            }
        } else if (required) {
            datas = ApprovalSelectionUtil.getSelectedData(this.model);
        }
        setValue(datas);
    }
}
