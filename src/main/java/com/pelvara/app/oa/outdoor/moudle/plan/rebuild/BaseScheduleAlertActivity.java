/*
 * Base activity for full-screen schedule reminders: it wakes and unlocks the screen, rings the
 * default alarm sound with a repeating vibration, and shows a dialog that walks through the
 * reminded schedules. Subclasses call super.onCreate first, because it creates the player,
 * vibrator and keyguard lock that startRingAndVibrator and onDestroy use; they then create
 * alertDialog, show it and start ringing. The dialog's buttons and the back key share closeHandled
 * with the subclass's dismiss listener, so a close that calls finish itself is not finished twice.
 * onDestroy stops the sound, releases the player and restores the keyguard on every exit.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.rebuild;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

/**
 * 闹钟提醒类
 */

public abstract class BaseScheduleAlertActivity extends BaseOrientationActivity {

    public static final String SCHEDULE_DATA = "schedule_data";
    /**
     * Set true by a close path that calls finish itself; the dismiss listener a subclass attaches
     * reads it and clears it.
     */
    protected boolean closeHandled;

    protected BaseScheduleAlertActivity.ScheduleAlertDialog alertDialog;
    private KeyguardManager.KeyguardLock keyguardLock;
    private MediaPlayer ringPlayer;
    private Vibrator vibrator;//震动
    /**
     * With repeat index 2 in startRingAndVibrator, the pattern waits 700 ms, vibrates 1300 ms,
     * waits 700 ms, vibrates 1300 ms, then loops that last pair until cancel is called.
     */
    private final static long[] VIBRATE_PATTERN = new long[]{700, 1300, 700, 1300};
    private ClickCallback clickCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD    //覆盖系统锁屏
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED    //显示在系统锁屏上
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON        //使得屏幕保持开启
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);    //唤起屏幕

        KeyguardManager kgMrg = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is turned off for the whole alert; the close buttons and the back key call
        // reenableKeyguard before finish, and onDestroy calls it for any other close.
        keyguardLock = kgMrg.newKeyguardLock("");
        keyguardLock.disableKeyguard();

        // 闹钟提醒部分
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);//震动
        // The player is created once and reused; startRingAndVibrator resets it before each use
        // and onDestroy releases it.
        ringPlayer = new MediaPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            // Home and menu are reported as consumed without any other action.
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                consumed = true;
                break;
            // Back follows the same steps as the right button's final close: mark the close as
            // handled, restore the keyguard, dismiss the dialog and finish.
            case KeyEvent.KEYCODE_BACK:
                consumed = true;
                closeHandled = true;
                keyguardLock.reenableKeyguard();
                alertDialog.dismiss();
                finish();
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        // Sound and vibration stop before the player is released, because stopRingAndVibrator
        // calls isPlaying on the player.
        stopRingAndVibrator();
        ringPlayer.release();
        keyguardLock.reenableKeyguard();
        // alertDialog is still null if the subclass finished before creating it, as
        // ODPlanAlertActivity does for an empty list.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = null;
        super.onDestroy();
    }

    /**
     * 开始铃声和震动
     */
    public void startRingAndVibrator() {
        // 铃声
        try {
            // reset returns the reused player to its idle state, so setDataSource is allowed even
            // if the player was prepared before.
            ringPlayer.reset();
            ringPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            ringPlayer.prepare();
            ringPlayer.setLooping(true);
            ringPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 震动
        vibrator.vibrate(VIBRATE_PATTERN, 2);//-1 不重复 ;2 循环重复震动
        AndroidUtils.setAudioFocus(this, true);
    }

    /**
     * 停止铃声和震动
     */
    public void stopRingAndVibrator() {
        // stop is called only while playing, since the ring may never have started if loading
        // failed.
        if (ringPlayer.isPlaying()) {
            ringPlayer.stop();
        }
        vibrator.cancel();
        AndroidUtils.setAudioFocus(this, false);
    }

    /**
     * 带有即将到来日程数产生的dialog
     */
    public class ScheduleAlertDialog extends Dialog {

        @BindView(R.id.confirm_text)
        TextView schedule_content;
        @BindView(R.id.confirm_time)
        TextView schedule_time;

        @BindView(R.id.confirm_num)
        TextView schedule_num;

        @BindView(R.id.bt_right)
        TextView rightButton;

        /**
         * Mode 1 means the right button closes the alert, mode 2 means it advances to the next
         * schedule; clickRight changes 2 to 1 on reaching the last entry.
         */
        private int mode;
        private List<ODPlanModel> schedules;
        /**
         * Index of the schedule on screen; both buttons act on schedules.get(currentIndex).
         */
        private int currentIndex = 0;


        /**
         * The list must hold at least one schedule, because bindContent reads index 0 as soon as
         * the dialog is created.
         */
        public ScheduleAlertDialog(Context context, List<ODPlanModel> list, int mode) {
            super(context, R.style.Theme_at_her);
            this.mode = mode;
            this.schedules = list;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.remind_dialog_layout);
            Window window = getWindow();
            window.setWindowAnimations(R.style.Theme_animation);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.CENTER;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
            // Binding must follow setContentView, because the annotated views are looked up in the
            // layout just set and bindContent needs them.
            ButterKnife.bind(this);
            bindContent();
        }

        private void bindContent() {
            //根据不同的提醒个数显示不同的按钮名称
            if (mode == 1) {
                rightButton.setText(getString(R.string.schedule_remind_know));//操作文本
            }
            if (mode == 2) {
                rightButton.setText(getString(R.string.schedule_remind_next));
            }
            //显示日程内容
            schedule_content.setText(schedules.get(currentIndex).getContent());
            //日程时间
            String startTime = DateUtils.formatDateTime(String.valueOf(schedules.get(currentIndex).getStartAt()));
            String endTime = DateUtils.formatDateTime(String.valueOf(schedules.get(currentIndex).getEndAt()));
            schedule_time.setText(startTime + "~" + endTime);
            // INVISIBLE rather than GONE keeps the count's space, so a single-schedule dialog has
            // the same layout as a multi-schedule one.
            if (schedules.size() == 1) {
                schedule_num.setVisibility(View.INVISIBLE);
            } else {
                schedule_num.setVisibility(View.VISIBLE);
                schedule_num.setText(getString(R.string.schedule_remind_num, schedules.size()));
            }
        }

        /**
         * Restores the keyguard and hands the current schedule to the callback; it does not finish
         * the activity itself, so without a callback the alert stays open.
         */
        @OnClick(R.id.bt_left)
        public void clickLeft() {
            keyguardLock.reenableKeyguard();
            if (clickCallback != null) {
                clickCallback.onScheduleClicked(schedules.get(currentIndex));
            }
        }

        /**
         * For example, with three schedules the first click shows index 1 and the second shows
         * index 2, the last one, so the label switches and mode becomes 1; the third click closes
         * the alert.
         */
        @OnClick(R.id.bt_right)
        public void clickRight() {
            //mode为2表示两个及以上的日程需要提醒，1表示一个日程提醒
            if (mode == 2) {
                currentIndex++;
                schedule_content.setText(schedules.get(currentIndex).getContent());
                //日程时间
                String startTime = DateUtils.formatDateTime(String.valueOf(schedules.get(currentIndex).getStartAt()));
                String endTime = DateUtils.formatDateTime(String.valueOf(schedules.get(currentIndex).getEndAt()));
                schedule_time.setText(startTime + "~" + endTime);
                if (currentIndex == schedules.size() - 1) {
                    rightButton.setText(getString(R.string.schedule_remind_know));
                    mode = 1;
                }
            } else {
                // closeHandled is set before dismiss so the dismiss listener does not call finish
                // a second time.
                closeHandled = true;
                keyguardLock.reenableKeyguard();
                alertDialog.dismiss();
                finish();
            }
        }
    }

    /**
     * 提供一个回调接口获取当前activity的所需操作
     */
    public interface ClickCallback {
        void onScheduleClicked(ODPlanModel schedule);
    }

    /**
     * The callback is read only at tap time, so it can be set after the dialog is shown.
     */
    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }
}
