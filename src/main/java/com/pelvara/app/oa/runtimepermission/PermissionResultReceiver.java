/*
 * Receives the result bundle sent by PermissionActivity and passes it to the granted or denied
 * callback on the handler given at construction.
 */
package com.pelvara.app.oa.runtimepermission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class PermissionResultReceiver extends ResultReceiver {

    private PermissionGrantedCallback grantedCallback;
    private PermissionDeniedCallback deniedCallback;

    public PermissionResultReceiver(Handler handler){
        super(handler);
    }

    public void setGrantedCallback(PermissionGrantedCallback grantedCallback) {
        this.grantedCallback = grantedCallback;
    }

    public void setDeniedCallback(PermissionDeniedCallback deniedCallback) {
        this.deniedCallback = deniedCallback;
    }

    public PermissionGrantedCallback getGrantedCallback() {
        return grantedCallback;
    }

    /**
     * Acts only on RESULT_OK, the code PermissionActivity always sends; the key literals must
     * match that activity's EXTRA_REQUEST_CODE and EXTRA_RESULT_GRANTED. A missing granted flag
     * reads as false and goes to the denied callback; a null callback drops the result.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == Activity.RESULT_OK) {
            int requestCode = resultData.getInt("com_pelvara_oa_file_permission_request_code", 0);
            boolean result = resultData.getBoolean("com_pelvara_oa_file_permission_result_granted", false);
            if (result) {
                if (grantedCallback != null) {
                    grantedCallback.onGranted(requestCode, resultCode, resultData);
                }
            } else {
                if (deniedCallback != null) {
                    deniedCallback.onDenied(requestCode, resultCode, resultData);
                }
            }
        }
    }
}
