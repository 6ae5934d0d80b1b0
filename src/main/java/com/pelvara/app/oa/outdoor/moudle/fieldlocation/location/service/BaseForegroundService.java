/*
 * Keeps a subclass in the foreground while it runs, under one notification id. onCreate resolves
 * startForeground and stopForeground by reflection, or setForeground when those are absent, and
 * stores the Method objects along with the NotificationManager. showNotification and
 * hideNotification go through startForegroundCompat and stopForegroundCompat. These call the
 * framework methods directly while useCompat is false, and use the stored Method objects only when
 * it is true. onDestroy leaves the foreground state and removes the notification, and
 * onStartCommand asks the system to restart the service after it is killed.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelvara.lib.sdk.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 兼容 startForeground / stopForeground 调用的前台服务基类
 */
public class BaseForegroundService extends Service {
    protected String TAG = getClass().getSimpleName();
    private static final Class<?>[] setForegroundParamTypes = {boolean.class};
    private static final Class<?>[] startForegroundParamTypes = {
            int.class, Notification.class
    };
    private static final Class<?>[] stopForegroundParamTypes = {boolean.class};
    private NotificationManager notificationManager;
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private boolean useCompat = false;
    /**
     * Shared by showNotification, hideNotification and onDestroy, so the notification that is
     * shown is the one removed; a subclass that changes it should do so before showNotification
     * runs.
     */
    protected int notificationId = 1;
    /**
     * These argument arrays are reused by every call, so each call overwrites their slots just
     * before invoking.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            // getMethod also finds public methods inherited from Service, so these lookups succeed
            // whenever the platform defines them; once both succeed, setForegroundMethod stays
            // null.
            startForegroundMethod = BaseForegroundService.class.getMethod("startForeground", startForegroundParamTypes);
            stopForegroundMethod = BaseForegroundService.class.getMethod("stopForeground", stopForegroundParamTypes);
            // The old setForeground API is only needed when startForeground is missing.
            return;
        } catch (NoSuchMethodException e) {
            startForegroundMethod = stopForegroundMethod = null;
        }

        try {
            setForegroundMethod = getClass().getMethod("setForeground", setForegroundParamTypes);
        } catch (NoSuchMethodException e) {
            // With none of the three methods available the service cannot enter the foreground, so
            // creation fails.
            throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }

    public void showNotification(Notification notification) {
        if (notification != null) {
            // A null notification is ignored, and the service then does not enter the foreground.
            startForegroundCompat(notificationId, notification);
        }
    }

    public void hideNotification() {
        stopForegroundCompat(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, with a null Intent when no start is pending.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown; the same notificationId is passed so the compat path
        // cancels the notification that was shown.
        stopForegroundCompat(notificationId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void invokeMethod(Method method, Object[] methodArgs) {
        try {
            // Exceptions thrown by the target arrive wrapped in InvocationTargetException; both
            // checked failures are logged and swallowed, so callers see no error.
            method.invoke(this, methodArgs);
        } catch (InvocationTargetException e) {
            Logger.error("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Logger.error("ApiDemos", "Unable to invoke method", e);
        }
    }

    void startForegroundCompat(int id, Notification notification) {
        try {
            // The reflective branch runs only when useCompat is true; otherwise startForeground is
            // called directly.
            if (useCompat) {
                if (startForegroundMethod != null) {
                    startForegroundArgs[0] = id;
                    startForegroundArgs[1] = notification;
                    invokeMethod(startForegroundMethod, startForegroundArgs);
                } else {
                    // Fall back on the old API.
                    setForegroundArgs[0] = Boolean.TRUE;
                    invokeMethod(setForegroundMethod, setForegroundArgs);
                    // setForeground takes no notification, so it is posted here after the
                    // foreground flag is set.
                    notificationManager.notify(id, notification);
                }
            } else {
                startForeground(id, notification);
            }
        } catch (Exception e) {
            // Any failure is printed and dropped, so the caller keeps running.
            e.printStackTrace();
        }
    }

    void stopForegroundCompat(int id) {
        try {
            if (useCompat) {
                if (stopForegroundMethod != null) {
                    stopForegroundArgs[0] = Boolean.TRUE;
                    invokeMethod(stopForegroundMethod, stopForegroundArgs);
                } else {
                    // Fall back on the old API.  Note to cancel BEFORE changing the
                    // foreground state, since we could be killed at that point.
                    notificationManager.cancel(id);
                    setForegroundArgs[0] = Boolean.FALSE;
                    invokeMethod(setForegroundMethod, setForegroundArgs);
                }
            } else {
                // true also removes the notification that startForeground posted.
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
