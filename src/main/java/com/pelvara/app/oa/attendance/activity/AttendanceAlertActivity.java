/*
 * Shows a full-screen attendance reminder that wakes the device and appears over the lock screen.
 * onCreate sets window flags and disables the keyguard, then builds a non-cancelable dialog whose
 * text depends on the IS_START extra. Both dialog buttons and the cancel listener stop the ringing
 * and finish; the positive one first opens AttendanceActivity. The keyguard is re-enabled in
 * onDestroy and also on the Back key.
 */
package com.pelvara.app.oa.attendance.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

/**
 * 默认考勤打卡提醒
 */
public class AttendanceAlertActivity extends BaseActivity {

    /**
     * Kept in a field so that onKeyDown can dismiss it before finishing.
     */
    private AlertDialog alertDialog;
    /**
     * Intent extra key for a boolean: true, or no extra at all, selects the start-of-work message;
     * false selects the end-of-work one.
     */
    public static final String IS_START = "isStart";
    /**
     * Disabled in onCreate and re-enabled both on Back and in onDestroy, so leaving the activity
     * either way restores the lock screen.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags turn the screen on, keep it on, and let the window show over and dismiss the
        // lock screen, so the reminder is visible without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("");

        // Keeps the keyguard off while the reminder shows; closing the screen turns it on again.
        keyguardLock.disableKeyguard();
        showAlertDialog();
    }

    private void showAlertDialog() {
        // Example: an intent built without IS_START reads the default true, so the first
        // (start-of-work) message is shown.
        boolean isStart = getIntent().getBooleanExtra(IS_START, true);
        String message = isStart ? "要上班了，别忘了考勤打卡哦" : "已经下班了，别忘了考勤打卡哦";
        // setCancelable(false) keeps Back and outside touches from closing the dialog, so the
        // buttons are the normal way out.
        alertDialog = new AlertDialog.Builder(AttendanceAlertActivity.this, R.style.Attendance_Dialog)
                .setTitle("提醒")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("立即打卡", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRingAndVibrator();
                        Intent intent = new Intent(AttendanceAlertActivity.this, AttendanceActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRingAndVibrator();
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopRingAndVibrator();
                        finish();
                    }
                }).create();
        alertDialog.show();
        // Ringing starts only after the dialog is visible; each path that closes it calls
        // stopRingAndVibrator first.
        startRingAndVibrator();
    }

    @Override
    protected void onDestroy() {
        stopRingAndVibrator();
        // Runs on every exit, including after the button handlers call finish(), so the keyguard
        // disabled in onCreate is always re-enabled.
        keyguardLock.reenableKeyguard();
        super.onDestroy();
    }

    public void startRingAndVibrator() {
    }

    public void stopRingAndVibrator() {
    }

    /**
     * 仅保留返回键功能
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and Menu are consumed by returning true; any other key falls through to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                keyguardLock.reenableKeyguard();
                // The dialog is dismissed before finish() so its window is not left attached to a
                // finishing activity.
                alertDialog.dismiss();
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
