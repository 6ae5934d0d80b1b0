/*
 * Shows a notice model as a dialog in an activity that can appear over the lock screen and turn
 * the display on. runActivity puts the model into the intent under "bundle_key". onCreate sets the
 * window flags, disables the keyguard through a KeyguardLock, reads the model back and builds the
 * dialog in showNotice. Each of the three dialog listeners dismisses the dialog and finishes the
 * activity. The keyguard lock is re-enabled in onDestroy, and also on Back.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.base;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODNoticeModel;

public class NoticeBaseActivity extends BaseOrientationActivity {
    /**
     * Set once in onCreate from the intent, and read again by the positive-button listener when it
     * is clicked.
     */
    private ODNoticeModel notice; //消息模型
    /**
     * Created in onCreate, so onDestroy and onKeyDown rely on onCreate having run first.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    public static void runActivity(Context context, ODNoticeModel bundle) {
        if (context != null) {
            Intent intent = new Intent(context, NoticeBaseActivity.class);
            // NEW_TASK is required when the given context is not an activity, such as a service or
            // the application context; without it startActivity throws there.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The model must be Parcelable, because onCreate reads it back with getParcelableExtra
            // under this same key.
            intent.putExtra("bundle_key", bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //应用运行时，保持应用在锁屏上面
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //关闭键盘锁定
        keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("");
        // The keyguard is disabled for as long as this lock exists. It is re-enabled when the
        // screen is destroyed, however it was closed.
        keyguardLock.disableKeyguard();
        notice = getIntent().getParcelableExtra("bundle_key");
        showNotice();
    }

    private void showNotice() {
        // If the intent carried no model, no dialog is built and the activity stays open until
        // Back is pressed or it is destroyed.
        if (notice != null) {
            com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(this);
            builder.setCancelable(true);
            // With autoDismiss off, the listeners below dismiss the dialog themselves and then
            // finish the activity.
            builder.autoDismiss(false);
            String title = notice.getTitle();
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            String msg = notice.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                builder.setMessage(msg);
            }
            // Buttons are added only for non-empty labels, so a model with neither label gives a
            // dialog that closes only by cancelling, which setCancelable(true) allows.
            String position = notice.getPositionBtn();
            if (!TextUtils.isEmpty(position)) {
                builder.setPositiveButton(position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (notice.getIntent() != null) {
                            // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the
                            // target activity in the task and clears the activities above it,
                            // instead of stacking a new copy.
                            startActivity(notice.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        }
                        dialog.dismiss();
                        finish();
                    }
                });
            }
            String negative = notice.getNegativeBtn();
            if (!TextUtils.isEmpty(negative)) {
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
            // Cancelling ends the same way as the buttons do, so the activity does not stay open
            // behind a closed dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        keyguardLock.reenableKeyguard();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Home and Menu are consumed and ignored; the break leads to return true.
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back re-enables the keyguard before finishing, and onDestroy then calls
                // reenableKeyguard again.
                keyguardLock.reenableKeyguard();
                finish();
                break;
            default:
                // Any other key gets the default handling.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
