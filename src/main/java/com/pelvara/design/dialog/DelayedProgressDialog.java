/*
 * Shows a progress dialog only after a delay, so short operations finish without it flashing on
 * screen. showDelayed queues a message on a Handler, and when that message fires the handler marks
 * the dialog shown and calls show. dismiss removes any queued message and returns the dialog to
 * idle.
 */
package com.pelvara.design.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvara.lib.sdk.log.Logger;

/**
 * 延时加载progressDialog
 */
public class DelayedProgressDialog extends ProgressDialog {
    /**
     * 1 means idle, 2 means a show is queued, and 3 means shown; only the idle state accepts a new
     * delayed show.
     */
    private int state = 1;
    private static final int MSG_SHOW = 15001;
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    state = 3;
                    DelayedProgressDialog.this.show();
                    break;
            }
        }

    };

    public DelayedProgressDialog(Context context) {
        super(context);
    }

    public void showWithDefaultDelay() {
        this.showDelayed(500L);
    }

    public void showDelayed(long delayTime) {
        if (this.state == 1) {
            this.state = 2;
            this.delayHandler.sendEmptyMessageDelayed(MSG_SHOW, delayTime);
        }

    }

    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            Logger.error(e);
            this.dismiss();
        }
    }

    public void dismiss() {
        try {
            // Cancels a queued show, so dismissing before the delay ends means the dialog never
            // appears.
            this.delayHandler.removeCallbacksAndMessages((Object) null);
            this.state = 1;
            super.dismiss();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public int getState() {
        return this.state;
    }
}
