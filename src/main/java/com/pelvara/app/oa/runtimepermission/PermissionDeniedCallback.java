/*
 * Callback for a permission request that ended with a permission denied.
 */
package com.pelvara.app.oa.runtimepermission;

import android.os.Bundle;

public interface PermissionDeniedCallback {
    /**
     * 权限请求被拒绝的回调
     */
    void onDenied(int requestCode, int resultCode, Bundle resultData);
}
