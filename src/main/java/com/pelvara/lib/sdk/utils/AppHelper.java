/*
 * Finds the process Application once by reflection when the class loads, and offers shared helpers
 * built on it. These cover resource lookups, toasts and delayed work posted to the main thread
 * through Bolts tasks, a keyed store for handing objects between callers, and one app-wide
 * progress dialog shown on the top unpaused activity. The application, the stash list and the
 * dialog are static and shared by every caller. The stash and dialog fields have no locking, and
 * the dialog methods touch views, so callers keep to the main thread.
 */
package com.pelvara.lib.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.pelvara.lib.sdk.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * 通过反射获取Application，并提供依赖它的常用操作
 */

public class AppHelper {

    /**
     * Set only by the static initializer. If both lookups fail it stays null, and getString and
     * getDimension then throw NullPointerException.
     */
    @SuppressLint("StaticFieldLeak")
    public static Application application;

    /**
     * Entries are kept in insertion order and keys may repeat. takeValue removes the oldest match
     * first.
     */
    private static ArrayList<KeyValue> pendingValues = new ArrayList<KeyValue>();

    /**
     * Holds the dialog last shown; it is cleared on dismissProgress or on cancel.
     */
    private static ProgressDialog progressDialog;

    static{
        // The throw below is caught by the same catch, so a null result from AppGlobals also falls
        // back to ActivityThread.
        try{//先从AppGlobals获取，失败时回退到ActivityThread
            Class<?> AppGlobals = Class.forName("android.app.AppGlobals");
            Method currentApplication = AppGlobals.getMethod("getInitialApplication");
            application = (Application)currentApplication.invoke(null);
            if (application == null){
                throw  new IllegalStateException("Static initialization of Applications must be on main thread.");
            }
        } catch (Exception e) {
            Logger.warn("App", "Failed to get current application from AppGlobals."
                    + e.getMessage());
            try {
                Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
                Method currentApplication = ActivityThread.getMethod("currentApplication");
                // If this lookup fails too, application stays null and only warnings are logged.
                application = (Application)currentApplication.invoke(null);
            } catch (Exception e2) {
                Logger.warn("App", "Failed to get current application from ActivityThread."
                        + e2.getMessage());
            }
        }
    }

    public static String getString(@StringRes int stringRes) {
        return application.getString(stringRes);
    }

    public static float getDimension(@DimenRes int dimenRes) {
        return application.getResources().getDimension(dimenRes);
    }

    public static void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastRes(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取当前顶层Activity
     */
    @Nullable
    public static Activity getTopActivity() {
        try {
            // Reads ActivityThread's private activity map and returns the activity of the first
            // record whose paused flag is false. When several are unpaused, the map's iteration
            // order decides. Any reflection failure, or no unpaused record, gives null.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            // 反射失败时返回null
        }
        return null;
    }

    public static void runOnUiThread(@Nullable final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // The UI executor runs the runnable on the main thread. Bolts captures any exception it
        // throws in the returned task, which is discarded here.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                runnable.run();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void runOnUiThreadDelayed(@Nullable final Runnable runnable, long timeMs) {
        if (runnable == null) {
            return;
        }
        // The continuation runs on the main thread once the delay task completes after timeMs.
        Task.delay(timeMs).continueWith(new Continuation<Void, Object>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                runnable.run();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void runOnUiThreadShortDelay(@Nullable Runnable runnable) {
        runOnUiThreadDelayed(runnable, 500);
    }

    /**
     * Null or empty keys are ignored. A stored null value can't be told apart from a missing key
     * when taken.
     */
    public static void stash(String key, Object obj){
        if(key != null && key.length() > 0){
            pendingValues.add(new KeyValue(key, obj));
        }
    }

    public static void stashByClass(Class<?> clz, Object obj){
        // Keys by the fully qualified class name, the same key takeByClass looks up.
        String key = clz.getName();
        if(key != null && key.length() > 0){
            pendingValues.add(new KeyValue(key, obj));
        }
    }

    public static Object takeByClass(Class<?> clz){
        return takeValue(clz.getName());
    }

    public static Object takeValue(String key){
        // Removes and returns the first entry with the key, so each stash is taken once. For
        // example, stash("a",1) then stash("a",2) makes takeValue("a") give 1, then 2, then null.
        for(int i = 0 ; i < pendingValues.size();i++){
            KeyValue kv = pendingValues.get(i);
            if(kv.key.equals(key)){
                pendingValues.remove(i);
                return kv.value;
            }
        }
        return null;
    }

    public static void showProgress(@Nullable String msg) {
        Activity activity = getTopActivity();
        if (activity == null) {
            return;
        }
        // A null msg shows the default text "请稍候".
        String message = msg == null ? "请稍候" : msg;
        // Dismisses any earlier dialog before replacing the reference, so dismissProgress closes
        // the one on screen.
        dismissProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        progressDialog.show();
        // Cancel can only come from the back key, since touches outside are turned off. Clearing
        // the field keeps dismissProgress from touching a dialog that is already gone.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                progressDialog = null;
            }
        });
    }

    public static void dismissProgress() {
        // A dialog that is no longer showing stays referenced until the next showProgress replaces
        // it.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Mutable pair held in pendingValues; the key is compared with equals.
     */
    static class KeyValue
    {
        public String key;
        public Object value;

        public KeyValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
