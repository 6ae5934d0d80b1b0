/*
 * Binds an approval field to a timestamp in milliseconds and edits it through a TimePickerDialog.
 * onModelBound turns the model value, either a Long or a numeric String, into the field value,
 * which is shown in a format chosen by the label. Tapping the field runs DateDialogCallback, which
 * remembers the current value, builds the dialog builder once and reuses it, and points it at the
 * current value or the present moment. Date-set and positive clicks store the picked time, while
 * negative clicks and cancelling restore the remembered value. The label also picks the picker's
 * column flags through getPickerFlags.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseApprovalElement;
import com.pelvara.app.oa.approval.core.ResultCallback;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.CustomDateModel;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * 文件名:com.pelvara.app.oa.approval.element.DateElement.java<br>
 * 描述:日期时间选择
 */
public class DateElement extends BaseApprovalElement {

    /**
     * Created on the first open and reused afterwards, so the settings from createDialog are
     * applied once and only the date is reset on later opens.
     */
    private TimePickerDialog.Builder dialog;

    /**
     * The value the field had when the picker last opened; cancelling the picker puts it back.
     */
    private Long valueBeforePicker;

    private TimePickerDialog.OnDateSetListener dateSetListener = new TimePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
            // The picker's months are one higher than CustomDateModel's: picker month 3 becomes 2
            // here, and createDialog adds the 1 back when seeding the picker.
            CustomDateModel dateModel = new CustomDateModel(
                    year, month - 1, day, hour, minute, second);
            setValue(dateModel.getTime());
        }
    };

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindValue(View view, Object v) {
        showDate((TextView) view, (Long) v);
    }

    @Override
    protected void bindHint(View view, String hint) {
        setHintText((TextView) view, hint);
    }

    public DateElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
    }

    @Override
    protected void initView() {
        super.initView();
        // Replaces the arrow image from the base view with the down arrow icon; hasArrow ties the
        // arrow to the editable flag.
        arrowView.setImageResource(R.drawable.down_arrow_icon);
    }

    @Override
    protected boolean hasArrow() {
        return editable;
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    protected void setHintText(TextView text, String hint) {
        text.setHint(hint);
    }

    @Override
    public boolean isRequired() {
        // A timestamp of 0 counts as empty just like null, and read-only fields never report true.
        return editable && (value == null || (Long) value == 0);
    }

    protected void showDate(TextView view, Long timestamp) {
        // Null clears the text; otherwise CustomDateModel formats the timestamp according to the
        // label, so date and datetime fields read differently.
        if (timestamp == null) {
            view.setText(null);
        } else {
            CustomDateModel dateModel = new CustomDateModel(timestamp);
            view.setText(dateModel.getDate(getLabel()));
        }
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        if (model != null && model.getValue() != null) {
            // Other value types, and an empty String, leave the current value unchanged.
            if (model.getValue() instanceof Long) {
                setValue((Long) model.getValue());
            } else if (model.getValue() instanceof String && !TextUtils.isEmpty((String) model.getValue())) {
                setValue(StringUtils.toLong((String) model.getValue()));
            }
        }
    }

    @Override
    protected ResultCallback<Long> createListener() {
        return new DateDialogCallback();
    }

    class DateDialogCallback implements ResultCallback<Long> {
        @Override
        public void onResult(Long result) {
            // The result is kept even when null, so cancelling from an empty field restores null.
            valueBeforePicker = result;
            // With no current value the picker opens at the current time.
            long newValue = result == null ? System.currentTimeMillis() : result;
            CustomDateModel dateModel = new CustomDateModel(newValue);
            if (dialog == null) {
                dialog = createDialog(dateModel);
            }
            dialog.setDateMillis(newValue);
            TimePickerDialog timePickerDialog = dialog.build();
            // The built dialog is shown only when it does not already report itself as showing.
            if (!timePickerDialog.isShowing()) {
                timePickerDialog.show();
            }
        }
    }

    private TimePickerDialog.Builder createDialog(CustomDateModel model) {
        // A null model yields a null builder; the only caller passes a freshly built model.
        return model == null ? null : new TimePickerDialog.Builder(context)
                .addFlags(getPickerFlags())
                .setYear(model.getYear())
                .setMonth(model.getMonth() + 1)
                .setDay(model.getDay())
                .setMinute(model.getMinute())
                .setSecond(model.getSecond())
                .setMinuteStep(1)
                .setDateSetListener(dateSetListener)
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        CustomDateModel dateModel = new CustomDateModel(
                                year, month - 1, day, hour, minute, second);
                        setValue(dateModel.getTime());
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    // The wheels store each date they pass through, so the negative button, and
                    // cancelling the dialog below, put back the value from before the picker
                    // opened; an empty field stays empty.
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        setValue(valueBeforePicker);
                    }
                })
                .setCancelListener(new TimePickerDialog.OnTimeCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        setValue(valueBeforePicker);
                    }
                });
    }

    //按元素类型返回选择器显示列的标志位
    private int getPickerFlags() {
        // Labels outside the switch keep 31, the same flags as datetime and hour; for example date
        // gives 7 and year_month gives 3.
        int flag = 31;
        switch (getLabel()) {
            case "date":
                flag = 7;
                break;
            case "datetime":
                flag = 31;
                break;
            case "time":
                flag = 24;
                break;
            case "year_month":
                flag = 3;
                break;
            case "day":
                flag = 71;
                break;
            case "hour":
                flag = 31;
                break;
        }
        return flag;
    }
}
