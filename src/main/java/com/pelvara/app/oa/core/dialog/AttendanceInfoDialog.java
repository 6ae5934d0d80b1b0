/*
 * Shows a short message with an optional icon, which can rotate, then closes itself after a delay
 * and runs an optional callback. showDelayed shows the dialog and posts a message to the handler,
 * which dismisses the dialog and runs the callback when it handles it; cancel withdraws that
 * message first, so the callback is skipped. showAttendance builds a dialog on the top activity
 * for callers that have no context.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AppHelper;

public class AttendanceInfoDialog extends Dialog {
    private Context context;
    private int iconRes;
    private String message;

    private boolean animate;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the dialog, and the timed message is handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x1000) {
                dismiss();
                if (callback != null) {
                    callback.run();
                }
            }
        }
    };
    private Runnable callback;

    public AttendanceInfoDialog(Context context, int imgResId, String text) {
        super(context, R.style.OACustomDialogTheme);
        this.context = context;
        this.iconRes = imgResId;
        this.message = text;
    }

    /**
     * The other constructor leaves animate false, so only this one can make the icon rotate.
     */
    public AttendanceInfoDialog(Context context, int imgResId, String text, boolean animateIcon) {
        super(context, R.style.OACustomDialogTheme);
        this.context = context;
        this.iconRes = imgResId;
        this.message = text;
        this.animate = animateIcon;
    }

    /**
     * Does nothing when no activity is on top; otherwise it uses the shorter 2000 ms delay.
     */
    public static void showAttendance(String message, int iconResId, Runnable callback) {
        Activity activity = AppHelper.getTopActivity();
        if (activity != null) {
            AttendanceInfoDialog attendanceInfoDialog = new AttendanceInfoDialog(activity, iconResId, message);
            attendanceInfoDialog.setCallback(callback);
            attendanceInfoDialog.showDelayed(0);
        }
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.layout_dialog_attendance_info, null);
        setContentView(view);

        ImageView iv = (ImageView) view.findViewById(R.id.img);
        // An icon id of 0 hides the image, and the rotation below also needs a nonzero id.
        if (iconRes != 0) {
            iv.setImageResource(iconRes);
        } else {
            iv.setVisibility(View.GONE);
        }

        TextView tv = (TextView) view.findViewById(R.id.txt);
        tv.setText(wrapText(message));

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        if (iconRes != 0 && animation != null && animate) {
            animation.setInterpolator(new LinearInterpolator());
            iv.startAnimation(animation);
        }
    }

    /**
     * Messages over 20 characters get a line break every 15 characters; for 40 characters, (40 - 1)
     * / 15 = 2, so breaks go in at offset 30 and then at 15, inserting from the back so earlier
     * offsets stay valid.
     */
    private String wrapText(String text) {
        //换行
        if (text.length() > 20) {
            StringBuilder builder = new StringBuilder();
            builder.append(text);
            for (int i = (message.length() - 1) / 15;i > 0;i--) {
                builder.insert(i * 15, "\n");
            }
            text = builder.toString();
        }
        return text;
    }

    @Override
    public void show() {
        // The context is cast to Activity, so it must be one; showing is skipped while that
        // activity is finishing or when the dialog is already up.
        if (!((Activity) context).isFinishing() && !isShowing()) {
            try {
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 1 keeps the dialog up for 3500 ms and any other value for 2000 ms; the timer is posted
     * even when show did not display the dialog.
     */
    public void showDelayed(int type) {
        show();
        if (type == 1) {
            handler.sendEmptyMessageDelayed(0x1000, 3500);
        } else {
            handler.sendEmptyMessageDelayed(0x1000, 2000);
        }
    }

    /**
     * Removing the pending message means the callback never runs after a cancel, unlike a plain
     * dismiss, which leaves the timer in place.
     */
    @Override
    public void cancel() {
        if (handler != null) {
            handler.removeMessages(0x1000);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
