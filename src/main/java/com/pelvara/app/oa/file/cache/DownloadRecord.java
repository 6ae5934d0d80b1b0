/*
 * One download-table row per download block, with static converters to ContentValues and from a
 * Cursor row that DownloadDao uses for inserts and queries.
 */
package com.pelvara.app.oa.file.cache;

import android.content.ContentValues;
import android.database.Cursor;

public class DownloadRecord extends Columns.DownloadColumns {

    public String taskId;
    public long threadId;
    public String filePath;
    public String url;
    /**
     * Bytes assigned to this block when the row was written; the task's file size is the sum over
     * its blocks.
     */
    public long blockSize;
    public int threadIndex;

    /**
     * 0 on insert; loadUnfinishedTasks maps 0, 2 and 5 to states and skips rows with 1, 3 or 4.
     */
    public int status;
    public String key;

    public long downloadBytes;

    /**
     * Writes every field, so an insert fills all columns except _ID.
     */
    public static ContentValues toContentValues(DownloadRecord record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TASK_ID, record.taskId);
        contentValues.put(THREAD_ID, record.threadId);
        contentValues.put(THREAD_INDEX, record.threadIndex);
        contentValues.put(FILE_PATH, record.filePath);
        contentValues.put(BLOCK_SIZE, record.blockSize);
        contentValues.put(DOWNLOAD_BYTES, record.downloadBytes);
        contentValues.put(URL, record.url);
        contentValues.put(STATUS, record.status);
        contentValues.put(KEY, record.key);
        return contentValues;
    }

    public static DownloadRecord fromCursor(Cursor cursor) {
        // Returns null for a null or closed cursor; otherwise reads only the row the caller has
        // positioned the cursor on.
        if (cursor == null || cursor.isClosed()) return null;

        DownloadRecord record = new DownloadRecord();
        record.taskId = cursor.getString(cursor.getColumnIndex(TASK_ID));
        record.threadId = cursor.getLong(cursor.getColumnIndex(THREAD_ID));
        record.threadIndex = cursor.getInt(cursor.getColumnIndex(THREAD_INDEX));
        record.filePath = cursor.getString(cursor.getColumnIndex(FILE_PATH));
        record.blockSize = cursor.getLong(cursor.getColumnIndex(BLOCK_SIZE));
        record.downloadBytes = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_BYTES));
        record.url = cursor.getString(cursor.getColumnIndex(URL));
        record.status = cursor.getInt(cursor.getColumnIndex(STATUS));
        record.key = cursor.getString(cursor.getColumnIndex(KEY));

        return record;
    }
}
