/*
 * Stores multi-threaded download progress as one download-table row per block and rebuilds
 * resumable tasks from those rows. insertTaskBlocks writes a row for each DownloadThread.
 * updateDownloadedBytes and updateBlockProgress then change the row found by task id, url, path
 * and thread index. loadUnfinishedTasks groups rows by task id, summing block sizes and downloaded
 * bytes into tasks. Static helpers build OkHttp requests carrying the global headers and check
 * external storage space and file existence. The DAO is a double-checked singleton that
 * FileDatabaseHelper.release clears through resetInstance.
 */
package com.pelvara.app.oa.file.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.file.download.DownloadThread;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.pelvara.app.oa.file.cache.Columns.DownloadColumns.*;

public final class DownloadDao extends BaseDao<DownloadRecord> {

    /**
     * Volatile so the double-checked getInstance never hands out a half-built DAO to another
     * thread.
     */
    private static volatile DownloadDao instance;

    private DownloadDao() {
        super();
    }

    public static DownloadDao getInstance() {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    instance = new DownloadDao();
                }
            }
        }
        return instance;
    }


    @Override
    public String getTableName() {
        return "download";
    }

    @Override
    public void resetInstance() {
        // Called by FileDatabaseHelper.release, so the next getInstance builds a DAO whose
        // constructor fetches the new helper.
        instance = null;
    }

    @Override
    public DownloadRecord fromCursor(Cursor cursor) {
        return DownloadRecord.fromCursor(cursor);
    }

    @Override
    public ContentValues toContentValues(DownloadRecord record) {
        return DownloadRecord.toContentValues(record);
    }

    public static OkHttpClient getHttpClient() {
        return PelvaraRestClient.getOkHttpClient();
    }

    /**
     * @return 返回已经设置了认证信息的 Request.Builder
     */
    public static Request.Builder buildRequestBuilder(@Nullable Map<String, String> header) {
        // Headers are merged in three steps: copy the global headers, drop Accept, then add the
        // caller's headers last so they replace global ones of the same name. Example: global
        // {Authorization: a, Accept: json} with caller {Range: bytes=0-} yields {Authorization: a,
        // Range: bytes=0-}. A caller can still add its own Accept.
        Map<String, String> hz = PelvaraRestClient.getGlobalHeaders().headersMap;
        if (hz == null) hz = new LinkedHashMap<>();
        if (header == null) header = new LinkedHashMap<>();

        // The removal below works on this copy, so the global header map keeps its Accept entry.
        Map<String, String> globalHeader = new LinkedHashMap<>();
        globalHeader.putAll(hz);//验证

        //移除Accept
        globalHeader.remove("Accept");

        //put self define headers
        globalHeader.putAll(header);

        return new Request.Builder().headers(Headers.of(globalHeader));
    }

    /**
     * Same as buildRequestBuilder with no extra headers: the global headers minus Accept.
     */
    public static Request.Builder buildDefaultRequestBuilder() {
        return buildRequestBuilder(null);
    }

    /**
     * 外部存储是否存在
     */
    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; read-only or unmounted storage returns false.
        return (Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED);
    }

    //compute available storage
    public static long getAvailableStorageBytes() {
        // Starts at 0 and stays 0 if StatFs or the storage path throws, because the catch below
        // ignores the exception.
        long availableBytes = 0;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize;
            long availableBlocks;
            // The long getters exist from API 18; older devices use the int getters, whose values
            // are widened into the long locals.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
            // Both factors are long, so large volumes cannot overflow int: 4096-byte blocks ×
            // 1,000,000 free blocks = 4,096,000,000 bytes.
            availableBytes = blockSize * availableBlocks;
        } catch (Exception e) {
        }
        return availableBytes;
    }

    //check file exists
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /*插入线程块*/
    public void insertTaskBlocks(DownloadTask task) {
        // Writes one row per thread, all sharing the task's file id, url, path and key, and each
        // starting at 0 downloaded bytes and status 0.
        List<DownloadThread> threads = task.getThreads();
        DownloadRecord record;
        for (final DownloadThread thread : threads) {
            record = new DownloadRecord();

            record.taskId = task.getFileId();
            record.threadId = thread.getId();
            record.threadIndex = thread.getThreadIndex();
            record.downloadBytes = 0;
            record.filePath = task.getFilePath();
            record.url = task.getUrl();
            // The block size is the thread's remaining byte count at insert time;
            // loadUnfinishedTasks adds these up to rebuild the task's file size.
            record.blockSize = thread.getRemaining();
            // Status 0 is what loadUnfinishedTasks reads back as PENDING.
            record.status = 0;
            record.key = task.getKey();

            Logger.info("download-database", "insert " + insert(record));
        }
        Logger.info("download", "insert column %s %s %s ", task.getFileId(), task.getUrl(), task.getFilePath());
    }

    /*更新任务已经下载的块的字节数*/
    public void updateDownloadedBytes(DownloadThread thread) {
        // Argument order must follow the placeholders: task id, url, path, then the thread index
        // as a string.
        String[] selectionArgs = new String[]{thread.getFileId(), thread.getUrl(), thread.getFilePath(), String.valueOf(thread.getThreadIndex())};
        ContentValues values = new ContentValues();
        // Only the byte count is written; the stored status is left as it was.
        values.put(DOWNLOAD_BYTES, thread.getDownloadedBytes());
        // Rows are matched by task id, url, path and thread index, so only this thread's block
        // row is written.
        update(values, TASK_ID + " = ? AND " + URL + " = ? AND " + FILE_PATH + " = ? AND " + DownloadRecord.THREAD_INDEX + " = ?", selectionArgs);
        Logger.info("download", "affected %s %s %s", thread.getFileId(), thread.getUrl(), thread.getFilePath());
    }

    /*更新块中断进度*/
    public void updateBlockProgress(DownloadThread thread, int statusFinish) {

        // Selection matches updateDownloadedBytes, but this call also stores the given status
        // along with the byte count.
        String[] selectionArgs = new String[]{thread.getFileId(), thread.getUrl(), thread.getFilePath(), String.valueOf(thread.getThreadIndex())};
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_BYTES, thread.getDownloadedBytes());
        values.put(STATUS, statusFinish);
        // Same per-block match as updateDownloadedBytes: the status and byte count land on this
        // thread's block row only.
        update(values, TASK_ID + " = ? AND " + URL + " = ? AND " + FILE_PATH + " = ? AND " + DownloadRecord.THREAD_INDEX + " = ?", selectionArgs);
        Logger.info("download", "affected %s %s %s", thread.getFileId(), thread.getUrl(), thread.getFilePath());
    }

    /**
     * 查询下载项
     *
     * @param task 下载任务
     * @return 块记录
     */
    public List<DownloadRecord> queryBlocks(DownloadTask task) {
        // Returns every block row of the task, whatever its thread index or status.
        return queryWhere(TASK_ID + " = ? AND " + URL + " = ? AND " + FILE_PATH + " = ?", new String[]{task.getFileId(), task.getUrl(), task.getFilePath()});
    }

    /**
     * 重置各下载块的任务 id、块大小与状态
     *
     * @param task 下载任务
     */
    public void resetTaskBlocks(DownloadTask task) {
        // Rows are found by path, url and thread index but not by task id, so matching rows are
        // moved to the task's current file id.
        List<DownloadThread> downloadThreads = task.getThreads();
        String[] selectionArgs;
        for (int i = 0; i < downloadThreads.size(); i++) {
            DownloadThread downloadThread = downloadThreads.get(i);
            //由文件路径，url，线程序号定位
            selectionArgs = new String[]{task.getFilePath(), task.getUrl(), i + ""};

            ContentValues values = new ContentValues();
            values.put(DownloadRecord.TASK_ID, task.getFileId());
            // Block size and status are reset to the remaining bytes and 0; DOWNLOAD_BYTES is not
            // in the values, so the stored count is kept.
            values.put(DownloadRecord.BLOCK_SIZE, downloadThread.getRemaining());
            values.put(DownloadRecord.STATUS, 0);

            update(values, DownloadRecord.FILE_PATH + " = ? AND "
                            + DownloadRecord.URL + "= ? AND "
                            + DownloadRecord.THREAD_INDEX + "= ? ",
                    selectionArgs);
        }
    }

    public boolean existsForTask(DownloadTask task) {
        // Deletes every block row with this file path and url, whatever its task id or key, and
        // returns what delete reports.
        return delete(FILE_PATH + "= ? AND " + URL + "= ?", new String[]{task.getFilePath(), task.getUrl()});
    }

    public boolean existsBlock(DownloadThread downloadThread) {
        // Deletes the rows with the thread's file path, url and key and returns delete's result.
        return delete(FILE_PATH + "= ? AND " + URL + "= ? AND " + KEY + " = ?",
                new String[]{downloadThread.getFilePath(), downloadThread.getUrl(), downloadThread.getKey()});
    }

    /*载入上次未完成的下载(s)*/
    public List<DownloadTask> loadUnfinishedTasks(Context context, String key) {
        List<DownloadTask> downloadQueue;
        // Statuses 1, 3 and 4 are excluded; every other status for the key is rebuilt into a task.
        List<DownloadRecord> records = queryWhere(KEY + " = ? AND " + STATUS + " not in (1, 4, 3) ",
                new String[]{key});
        //1、整理同一任务
        Map<String, DownloadTask> downloadTaskMap = new ArrayMap<>();
        for (DownloadRecord record : records) {
            // The first row of a task id creates the task; later rows with the same id add their
            // sizes to it.
            DownloadTask task = downloadTaskMap.get(record.taskId);
            if (task == null) {
                task = DownloadTask.create();
            }
            task.setFileId(record.taskId);
            task.setUrl(record.url);
            task.setTargetDir(new File(record.filePath).getParentFile().getAbsolutePath());
            task.setFileName(FileUtils.getFileName(record.filePath));
            task.setKey(key);

            // File size and progress are sums over the task's blocks: blocks of 600 and 400 bytes
            // with 250 and 100 downloaded give size 1000 and progress 350.
            long taskFileSize = task.getFileSize() + record.blockSize;
            task.setFileSize(taskFileSize);

            long progress = task.getProgress() + record.downloadBytes;
            task.setProgress(progress);

            task.setContext(context);
            // Every rebuilt task is limited to one thread.
            task.setMaxThreadNum(1);

            //当前状态解析
            switch (record.status) {
                case 0:
                    task.setState(DownloadTask.State.PENDING);
                    break;
                case 2:
                    task.setState(DownloadTask.State.PAUSED);
                    break;
                case 5:
                    task.setState(DownloadTask.State.FAILURE);
                    break;
                default:
                    task.setState(DownloadTask.State.FAILURE);
                    break;
            }

            //插入回去
            downloadTaskMap.put(task.getFileId(), task);
        }
        // The list follows the map's iteration order, not the order the rows were read.
        downloadQueue = new ArrayList<>(downloadTaskMap.values());
        return downloadQueue;
    }
}
