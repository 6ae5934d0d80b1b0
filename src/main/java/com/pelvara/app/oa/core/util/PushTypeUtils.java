/*
 * Chooses between two push channels and persists the choice under the PUSHTYPE key. isPushEnabled
 * decides once per process. It reads the stored string, or on first run detects the channel from
 * the device's model, brand and manufacturer and stores the result. setPushEnabled overrides the
 * stored value. The static field caches the result, so later calls skip storage.
 */
package com.pelvara.app.oa.core.util;

import android.os.Build;
import android.text.TextUtils;

import com.pelvara.app.oa.app.NotificationAction;
import com.pelvara.lib.sdk.utils.AppConfig;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * Description：检测用户使用的推送方式，输出结果只能是1或者2
 */

public class PushTypeUtils {

    // 0 表示尚未检测，1 或 2 为推送方式
    private static int pushType = 0;

    /**
     * A case-insensitive prefix test: the value is uppercased, so "Huawei" or "oppo" match. A null
     * or empty value returns false.
     */
    private static boolean isSpecialDevice(String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            value = value.toUpperCase();
            String[] specialArray = {
                    "OPPO",
                    "HUAWEI",
                    "HONOR",
                    "SCL-",
                    "PLK-",
                    "PE-",
                    "MEM-",
                    "KIW-",
                    "H60-",
                    "CHM-",
                    "EVA-",
                    "FRD-",
                    "ATH-",
                    "ALE-",
                    "CAM-"
            };
            for (String specialModel : specialArray) {
                if (value.startsWith(specialModel)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private static int detectPushType() {
        // A match on any one of model, brand or manufacturer is enough for type 1.
        if (isSpecialDevice(Build.MODEL)
                || isSpecialDevice(Build.BRAND)
                || isSpecialDevice(Build.MANUFACTURER)) {
            return 1;
        }
        return 2;
    }

    public static boolean isPushEnabled() {
        if (pushType == 0) {
            // Once a value is stored, it wins over detection; detection runs only when nothing is
            // stored.
            String pushTypeText = AppConfig.getString("PUSHTYPE");
            if (TextUtils.isEmpty(pushTypeText)) {
                pushType = detectPushType();
                AppConfig.putString("PUSHTYPE", pushType + "");
            } else {
                pushType = StringUtils.toInt(pushTypeText);
            }
        }
        return pushType == 1;
    }

    public static void setPushEnabled(boolean enableJpush) {
        // After storing the new type, it also clears NotificationAction's token-upload flag.
        pushType = enableJpush ? 1 : 2;
        AppConfig.putString("PUSHTYPE", pushType + "");
        NotificationAction.clearTokenUploadFlag();
    }

    public static boolean isSupported() {
        return true;
    }
}
