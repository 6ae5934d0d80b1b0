/*
 * Rate-limits repeated actions per key. Each key remembers when it last passed, and a call is
 * throttled when it comes within the interval of that time. Keys default to the calling method's
 * name, taken from the stack trace. Entries are never removed, and the list has no locking.
 */
package com.pelvara.lib.sdk.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 操作节流工具类
 */
public class ActionThrottle {

    private long interval;
    private List<ThrottleEntry> entries;

    public ActionThrottle(long interval) {
        // A negative interval becomes 0, so only calls in the same millisecond are throttled.
        this.interval = interval < 0 ? 0 : interval;
        entries = new ArrayList<>();
    }

    public ActionThrottle() {
        this(1000);
    }

    public boolean isThrottled() {
        // Index 0 is getStackTrace and 1 is this method, so index 2 is the method that called
        // isThrottled.
        return isThrottledFor(Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    public boolean isThrottledFor(Object obj) {
        String key;
        if (obj == null) {
            // A null key falls back to the name of the method that called isThrottledFor.
            key = Thread.currentThread().getStackTrace()[2].getMethodName();
        } else {
            key = obj.toString();
        }

				/* Find the last access time of the corresponding key. */
        for (ThrottleEntry entry : entries) {
            if (entry.key.equals(key)) {
                return entry.isTooSoon();
            }
        }

        // A new key starts with lastTime 0, so its first call always passes and records the time.
        ThrottleEntry entry = new ThrottleEntry(key);
        entries.add(entry);
        return entry.isTooSoon();
    }

    private class ThrottleEntry {
        private String key;
        private long lastTime = 0;

        private ThrottleEntry(String key) {
            this.key = key;
        }

        public boolean isTooSoon() {
            long currentTime = Calendar.getInstance().getTimeInMillis();

            // A throttled call leaves lastTime alone, so the window runs from the last call that
            // passed. With an interval of 1000, calls at 0, 500 and 1001 ms pass, fail and pass.
            if (currentTime - lastTime > interval) {
                lastTime = currentTime;
                return false;
            } else {
                return true;
            }
        }
    }
}
