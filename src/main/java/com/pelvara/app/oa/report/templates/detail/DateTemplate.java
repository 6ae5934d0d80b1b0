/*
 * Shows a date or date-time field of a report form and keeps its value in timestamp as epoch
 * milliseconds, where zero or less means empty. createView inflates the row once and binds it
 * again on every call. Binding fills in the model preset, formats the value and, for editable
 * rows, installs a click listener that opens a cached TimePickerDialog. The picker callbacks turn
 * the chosen fields back into milliseconds through setTimestamp and show the new text.
 * getDialogType and formatDate both branch first on type "datetime" and then on getDateType, so
 * the picker mode and the shown text follow the same cases.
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
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateTimeUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.GregorianCalendar;

import org.json.JSONObject;

public class DateTemplate extends ElementTemplate {

    /**
     * Epoch milliseconds. toJson and toModel leave the value out while it is zero or negative.
     */
    protected long timestamp;

    transient View view;
    transient TimePickerDialog dialog;

    public DateTemplate(EModel e) {
        super(e);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean isValueEmpty() {
        return timestamp <= 0;
    }

    @Override
    public Object toJson() {
        JSONObject json = new JSONObject();
        // With timestamp 0, only templateNodeId is written, so an empty field carries no
        // simpleContent.
        if (timestamp > 0) {
            JsonUtils2.putLong(json, "simpleContent", timestamp);
        }
        JsonUtils2.putObject(json, "templateNodeId", model.getId());
        return json;
    }

    @Override
    public ElementModel toModel() {
        ElementModel elementModel = new ElementModel();
        if (timestamp > 0) {
            // Stored as a decimal string, which bindView reads back with StringUtils.toLong.
            elementModel.simpleContent = "" + timestamp;
        }
        elementModel.templateNodeId = model.getId();
        return elementModel;
    }

    @Override
    public View createView(ViewGroup rootView) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_detail_item_text, rootView, false);
        }
        // Binding happens on every call; a non-empty model preset only fills timestamp while no
        // value is set.
        bindView(rootView.getContext());
        return view;
    }

    @Override
    public void hideTitle(){
        if(view != null){
            AndroidUtils.shakeView(view.findViewById(R.id.title_layout));
        }
    }

    void bindView(final Context context) {
        ((TextView) view.findViewById(R.id.element_title)).setText(model.getName());
        String notifyText = model.getDescribe();
        if (!TextUtils.isEmpty(notifyText)) {
            TextView notify = (TextView) view.findViewById(R.id.element_notify_hint);
            notify.setText(notifyText);
            notify.setVisibility(View.VISIBLE);
        }

        View tvAsterisk = view.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            tvAsterisk.setVisibility(View.VISIBLE);
        } else {
            tvAsterisk.setVisibility(View.GONE);
        }

        final TextView dataView = (TextView) view.findViewById(R.id.tv_data);
        dataView.setVisibility(View.VISIBLE);
        //设置默认时间
        if (timestamp <= 0 && !TextUtils.isEmpty(model.getSimpleContent())) {
            timestamp = StringUtils.toLong(model.getSimpleContent());
        }
        if (timestamp > 0) {
            GregorianCalendar calendar = new GregorianCalendar();
            // GregorianCalendar uses the device's default time zone, so the text follows that
            // zone.
            calendar.setTimeInMillis(timestamp);
            dataView.setText(formatDate(calendar));
        }

        if (!isEditable()) {
            // Read-only rows hide the arrow and get no click listener, so the picker cannot be
            // opened from them.
            view.findViewById(R.id.element_arrow).setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                dataView.setHint(model.getSimpleProperty());
            }
            ImageView arrow = (ImageView) view.findViewById(R.id.element_arrow);
            arrow.setImageResource(R.drawable.down_arrow_icon);
            arrow.setVisibility(View.VISIBLE);
            // Each binding sets a new listener that replaces the previous one. The dialog field is
            // shared by all of them.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the first click and reused afterwards, so its start
                    // value is fixed at that moment: the stored timestamp, or the current time
                    // when none is set.
                    if (dialog == null) {
                        TimePickerDialog.OnDateSetListener dateSetListener = new TimePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int type) {
                                // The picker month is 1-based and GregorianCalendar expects a
                                // 0-based month, hence month - 1. For example, picker month 3
                                // becomes calendar month 2.
                                GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
                                setTimestamp(calendar.getTimeInMillis());
                                dataView.setText(formatDate(calendar));
                            }
                        };

                        long millis = timestamp <= 0 ? System.currentTimeMillis() : timestamp;
                        dialog = new TimePickerDialog.Builder(context)
                                .addFlags(getDialogType())
                                .setDateMillis(millis)
                                .setDateSetListener(dateSetListener)
                                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                                    @Override
                                    public void onClick(View view, int year, int month, int day, int hh, int mm, int ss, int type) {
                                        // Uses the same conversion as the date-set listener, so
                                        // both paths store and show the same value.
                                        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hh, mm, ss);
                                        setTimestamp(calendar.getTimeInMillis());
                                        dataView.setText(formatDate(calendar));
                                    }
                                })
                                .build();
                    }
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }

                }
            });
        }
    }

    /**
     * Returns the flag passed to addFlags. "datetime" fields get one value and date type 3 gets
     * another. Types 1 and 2 and any other type all share the default.
     */
    private int getDialogType() {
        if ("datetime".equals(model.getType())) {
            return 31;
        } else {
            int dateType = model.getDateType();
            switch (dateType) {
                case 1:
                    return 7;
                case 2:
                    return 7;
                case 3:
                    return 3;
                default:
                    return 7;
            }
        }
    }

    /**
     * For dateType 2, the text is the start and end of the week containing the date, joined by
     * "-". An unknown date type returns "", which leaves the view blank.
     */
    private String formatDate(GregorianCalendar calendar) {
        String result = "";
        if ("datetime".equals(model.getType())) {
            // This pattern gives zero-padded year, month and day plus hours and minutes. Type 1
            // below drops the padding and adds the short weekday name.
            result = DateTimeUtils.formatTime(calendar.getTimeInMillis(), "yyyy年MM月dd日 HH:mm");
        } else {
            int dateType = model.getDateType();
            switch (dateType) {
                case 1:
                    result = DateTimeUtils.formatTime(calendar.getTimeInMillis(), "yyyy年M月d日");
                    result += " " + DateTimeUtils.getWeekdayShortName(calendar.getTimeInMillis());
                    break;
                case 2:
                    result = com.pelvara.app.oa.report.date.DateUtils.formatWeekStartOf(calendar.getTime());
                    result += "-" + com.pelvara.app.oa.report.date.DateUtils.formatWeekEndOf(calendar.getTime());
                    break;
                case 3:
                    result = DateTimeUtils.formatTime(calendar.getTimeInMillis(), "yyyy年M月");
                    break;
            }
        }
        return result;
    }
}
