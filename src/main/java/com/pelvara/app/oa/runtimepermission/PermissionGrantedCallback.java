/*
 * Callback for a permission request in which every permission was granted.
 */
package com.pelvara.app.oa.runtimepermission;

import android.os.Bundle;

public interface PermissionGrantedCallback {
    /**
     * 权限请求被允许的回调
     */
    void onGranted(int requestCode, int resultCode, Bundle resultData);
}
