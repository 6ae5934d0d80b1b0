/*
 * One local_files row recording a downloaded file, with converters to ContentValues and from a
 * Cursor row used by LocalFileDao.
 */
package com.pelvara.app.oa.file.cache;

import android.content.ContentValues;
import android.database.Cursor;

public class LocalFile extends Columns.FileColumns {

    public String fileId;
    public String fileName;
    public String filePath;
    public String url;
    public long fileSize;
    /**
     * Set by LocalFileDao.saveFromTask to the save time in milliseconds; queryModels sorts by it
     * newest first.
     */
    public long lastModified;

    //类型key
    public String fileKey;

    public static ContentValues toContentValues(LocalFile file) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FILE_ID, file.fileId);
        contentValues.put(FILE_NAME, file.fileName);
        contentValues.put(FILE_PATH, file.filePath);
        contentValues.put(URL, file.url);
        contentValues.put(FILE_SIZE, file.fileSize);
        contentValues.put(LAST_MODIFIED, file.lastModified);
        contentValues.put(KEY, file.fileKey);
        return contentValues;
    }

    /**
     * Returns null for a null or closed cursor; otherwise reads only the current row.
     */
    public static LocalFile fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return null;

        LocalFile file = new LocalFile();
        file.fileId = cursor.getString(cursor.getColumnIndex(FILE_ID));
        file.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
        file.filePath = cursor.getString(cursor.getColumnIndex(FILE_PATH));
        file.url = cursor.getString(cursor.getColumnIndex(URL));
        file.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
        file.lastModified = cursor.getLong(cursor.getColumnIndex(LAST_MODIFIED));
        file.fileKey = cursor.getString(cursor.getColumnIndex(KEY));

        return file;
    }
}
