/*
 * Answers whether the app may draw over other apps, picking a check by Android version. From 6.0
 * it calls Settings.canDrawOverlays by reflection. Before that it asks AppOpsManager about the
 * overlay op, and before 4.4 it simply grants.
 */
package com.pelvara.app.oa.agora.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class OverlayPermission {

    private static final String logTag = OverlayPermission.class.getSimpleName();

    /**
     * Check whether the app can draw overlays
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? canDrawOverlaysLegacy(context) : canDrawOverlaysReflect(context);
    }

    /**
     * 6.0+
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean canDrawOverlaysReflect(Context context) {
        // Starts true, so a failed reflective call reports the permission as granted.
        Boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method method = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                flag = (Boolean)method.invoke(null, context);
            } catch (Exception e) {
                Log.e(logTag, Log.getStackTraceString(e));
            }
        }
        return flag;
    }

    /**
     * Check if the app can draw overlays before SDK 23
     */
    private static boolean canDrawOverlaysLegacy(Context context) {
        // Before 4.4 there is no app-op check, so the permission counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return checkAppOp(context, 24);
    }

    /**
     * Check app op
     * @param op 24:OP_SYSTEM_ALERT_WINDOW(android.permission.SYSTEM_ALERT_WINDOW)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> aClass = appOpsMgr.getClass();
                // checkOp(int, int, String) is looked up on the runtime class by reflection.
                Method checkOpMethod = aClass.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid.
                Object result = checkOpMethod.invoke(appOpsMgr, op, Binder.getCallingUid(), context.getPackageName());
                int res = (Integer) result;
                Log.d(logTag, "0 invoke " + res);
                // Only MODE_ALLOWED counts; ignored, errored or default modes give false.
                return res == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Log.d(logTag, e.toString());
            }
        } else {
            Log.d(logTag, "Below API 19 cannot invoke!");
        }
        // Reached after a failed reflective call or below 4.4, so both report no permission.
        return false;
    }

}
