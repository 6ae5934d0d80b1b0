/*
 * Animates "loading" text on a TextView: the given prefix followed by zero to three dots, changing
 * once a second. start sets the prefix and replaces any running loop with a new DotsRunnable on
 * the view's Handler. stop, or detaching from the window, removes every pending callback.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class LoadingView extends TextView {

    /**
     * A Handler built with no Looper argument uses the looper of the thread that creates the view,
     * so the ticks run on that thread.
     */
    private Handler handler = new Handler();

    private String prefix;

    /**
     * Cycles through 1 to 4 and returns to 0 after 4; start does not reset it, so a restart
     * resumes partway through the cycle.
     */
    private int count = 0;

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void start(String prefix) {
        this.prefix = prefix;
        // Earlier callbacks are removed first, so calling start twice without stop keeps a single
        // loop running.
        handler.removeCallbacksAndMessages(null);
        handler.post(new DotsRunnable());
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the callbacks on detach stops the loop from updating a view that is no longer
        // shown.
        handler.removeCallbacksAndMessages(null);
    }

    private class DotsRunnable implements Runnable {
        @Override
        public void run() {
            // Trace: ticks 1 to 4 show the prefix with "", ".", ".." and "..." after it. Tick 4
            // resets the count, so the fifth tick shows the bare prefix again, giving a
            // four-second cycle.
            count++;
            if (count == 1) {
                setText(prefix);
            }
            if (count == 2) {
                setText(prefix + ".");
            }
            if (count == 3) {
                setText(prefix + "..");
            }
            if (count == 4) {
                setText(prefix + "...");
                count = 0;
            }
            // The runnable reschedules itself; only removeCallbacksAndMessages ends the loop.
            handler.postDelayed(this, 1000);
        }
    }
}
