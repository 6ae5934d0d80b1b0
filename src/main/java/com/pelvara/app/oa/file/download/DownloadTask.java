/*
 * Splits one file download across DownloadThread workers that write byte ranges into a shared
 * "<name>.tmp" file, and tracks the combined state. Workers report through a DownloadHandler that
 * holds the task weakly. handleMessage therefore runs on that handler's looper, updating progress,
 * state and listeners and forwarding status codes with the file path to an optional
 * callbackHandler. start() and resume() call schedule(), which uses DownloadDao block records and
 * the temp file to choose a fresh start, a resume from recorded per-thread byte counts, or a
 * restart. When a worker finishes and total progress reaches fileSize, the temp file is renamed to
 * the final path. complete() is a separate call that sets SUCCESS, notifies listeners and saves
 * the file through LocalFileDao. context must be a DownloadService before threads are submitted.
 */
package com.pelvara.app.oa.file.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelvara.app.oa.file.cache.DownloadDao;
import com.pelvara.app.oa.file.cache.DownloadRecord;
import com.pelvara.app.oa.file.cache.LocalFileDao;
import com.pelvara.app.oa.file.download.adapter.DownloadListenerAdapter;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.sdk.log.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载任务
 */
public class DownloadTask {

    // 小文件上限
    public static long SMALL_SIZE_LIMIT = 10 * 1024 * 1024;
    // 中等文件上限
    public static long MEDIUM_SIZE_LIMIT = 50 * 1024 * 1024;
    // 大文件上限
    public static long LARGE_SIZE_LIMIT = 100 * 1024 * 1024;

    // 文件获取的url
    private String url;
    // 文件保存名称
    private String fileName;
    /**
     * Identifies the file to workers; falls back to the URL when the model has no id.
     */
    private String fileId;
    // 下载文件的唯一标识符
    private String key;
    private DownloadFile downloadFile;
    // 文件大小
    private long fileSize = -1;
    // 文件下载进度
    private long progress = 0;
    // 下载后的文件夹
    private String targetDir;
    // 最大并发数
    private int maxThreadNum = -1;
    /**
     * Every listener receives each event in insertion order.
     */
    private List<DownloadListener> listeners = new ArrayList<>();
    private State state;
    // 下载的上下文
    private Context context;
    // 回调handler
    private Handler callbackHandler;
    // 工作handler
    private Handler workerHandler;
    // 下载线程
    private List<DownloadThread> threads;
    // 请求头
    private Map<String, String> headers;

    public enum State {
        PENDING,
        RUNNING,
        PAUSED,
        CANCEL,
        SUCCESS,
        FAILURE
    }

    /**
     * Used only by create(); all other fields then come from the setters.
     */
    private DownloadTask() {
        workerHandler = new DownloadHandler(this);
    }

    public DownloadTask(DownloadFile downloadFile, DownloadListener listener) {
        this.downloadFile = downloadFile;
        // A null id would leave fileId unset, so the URL stands in as the identifier.
        if (downloadFile.getId() != null) {
            fileId = downloadFile.getId();
        } else {
            fileId = downloadFile.getUrl();
        }
        url = downloadFile.getUrl();
        fileName = downloadFile.getName();
        targetDir = downloadFile.getTargetDir();
        headers = downloadFile.getHeader();
        fileSize = downloadFile.getSize();
        workerHandler = new DownloadHandler(this);
        if (null == listeners) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        key = downloadFile.getKey();
    }

    public static DownloadTask create() {
        return new DownloadTask();
    }

