/*
 * Loads the available annual-leave or day-off limits for the leave type the user selects, and
 * checks a leave request against them. After register, EventBus delivers ItemSelectedEvent to
 * onEvent, and a type of 1 or 3 starts a request. The result is stored in vacationData, and its
 * hint text goes to the listener. validate then passes any other type, retries the load when data
 * is missing, or compares the requested duration with the available time, showing a dialog when
 * the limit is exceeded.
 */
package com.pelvara.app.oa.approval.leave;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.approval.core.ResultListener;
import com.pelvara.app.oa.approval.model.AnnualDayConfigData;
import com.pelvara.app.oa.approval.model.DayOffConfigData;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.model.VacationData;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Desc: 用于根据年假或调休配置可填写的时间范围等信息
 */
public class VacationConfig {
    private VacationData vacationData;
    private MaterialDialog dialog;
    private int leaveType;
    private boolean enabled;
    private ResultListener<String> listener;
    /**
     * True while a request is running; validate reads it so a missing-data check does not start a
     * second request.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * Set once a positive leave type arrives and never cleared afterwards.
     */
    private boolean leaveTypeSelected = false;

    public VacationConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public void register(ResultListener<String> listener){
        this.listener = listener;
        // Prevents a second registration of the same subscriber, which EventBus rejects by
        // throwing.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    public void unregister(){
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(ItemSelectedEvent event){
        if (event != null && event.item != null){
            leaveType = event.item.getHrmLeaveType();
            // leaveType is already overwritten here, so a non-positive pick makes isAnnualOrOffDay
            // false but starts no request.
            if (leaveType > 0){
                leaveTypeSelected = true;
                loadConfig(leaveType);
            }
        }
    }

    public boolean isAnnualOrOffDay(){
        return leaveTypeSelected &&
                (leaveType == 1 | leaveType == 3);
    }

    private void loadConfig(int type){
        // Does nothing when the constructor flag is false or before register; onStart fires for
        // any type, but only types 1 and 3 send a request.
        if (enabled && listener != null){
            listener.onStart();
            if (1 == type){
                loadAnnualDay();
            } else if (3 == type){
                loadOffDay();
            }
        }
    }

    private void loadAnnualDay(){
        if (listener != null){
            HashMap<String, String> map = new HashMap<>();
            // Set before the call and cleared in onFinish.
            requesting.set(true);
            PelvaraRestClient.getWithListener(this, "holidayStatistics/annualDay", map, new ResponseCallback<WbgResponse<AnnualDayConfigData>>(){

                @Override
                public void onFinish() {
                    requesting.set(false);
                    super.onFinish();
                }

                @Override
                public void onSuccess(WbgResponse<AnnualDayConfigData> response) {
                    super.onSuccess(response);
                    vacationData = response.data;
                    // The stored data then drives validate, isExceedDuration and getVacationData.
                    listener.onResult(vacationData.getAvailableTimeHint());
                }
            });
        }
    }

    private void loadOffDay(){
        if (listener != null){
            // Same in-flight flag as the annual request, so validate treats both requests alike.
            requesting.set(true);
            PelvaraRestClient.getWithListener(this, "holidayStatistics/offDay", null, new ResponseCallback<WbgResponse<DayOffConfigData>>(){

                @Override
                public void onFinish() {
                    requesting.set(false);
                    super.onFinish();
                }

                @Override
                public void onSuccess(WbgResponse<DayOffConfigData> response) {
                    super.onSuccess(response);
                    vacationData = response.data;
                    listener.onResult(vacationData.getAvailableTimeHint());
                }
            });
        }
    }

    public boolean validate(Context context, TimeGroupItemModel model){
        // Leave types other than 1 and 3 pass without any check.
        if(!isAnnualOrOffDay()){
            return true;
        } else if(vacationData == null){
            if (!requesting.get()){
                loadConfig(leaveType);
            }
            AppHelper.showToast("\u53ef\u7528\u5047\u671f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return false;
        } else {
            return checkAvailableTime(context, model);
        }
    }

    /**
     * Converts begin minus end from milliseconds into whole half-hour units by integer division,
     * then compares them with twice the day's hours; with 8 day hours, a 9-hour difference gives
     * 18 units, above 16, so the result is true. Returns false when no data is loaded.
     */
    public boolean isExceedDuration(long begin, long end){
        // 以半小时为单位的时长是否超过一天的工作时长
        return vacationData != null && (begin - end) / 1800 / 1000 > 2.0 * vacationData.getDayHours();
    }

    public VacationData getVacationData(){
        return vacationData;
    }

    /**
     * 检查请假时长是否合理
     * @param model TimeGroupItemModel  时间信息
     * @return true  合理     false   不合理
     */
    private boolean checkAvailableTime(Context context, TimeGroupItemModel model){
        // A null model or missing data counts as an unreasonable duration.
        if (model == null || vacationData == null){
            return false;
        }
        double duration;
        // Day accuracy uses the sum directly as days; otherwise the sum is hours converted to
        // days, so 12 hours with 8 day hours becomes 1.5 days.
        if (model.getAccuracy().equals("day")){
            // 天
            duration = model.getSum();
        } else {
            // 小时
            duration = model.getSum() / vacationData.getDayHours();
        }

        // A duration equal to the available time still passes; only a strictly larger one shows
        // the dialog.
        if (duration > vacationData.getAvailableTime()){
            showDialog(context, String.format("\u8bf7\u5047\u65f6\u957f\u8d85\u51fa\u53ef\u7528%s\u8303\u56f4\uff0c\u8bf7\u4fee\u6539\u8bf7\u5047\u65f6\u95f4", vacationData.getVacationName()));
            return false;
        } else {
            return true;
        }
    }

    private void showDialog(Context context, String content) {
        // One dialog is built lazily and reused; later calls only replace its content and show it
        // if it is hidden.
        if (dialog == null){
            dialog = new MaterialDialog.Builder(context)
                    .content(content)
                    .positiveText("\u786e\u5b9a")
                    .build();
        }
        dialog.setContent(content);
        if (!dialog.isShowing()){
            dialog.show();
        }
    }
}
