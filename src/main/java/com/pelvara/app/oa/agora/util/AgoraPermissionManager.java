package com.pelvara.app.oa.agora.util;

import android.Manifest;
import android.app.Activity;

import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * The permissions a conference call needs: the microphone and, for video, the camera.
 */
public class AgoraPermissionManager {

    private static final String[] CALL_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    public static boolean isGranted(Activity activity) {
        return AndroidUtils.checkPermissions(activity, CALL_PERMISSIONS);
    }
}
