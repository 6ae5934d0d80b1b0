/*
 * Runs one file upload on its own thread, going from waiting through a token request, the storage
 * upload and a final report that adds the file to a folder on the server. The constructors either
 * take an existing record or create and save a new one. run() requests a token; the token callback
 * starts the upload, and the upload's completion callback sends the report. Each step changes
 * status through setStatus, which saves the record and notifies the UploadListener, while run()
 * sleeps in a loop until a callback clears running. pause, cancel and delete set a status and call
 * cancelQINIUUpload, and the upload's cancellation signal checks isQINIUCanceled.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.file.cache.UploadFilesDao;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 文件上传的task, 每个task对应一个本地文件
 */
public class UploadTask extends Thread {
    private File localFile;
    /**
     * fileSize, lastUpdateTime and lastSentBytes are reset by startUpload and read by onProgress
     * to work out the speed between updates.
     */
    private long fileSize;
    private long lastUpdateTime;
    private long lastSentBytes;
    // use an atomic bool to control the state of the thread
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Shared by all tasks, so ids from nextId rise strictly even across threads.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();
    private UploadListener listener;
    private UploadManager uploadManager;
    private UploadFiles uploadFiles;

    public UploadTask(UploadFiles info, UploadListener listener) {
        this.localFile = new File(info.fileLocalPath);
        this.listener = listener;
        this.uploadFiles = info;
        // An existing record is put back to waiting (5), so run() begins with a token request.
        this.uploadFiles.status = String.valueOf(5);
        uploadManager = QiniuUploader.getUploadManager();
    }

    /**
     * Creates and saves a new record. The id is based on the current time in milliseconds and is
     * kept unique when several tasks are created in the same millisecond.
     */
    public UploadTask(File uploadFile, UploadListener listener, String parentId, int option) {
        this.localFile = uploadFile;
        this.listener = listener;
        uploadFiles = new UploadFiles();
        uploadFiles.id = nextId();
        uploadFiles.fileName = uploadFile.getName();
        uploadFiles.fileLocalPath = localFile.getAbsolutePath();

        uploadFiles.fileTotalSize = localFile.length();
        uploadFiles.parentId = parentId;
        uploadFiles.status = String.valueOf(5);
        uploadFiles.sendedCount = 0L;
        uploadFiles.index = "";
        uploadFiles.type = String.valueOf(1);
        uploadFiles.CreateTime = System.currentTimeMillis();
        uploadFiles.option = option;
        // The new record is saved before any upload starts, so it exists in storage from the
        // moment the task is created.
        UploadFilesDao.getInstance().saveUpload(uploadFiles);
        uploadManager = QiniuUploader.getUploadManager();
    }

