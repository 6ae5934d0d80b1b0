/*
 * Shows a report date field as a row (icon, title, required asterisk, period text) and lets the
 * user pick another day, week or month. createView builds the row once, reads the saved timestamp
 * from the model's simple content, and fills in text for the current period according to dateType.
 * When the row is editable, a click opens DateSelectActivity, and its callback updates timestamp,
 * value and the shown text. setIconRes and setDateType only take effect if they are called before
 * the first createView.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.activity.DateSelectActivity;
import com.pelvara.app.oa.report.date.DateUtils;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.ParseException;
import java.util.GregorianCalendar;

/**
 * Keeps two results apart: value is the text shown in the row, and timestamp is the milliseconds
 * value exposed by getTimestamp.
 */
public class DateFieldItem extends ElementTemplate {

    transient TextView detailView;

    transient Context context;
    transient View itemView;

    /**
     * Used only while the row is being built, so a later change does not affect an existing view.
     */
    private int iconRes = R.drawable.schedule_selector_associate_bg;
    /**
     * 1 is day, 2 is week and 3 is month, and both the initial text and the picker callback read
     * it that way; any other value shows empty text, and a picker result then parses the returned
     * text as a year-month.
     */
    private int dateType = 1;
    private String value = "";
    /**
     * Starts at the current time, so getTimestamp returns "now" until createView or a picker
     * selection replaces it.
     */
    private long timestamp = System.currentTimeMillis();

    public DateFieldItem(EModel model) {
        super(model);
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isValueEmpty() {
        // 日期始终有值，不做空判断
        return false;
    }


    /**
     * Parses the model's simple content as a long. If the content is empty, the current timestamp
     * is kept; if parsing yields 0, it becomes the current time.
     */
    private void loadTimestamp() {
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            timestamp = StringUtils.toLong(model.getSimpleContent());
        }

        // 没有时间戳则设置当前时间为时间戳
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
    }


    @Override
    public View createView(ViewGroup parent) {
        // The view is built only once, so later calls return the cached row without reloading the
        // content or recomputing the text.
        if (itemView != null) {
            return itemView;
        }

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept for showDatePicker, which starts the picker activity from this context.
        context = parent.getContext();
        itemView = inflater.inflate(R.layout.layout_detail_item_common, parent,
                false);

        // 从内容读取时间戳
        loadTimestamp();

        // loadTimestamp has already run at this point, but the text set below is still taken from
        // the current date, not from the loaded timestamp.
        ImageView titleImg = (ImageView) itemView.findViewById(R.id.item_img);
        titleImg.setImageResource(this.iconRes);

        TextView titleView = (TextView) itemView.findViewById(R.id.item_title);
        titleView.setText(model.getName());

        detailView = (TextView) itemView.findViewById(R.id.item_detail);

        // 1: 日, 2: 周, 3: 月
        switch (dateType) {
            case 1:
                value = DateUtils.formatToday() + " " + DateUtils.getTodayWeekday();
                break;

            case 2:
                // Week text is start and end joined by "-", each computed from a fresh calendar
                // set to now.
                value = DateUtils.formatWeekStart(new GregorianCalendar()) + "-"
                        + DateUtils.formatWeekEnd(new GregorianCalendar());
                break;

            case 3:
                value = DateUtils.formatCurrentMonth();
                break;

            default:
                value = "";
                break;
        }

        detailView.setText(value);

        // 星号
        View asteriskView = itemView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asteriskView.setVisibility(View.VISIBLE);
        } else {
            asteriskView.setVisibility(View.GONE);
        }

        ImageView optionIcon = (ImageView) itemView.findViewById(R.id.item_option_icon);
        optionIcon.setImageResource(R.drawable.schedule_arrow_right);
        // The click listener is the only route into showDatePicker, so context and detailView are
        // always set before the picker opens.
        if (isEditable()) {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                titleView.setHint(model.getSimpleProperty());
            }

            optionIcon.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    showDatePicker();
                }
            });
        } else {
            optionIcon.setVisibility(View.GONE);
        }

        return itemView;
    }

    @Override
    public void hideTitle() {
        // Does nothing before createView, because there is no view to shake yet.
        if (itemView != null) {
            AndroidUtils.shakeView(itemView.findViewById(R.id.items_layout));
        }
    }

    public String getValue() {
        return value;
    }

    private void showDatePicker() {
        // Passes the granularity and the currently displayed text so that the picker can start
        // from it.
        Intent intent = DateSelectActivity.getIntent(context, dateType, detailView.getText().toString().trim(), new DateSelectActivity.DateCallback() {
            @Override
            public void onDateSelected(String dateStr, String weekDay, int type) {
                // A type of -1 resets timestamp to the start of the current period: formatted
                // today, week start or current month, then parsed back into milliseconds.
                if (type == -1) {
                    switch (dateType) {
                        case 1:
                            try {
                                timestamp = StringUtils.parseChineseDate(DateUtils.formatToday());
                            } catch (ParseException e) {
                                // If parsing fails, timestamp keeps its previous value, but value
                                // and the text are still updated below.
                                e.printStackTrace();
                            }
                            break;

                        case 2:
                            try {
                                timestamp = StringUtils.parseChineseDate(DateUtils.formatWeekStart(new GregorianCalendar()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;

                        case 3:
                            try {
                                timestamp = StringUtils.parseChineseYearMonth(DateUtils.formatCurrentMonth());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    // For day and week, the weekDay argument is parsed as a full date, so a week
                    // selection stores the date it carries; for month, it is parsed as a
                    // year-month.
                    if (dateType == 1 || dateType == 2) {
                        try {
                            timestamp = StringUtils.parseChineseDate(weekDay);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            timestamp = StringUtils.parseChineseYearMonth(weekDay);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The shown text always comes from dateStr, whether or not the timestamp parse
                // succeeded.
                value = dateStr;
                detailView.setText(value);
            }
        });
        context.startActivity(intent);
    }
}
