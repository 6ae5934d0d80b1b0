/*
 * Shows a date and time picker set up from the page and answers with the picked moment in
 * milliseconds; the handler answers only from the positive listener.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.view.View;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 日期时间选择, 回调所选时间的毫秒数
 */
public class TimePickerHandler extends BaseHandler<TimePickerHandler.Params> {

    public TimePickerHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, final ResponseCallback callback, String action) {
        // dateMode picks the picker flags: DATE and TIME each have their own value, and anything
        // else, null included, keeps the default.
        int dateType = 31;//类型
        if ("DATE".equals(params.dateMode)) {
            dateType = 7;
        } else if ("TIME".equals(params.dateMode)) {
            dateType = 24;
        }
        // A currentDate of zero or less opens the picker at the present time.
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(mActivity)
                .addFlags(dateType)
                .setDateMillis(params.currentDate > 0 ? params.currentDate : System.currentTimeMillis());
        if (params.interval > 0) {
            // The step is taken modulo 60, e.g. an interval of 15 gives 15 and 75 also gives 15.
            builder.setMinuteStep(params.interval % 60);
        }
        // Zero means no bound, so min and max are only set when positive.
        if (params.minDate > 0) {
            builder.setMinTime(params.minDate);
        }
        if (params.maxDate > 0) {
            builder.setMaxTime(params.maxDate);
        }
        builder.setDismissOnClick(true)
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int millisecond) {
                        JSONObject data = new JSONObject();
                        // Seconds are passed as 0 and the millisecond argument is not used, so the
                        // answer carries only the picked minute.
                        JsonUtils2.putLong(data, "date", TimePickerDialog.toTimeMillis(year, month, day, hour, minute, 0));
                        callback.respond(JsResponse.success(data));
                    }
                }).build().show();
    }

    class Params {
        String dateMode;
        long currentDate;
        int interval;
        long minDate;
        long maxDate;
    }
}
