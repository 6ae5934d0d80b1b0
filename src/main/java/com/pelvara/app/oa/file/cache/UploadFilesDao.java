/*
 * Reads and writes the uploadfiles table, converting rows through UploadFiles' own builder and
 * ContentValues methods. Queries use raw where clauses on the text type and status columns:
 * pending means type "1" with status "0" through "5", completed means status "7", and both are
 * sorted oldest first by CreateTime. Rows with any other status, such as "6", are returned by
 * neither query.
 */
package com.pelvara.app.oa.file.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.app.oa.file.model.UploadFiles;

import java.util.List;

public class UploadFilesDao extends BaseDao<UploadFiles> {

    private static volatile UploadFilesDao instance;

    private UploadFilesDao() {
        super();
    }

    public static UploadFilesDao getInstance() {
        if (instance == null) {
            synchronized (UploadFilesDao.class) {
                if (instance == null) {
                    instance = new UploadFilesDao();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "uploadfiles";
    }

    @Override
    public void resetInstance() {
        instance = null;
    }

    @Override
    public UploadFiles fromCursor(Cursor cursor) {
        return UploadFiles.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(UploadFiles file) {
        return UploadFiles.change2ContentValues(file);
    }

    public List<UploadFiles> queryPendingUploads() {
        // Status is a TEXT column, so the values are compared as quoted strings, not numbers.
        String where = "type = \"1\" AND status IN (\"0\",\"1\",\"2\",\"3\",\"4\",\"5\")";

        return query(null, where, null, null, null, "CreateTime ASC", null);
    }

    public List<UploadFiles> queryCompletedUploads() {
        String where = "type = \"1\" AND status = \"7\"";

        return query(null, where, null, null, null, "CreateTime ASC", null);
    }

    public void saveUpload(UploadFiles files) {
        // Delegates to the inherited save.
        save(files);
    }

    public void deleteById(long id) {
        String where = "id = ?";
        // The numeric id is passed as a string selection argument for the id column.
        delete(where, new String[]{String.valueOf(id)});
    }
}
