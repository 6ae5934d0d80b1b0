/*
 * Serializable settings for picture requirements, root handling and leave-exception range, with
 * helpers that turn those raw flags into yes/no answers.
 */
package com.pelvara.app.oa.outdoor.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.RootDetector;

import java.io.Serializable;

public class OutdoorConfig implements Serializable {
    public boolean needPicture;
    public String accessToPicture;
    public int allowRoot;
    public int leaveException;
    public int delectLine;
    public int leaveRange;

    public boolean isLeaveException() {
        return leaveException != 0;
    }

    /**
     * Tests the argument rather than the field: it returns true for null, empty or "0".
     */
    public boolean isAccessToPicture(String accessToPicture) {
        return TextUtils.isEmpty(accessToPicture) || "0".equals(accessToPicture);
    }

    /**
     * Returns false only when RootDetector reports a rooted device and allowRoot is 1; every other
     * combination allows it.
     */
    public static boolean isAllowRoot(int allowRoot) {
        boolean isAllow = !(new RootDetector().isRooted());
        //如果root了不允许地外勤
        if (!isAllow && allowRoot == 1) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only when systemRootMonitor is exactly "1" and isAllow is 1.
     */
    public static boolean isAllowRoot(String systemRootMonitor, int isAllow) {
        boolean isClient = !TextUtils.isEmpty(systemRootMonitor) && TextUtils.equals(systemRootMonitor, "1");
        return !isClient || isAllow != 1;
    }

    public boolean isNeedPicture() {
        return needPicture;
    }
}
