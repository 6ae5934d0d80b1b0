/*
 * A single-choice form item whose value is an Integer index into the model's property items,
 * displayed as that item's text. The click callback branches on the label. For "radio" it opens
 * GeneralSelectActivity with the current choice. For "select" it shows a wheel picker dialog that
 * is built once and then reused. onEvent accepts a SelectEvent only when its key matches this
 * element's id. onInit registers on EventBus and, after 200 ms, posts an ItemSelectedEvent for the
 * current index; refresh unregisters. A value of -1 marks an optional item left unchosen.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.approval.activity.GeneralSelectActivity;
import com.pelvara.app.oa.approval.base.BaseApprovalElement;
import com.pelvara.app.oa.approval.core.ResultCallback;
import com.pelvara.app.oa.approval.event.SelectEvent;
import com.pelvara.app.oa.approval.leave.ItemSelectedEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.app.oa.core.dialog.WheelPickerDialog;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择项
 */
public class SelectElement2 extends BaseApprovalElement {
    /**
     * Read from the model in the constructor, and read again in bindSelectedIndex if it is still
     * null.
     */
    private List<ElementPropertyItem> items;
    /**
     * Built on the first "select" click and kept, so its option list and starting index are fixed
     * from then on.
     */
    private WheelPickerDialog dialog;


    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindValue(View view, Object value) {
        // The value must be an Integer or null; any other type makes this cast throw.
        bindSelectedIndex((TextView) view, (Integer) value);
    }

    @Override
    protected void bindHint(View view, String hint) {
        setHintText((TextView) view, hint);
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        TextView textView = createTextView(context);
        textView.setSingleLine(false);
        return textView;
    }

    public SelectElement2(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        items = model.propertiesItems();
    }

    @Override
    public boolean isRequired() {
        // Returns true only while the element is editable and no choice exists, meaning the value
        // is null or -1.
        return editable &&
                (value == null || (Integer) value == -1);
    }

    private class OptionClickCallback implements ResultCallback<Integer> {
        @Override
        public void onResult(Integer index) {
            if ("radio".equals(getLabel())) {
                List<SelectData> selectDataList = new ArrayList<>();
                if (index != null) {
                    // A null index sends an empty selection list, so the screen opens with nothing
                    // preselected.
                    selectDataList.add(new SelectData(index));
                }
                GeneralSelectActivity.navGeneralSelectActivity(
                        context, items, selectDataList, getLabel(), id, true, displayName);
            } else if ("select".equals(getLabel())) {
                // A null or negative value falls back to 0, and that index is stored before the
                // dialog shows. For example, a value of -1 becomes 0, so opening the picker
                // already selects the first entry.
                int selectedIndex = value != null && (Integer) value >= 0 ? (Integer) value : 0;
                SelectElement2.this.setValue(selectedIndex);
                if (dialog == null) {
                    List<String> pickerValues = new ArrayList<>();
                    // Null items get an empty entry here, so picker positions keep matching item
                    // indexes whenever nulls are present.
                    for (ElementPropertyItem item : items) {
                        if (item != null) {
                            pickerValues.add(item.getValue());
                        } else {
                            pickerValues.add("");
                        }
                    }
                    // Only the first opening decides the dialog's starting index; later clicks
                    // reuse this dialog unchanged.
                    dialog = createDialog(pickerValues, selectedIndex);
                    dialog.setCanceledOnTouchOutside(true);
                }
                // Avoids calling show on a dialog that is already visible.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected ResultCallback<Integer> createListener() {
        return new OptionClickCallback();
    }

    @Override
    public void onInit() {
        super.onInit();
        EventBus.getDefault().register(this);
        // Runs on the UI thread after 200 ms. notifyItemSelected drops an out-of-range index such
        // as -1.
        AppHelper.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (value != null) {
                    notifyItemSelected((Integer) value, items);
                }
            }
        }, 200L);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Pairs with the register call in onInit, so a refreshed element stops receiving
        // SelectEvent.
        EventBus.getDefault().unregister(this);
    }

    protected void setHintText(TextView textView, String hint) {
        textView.setHint(hint);
    }

    protected void bindSelectedIndex(TextView textView, Integer value) {
        // The text is cleared for a null index, for an index outside items, and for a null item at
        // that index.
        if (value == null) {
            textView.setText(null);
        } else {
            if (items == null && model != null) {
                items = model.propertiesItems();
            }
            if (items != null && value >= 0 && value < items.size()
                    && items.get(value) != null) {
                textView.setText(items.get(value).getValue());
            } else {
                textView.setText(null);
            }
        }
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        if (model == null) {
            return;
        }
        // A String value becomes -1 when the item is optional and the string is empty; otherwise
        // it is parsed with StringUtils.toInt. An Integer value is taken as is, and any other type
        // leaves the value untouched.
        if (model.getValue() != null) {
            if (model.getValue() instanceof String) {
                if (!required && TextUtils.isEmpty((String) model.getValue())) {
                    //非必填项默认时候，初始化value值为-1,不传
                    setValue(-1);
                } else {
                    setValue(StringUtils.toInt((String) model.getValue()));
                }
            } else if (model.getValue() instanceof Integer) {
                setValue((Integer) model.getValue());
            }
        } else {
            // With no model value, the propertiesValue default is applied only to required items.
            if (required && !TextUtils.isEmpty(model.propertiesValue())) {
                setValue(StringUtils.toInt(model.propertiesValue()));
            }
        }
    }

    @Override
    protected boolean hasArrow() {
        return editable;
    }

    public void onEvent(SelectEvent event) {
        // Events for other ids are ignored. Missing or empty data, or a null first entry, clears
        // the value to null.
        if (event != null && TextUtils.equals(event.getKey(), id)) {
            if (event.getData() != null && event.getData().size() != 0 ) {
                if (event.getData().get(0) != null) {
                    setValue(((SelectData) event.getData().get(0)).getIndex());
                } else {
                    setValue(null);
                }
            } else {
                setValue(null);
            }
        }
    }

    // 通知Item选择变化
    private void notifyItemSelected(int index, List<ElementPropertyItem> items) {
        // Posts nothing when there are no items or the index is outside the list, for example -1
        // or the list size.
        if (items != null && index >= 0 && index < items.size()) {
            ElementPropertyItem item = items.get(index);
            EventBus.getDefault().post(new ItemSelectedEvent(item));
        }
    }

    private WheelPickerDialog createDialog(List<String> list, int index) {
        String[] values = new String[list.size()];
        WheelPickerDialog dialog = new WheelPickerDialog(context, list.toArray(values), index);
        dialog.setListener(new WheelPickerDialog.WheelSelectListener() {
            @Override
            public void onValueSelected(String value) {
                // An empty pick stores -1. Otherwise the returned string is converted with
                // StringUtils.toInt, then stored and announced as the index.
                if (value == null || TextUtils.isEmpty(value)) {
                    setValue(-1);
                } else {
                    setValue(StringUtils.toInt(value));
                    notifyItemSelected(StringUtils.toInt(value), items);
                }
            }
        });
        return dialog;
    }
}
