/*
 * Records files in local_files and checks them against the disk. saveFromTask adds a row from a
 * DownloadTask. getExistingFiles and hasFile look files up by file id and delete rows whose file
 * is gone. queryModels turns the rows of one key into list models, newest first. The remaining
 * helpers delete rows by file id or by path, url and key. Like the other DAOs it is a singleton
 * that FileDatabaseHelper.release resets.
 */
package com.pelvara.app.oa.file.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileDao extends BaseDao<LocalFile> {

    private static volatile LocalFileDao instance;

    private LocalFileDao() {
        super();
    }

    public static LocalFileDao getInstance() {
        if (instance == null) {
            synchronized (LocalFileDao.class) {
                if (instance == null) {
                    instance = new LocalFileDao();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "local_files";
    }

    @Override
    public void resetInstance() {
        instance = null;
    }

    @Override
    public LocalFile fromCursor(Cursor cursor) {
        return LocalFile.fromCursor(cursor);
    }

    @Override
    public ContentValues toContentValues(LocalFile localFile) {
        return LocalFile.toContentValues(localFile);
    }

    public void saveFromTask(DownloadTask task) {
        // Nothing is looked up first, so saving the same task twice leaves two rows with the same
        // file id.
        LocalFile file = new LocalFile();
        file.fileId = task.getFileId();
        file.fileName = task.getFileName();
        file.url = task.getUrl();
        file.filePath = task.getFilePath();
        file.fileSize = task.getFileSize();
        // The save time is recorded, not the file's modification time on disk.
        file.lastModified = System.currentTimeMillis();
        file.fileKey = task.getKey();
        insert(file);
    }

    public boolean existsByFileId(String fileId) {
        String where = LocalFile.FILE_ID + " = ? ";

        // Deletes every row with this file id and returns what delete reports.
        return delete(where, new String[]{fileId});
    }

    /**
     * Returns only files present on disk. As a side effect, each row whose path no longer exists
     * is deleted, so later lookups skip it.
     */
    public List<File> getExistingFiles(String fileId) {
        List<File> files = new ArrayList<>();
        String where = LocalFile.FILE_ID + " = ? ";

        List<LocalFile> localFiles = queryWhere(where, new String[]{fileId});
        if (localFiles.size() > 0) {
            for (LocalFile localFile : localFiles) {
                File f = new File(localFile.filePath);
                if (f.exists()) {
                    files.add(f);
                } else {
                    // A missing file removes only its own record for the file id.
                    delete(where + "AND " + LocalFile.FILE_PATH + " = ? ",
                            new String[]{fileId, localFile.filePath});
                }
            }
        }
        return files;
    }

    /**
     * 按 key 查询本地缓存文件记录，按最后修改时间倒序
     */
    @WorkerThread
    public <T extends CommonFileModel> List<T> queryModels(final String key, DownloadListItemData.FactoryMethod<T, LocalFile> factoryMethod) {

        List<T> models = new ArrayList<>();

        String[] columns = null;
        String where = LocalFile.KEY + " = ? ";

        String[] whereArgs = new String[]{key};

        String groupBy = null;
        String having = null;
        String orderBy = LocalFile.LAST_MODIFIED + " DESC";

        // All columns, no grouping and no limit; rows come back newest lastModified first.
        List<LocalFile> list = query(columns, where, whereArgs, groupBy, having, orderBy, null);
        CommonFileModel fileModel;
        for (LocalFile localFile : list) {
            // A new model per row, since the factory receives it and may keep it.
            fileModel = new CommonFileModel();

            // The model's url holds the local path, and createdAt and length are the millisecond
            // time and byte size as strings.
            fileModel.url = localFile.filePath;
            fileModel.name = localFile.fileName;
            fileModel.createdAt = String.valueOf(localFile.lastModified);
            fileModel.id = localFile.fileId;
            fileModel.length = String.valueOf(localFile.fileSize);

            // Models are added in query order, so the list stays newest first.
            models.add(factoryMethod.create(fileModel, localFile));
        }
        return models;
    }

    public boolean hasFile(String fileId, String fileName, String filePath) {
        boolean isExists = false;
        try {
            // Lookup goes through getExistingFiles, so stale rows for this id are deleted even
            // when no match is found.
            List<File> existingFiles = getExistingFiles(fileId);
            for (File existingFile : existingFiles) {
                Logger.debug("file", filePath + " : " + existingFile.getAbsolutePath() + "---->" + TextUtils.equals(filePath, existingFile.getAbsolutePath()));
                // A match needs both the name and the absolute path; a filePath given in relative
                // form never equals getAbsolutePath.
                if (TextUtils.equals(fileName, existingFile.getName()) && TextUtils.equals(filePath, existingFile.getAbsolutePath())) {
                    isExists = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the method returns false.
            Logger.logException(e);
        }

        return isExists;
    }

    public boolean existsByPathUrlKey(String filePath, String url, String fileKey) {
        // Deletes rows matching all three of path, url and key and returns delete's result.
        return delete(LocalFile.FILE_PATH + "= ? AND " + LocalFile.URL + "= ? AND " + LocalFile.KEY + " = ?",
                new String[]{filePath, url, fileKey});
    }
}
