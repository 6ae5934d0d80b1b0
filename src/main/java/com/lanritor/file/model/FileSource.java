/*
 * Lists where a file list comes from; FileListBuilder defaults to NORMAL.
 */
package com.lanritor.file.model;

public enum FileSource {
    NORMAL,
    COLLECTION,
    NET_DISK,
    OUTSIDE,
}
