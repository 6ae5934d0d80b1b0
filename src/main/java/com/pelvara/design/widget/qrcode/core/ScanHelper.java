package com.pelvara.design.widget.qrcode.core;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.WindowManager;

/**
 * What the scanning screen does around the scanner: the screen stays on while it scans, and a
 * short vibration tells that a code was read.
 */
public class ScanHelper {

    private static final long VIBRATE_MILLIS = 200;

    private final Activity activity;

    public ScanHelper(Activity activity) {
        this.activity = activity;
    }

    public void open() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void close() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onScanned() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}
