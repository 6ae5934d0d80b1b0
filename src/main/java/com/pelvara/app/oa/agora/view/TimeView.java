/*
 * Shows an elapsed-time counter on a TextView that advances once a second from a given starting
 * value in milliseconds. start sets the starting time and prefix and replaces any running loop.
 * Each tick shows the prefix, a space and the time formatted by AgoraUtils.formatDuration, then
 * adds 1000. stop, or detaching from the window, removes the pending ticks.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvara.app.oa.agora.util.AgoraUtils;

public class TimeView extends TextView {

    private Handler handler = new Handler();

    private long time = 0;
    private String prefix;

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void start(long time) {
        // An empty prefix still leaves a leading space before the time.
        start(time, "");
    }

    public void start(long time, String prefix) {
        this.time = time;
        this.prefix = prefix;
        // Clearing earlier callbacks keeps a restart from running two loops, which would advance
        // the time twice per second.
        handler.removeCallbacksAndMessages(null);
        handler.post(new TimeRunnable());
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    public long getTime() {
        // After each tick this is already one second ahead of the text on screen.
        return time;
    }

    private class TimeRunnable implements Runnable {
        @Override
        public void run() {
            String timeStr = AgoraUtils.formatDuration(time);
            setText(prefix + " " + timeStr);
            // The count goes up by one second per tick rather than following the wall clock, so
            // any delay in the handler makes it lag.
            time += 1000;
            handler.postDelayed(this, 1000);
        }
    }
}