    public void addListener(DownloadListener listener) {
        if (null == listeners) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Sets FAILURE before notifying, so listeners that query getState() see the failure.
     */
    private void notifyFailure() {
        state = State.FAILURE;
        if (listeners != null) {
            for (DownloadListener downloadListener : listeners) {
                downloadListener.onDownloadFailure();
            }
        }
    }

    private void notifySuccess(File file) {
        if (listeners != null) {
            for (DownloadListener downloadListener : listeners) {
                downloadListener.onDownloadSuccess(file);
            }
        }
    }

    /**
     * Every listener gets the fraction; DownloadListenerAdapter instances also get the speed in
     * bytes per second.
     */
    private void notifyProgress(double progress, int speed) {
        if (listeners != null) {
            for (DownloadListener downloadListener : listeners) {
                downloadListener.onDownloadProgressChange(progress);
                if (downloadListener instanceof DownloadListenerAdapter) {
                    ((DownloadListenerAdapter) downloadListener).onProgress(progress, speed);
                }
            }
        }
    }

    /**
     * Runs on the worker handler's looper, so the worker messages below are applied one at a time
     * in arrival order.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Connection or temp-file errors stop every worker and delete the partial file.
            // DownloadDao.existsForTask is called with this task, listeners are told of failure,
            // and 8196 goes to the callback handler.
            case 256: // 网络错误
            case 4097: // 文件错误
                pause();
                deleteTempFile();
                DownloadDao.getInstance().existsForTask(this);//删除tmp信息
                notifyFailure();
                sendStatusMessage(8196);
                break;
            // Only a probe thread with no range end puts "_file_size" in this message; ranged
            // workers send it without data, so length is 0 and nothing changes.
            case 258: // 收到响应
                state = State.RUNNING;
                Bundle bundle = msg.getData();
                long length = bundle.getLong("_file_size", 0);
                // A missing or unknown content length (0 or -1) keeps the single probe thread as
                // the only worker.
                if (length > 0) {
                    fileSize = length;
                    resumeThreads();
                }
                break;
            // Each worker sends this when its own range is done. The rename runs only once summed
            // progress covers fileSize, so the last worker to finish triggers it.
            case 260: // 线程下载完成
                Logger.info("download-task", "mProgress = " + progress);
                Logger.info("download-task", "mFileSize = " + fileSize);
                if (progress >= fileSize) {  //进度不够，不删除tmp文件，以后断点续传
                    if (callbackHandler != null) {
                        Message addTaskSuccess = callbackHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("_task_path", getFilePath());
                        addTaskSuccess.setData(data);
                        addTaskSuccess.what = 8193;
                        callbackHandler.sendMessage(addTaskSuccess);
                    }
                    File file = new File(getFilePath() + ".tmp");
                    // The temp file becomes the final file at getFilePath(); a false result is
                    // only logged.
                    boolean rst = file.renameTo(new File(getFilePath()));
                    Logger.info("download-task", "rename ===>" + rst);
                    DownloadDao.getInstance().existsForTask(this);//删除tmp信息
                }
                break;
            // Unlike the network-error case, the temp file and its records are left in place.
            case 261: // 读写失败
                pause();
                state = State.FAILURE;
                notifyFailure();
                Logger.info("download-task", "DOWNLOAD FAILURE");
                sendStatusMessage(8199);
                break;
            case 262: // 进度变化
                if (fileSize > 0) {
                    updateProgress(msg.arg1);
                    // Fraction of the file, capped at 1, e.g. 524288 of 1048576 bytes gives 0.5.
                    double p = progress * 1d / fileSize > 1 ? 1 : progress * 1d / fileSize;
                    int speed = msg.arg2;
                    // Speed is reported as 0 once the fraction reaches 1.
                    notifyProgress(p, p == 1 ? 0 : speed);

                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(8194);
                    }
                }
                break;
            // Resets the byte count only; workers and records are untouched.
            case 263:
                progress = 0;
                break;
            // Pauses and fails without deleting the temp file, then sends 8195 to the callback
            // handler.
            case 259:
                pause();
                notifyFailure();
                Logger.warn("download-task", "DOWNLOAD ERROR");
                sendStatusMessage(8195);
                break;
            default:
                break;
        }
    }

    /**
     * Each status message carries the absolute final path under "_task_path" so the receiver can
     * tell tasks apart.
     */
    private void sendStatusMessage(int tag) {
        if (callbackHandler != null) {
            Message pauseTask = callbackHandler.obtainMessage();
            Bundle pauseData = new Bundle();
            pauseData.putString("_task_path", getFilePath());
            pauseTask.setData(pauseData);
            pauseTask.what = tag;
            callbackHandler.sendMessage(pauseTask);
        }
    }

    private void prepareThreads() {
        // With no known size, one worker is created with range 0–0; it sends no Range header and
        // reports the content length in message 258.
        if (fileSize <= 0) {
            threads = new ArrayList<>();
            threads.add(new DownloadThread(key, fileId, 0, url, fileName, targetDir, 0, 0, workerHandler, headers, context));
        } else {
            SparseArray<Long> downloadInfos = new SparseArray<>();
            prepareThreadsFromProgress(downloadInfos);
        }
    }

    /**
     * downloadInfos maps thread index to bytes that index already wrote; an empty map means all
     * zeros. maxThreadNum must be positive here, since both the fill loop and the division depend
     * on it.
     */
    private void prepareThreadsFromProgress(@NonNull SparseArray<Long> downloadInfos) {
        if (downloadInfos.size() == 0) {
            for (int i = 0; i < maxThreadNum; i++) {
                downloadInfos.put(i, (long) 0);
            }
        }

        if (threads == null) {
            threads = new ArrayList<>();
        }

        Logger.info("download-task", "max thread num: " + maxThreadNum + "  " + downloadInfos.get(0, 0L));
        threads.clear();
        progress = 0;
        // Each worker gets fileSize / maxThreadNum bytes, and the last one also takes the
        // remainder.
        long range_size = fileSize / maxThreadNum;
        long range_left = fileSize % maxThreadNum;
        for (int i = 0; i < maxThreadNum; i++) {
            // Start skips bytes already written for that index; a missing index counts as 0.
            long range_start = range_size * i + downloadInfos.get(i, 0L);
            // Ends are inclusive. Example: fileSize 10, 3 threads, offsets {0:2, 1:0, 2:1} give
            // ranges 2–2, 3–5 and 7–9.
            long range_end = i == maxThreadNum - 1 ? range_size + range_left + range_size * i - 1 : range_size + range_size * i - 1;
            threads.add(new DownloadThread(key, fileId, i, url, fileName, targetDir, range_start, range_end, workerHandler, headers, context));
            // progress is rebuilt as the sum of the recorded offsets, 3 in the example above.
            progress += downloadInfos.get(i, 0L);
        }
    }

    /**
     * Called once the probe thread has reported the size. It narrows the probe, thread 0, to the
     * first slice and appends threads for the remaining slices. Example: 1000 bytes over 3 threads
     * give 0–332, 333–665 and 666–999.
     */
    private void resumeThreads() {
        long range_size = fileSize / maxThreadNum;
        long range_left = fileSize % maxThreadNum;
        threads.get(0).setRangeEnd(range_size - 1);
        for (int i = 1; i < maxThreadNum; i++) {
            long range_start = range_size * i;
            long range_end = i == maxThreadNum - 1 ? range_size + range_left + range_size * i - 1 : range_size + range_size * i - 1;
            threads.add(new DownloadThread(key, fileId, i, url, fileName, targetDir, range_start, range_end, workerHandler, headers, context));
        }
    }

    /**
     * Capped at 5, with no lower bound; the range split divides by this value.
     */
    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum > 5 ? 5 : maxThreadNum;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void bind(Context context, Handler handler) {
        this.context = context;
        this.callbackHandler = handler;
    }

    public List<DownloadThread> getThreads() {
        return threads;
    }

    public String getFileId() {
        return fileId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Final path; the in-progress file is this path plus ".tmp".
     */
    public String getFilePath() {
        return new File(targetDir, fileName).getAbsolutePath();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Null or empty keys are returned as "".
     */
    public String getKey() {
        return TextUtils.isEmpty(key) ? "" : key;
    }

    /**
     * Returns false when the file was absent or could not be deleted; callers ignore the result.
     */
    private boolean deleteTempFile() {
        boolean result = new File(getFilePath() + ".tmp").delete();
        if (result) {
            Logger.info("download-task", "delete temp file success");
        } else {
            Logger.warn("download-task", "delete temp file failed!!!");
        }
        return result;
    }

    /**
     * Creates missing parent directories first. Returns true only when a new file was created; an
     * existing file or an IOException gives false.
     */
    private boolean createTempFile() {
        boolean result = false;
        if (!new File(getFilePath() + ".tmp").exists()) {
            File dir = new File(targetDir);
            if (!dir.exists()) {
                boolean created = dir.mkdirs();
                Logger.info("download-task", "mkdirs " + created);
            }
            File file = new File(targetDir, fileName + ".tmp");
            try {
                result = file.createNewFile();
                Logger.info("download-task", "createNewFile " + result);
            } catch (IOException e) {
            }
        }
        return result;
    }

    //更新下载进度
    private synchronized void updateProgress(int size) {
        // Adds one chunk from a worker and clamps at fileSize, so progress never exceeds the known
        // size.
        progress += size;
        if (progress > fileSize) {
            Logger.warn("download-task", "unexpected progress " + progress + "/" + fileSize);
            progress = fileSize;
        }

        Logger.debug("download-task", "update progress " + progress + "/" + fileSize);
    }

    private void markPending() {
        state = State.PENDING;
    }

    private void submitThreads() {
        // The cast requires context to be the DownloadService; any other context throws
        // ClassCastException.
        ThreadPoolExecutor executor = ((DownloadService) context).getExecutor();
        // When the service has no tasks, pending runnables are cleared from the executor queue
        // before this task's workers are queued.
        if (((DownloadService) context).getTaskList().size() == 0) {
            try {
                executor.getQueue().clear();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // Each worker is run as a Runnable on the pool, not started as its own thread.
        for (DownloadThread downloadThread : threads) {
            executor.execute(downloadThread);
        }

    }

    /**
     * Chooses among three paths from the stored block records and the temp file. No records starts
     * fresh and inserts new records. Records with a temp file resume from the recorded offsets.
     * Records without a temp file restart from zero.
     */
    private void schedule() {
        // 1 query blocks from db
        List<DownloadRecord> downloadRecords = DownloadDao.getInstance().queryBlocks(this);
        if (downloadRecords.size() <= 0) {
            // new task
            if (DownloadDao.fileExists(getFilePath() + ".tmp")) {
                // A leftover temp file without records cannot be resumed, so it is replaced.
                deleteTempFile();
            }
            createTempFile();
            prepareThreads();
            DownloadDao.getInstance().insertTaskBlocks(this);
            submitThreads();
        } else {
            // old task
            if (DownloadDao.fileExists(getFilePath() + ".tmp")) {
                // resume
                SparseArray<Long> downloadInfos = new SparseArray<>();
                for (DownloadRecord record : downloadRecords) {
                    // A block recorded with status 5 (error, per DownloadThread) restarts its
                    // range from its slice start.
                    if (record.status == 5) {
                        downloadInfos.put(record.threadIndex, 0L);
                        progress = 0L;
                    } else {
                        downloadInfos.put(record.threadIndex, record.downloadBytes);
                    }
                }
                prepareThreadsFromProgress(downloadInfos);
                // Called after the workers are rebuilt so the stored blocks match the new ranges.
                DownloadDao.getInstance().resetTaskBlocks(this);
                submitThreads();
            } else {
                // recreate
                DownloadDao.getInstance().existsForTask(this);
                progress = 0L;
                createTempFile();
                prepareThreads();
                submitThreads();
            }
        }
    }

    /**
     * Sets PENDING before scheduling; the state changes to RUNNING only when a worker's response
     * arrives (message 258).
     */
    public void start() {
        if (listeners == null) {
            Logger.warn("DownloadTask ", "listener not set!!!");
            return;
        }
        markPending();

        schedule();
    }

    /**
     * Sets PAUSED and flags each worker. Workers stop at their next chunk and record how many
     * bytes they wrote, which schedule() later uses to resume.
     */
    public void pause() {
        state = State.PAUSED;
        if (threads != null) {
            for (DownloadThread downloadThread : threads) {
                downloadThread.pause();
            }
        }
    }

    /**
     * Stops workers, removes the stored records and temp file, and tells the callback handler with
     * code 8198.
     */
    public void cancel() {
        state = State.CANCEL;
        pause();
        DownloadDao.getInstance().existsForTask(this);//删除tmp信息
        deleteTempFile();
        // With the size reset to 0, a later schedule treats the size as unknown and starts again
        // with a single probe thread.
        fileSize = 0;

        if (callbackHandler != null) {
            Message pauseTask = callbackHandler.obtainMessage();
            Bundle pauseData = new Bundle();
            pauseData.putString("_task_path", getFilePath());
            pauseTask.setData(pauseData);
            pauseTask.what = 8198;
            callbackHandler.sendMessage(pauseTask);
        }
    }

    public void resume() {
        state = State.PENDING;
        schedule();
    }

    /**
     * Must be called after the rename in message 260; it only notifies listeners and saves the
     * local-file record.
     */
    public void complete() {
        state = State.SUCCESS;
        notifySuccess(new File(getFilePath()));
        LocalFileDao.getInstance().saveFromTask(this);
    }

    /**
     * Holds the task weakly so queued messages do not keep it alive; messages arriving after it is
     * collected are dropped.
     */
    private static class DownloadHandler extends Handler {
        private final WeakReference<DownloadTask> task;

        public DownloadHandler(DownloadTask task) {
            this.task = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadTask task = this.task.get();
            if (task != null)
                task.handleMessage(msg);
        }
    }


    public interface TaskCallback<T> {
        T apply(DownloadTask downloadTask);
    }
}
