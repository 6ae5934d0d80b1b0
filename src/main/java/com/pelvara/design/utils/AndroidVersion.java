package com.pelvara.design.utils;

import android.os.Build;

/**
 * Returns the SDK version of the running device.
 */
public class AndroidVersion {
    /**
     * Returns the platform API level, e.g. 28 on Android 9.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
