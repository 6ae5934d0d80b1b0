/*
 * Shows a wake-up alarm for schedules that are due. onCreate turns the screen on and disables the
 * keyguard. showAlerts reads the ScheduleData list from the intent, saves an alert record per
 * schedule on a background thread, shows the dialog and starts a looping alarm tone with
 * vibration. The dialog steps through the schedules with its right button, and its left button
 * opens the current one's detail. Each exit re-enables the keyguard and finishes, and
 * dismissedByButton keeps the dismiss listener from doing that a second time. onDestroy stops the
 * sound and vibration and releases the player.
 */
package com.pelvara.app.oa.calendar.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.db.ScheduleAlertDao;
import com.pelvara.app.oa.calendar.model.ScheduleAlert;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAlertActivity extends BaseActivity {
    public static final String SCHEDULE_DATA = "schedule_data";
    /**
     * Disabled in onCreate and re-enabled on every exit path below, so the lock screen comes back
     * once the alarm is closed.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private Vibrator vibrator;   // 震动对象
    private MediaPlayer mediaPlayer; //播放对象，响铃和播放音频
    /**
     * Android reads this as off/on durations in milliseconds: wait 700, vibrate 1300, wait 700,
     * vibrate 1300.
     */
    private static final long[] VIBRATE_PATTERN = {700, 1300, 700, 1300};

    private ScheduleAlertDialog alertDialog;

    /**
     * Set to true by any path that re-enables the keyguard and finishes before calling dismiss.
     * The dismiss listener checks it and then resets it to false.
     */
    private boolean dismissedByButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mediaPlayer = new MediaPlayer();
        showAlerts();
    }

    private void showAlerts() {
        // A missing or empty list gives no dialog, no sound and no saved records. The keyguard is
        // restored and the screen closes at once.
        ArrayList<ScheduleData> scheduleDataList = (ArrayList<ScheduleData>) getIntent().getSerializableExtra(SCHEDULE_DATA);
        if (scheduleDataList == null || scheduleDataList.size() == 0) {
            keyguardLock.reenableKeyguard();
            finish();
            return;
        }

        // 在后台线程中保存每条日程的提醒记录
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ScheduleData data : scheduleDataList) {
                    // The record pairs the schedule id with the start of the day on which the
                    // schedule begins.
                    long time = com.pelvara.app.oa.calendar.manager.DateUtils.startOfDay(data.getStartAt());
                    ScheduleAlert scheduleAlert = new ScheduleAlert(data.getId(), time);
                    ScheduleAlertDao.getInstance().saveAlert(scheduleAlert);
                }
            }
        }).start();

        // After the empty check above, the value is always 1 or 2. It selects the right button's
        // label and behaviour in the dialog.
        int alertMode = 0;   //1、一个日程 2、多个日程
        if (scheduleDataList.size() == 1) alertMode = 1;
        if (scheduleDataList.size() > 1) alertMode = 2;

        alertDialog = new ScheduleAlertDialog(ScheduleAlertActivity.this, scheduleDataList, alertMode);
        // Back may cancel the dialog, but a touch outside it does not.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal that no button path flagged, such as a cancel, still restores the
                // keyguard and closes the activity.
                if (!dismissedByButton) {
                    keyguardLock.reenableKeyguard();
                    finish();
                }
                dismissedByButton = false;
            }
        });
        alertDialog.show();
        // Sound and vibration start only once the dialog is on screen.
        startRingAndVibrator();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key. Menu and Home are swallowed, Back closes the alarm, and
        // any other key is passed to the base class.
        boolean dealt = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
                break;
            case KeyEvent.KEYCODE_BACK:
                // Flagged before dismiss so that the listener does not repeat the re-enable and
                // finish done here.
                dismissedByButton = true;
                this.keyguardLock.reenableKeyguard();
                alertDialog.dismiss();
                finish();
                break;
            default:
                dealt = super.onKeyDown(keyCode, event);
                break;
        }
        return dealt;
    }

    @Override
    protected void onDestroy() {
        stopRingAndVibrator();
        // Release comes after the stop, and the player cannot be used after it.
        mediaPlayer.release();
        super.onDestroy();
    }

    public void startRingAndVibrator() {
        try {
            // 播放默认的闹钟铃声
            mediaPlayer.reset();
            mediaPlayer.setDataSource(ScheduleAlertActivity.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Repeat index 2 makes the pattern loop from its second wait-and-vibrate pair until cancel
        // is called.
        vibrator.vibrate(VIBRATE_PATTERN, 2);
        AndroidUtils.setAudioFocus(this, true);
    }

    public void stopRingAndVibrator() {
        // Stop is called only while the tone is playing, for example not when prepare failed.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        vibrator.cancel();
        AndroidUtils.setAudioFocus(this, false);
    }


    /**
     * An inner class, so it shares the activity's keyguardLock, dismissedByButton and alertDialog,
     * and closes the activity itself.
     */
    public class ScheduleAlertDialog extends Dialog {
        @BindView(R.id.confirm_text)
        TextView schedule_content;
        @BindView(R.id.confirm_time)
        TextView schedule_time;
        @BindView(R.id.confirm_num)
        TextView schedule_num;
        @BindView(R.id.bt_right)
        TextView rightButton;// 为“确定”或“下一个”

        /**
         * Starts at 2 when there are several schedules and switches to 1 once the last one is
         * shown, so the next right click closes.
         */
        private int alertMode;
        /**
         * Index of the schedule now shown. It only moves forward, through clickRight.
         */
        private int currentIndex = 0;
        private List<ScheduleData> scheduleList;

        public ScheduleAlertDialog(Context context, List<ScheduleData> scheduleList, int alertMode) {
            super(context, R.style.Theme_at_her);
            this.alertMode = alertMode;
            this.scheduleList = scheduleList;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.remind_dialog_layout);
            Window window = getWindow();
            window.setWindowAnimations(R.style.Theme_animation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            // Binding must follow setContentView so that the ids resolve in the inflated layout.
            ButterKnife.bind(this);
            updateContent();
        }

        /**
         * Fills the views for the schedule at currentIndex. The time is shown as "start~end", each
         * part passed through formatTodayOrDateTime as a string. The count line shows the total
         * number of schedules and is hidden, while still taking its space, for a single one.
         */
        private void updateContent() {
            if (alertMode == 1) {
                rightButton.setText(getString(R.string.schedule_remind_know));
            }
            if (alertMode == 2) {
                rightButton.setText(getString(R.string.schedule_remind_next));
            }

            schedule_content.setText(scheduleList.get(currentIndex).getContent());
            String start_date = DateUtils.formatTodayOrDateTime(String.valueOf(scheduleList.get(currentIndex).getStartAt()));
            String end_date = DateUtils.formatTodayOrDateTime(String.valueOf(scheduleList.get(currentIndex).getEndAt()));
            schedule_time.setText(start_date + "~" + end_date);

            if (scheduleList.size() == 1) {
                schedule_num.setVisibility(View.INVISIBLE);
            } else {
                schedule_num.setVisibility(View.VISIBLE);
                schedule_num.setText(getString(R.string.schedule_remind_num, scheduleList.size()));//多个更新信息
            }
        }

        @OnClick(R.id.bt_left)
        public void clickLeft() {
            // Restores the keyguard, opens the current schedule's detail, then flags the dismissal
            // and closes, so the listener does nothing more.
            keyguardLock.reenableKeyguard();
            ScheduleDetailActivity.navScheduleDetailActivity(ScheduleAlertActivity.this, scheduleList.get(currentIndex));
            dismissedByButton = true;
            alertDialog.dismiss();
            finish();
        }

        @OnClick(R.id.bt_right)
        public void clickRight() {
            // Example with three schedules. The first click moves to index 1. The second moves to
            // index 2, which equals size - 1, so the label changes and alertMode becomes 1. The
            // third click takes the branch below and closes.
            if (alertMode == 2) {
                currentIndex++;
                schedule_content.setText(scheduleList.get(currentIndex).getContent());
                String start_date = DateUtils.formatTodayOrDateTime(String.valueOf(scheduleList.get(currentIndex).getStartAt()));
                String end_date = DateUtils.formatTodayOrDateTime(String.valueOf(scheduleList.get(currentIndex).getEndAt()));
                schedule_time.setText(start_date + "~" + end_date);

                if (currentIndex == scheduleList.size() - 1) {
                    rightButton.setText(getString(R.string.schedule_remind_know));
                    alertMode = 1;
                }
            } else {
                // Flagged first so that the dismiss listener does not re-enable the keyguard and
                // finish a second time.
                dismissedByButton = true;
                keyguardLock.reenableKeyguard();
                alertDialog.dismiss();
                finish();
            }
        }
    }

}
