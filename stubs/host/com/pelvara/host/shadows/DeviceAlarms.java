package com.pelvara.host.shadows;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's alarm service: an alarm goes off when the device's clock reaches it, as on a
 * device. The app's wall clock is this machine's (an RTC alarm is due when that clock passes it;
 * an ELAPSED one by the app's elapsedRealtime). Robolectric keeps the alarms of each AlarmManager
 * the app got (one per context); the device has one alarm service, so the host looks at them all.
 * A due alarm is removed and its PendingIntent is sent on the app's own context: an activity is
 * started, a broadcast sent or a service started.
 */
@Implements(AlarmManager.class)
public class DeviceAlarms extends ShadowAlarmManager {

    private static final Set<DeviceAlarms> ALL = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<DeviceAlarms, Boolean>()));

    @RealObject
    private AlarmManager real;

    public DeviceAlarms() {
        ALL.add(this);
    }

    /** A new device: the alarms an app set before are gone. */
    public static void clear() {
        for (DeviceAlarms alarms : snapshot()) {
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.operation != null) {
                    alarms.real.cancel(alarm.operation);
                }
            }
        }
    }

    /** Sends the alarms whose time has come; true when any went off. */
    public static boolean fireDue(Context app) {
        boolean fired = false;
        for (DeviceAlarms alarms : snapshot()) {
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                long now = wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
                if (alarm.operation == null || alarm.triggerAtTime > now) {
                    continue;
                }
                alarms.real.cancel(alarm.operation);
                ShadowPendingIntent pending = shadowOf(alarm.operation);
                if (pending.isActivityIntent()) {
                    app.startActivity(pending.getSavedIntent());
                } else if (pending.isBroadcastIntent()) {
                    app.sendBroadcast(pending.getSavedIntent());
                } else if (pending.isServiceIntent()) {
                    app.startService(pending.getSavedIntent());
                }
                fired = true;
            }
        }
        return fired;
    }

    private static List<DeviceAlarms> snapshot() {
        synchronized (ALL) {
            return new ArrayList<>(ALL);
        }
    }
}