    private static long nextId() {
        long now = System.currentTimeMillis();
        while (true) {
            long last = LAST_ID.get();
            // If two tasks are made in millisecond 1000, the first gets 1000 and the second
            // max(1000, 1001) = 1001. A failed compareAndSet means another thread took an id
            // first, so the loop reads again.
            long next = Math.max(now, last + 1);
            if (LAST_ID.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    /**
     * Changes the status only in memory. If uploadFileDeleted and canceled are both false when the
     * put reports cancellation, the completion handler saves status 2 through setStatus.
     */
    public void pause() {
        uploadFiles.status = String.valueOf(2);
        uploadFiles.cancelQINIUUpload();
    }

    /**
     * Status 8 is set and the stored record removed. The completion handler skips marking the task
     * paused whenever uploadFileDeleted reports true.
     */
    public void delete() {
        uploadFiles.status = String.valueOf(8);
        uploadFiles.cancelQINIUUpload();
        UploadFilesDao.getInstance().deleteById(uploadFiles.id);
    }

    public void cancel() {
        setStatus(3);
        uploadFiles.cancelQINIUUpload();
    }

    public long getUploadId() {
        return uploadFiles.id;
    }

    private void requestUploadToken() {
        JSONObject json = new JSONObject();
        try {
            // A key from an earlier attempt is sent back when present, and the key the server
            // returns is stored with setIndex before the upload starts. A JSON error is only
            // logged, and the request is still sent.
            if (!TextUtils.isEmpty(uploadFiles.index)) {
                json.put("key", uploadFiles.index);
            }
            json.put("fileName", localFile.getName());
        } catch (Exception exception) {
            Logger.logException(exception);
        }

        PelvaraRestClient.postWithJsonCallback(null, "files/qiniu/token", null,
                json.toString(), new ResponseCallback<WbgResponse<QiniuFileToken>>() {
                    @Override
                    public void onSuccess(WbgResponse<QiniuFileToken> response) {
                        // If data is null, or the request fails, the task is marked failed and
                        // running is cleared so run() stops.
                        if (response.data != null) {
                            QiniuFileToken token = response.data;
                            uploadFiles.setIndex(token.key);
                            startUpload(token.key, token.uptoken);
                        } else {
                            setStatus(1);
                            running.set(false);
                        }
                    }

                    @Override
                    public void onError(String code, String errMsg) {
                        setStatus(1);
                        running.set(false);
                    }
                });
    }

    private void startUpload(final String key, String upToken) {
        long timePot = System.currentTimeMillis();
        // Speed tracking starts from zero bytes at this moment.
        fileSize = localFile.length();
        lastUpdateTime = timePot;
        lastSentBytes = 0L;
        setStatus(4);
        // The progress handler feeds onProgress, and the cancellation signal lets pause, cancel or
        // delete stop a running put.
        UploadOptions options = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        onProgress(percent);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return uploadFiles.isQINIUCanceled();
            }
        });

        uploadManager.put(localFile, key, upToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info,
                                 JSONObject json) {
                // On success the server's JSON becomes a QiniuFile whose url, time, id, length and
                // key are copied onto the record; status 0 is saved and the folder report is sent.
                // A cancelled upload becomes paused only when it was neither deleted nor canceled,
                // so a status set by delete or cancel is kept. Any other failure is saved as an
                // error.
                if (info.isOK()) {
                    QiniuFile qiniuFile = JsonUtils.fromJson(json.toString(), QiniuFile.class);
                    uploadFiles.url = qiniuFile.url;
                    uploadFiles.CreateTime = StringUtils.toLong(qiniuFile.createAt);
                    uploadFiles.serverId = qiniuFile.id;
                    uploadFiles.serverLength = qiniuFile.length;
                    uploadFiles.partId = qiniuFile.key;
                    setStatus(0);
                    reportUploadComplete();
                } else if (info.isNetworkBroken()) {
                    setStatus(1);
                } else if (info.isCancelled()) {
                    if (!uploadFiles.uploadFileDeleted() && !uploadFiles.canceled()) {
                        setStatus(2);
                    }
                } else {
                    setStatus(1);
                }
                // This ends the wait loop in run() even though the folder report sent above may
                // still be in flight; that report's callback updates the status on its own.
                running.set(false);
            }
        }, options);
    }

    private void onProgress(double percent) {
        long timestamp = System.currentTimeMillis();
        long timeGap = timestamp - lastUpdateTime;
        // Bytes sent are estimated from the percent: a 10,000,000 byte file at 0.25 gives
        // 2,500,000. If the last update was at 2,000,000 bytes and 200 ms earlier, formatSpeed
        // gets 500,000 bytes over 200 ms.
        long sentBytes = (long) (fileSize * percent);
        long bytesGap = sentBytes - lastSentBytes;
        // Calls within 100 ms of the last accepted one are dropped without moving the baseline, so
        // the next accepted call measures across the whole gap.
        if (timeGap > 100) {
            String speed = FileUtils.formatSpeed(bytesGap, timeGap);
            lastUpdateTime = timestamp;
            lastSentBytes = sentBytes;
            uploadFiles.setSpeed(speed);
            uploadFiles.sendedCount = sentBytes;
            listener.onFilesChanged(uploadFiles);
        }
    }

    @Override
    public void run() {
        // A task that is already paused, deleted or canceled ends at once without setting running.
        if (uploadFiles.paused() || uploadFiles.uploadFileDeleted() || uploadFiles.canceled())
            return;
        running.set(true);
        // Status 0 means the file reached storage but the folder report is still owed, so only the
        // report is sent again. Status 5 starts from a token request.
        if (StringUtils.toInt(uploadFiles.status) == 0) {
            reportUploadComplete();
            setStatus(0);
        } else if (StringUtils.toInt(uploadFiles.status) == 5) {
            setStatus(4);
            requestUploadToken();
        }
        // The thread stays alive by polling running every 100 ms; an interrupt is only logged, and
        // the loop goes on.
        while (running.get()) {
            try {
                sleep(100);
            } catch (InterruptedException e) {
                Logger.logError(UploadTask.class, e.getMessage());
            }
        }
    }

    /**
     * Sets the status in memory at once, saves it in the background, then notifies the listener
     * using the executor passed as Task.UI_THREAD_EXECUTOR.
     */
    private synchronized void setStatus(final int status) {
        // synchronized stops status writes from different callbacks interleaving. The continuation
        // runs after the save whether the save succeeded or failed.
        uploadFiles.status = String.valueOf(status);
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                UploadFilesDao.getInstance().saveUpload(uploadFiles);
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                listener.onFilesChanged(uploadFiles);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void reportUploadComplete() {
        JSONObject json = new JSONObject();
        try {
            // The body names the destination folder and the single server file id from the upload,
            // and option is sent as a request parameter.
            json.put("folderId", uploadFiles.parentId);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(uploadFiles.serverId);
            json.put("fileList", jsonArray);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        PelvaraRestClient.postBuilder("onlinedisk/upload")
                .param("option", String.valueOf(uploadFiles.option))
                .body(json.toString())
                .execute(new ResponseCallback<WbgResponse<FolderModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<FolderModel> response) {
                        // A returned folder is posted on EventBus. Success marks status 7
                        // (finished); failure shows the server message and marks status 9.
                        FolderModel data = response.data;
                        if (data != null)
                            EventBus.getDefault().post(data);
                        setStatus(7);
                        running.set(false);
                    }

                    @Override
                    public void onError(String code, String errMsg) {
                        AppHelper.showToast(errMsg);
                        running.set(false);
                        setStatus(9);
                    }
                });
    }

    public interface UploadListener {
        void onFilesChanged(UploadFiles uploadFiles);
    }
}
