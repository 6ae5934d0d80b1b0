package com.pelvara.lib.sdk.storage;

import android.os.Environment;

import java.io.File;

/**
 * Where recordings are written: the app's record folder on the external storage.
 */
public class StorageUtils {

    public static String getRecordDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "QYWZK/record");
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    public static String getFilePath(String key) {
        return new File(getRecordDir(), key + ".mp3").getPath();
    }
}
