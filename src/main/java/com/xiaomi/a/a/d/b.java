/*
 * Runs submitted jobs one at a time on a single background thread fed by a blocking queue, and
 * sends a message to a Handler on the main looper before and after each job. The thread starts on
 * the first submission. When an idle timeout is set, the thread ends once the queue stays empty,
 * and the next submission starts a new one. Delayed submissions are posted through the same
 * Handler.
 */
package com.xiaomi.a.a.d;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class b {
    private Handler b_10 = null;
    private volatile boolean c_3 = false;
    private int e = 0;
    private final boolean d;
    /**
     * Current worker thread; null before the first job and after an idle exit.
     */
    private a_2 a;
    /**
     * Job the worker is handling now; volatile because the worker thread writes it.
     */
    private volatile b_2 f;

    public b() {
        this(false);
    }

    public b(boolean daemon) {
        this(daemon, 0);
    }

    public b(boolean daemon, int idleSeconds) {
        b_10 = new c(this, Looper.getMainLooper());
        this.d = daemon;
        this.e = idleSeconds;
    }

    private synchronized void a() {
        a = null;
        c_3 = true;
    }

    /**
     * Synchronized with the worker's idle check, so a job cannot be queued on a thread that has
     * just decided to exit.
     */
    public synchronized void a(b_2 pkg) {
        if (a == null) {
            a = new a_2();
            a.setDaemon(d);
            c_3 = false;
            a.start();
        }

        a.a(pkg);
    }

    public void a(b_2 pkg, long delayMills) {
        b_10.postDelayed(new d(this, pkg), delayMills);
    }

    public abstract static class b_2 {
        public abstract void b();

        public void a() {
        }

        public void c() {
        }
    }

    private class a_2 extends Thread {
        private final LinkedBlockingQueue<b_2> b_10 = new LinkedBlockingQueue<>();

        public a_2() {
            super("PackageProcessor");
        }

        public void a(b_2 pkg) {
            b_10.add(pkg);
        }

        @Override
        public void run() {
            // Poll timeout in seconds; with no idle timeout the worker wakes every second but
            // never exits.
            int ms = b.this.e > 0 ? b.this.e : 1;

            while (!b.this.c_3) {
                try {
                    b.this.f = this.b_10.poll(ms, TimeUnit.SECONDS);
                    Message msgObj;

                    if (b.this.f != null) {
                        // message 0 is posted before the job runs, message 1 after it
                        msgObj = b.this.b_10.obtainMessage(0, b.this.f);
                        b.this.b_10.sendMessage(msgObj);
                        try {
                            b.this.f.b();
                        } catch (RuntimeException ex) {
                            // Runtime exceptions from a job are caught, so one failing job does
                            // not stop the worker.
                            com.xiaomi.a.a.c.c.a(ex);
                        }
                        msgObj = b.this.b_10.obtainMessage(1, b.this.f);
                        b.this.b_10.sendMessage(msgObj);
                    } else if (b.this.e > 0) {
                        // Checking the queue again under the lock closes the gap between an empty
                        // poll and clearing the thread reference.
                        synchronized (b.this) {
                            if (this.b_10.isEmpty()) {
                                b.this.a();
                                break;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    com.xiaomi.a.a.c.c.a(e);
                }
            }

        }
    }
}
