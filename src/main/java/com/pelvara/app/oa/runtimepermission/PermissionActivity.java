/*
 * Runs a runtime permission request for a caller and reports the outcome in two ways: as a local
 * broadcast and, when the launch intent carried one, through a ResultReceiver. The static
 * startActivity overloads pack the caller's request code, permission names, optional data bundle
 * and receiver into intent extras. onCreate unpacks them in handleIntent and asks the system only
 * for the permissions not yet held, and onRequestPermissionsResult turns the answer into one
 * granted flag. Each path that reaches a result finishes the activity right after notifying, so
 * one instance serves one request.
 */
package com.pelvara.app.oa.runtimepermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.ResultReceiver;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity for permission control.
 */
public class PermissionActivity extends BaseActivity {

    /**
     * Keys shared by the launch intent, the broadcast and the result bundle.
     * PermissionResultReceiver reads the request-code and granted keys as literal strings, so
     * those values must stay equal to PACKAGE_NAME plus these suffixes.
     */
    private static final String PACKAGE_NAME = "com_pelvara_oa_file_";
    private static final String EXTRA_PERMISSION_LIST = PACKAGE_NAME + "activity_PermissionActivity_permissions";
    private static final String EXTRA_REQUEST_CODE = PACKAGE_NAME + "permission_request_code";
    private static final String EXTRA_DATA_BUNDLE = PACKAGE_NAME + "activity_PermissionActivity_data_bundle";
    private static final String EXTRA_RECEIVER = PACKAGE_NAME + "permission_result_receiver";
    private static final String ACTION_PERMISSION_RESULT = PACKAGE_NAME + "broadcastreceiver_PermissionRequestResultReceiver_action";
    private static final String EXTRA_PERMISSION_RESULT = PACKAGE_NAME + "broadcastreceiver_PermissionRequestResultReceiver_result";
    private static final String EXTRA_RESULT_GRANTED = PACKAGE_NAME + "permission_result_granted";

    /**
     * Code passed to the system dialog and matched in onRequestPermissionsResult; it is separate
     * from the caller's requestCode, which is only echoed back in the results.
     */
    public static final int REQUEST_CODE_PERMISSION = 101;

    private Set<String> requestedPermissions;
    private ResultReceiver resultReceiver;
    private int requestCode;
    private Bundle dataBundle;

    /**
     * Launches with no data bundle and no receiver, so the outcome is only broadcast and
     * handleIntent substitutes an empty Bundle.
     */
    public static void startActivity(Context context, int requestCode, String... permissions) {
        startActivity(context, requestCode, null, permissions);
    }

    /**
     * Passes a null receiver, so only the local broadcast reports the result.
     */
    public static void startActivity(Context context, Bundle dataBundle, int requestCode, String... permissions) {
        startActivity(context,dataBundle,requestCode,null,permissions);
    }
    
    public static void startActivity(Context context, int requestCode, PermissionResultReceiver receiver, String... permissions) {
        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK lets callers launch from a Context that is not an Activity, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_PERMISSION_LIST, permissions);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startActivity(intent);
    }
    /**
     * Also carries dataBundle, which notifyResult copies into the broadcast unchanged.
     */
    public static void startActivity(Context context, Bundle dataBundle, int requestCode, PermissionResultReceiver receiver, String... permissions) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_PERMISSION_LIST, permissions);
        intent.putExtra(EXTRA_DATA_BUNDLE,dataBundle);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // Skipped when handleIntent has already finished the activity; requestedPermissions is
        // then null.
        if (requestedPermissions != null) {
            requestDeniedPermissions();
        }
    }

    /**
     * Reports success at once and finishes when every permission is already held, so no system
     * dialog appears; otherwise the activity is finished later by the result callback.
     */
    private void requestDeniedPermissions() {
        // Requests only the permissions that are not granted yet
        Set<String> deniedPermissions = filterDeniedPermissions(requestedPermissions);
        if (ListUtils.isCollectionEmpty(deniedPermissions)) {//没有需要获取的权限
            notifyResult(true);
            finish();
        } else {
            ActivityCompat.requestPermissions(this,
                    deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * Copies the extras into fields. With no permission list in the intent, it reports granted at
     * once through both channels and finishes, leaving requestedPermissions null.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_PERMISSION_LIST)) {
            // A set, so a permission named twice is checked and requested once.
            requestedPermissions = new HashSet<>();
            // Defaults to 0 when the caller passed no request code.
            requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
            dataBundle = intent.getBundleExtra(EXTRA_DATA_BUNDLE);
            if (dataBundle==null) dataBundle=new Bundle();
            Collections.addAll(requestedPermissions, intent.getStringArrayExtra(EXTRA_PERMISSION_LIST));
            resultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        } else {
            //一进来就直接返回结果了
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PERMISSION_RESULT)
                    .putExtra(EXTRA_PERMISSION_RESULT, true));
            // The immediate broadcast above carries only the granted flag, with no request code or
            // data bundle; the receiver still gets the request code read from the intent.
            resultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
            if (resultReceiver != null) {
                Bundle resultBundle = new Bundle();
                resultBundle.putInt(EXTRA_REQUEST_CODE, intent.getIntExtra(EXTRA_REQUEST_CODE, 0));
                resultBundle.putBoolean(EXTRA_RESULT_GRANTED, true);
                resultReceiver.send(RESULT_OK, resultBundle);
            }
            finish();
        }
    }

    /**
     * Returns the subset whose checkSelfPermission is not GRANTED. If a check throws, the
     * exception is logged and the set built so far is returned, so later permissions are left out,
     * and an empty result is then reported as success.
     */
    private Set<String> filterDeniedPermissions(@NonNull Set<String> permissions) {
        Set<String> deniedPermissions = new HashSet<>(permissions.size());
        try {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return deniedPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A result for any other request code sends no notification, but the activity still
        // finishes below.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // Every permission in the request must be granted; an empty result array (a
                // cancelled request) counts as denied.
                boolean allGranted = grantResults.length > 0;
                // E.g. {GRANTED, DENIED}: the flag starts true, stays true after the first entry
                // and becomes false after the second, so notifyResult(false) runs.
                for (int grantResult : grantResults) {
                    allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {
                    notifyResult(true);
                } else {
                    notifyResult(false);
                }
                break;
        }
        finish();
    }

    /**
     * Both channels use RESULT_OK as the result code and carry the outcome as a boolean extra. The
     * broadcast also includes the data bundle; the receiver bundle has only the request code and
     * the flag.
     */
    private void notifyResult(boolean result) {
        Intent resultIntent = new Intent(ACTION_PERMISSION_RESULT);
        resultIntent.putExtra(EXTRA_PERMISSION_RESULT, result);
        resultIntent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        resultIntent.putExtra(EXTRA_DATA_BUNDLE,dataBundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        if (resultReceiver != null) {
            Bundle resultBundle = new Bundle();
            resultBundle.putInt(EXTRA_REQUEST_CODE, requestCode);
            resultBundle.putBoolean(EXTRA_RESULT_GRANTED, result);
            resultReceiver.send(RESULT_OK, resultBundle);
        }
    }

    /**
     * Ignores the requested animations and always passes 0, 0, so no enter or exit transition runs
     * for calls made through this method.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }
}
