package com.pelvara.lib.sdk.openudid;

public class UdidHelper {

    /**
     * True once the open UDID is known, so the device id no longer changes.
     */
    public static boolean isReady() {
        return OpenUdidManager.isInitialized();
    }
}
