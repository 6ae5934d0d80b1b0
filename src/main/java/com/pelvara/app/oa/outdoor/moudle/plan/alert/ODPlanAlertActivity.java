/*
 * Shows an alarm-style reminder for the schedules passed in the launching intent, building on the
 * base alert activity. onCreate lets the base class prepare the window, keyguard, vibrator and
 * player first. showPlanAlert then reads the list, records each alert on a background thread,
 * opens the dialog and starts ringing. The left button's callback opens the tapped schedule's
 * detail screen and closes the activity, while other closes go through the base class or the
 * dismiss listener.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.alert;

import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvara.app.oa.outdoor.db.OdPlanAlertDao;
import com.pelvara.app.oa.outdoor.model.ODPlanAlert;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.BaseScheduleAlertActivity;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;

/**
 * 闹钟提醒类
 */

public class ODPlanAlertActivity extends BaseScheduleAlertActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlanAlert();
        // The callback is set after the dialog is shown, but it is only read when the left button
        // is tapped, so it is in place before any tap.
        setClickCallback(new ClickCallback() {
            @Override
            public void onScheduleClicked(final ODPlanModel schedule) {
                // A null schedule skips the detail screen but still closes the alert.
                if (schedule != null) {
                    ODPlanDetailActivity.runActivity(ODPlanAlertActivity.this, schedule.getId());
                }
                finish();
            }
        });
    }

    //取传过来的intent中的日程数据
    private void showPlanAlert() {
        final ArrayList<ODPlanModel> scheduleList = (ArrayList<ODPlanModel>) getIntent().getSerializableExtra(SCHEDULE_DATA);
        if (scheduleList == null || scheduleList.size() == 0) {
            finish();
            return;
        }
        // Each schedule is saved with its id and the start of the day of its start time, off the
        // UI thread so the dialog appears without waiting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ODPlanModel schedule : scheduleList) {
                    OdPlanAlertDao.getInstance().saveAlert(new ODPlanAlert(schedule.getId(), DateUtils.getStartOfDay(schedule.getStartAt())));
                }
            }
        }).start();
        // Mode 1 gives a single closing button, mode 2 a button that steps through the list; an
        // empty list already returned above, so mode ends as 1 or 2.
        int mode = 0;
        if (scheduleList.size() == 1) {
            mode = 1;
        }
        if (scheduleList.size() > 1) {
            mode = 2;
        }
        alertDialog = new ScheduleAlertDialog(this, scheduleList, mode);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        // Close paths that call finish themselves set closeHandled, so this listener finishes only
        // for other dismissals and then clears the flag for the next one.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!closeHandled) {
                    finish();
                }
                closeHandled = false;
            }
        });

        //在这加叫声提醒  vibrator
        alertDialog.show();
        startRingAndVibrator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
