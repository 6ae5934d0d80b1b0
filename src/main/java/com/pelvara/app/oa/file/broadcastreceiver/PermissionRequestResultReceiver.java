/*
 * Delivers the outcome of a permission request, carried by a broadcast, to the callback given at
 * construction. onReceive reads a boolean result, a request code and an optional Bundle from the
 * intent extras. It calls onSuccess only when the action matches the expected action string and
 * the result is true. Every other broadcast, including one with a different action, goes to
 * onFailure.
 */
package com.pelvara.app.oa.file.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PermissionRequestResultReceiver extends BroadcastReceiver {
    /**
     * Must be non-null before any broadcast arrives, because onReceive calls it on every branch
     * without checking.
     */
    private PermissionResultCallback callback;

    public PermissionRequestResultReceiver(PermissionResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An absent result extra reads as false, so such a broadcast is routed to onFailure; an
        // absent request code reads as 0.
        boolean result = intent.getBooleanExtra("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_result", false);
        int requestCode = intent.getIntExtra("com_pelvara_oa_file_permission_request_code", 0);
        Bundle extraData = intent.getBundleExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle");
        if (TextUtils.equals(action, "com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action") && result) {
            callback.onSuccess(requestCode, extraData);
        } else {
            callback.onFailure(requestCode, extraData);
        }
    }

    public interface PermissionResultCallback {
        void onSuccess(int requestCode, Bundle extraData);

        void onFailure(int requestCode, Bundle extraData);
    }
}
