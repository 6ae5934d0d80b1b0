/*
 * Builder that collects permissions and callbacks; execute then either answers at once or launches
 * PermissionActivity. Both callbacks live on one PermissionResultReceiver bound to the main
 * looper, so results from the activity arrive on the main thread. With no callback set, the
 * request is launched with no receiver and its outcome is only broadcast.
 */
package com.pelvara.app.oa.runtimepermission;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PermissionRequest {
    private Context context;
    private int requestCode;
    private Set<String> permissions;
    private PermissionResultReceiver receiver;
    private Bundle data;


    public PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest create(Context context) {
        return new PermissionRequest(context);
    }



    /**
     * Replaces any earlier set rather than adding to it, and duplicate names collapse.
     */
    public PermissionRequest withPermissions(String...permissions) {
        this.permissions = new HashSet<>();
        Collections.addAll(this.permissions, permissions);
        return this;
    }


    /**
     * The first callback set creates the shared receiver and later calls reuse it, so setting both
     * callbacks fills one receiver.
     */
    public PermissionRequest withGrantedCallback(PermissionGrantedCallback grantedCallback) {
        if (receiver == null) {
            receiver = new PermissionResultReceiver(new Handler(Looper.getMainLooper()));
        }
        receiver.setGrantedCallback(grantedCallback);
        return this;
    }

    public PermissionRequest withDeniedCallback(PermissionDeniedCallback deniedCallback) {
        if (receiver == null) {
            receiver = new PermissionResultReceiver(new Handler(Looper.getMainLooper()));
        }
        receiver.setDeniedCallback(deniedCallback);
        return this;
    }

    public void execute() {
        if (receiver != null) {
            PermissionGrantedCallback grantedCallback = receiver.getGrantedCallback();

            // With an empty permission set, or when every permission is already held, the granted
            // callback runs synchronously on the calling thread and no activity starts; the denied
            // callback is reached only through the activity.
            if (ListUtils.sizeOf(permissions) > 0){
                if ( AndroidUtils.checkPermissions(context, permissions.toArray(new String[permissions.size()]))){
                    if (grantedCallback != null) {
                        // Activity.RESULT_OK, matching the code the receiver path
                        // passes.
                        grantedCallback.onGranted(requestCode, Activity.RESULT_OK, data);
                    }
                }else {
                    PermissionActivity.startActivity(context,data, requestCode, receiver, permissions.toArray(new String[permissions.size()]));
                }
            }else {
                if (grantedCallback != null) {
                    grantedCallback.onGranted(requestCode, Activity.RESULT_OK, data);
                }
            }
        } else {
            PermissionActivity.startActivity(context,data,  requestCode, null, permissions.toArray(new String[permissions.size()]));
        }
    };
}
