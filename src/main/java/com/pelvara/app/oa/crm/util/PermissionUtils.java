/*
 * Wraps permission checks and requests: hasPermissions reports whether every permission in the
 * array is granted, and requestPermissions passes the request straight to ActivityCompat.
 */
package com.pelvara.app.oa.crm.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * 快捷处理一下权限
 */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean isAvailable = true;
        for (String permission : permissions) {
            // The non-short-circuit & still checks every permission after one fails. An empty
            // array returns true.
            isAvailable = isAvailable & AndroidUtils.checkPermission(context, permission);
        }
        return isAvailable;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

}
