/*
 * Uploads local files to Qiniu cloud storage. Each upload first posts the file name to the server
 * endpoint "files/qiniu/token" to get a storage key and upload token, then hands the file, key and
 * token to one shared UploadManager. That manager's configuration is built lazily from the
 * account's upload host and keeps resumable progress records in the cache directory. uploadFile
 * does this once for a single path. UploadQueueImpl does it for many paths in turn on its own
 * worker thread, and a one-slot blocking queue releases the next path only after the previous
 * upload's callback has finished. UploadQueueManager builds queues and keeps one registered queue
 * per non-null tag, returning a NoOpUploadQueue while a tag is taken.
 */
package com.pelvara.app.oa.file.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.util.FileStorage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the process-wide upload configuration and manager in static fields, and the nested queue
 * types and listener interfaces that use them.
 */
public class QiniuUploader {
    /**
     * Null until the first getUploadManager call builds it; after that it is reused, so the upload
     * host is read from the account only once per process.
     */
    private static Configuration configuration;
    private static UploadManager uploadManager;
    /**
     * Gates only the tag and cache dump at the top of getOrCreateFromFiles; while false that block
     * is skipped.
     */
    private static boolean debugLogging = false;
    /**
     * Builds the SDK configuration: one zone using the account's upload host, and a file recorder
     * in the cache directory whose record names come from the key generator below.
     */
    private static void initConfiguration() {
        // The same address serves as both the main and the backup host of the zone.
        ServiceAddress upMaster = new ServiceAddress(Account.getInstance().getUpMaster());
        Zone zone = new Zone(upMaster, upMaster);
        String path = FileStorage.cacheDir;
        // Stays null if creating the recorder in the cache directory throws, and is then passed to
        // the builder as null.
        FileRecorder fileRecorder = null;
        try {
            fileRecorder = new FileRecorder(path);
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        // Names the progress record from a SHA-1 of key, absolute path and last-modified time.
        // Uploading the same unchanged file to the same key therefore finds the same record, while
        // editing the file changes lastModified and starts a new record.
        final KeyGenerator kg = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // Fallback name used when hashing or encoding throws; it is time-based, so that
                // upload gets a record no later attempt will find.
                String fileName = System.currentTimeMillis() + ".progress";
                try {
                    fileName = UrlSafeBase64.encodeToString(FileUtils.sha1(key + ":" + file.getAbsolutePath() + ":" + file.lastModified()) ) + ".progress";
                } catch (NoSuchAlgorithmException e) {
                    Logger.printStackTrace(e);
                } catch (UnsupportedEncodingException e) {
                    Logger.printStackTrace(e);
                }
                return fileName;
            }
        };
        // recorder is set twice; the second call also attaches the key generator.
        configuration = new Configuration.Builder()
                .zone(zone)
                .recorder(fileRecorder)
                .recorder(fileRecorder, kg)
                .build();
    }

    /**
     * Lazily creates the configuration and then the manager on first use, and returns the same
     * manager on every later call.
     */
    public static UploadManager getUploadManager(){
        if(configuration == null){
            initConfiguration();
        }
        if(uploadManager ==null){
            uploadManager = new UploadManager(configuration);
        }
        return uploadManager;
    }

    /**
     * One-off upload without a queue. An empty path or a missing file returns at once and never
     * calls the callback.
     */
    public static void uploadFile(@Nullable String path, @Nullable final UploadCallback callback){
        if(!TextUtils.isEmpty(path)){
            final File file = new File(path);
            if(file.exists()){
                JSONObject postData = new JSONObject();
                try {
                    // If putting the name fails, the request body is sent without it.
                    postData.put("fileName", file.getName());
                } catch (JSONException e) {
                    Logger.printStackTrace(e);
                }
                // The token request is asynchronous; the upload itself starts only from its
                // success callback.
                PelvaraRestClient.postWithResponseCallback(null, "files/qiniu/token", null, postData.toString(), new ResponseCallback<WbgResponse<QiniuFileToken>>() {
                    @Override
                    public void onSuccess(WbgResponse<QiniuFileToken> response) {
                        // When the server answers without data, neither callback method is called.
                        if(response.data!=null){
                            final QiniuFileToken tokenModel = response.data;
                            QiniuUploader.getUploadManager().put(file, tokenModel.key, tokenModel.uptoken, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if(callback!=null){
                                        // Only an OK response is parsed. Any other outcome,
                                        // including SDK cancellation, is reported as onError with
                                        // no detail.
                                        if(info.isOK()){
                                            QiniuFile qiniuFile = JsonUtils.fromJson(response.toString(), QiniuFile.class);
                                            // The parsed model fills createAt, so it is copied
                                            // into createdAt, which callers read.
                                            qiniuFile.createdAt = qiniuFile.createAt;
                                            callback.onComplete(qiniuFile);
                                        }else {
                                            callback.onError();
                                        }
                                    }
                                }
                            }, null);
                        }
                    }

                    // A failed token request is also reported through onError, again without the
                    // code or message.
                    @Override
                    public void onError(String key, String message) {
                        if(callback!=null) {
                            callback.onError();
                        }
                    }
                });
            }
        }
    }

    /**
     * Result callback for uploadFile: onComplete gets the parsed storage record, and onError
     * carries no cause.
     */
    public interface UploadCallback{
        void onComplete(@Nullable QiniuFile qiniuFile);
        void onError();
    }
    /**
     * Returned in place of a real queue when a tag is already taken. Every setter ignores its
     * argument and returns this, so chained setup still compiles and runs, and only start has a
     * visible effect.
     */
    public static class NoOpUploadQueue implements UploadQueue {
        @Override
        public UploadQueue addPath(String path) {
            return this;
        }

        @Override
        public UploadQueue setEntriesListener(EntriesListener listener) {
            return this;
        }

        @Override
        public UploadQueue setCompletionListener(CompletionListener listener) {
            return this;
        }

        @Override
        public UploadQueue setFileResolver(FileResolver resolver) {
            return this;
        }

        @Override
        public UploadQueue setSuccessListener(SuccessListener listener) {
            return this;
        }

        @Override
        public UploadQueue setErrorListener(ErrorListener listener) {
            return this;
        }

        @Override
        public UploadQueue setProgressListener(ProgressListener listener) {
            return this;
        }

        @Override
        public UploadQueue setMapper(Mapper<String, File> mapper) {
            return this;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void start() {
            // Shows a toast asking the user to retry the upload.
            AppHelper.showToast("上传错误,请重试~");
            Logger.debug(QiniuUploader.class, "no op");
        }

        @Override
        public String getDescription() {
            return "this is a NoOp UploadQueue";
        }
    }

    /**
     * Final value given to the queue's result task when a run ends without cancellation; the two
     * lists are stored as passed.
     */
    public static class UploadResult{
        private List<CommonFileModel> successFiles;
        private List<CommonFileModel> failedFiles;
        public UploadResult(List<CommonFileModel> successFiles, List<CommonFileModel> failedFiles) {
            this.successFiles = successFiles;
            this.failedFiles = failedFiles;
        }
    }

    // 通过工厂模式创建上传队列及上传实现
    public static class UploadQueueManager {
        /**
         * Maps each tag to its registered queue. An entry leaves the map only through cancelTag or
         * through removeTag in the worker's finally block, so a cancelled queue whose start was
         * never called stays mapped until cancelTag.
         */
        private static Map<Object, UploadQueue> uploadQueues = new ConcurrentHashMap<>();

        /**
         * get or Create upload queue from files , will automatically filter uploaded file , call me with a tag
         *
         * @return UploadQueue, or NoOpUploadQueue if a queue with the tag already exists
         */
        public static UploadQueue getOrCreateFromFiles(Object tag, Collection<CommonFileModel> files) {
            // Dumps the requested tag and a description of every registered queue.
            if(debugLogging){
                if(tag!=null) {
                    Logger.debug(QiniuUploader.class, "[upload tag = ]" + tag);
                }
                if(uploadQueues!=null) {
                    if(uploadQueues.isEmpty()){
                        Logger.debug(QiniuUploader.class, "[cache is empty]");
                    }
                    for (Object ta : uploadQueues.keySet()) {
                        Logger.debug(QiniuUploader.class, uploadQueues.get(ta).getDescription());
                    }
                }
            }
            // Computed before the branch so both tagged and untagged queues receive the same
            // seeded list.
            List<CommonFileModel> uploaded = CommonFileModel.filterUploadedFileModel(files);
            UploadQueue uploadQueue;
            // new upload queue，with uploaded pathlist
            if (tag != null) {
                if (uploadQueues.containsKey(tag)) {
                    // The returned NoOp is not registered, so the map keeps pointing at the
                    // existing queue.
                    uploadQueue = new NoOpUploadQueue();
                } else {
                    uploadQueue = new UploadQueueImpl(tag, CommonFileModel.convert2PathList(files));
                    ((UploadQueueImpl) uploadQueue).addUploaded(uploaded);
                    uploadQueues.put(tag, uploadQueue);
                }
            } else {
                // An untagged queue is never put in the map, so cancelTag cannot reach it; only
                // the returned reference can cancel it.
                uploadQueue = new UploadQueueImpl(null, CommonFileModel.convert2PathList(files));
                ((UploadQueueImpl) uploadQueue).addUploaded(uploaded);
            }
            return uploadQueue;
        }

        /**
         * Untagged queue with a single path.
         */
        public static UploadQueue createFromPath(String path) {
            return createFromPaths(Collections.singletonList(path));
        }

        /**
         * Registers an empty queue under the tag. Paths added later through addPath are uploaded
         * but do not raise totalCount, so progress callbacks report a total of 0.
         */
        public static UploadQueue getOrCreateByTag(Object tag) {
            return getOrCreateFromPaths(tag, null);
        }

        public static UploadQueue createFromPaths(Collection<String> paths) {
            return getOrCreateFromPaths(null, paths);
        }

        /**
         * For a taken tag, this cancels the existing queue and still returns a NoOp. For example,
         * call A registers queue Q1 and starts it; call B with the same tag cancels Q1 and gets a
         * NoOp; only after Q1's worker exits and removes the tag does call C get a new queue.
         */
        public static UploadQueue getOrCreateFromPaths(Object tag, Collection<String> paths) {
            UploadQueue queue;
            if (tag != null) {
                //单例时使用tag作为生成队列的标志
                if (uploadQueues.containsKey(tag)) {
                    UploadQueue uploadQueue = uploadQueues.get(tag);
                    // The get can return null if the tag was removed between containsKey and get,
                    // so the cancel is guarded.
                    if (null != uploadQueue) uploadQueue.cancel();
                    queue = new NoOpUploadQueue();
                } else {
                    UploadQueueImpl uploadQueue = new UploadQueueImpl(tag, paths);
                    queue = uploadQueue;
                    uploadQueues.put(tag, uploadQueue);
                }
            } else
                queue = new UploadQueueImpl(null, paths);

            return queue;
        }

        /**
         * Removes the tag right away, before the cancelled worker has exited, so the tag can be
         * reused at once.
         */
        public static void cancelTag(Object tag) {
            UploadQueue uploadQueue = uploadQueues.get(tag);
            if (uploadQueue != null) {
                uploadQueue.cancel();
                uploadQueues.remove(tag);
            }
        }

        /**
         * Uses the two-argument remove, which deletes only while the tag still maps to this queue.
         * After cancelTag has freed a tag and a new queue has taken it, the old worker's cleanup
         * leaves the new queue in place.
         */
        private static void removeTag(Object tag, UploadQueue queue) {
            if (tag != null) {
                ((ConcurrentHashMap<Object, UploadQueue>) uploadQueues).remove(tag, queue);
            }
        }
    }

    //上传队列实现接口
    public interface UploadQueue {
        // 添加上传单个上传文件
        UploadQueue addPath(String path);

        // 设置上传队列准备就绪监听
        UploadQueue setEntriesListener(EntriesListener listener);

        // 设置上传完毕回调监听
        UploadQueue setCompletionListener(CompletionListener listener);

        // 设置文件配置方式
        UploadQueue setFileResolver(FileResolver resolver);

        // 设置成功回调接口
        UploadQueue setSuccessListener(SuccessListener listener);

        // 设置错误回调监听
        UploadQueue setErrorListener(ErrorListener listener);

        // 设置进度回调监听
        UploadQueue setProgressListener(ProgressListener listener);

        // 设置文件映射
        UploadQueue setMapper(Mapper<String, File> mapper);

        void cancel();

        void start();

        String getDescription();
    }

    /**
     * Uploads its paths one at a time. start launches UploadWorker, which feeds paths through
     * pathQueue, and the asynchronous token and upload callbacks advance to the next path by
     * calling takeNext.
     */
    public static class UploadQueueImpl implements UploadQueue {
        /**
         * The head is the entry currently being uploaded and is removed only by takeNext; retried
         * entries are appended at the tail.
         */
        private LinkedList<QueueEntry> pendingEntries = new LinkedList<>();
        /**
         * Capacity 1, so put blocks while a path is still waiting, and the loop never holds more
         * than one handed-over path.
         */
        private LinkedBlockingQueue<String> pathQueue = new LinkedBlockingQueue<>(1);
        /**
         * Receives paths whose target file is missing and entries that used up their retries.
         */
        private List<CommonFileModel> failedFiles = new ArrayList<>();
        /**
         * Receives the models seeded by addUploaded plus each successful upload's parsed record.
         */
        private List<CommonFileModel> uploadedFiles = new ArrayList<>();

        private ProgressListener progressListener;
        private SuccessListener successListener;
        private ErrorListener errorListener;
        private CompletionListener completionListener;
        private EntriesListener entriesListener;
        private FileResolver fileResolver;
        private EntryFilter<String> skipFilter;
        private CancelListener cancelListener;
        private Transformer<File, Boolean> filter;
        private Mapper<String, File> mapper;
        private bolts.TaskCompletionSource<UploadResult> resultTask;
        /**
         * At 0, exceededRetries is already true on the first failure, so a failed entry goes
         * straight to failedFiles.
         */
        private int maxRetries = 0;
        /**
         * Counts successful uploads so far and is passed as the current position to progress
         * callbacks.
         */
        private int currentIndex = 0;
        /**
         * Set only from the constructor's collection; addPath does not change it.
         */
        private int totalCount = 0;
        private Object tag;
        private Thread workerThread;
        private boolean cancelled = false;

        /**
         * Each path becomes an entry with priority 0x02. The worker thread is created here but
         * runs only when start is called.
         */
        private UploadQueueImpl(Object tag, Collection<String> paths) {
            this.resultTask = new bolts.TaskCompletionSource<>();

            if (paths != null) {
                for (String path : paths) {
                    pendingEntries.add(new QueueEntry(path, 0x02));
                }
                totalCount = paths.size();
            }
            this.tag = tag;

            this.workerThread = new Thread(new UploadWorker());
        }

        @Override
        public UploadQueue addPath(String path) {
            // Appends with the same priority as constructor paths, but totalCount stays as set by
            // the constructor.
            pendingEntries.add(new QueueEntry(path, 0x02));
            return this;
        }

        @Override
        public UploadQueue setEntriesListener(EntriesListener listener) {
            this.entriesListener = listener;
            return this;
        }

        @Override
        public UploadQueue setCompletionListener(CompletionListener listener) {
            this.completionListener = listener;
            return this;
        }

        @Override
        public UploadQueue setFileResolver(FileResolver resolver) {
            fileResolver = resolver;
            return this;
        }

        @Override
        public UploadQueue setSuccessListener(SuccessListener listener) {
            this.successListener = listener;
            return this;
        }

        @Override
        public UploadQueue setErrorListener(ErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        @Override
        public UploadQueue setProgressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        @WorkerThread
        @Override
        public UploadQueue setMapper(Mapper<String, File> mapper) {
            this.mapper = mapper;
            return this;
        }

        @Override
        public void cancel() {
            // The flag stops listener callbacks and the upload SDK. The marker wakes a worker
            // blocked in take(). If a path is already sitting in the capacity-1 slot, that path
            // wakes the worker instead and the marker is not added.
            cancelled = true;
            this.pathQueue.offer("_done_");
        }

        /**
         * workerThread is always set by the constructor, so the null check never skips. A second
         * call makes Thread.start throw, so a queue can be started once.
         */
        @Override
        public void start() {
            Logger.debug(QiniuUploader.class, "upload impl");
            if (null != workerThread) {
                workerThread.start();
            }
        }

        @Override
        public String getDescription() {
            return "UploadQueueImpl:tag = " + this.tag + "pathList size = " + (pendingEntries != null ? pendingEntries.size() : 0) + "current Index = " + currentIndex;
        }

        /**
         * Called only by getOrCreateFromFiles, right after construction and before the queue is
         * returned.
         */
        private void addUploaded(Collection<CommonFileModel> files) {
            uploadedFiles.addAll(files);
        }

        /**
         * One pending path wrapped as a file model, with a priority and a count of failed
         * attempts.
         */
        public static class QueueEntry implements Comparable<Object> {
            private LocalFileWrapper file;
            private int priority = 0;
            private AtomicInteger attempts = new AtomicInteger(0);

            public QueueEntry(String path, int priority) {
                this.file = new LocalFileWrapper(path);
                this.priority = priority;
            }

            /**
             * mark the entry as retried and count the failed attempt
             */
            public void recordFailure() {
                priority = 0x01;
                attempts.incrementAndGet();
            }

            /**
             * True once the failures reach retryCount. With retryCount 2, failures one and two are
             * requeued (attempts becomes 1, then 2), and the third failure is final, so there are
             * three tries in all.
             */
            public boolean exceededRetries(int retryCount) {
                return attempts.get() >= retryCount;
            }

            public String getPath() {
                return file == null ? "" : file.getPath();
            }

            public CommonFileModel getFile() {
                return file;
            }

            /**
             * Orders higher priority first, so new entries (0x02) sort before retried ones (0x01).
             * pendingEntries is a plain FIFO list and is never sorted with it.
             */
            @Override
            public int compareTo(@NonNull Object o) {
                if (o instanceof QueueEntry) {
                    return priority > ((QueueEntry) o).priority ? -1 : (priority == ((QueueEntry) o).priority ? 0 : 1);
                }
                // Anything that is not an entry compares as greater, which places entries before
                // it.
                return 1;
            }
        }

        class UploadWorker implements Runnable {
            /**
             * Finishes the current entry: drops the head and hands the next path to the waiting
             * loop, or hands over the marker when none is left so the loop can see the list is
             * empty.
             */
            public void takeNext() {
                pendingEntries.poll();
                QueueEntry entry = pendingEntries.peek();
                if (entry != null) {
                    Logger.debug(QiniuUploader.class, "put new entry->" + entry.getPath());
                    try {
                        pathQueue.put(entry.getPath());
                    } catch (InterruptedException e) {
                        Logger.error(QiniuUploader.class, e.getMessage());
                    }
                } else {
                    try {
                        pathQueue.put("_done_");
                    } catch (InterruptedException e) {
                        Logger.error(QiniuUploader.class, e.getMessage());
                    }
                }
            }

            /**
             * Must run before takeNext because both act on the head. In the opposite order, the
             * next entry would be the one requeued or failed.
             */
            public void requeueOrFail() {
                QueueEntry cur = pendingEntries.peek();
                // requeue the entry unless it has reached the max retry times
                if (cur.exceededRetries(maxRetries)) {
                    failedFiles.add(cur.getFile());
                } else {
                    cur.recordFailure();
                    // The same object now sits at both head and tail until takeNext polls the head
                    // copy.
                    pendingEntries.offer(cur);
                }
                Logger.debug(QiniuUploader.class, "put fail back->" + cur.getPath());
            }

            /**
             * Runs the upload loop on the worker thread and then reports the outcome through the
             * listeners and resultTask.
             */
            @Override
            public void run() {
                Logger.debug(QiniuUploader.class, "Worker Thread run...");
                if (entriesListener != null) {
                    final List<QueueEntry> entries = new ArrayList<>(pendingEntries);
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This passes a snapshot taken on the worker thread before any
                            // upload starts.
                            entriesListener.onEntriesReady(entries);
                        }
                    });
                }

                try {
                    // start upload by put first entry into queue
                    QueueEntry headEntry = pendingEntries.peek();
                    if (headEntry != null) {
                        // Putting the first path starts the pipeline. With no entries, the loop
                        // condition is false at once and completion reports only the seeded
                        // uploads.
                        pathQueue.put(headEntry.getPath());
                    }
                    // The loop ends when the list and the slot are both empty, or once cancelled.
                    // With two paths, after the second succeeds takeNext empties the list and puts
                    // the marker, and taking that marker leaves both empty.
                    while ((!pendingEntries.isEmpty() || !pathQueue.isEmpty()) && !cancelled) {
                        // Blocks until a callback calls takeNext or cancel() offers the marker.
                        String path = pathQueue.take();
                        // The marker carries no path; continuing sends control back to the loop
                        // condition, which decides whether to stop.
                        if (TextUtils.equals(path, "_done_")) {
                            continue;
                        }

                        Logger.debug(QiniuUploader.class, "upload entry->" + path);
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }

                        File targetFile;
                        // The mapper can redirect a path to another file; after cancellation the
                        // raw path is used so no mapping work is done.
                        if (mapper == null || cancelled) {
                            targetFile = new File(path);
                        } else {
                            targetFile = mapper.map(path);
                        }

                        // A null mapping falls back to the original path.
                        if (targetFile == null) {
                            targetFile = new File(path);
                        }

                        // The existence check uses the mapped file, while failedFiles records the
                        // original path.
                        if (!targetFile.exists()) {
                            failedFiles.add(new LocalFileWrapper(path));
                            takeNext();
                            continue;
                        }

                        // check skip filter
                        if (skipFilter != null && !cancelled) {
                            if (skipFilter.shouldSkip(path)) {
                                takeNext();
                                continue;
                            }
                        }

                        // filter file
                        if (filter != null && !cancelled) {
                            boolean should = filter.apply(targetFile);
                            if (!should) {
                                takeNext();
                                continue;
                            }
                        }

                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("fileName", targetFile.getName());
                        } catch (JSONException e) {
                            Logger.printStackTrace(e);
                        }

                        Logger.info("Morlen", "upload file: " + targetFile.getAbsolutePath());
                        final File finalTargetFile = targetFile;
                        // This request returns at once, and the loop goes back to take(). Each
                        // callback below must end in takeNext for the next path to be released;
                        // the SDK-cancelled branch relies on cancel() to wake the loop instead.
                        PelvaraRestClient.postWithResponseCallback(null, "files/qiniu/token", null, postData.toString(), new ResponseCallback<WbgResponse<QiniuFileToken>>() {
                            @Override
                            public void onSuccess(WbgResponse<QiniuFileToken> response) {
                                if (response.data != null) {
                                    final QiniuFileToken tokenModel = response.data;

                                    // override path/file
                                    File target = null;
                                    // The resolver can choose a different file from the token and
                                    // the original path; a null result keeps the mapped file.
                                    if (fileResolver != null) {
                                        target = fileResolver.resolveFile(tokenModel, path);
                                    }
                                    if (target == null)
                                        target = finalTargetFile;

                                    QiniuUploader.getUploadManager().put(target, tokenModel.key, tokenModel.uptoken, new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject response) {
                                            if (info.isOK()) {

                                                Logger.debug(QiniuUploader.class, "upload success entry->" + path);

                                                // Parsed the same way as in uploadFile, with
                                                // createAt copied into createdAt.
                                                QiniuFile qiniuFile = JsonUtils.fromJson(response.toString(), QiniuFile.class);
                                                qiniuFile.createdAt = qiniuFile.createAt;
                                                uploadedFiles.add(qiniuFile);

                                                // Incremented before the success listener is posted,
                                                // so listeners see the count including this upload.
                                                currentIndex++;

                                                if (successListener != null && !cancelled) {
                                                    final QiniuFile finalQiniuFile = qiniuFile;

                                                    AppHelper.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Reports the mapped file's absolute path, even when
                                                            // the resolver chose a different file to send.
                                                            successListener.onSuccess(finalTargetFile.getAbsolutePath(), finalQiniuFile);
                                                        }
                                                    });
                                                }

                                                Logger.info("Morlen", "onSuccess : " + finalTargetFile.getName());

                                                takeNext();
                                            } else if (info.isCancelled()) {
                                                Logger.debug(QiniuUploader.class, "isCancelled");
                                            } else {
                                                Logger.debug(QiniuUploader.class, "isFailed");
                                                if (errorListener != null && !cancelled) {
                                                    AppHelper.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Gets the SDK status code and error text of the
                                                            // failed upload.
                                                            errorListener.onError(path, info.statusCode, info.error);
                                                        }
                                                    });
                                                }
                                                // The failure is handled before advancing, so the
                                                // head still points at the entry that failed.
                                                requeueOrFail();
                                                takeNext();
                                            }
                                        }
                                    }, new UploadOptions(null, null, false, new UpProgressHandler() {
                                        @Override
                                        public void progress(String key, double percent) {
                                            Logger.debug(QiniuUploader.class, "" + percent);
                                            if (progressListener != null && !cancelled) {
                                                AppHelper.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // With three constructor paths, progress during the
                                                        // second upload reports current 1 and total 3, plus
                                                        // the SDK's fraction for that file.
                                                        progressListener.onPercent(finalTargetFile, currentIndex, totalCount, percent);
                                                    }
                                                });
                                            }
                                        }
                                    }, new UpCancellationSignal() {
                                        @Override
                                        public boolean isCancelled() {
                                            return cancelled;
                                        }
                                    }));
                                } else {
                                    // A token response without data counts as a failure but does
                                    // not notify the error listener.
                                    requeueOrFail();
                                    takeNext();
                                }
                            }

                            @Override
                            public void onError(final String code, final String errorMsg) {
                                // The toast with the server message appears even when the queue is
                                // cancelled.
                                AppHelper.showToast(errorMsg);
                                if (errorListener != null && !cancelled) {
                                    AppHelper.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The string code is converted with StringUtils.toInt
                                            // before it reaches the listener.
                                            errorListener.onError(path, StringUtils.toInt(code), errorMsg);
                                        }
                                    });
                                }
                                requeueOrFail();
                                takeNext();
                            }
                        });
                    }

                    Logger.debug(QiniuUploader.class, "upload finish");
                    // Completion is posted only for an uncancelled run and receives the live lists
                    // themselves.
                    if (completionListener != null && !cancelled) {
                        AppHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                completionListener.onComplete(uploadedFiles, failedFiles);
                            }
                        });
                    }
                    // Called directly on the worker thread, unlike the listeners that are posted
                    // to the UI thread.
                    if (cancelListener != null && cancelled) {
                        cancelListener.onCancelled(failedFiles);
                    }
                    // Completes the task exactly once: cancelled if the flag is set, otherwise
                    // with both lists. An interrupt skips this, so the task is left incomplete.
                    if(cancelled){
                        resultTask.setCancelled();
                    }else {
                        resultTask.setResult(new UploadResult(uploadedFiles,failedFiles));
                    }
                    Logger.debug(QiniuUploader.class, "upload complete fail size:" + failedFiles.size());
                } catch (InterruptedException e) {
                    Logger.error(QiniuUploader.class, e.getMessage());
                } finally {
                    // This always frees the tag if it still maps to this queue, even on interrupt,
                    // so a later getOrCreate call with the same tag builds a new queue instead of a NoOp.
                    UploadQueueManager.removeTag(tag, UploadQueueImpl.this);
                }
            }
        }
    }

    /**
     * Receives the snapshot of pending entries taken when the worker starts.
     */
    public interface EntriesListener {
        void onEntriesReady(Collection<UploadQueueImpl.QueueEntry> entries);
    }

    /**
     * qFiles holds the seeded models plus every record uploaded in this run; failedFiles holds
     * missing files and entries that used up their retries.
     */
    public interface CompletionListener {
        void onComplete(@NonNull List<CommonFileModel> qFiles, @NonNull List<CommonFileModel> failedFiles);
    }

    /**
     * Receives the failed list when a cancelled run ends, on the worker thread.
     */
    public interface CancelListener {
        void onCancelled(List<CommonFileModel> failedFiles);
    }

    /**
     * Given the token and the original path, returns the file to send, or null to keep the mapped
     * file.
     */
    public interface FileResolver {
        File resolveFile(QiniuFileToken bean, String path);
    }

    /**
     * path is the mapped file's absolute path and qiniuFile the parsed record of the upload.
     */
    public interface SuccessListener {
        void onSuccess(String path, CommonFileModel qiniuFile);
    }

    /**
     * statusCode comes from the SDK response, or from the server's code string after conversion.
     */
    public interface ErrorListener {
        void onError(String path, int statusCode, String message);
    }

    /**
     * current is the number of uploads that have succeeded, and total is the count of paths given
     * to the constructor.
     */
    public interface ProgressListener {
        void onPercent(File targetFile, int current, int total, double percent);
    }

    /**
     * Returning true skips the entry without counting it as failed.
     */
    public interface EntryFilter<Source> {
        boolean shouldSkip(Source entry);
    }

    /**
     * Used as the worker's file filter; returning false skips the file without counting it as
     * failed.
     */
    public interface Transformer<Source, Target> {
        Target apply(Source source);
    }

    /**
     * Maps a queued path to the file to upload; a null result falls back to the path itself.
     */
    public interface Mapper<Source, Target> {
        Target map(Source source);
    }
}
