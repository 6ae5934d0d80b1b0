/*
 * Maps a recording id to its .mp3 path in StorageUtils' record folder.
 */
package com.pelvara.lib.sdk.storage;

public class StoragePaths {

    public static String getRecordFilePath(String fileId) {
        return StorageUtils.getFilePath(fileId);
    }
}
