package com.qiyu.wbg;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Hands out the application context to code that has no context of its own. The running
 * Application is taken from the framework's current activity thread.
 */
public class ContextHolder {

    private static Context context;

    public static Context getContext() {
        if (context == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method currentApplication = activityThread.getMethod("currentApplication");
                Application application = (Application) currentApplication.invoke(null);
                if (application != null) {
                    context = application.getApplicationContext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context;
    }
}
