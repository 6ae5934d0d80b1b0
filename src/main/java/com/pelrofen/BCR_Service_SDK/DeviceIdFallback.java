package com.pelrofen.BCR_Service_SDK;

import java.util.UUID;

/**
 * A device id for a device that reports none (no serial, no ANDROID_ID); BcrClient stores it, so
 * it is made once.
 */
public class DeviceIdFallback {

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
