/*
 * Exposes one flag check, isEnabled, which always returns false.
 */
package com.pelvara.lib.sdk.utils;

public class FeatureFlags {

    public static boolean isEnabled(){
        boolean enableNetworkNoticeUI = false;
        return enableNetworkNoticeUI;
    }
}
