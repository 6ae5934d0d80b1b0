/*
 * Runs file downloads as a started service, keeping every task in a static list, keyed by file
 * path, that the static entry points and each service instance share. download queues a task and
 * sends a start intent carrying only the path. onStartCommand checks write-storage permission and
 * either starts the task or asks PermissionActivity, whose result returns through a local
 * broadcast receiver to onSuccess or onFailure. Started tasks are bound to a main-looper
 * MessageHandler, which removes finished, cancelled or failed tasks from the list. The empty on*
 * hooks let subclasses react to each change.
 */
package com.pelvara.app.oa.file.download;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.broadcastreceiver.PermissionRequestResultReceiver;
import com.pelvara.app.oa.file.cache.DownloadDao;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.runtimepermission.PermissionActivity;
import com.pelvara.lib.sdk.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 文件下载服务
 */
public class DownloadService extends Service implements PermissionRequestResultReceiver.PermissionResultCallback {
    /**
     * Extra key for a serialized DownloadFile, used by cancel, pause and restart intents and by
     * the restart permission bundle.
     */
    public static final String DOWNLOAD_MODEL = "_download_model";
    /**
     * Extra key for a task's file path, used by start intents, the start permission bundle and
     * handler message data.
     */
    public static final String TASK_PATH = "_task_path";
    public static final String ACTION_DOWNLOAD_START = "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_START";
    public static final String ACTION_DOWNLOAD_CANCEL = "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_CANCEL";
    public static final String ACTION_DOWNLOAD_PAUSE = "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_PAUSE";
    public static final String ACTION_DOWNLOAD_RESTART = "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_RESTART";
    /**
     * Static so a task queued by download before the service exists is found by the instance that
     * handles the start intent; entries are matched by file path.
     */
    protected static List<DownloadTask> taskList;
    private ThreadPoolExecutor executor;
    private MessageHandler handler;
    private PermissionRequestResultReceiver permissionReceiver;

    @Override
    public void onCreate() {
        // A fixed pool with a single worker; it is exposed through getExecutor and shut down in
        // onDestroy.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        // Bound to the main looper, so message handling, hooks and toasts run on the main thread.
        handler = new MessageHandler(getMainLooper(), this);
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        // The receiver is given this service as its callback, so permission results arrive at
        // onSuccess or onFailure.
        permissionReceiver = new PermissionRequestResultReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver, intentFilter);
    }

    public static synchronized void download(Context context, DownloadFile model, DownloadListener listener) {
        if (model.getUrl() == null || (!model.getUrl().startsWith("http://") && !model.getUrl().startsWith("https://"))) {
            Toast.makeText(context, R.string.wrong_url, Toast.LENGTH_SHORT).show();
            return;
        }
        DownloadTask task = null;
        if (taskList != null) {
            for (DownloadTask t : taskList) {
                if (model.getPath().equals(t.getFilePath())) {
                    t.addListener(listener);
                    task = t;
                    break;
                }
            }
        } else {
            taskList = new ArrayList<>();
            task = new DownloadTask(model, listener);
            taskList.add(task);
        }

        if (task == null) {
            task = new DownloadTask(model, listener);
            taskList.add(task);
        }

        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD_START);
        intent.putExtra(TASK_PATH, task.getFilePath());
        context.startService(intent);
    }

    /**
     * The whole model goes as a serializable extra; cancelTask then matches tasks by its path.
     */
    public static synchronized void cancel(Context context, DownloadFile model) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.ACTION_DOWNLOAD_CANCEL);
        intent.putExtra(DOWNLOAD_MODEL, model);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read before dispatch because start and restart need the grant, while cancel and pause go
        // ahead without it.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.info("download-service", "onStartCommand\n permission :" + permission);
        if (intent != null) {
            // Subclass hook, run for every non-null intent before its action is handled.
            onHandleIntent(intent);
            String action = intent.getAction();
            switch (action) {
                case ACTION_DOWNLOAD_START: {
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        startTask(intent.getStringExtra(TASK_PATH));
                    } else {
                        // The path is kept in the bundle given to PermissionActivity so onSuccess
                        // can start the same task after a grant.
                        Bundle bundle = new Bundle();
                        bundle.putString(TASK_PATH, intent.getStringExtra(TASK_PATH));
                        PermissionActivity.startActivity(this, bundle, 12288, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                    break;
                }
                case ACTION_DOWNLOAD_CANCEL:
                    cancelTask((DownloadFile) intent.getSerializableExtra(DOWNLOAD_MODEL));
                    break;
                case ACTION_DOWNLOAD_PAUSE:
                    pauseTask((DownloadFile) intent.getSerializableExtra(DOWNLOAD_MODEL));
                    break;
                case ACTION_DOWNLOAD_RESTART:
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        restartTask((DownloadFile) intent.getSerializableExtra(DOWNLOAD_MODEL));
                    } else {
                        // For restart the whole model is kept instead, since restartTask matches
                        // by the model's path.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(DOWNLOAD_MODEL, intent.getSerializableExtra(DOWNLOAD_MODEL));
                        PermissionActivity.startActivity(this, bundle, 12289, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onDestroy() {
        Logger.info("download-service", "onDestroy");
        // Tasks are paused but stay in the static list, so they can still be found by path after
        // this instance is gone.
        for (DownloadTask task : taskList) {
            task.pause();
            Logger.info("download-service", "pause task: " + task.getFilePath());
        }
        executor.shutdown();
        // A failure to unregister is logged and still lets super.onDestroy run.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
        } catch (Exception ignore) {
            Logger.debug("download-service", "failed to unregister broadcastreceiver");
        }
        super.onDestroy();
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public List<DownloadTask> getTaskList() {
        return taskList;
    }

    /**
     * Returned from onBind so bound clients can reach the service instance, its task list and its
     * executor.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * The parameter is a file path. It returns the first match, or null.
     */
    protected DownloadTask findTask(String filePath) {
        DownloadTask result = null;
        for (DownloadTask task : taskList) {
            if (task.getFilePath().equals(filePath)) {
                result = task;
                break;
            }
        }
        return result;
    }

    private void startTask(String path) {
        DownloadTask task = findTask(path);
        if (task == null) {
            return;
        }

        // A running task is left alone with a toast rather than bound and started again.
        if (task.getState() == DownloadTask.State.RUNNING) {
            Toast.makeText(this, getString(R.string.file_is_downloading), Toast.LENGTH_SHORT).show();
            return;
        }
        // The task gets this service and its handler before starting. onTaskStarted runs before
        // the storage check, so a task rejected there is then reported through onTaskCancelled.
        task.bind(this, handler);
        task.setMaxThreadNum(1);
        onTaskStarted(path);
        checkStorageAndStart(task);
    }

    private void checkStorageAndStart(DownloadTask task) {
        // Either failure pauses the task, drops it from the list and reports it as cancelled, so a
        // subclass that counted it in onTaskStarted can undo that.
        if (!DownloadDao.isExternalStorageMounted()) {
            Logger.info("download-service", "SDCard NOT EXIST or Permission Denied");
            Toast.makeText(this, getString(R.string.sdcard_not_exist), Toast.LENGTH_LONG).show();
            task.pause();
            taskList.remove(task);
            onTaskCancelled(task.getFilePath());
        } else if (task.getFileSize() >= DownloadDao.getAvailableStorageBytes()) {
            Logger.info("download-service", "INSUFFICIENT STORAGE");
            Toast.makeText(this, getString(R.string.insufficient_storage), Toast.LENGTH_SHORT).show();
            task.pause();
            taskList.remove(task);
            onTaskCancelled(task.getFilePath());
        } else {
            task.start();
        }
    }

    private void pauseTask(DownloadFile model) {
        // Matching tasks are only paused and stay in the list, so restartTask can resume them
        // later.
        if (taskList.size() > 0 && model != null) {
            for (DownloadTask task : taskList) {
                if (task.getFilePath().equals(model.getPath())) {
                    task.pause();
                    Logger.info("download-service", "pause: " + task.getFilePath());
                }
            }
        }
    }

    private void cancelTask(DownloadFile model) {
        if (model != null) {
            // Matches are collected and removed after the loop, because removing inside a for-each
            // over the list would throw ConcurrentModificationException.
            List<DownloadTask> toCancelled = new ArrayList<>();
            for (DownloadTask task : taskList) {
                if (task.getFilePath().equals(model.getPath())) {
                    task.cancel();
                    toCancelled.add(task);
                    Logger.info("download-service", "cancel: " + task.getFilePath());
                }
            }
            // Called even when no task matched the path, so subclasses always see the cancel.
            onTaskCancelled(model.getPath());
            taskList.removeAll(toCancelled);
        }
    }

    private void restartTask(DownloadFile model) {
        if (model == null) return;
        // Resumes each non-running task with the path and reports it started; unlike startTask it
        // neither rebinds the task nor checks storage.
        for (DownloadTask task : taskList) {
            if (task.getFilePath().equals(model.getPath())) {
                if (task.getState() == DownloadTask.State.RUNNING) {
                    Logger.debug("download-service", "FILE IS RUNNING");
                    Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                    continue;
                }
                Logger.info("download-service", "restart: " + task.getFilePath());
                task.resume();
                onTaskStarted(task.getFilePath());
            }
        }
    }

    /**
     * Collects first and removes after the loop, for the same reason as cancelTask.
     */
    private void removeTasksByPath(String path) {
        List<DownloadTask> items = new ArrayList<>();
        for (DownloadTask task : taskList) {
            if (task.getFilePath().equals(path)) {
                items.add(task);
                Logger.info("download-service", "remove task: " + task.getFilePath());
            }
        }
        taskList.removeAll(items);
    }

    /**
     * Same matching and removal as removeTasksByPath; the handler uses it for the failure codes.
     */
    private void purgeTasksByPath(String path) {
        List<DownloadTask> items = new ArrayList<>();
        for (DownloadTask task : taskList) {
            if (task.getFilePath().equals(path)) {
                items.add(task);
                Logger.info("download-service", "remove task: " + task.getFilePath());
            }
        }
        taskList.removeAll(items);
    }

    public MessageHandler getHandler() {
        return handler;
    }

    /**
     * Each branch sends a bare FAILED message when the saved bundle or its entry is missing.
     * Otherwise it re-runs the request that was waiting for the grant.
     */
    @Override
    public void onSuccess(int code, Bundle extra) {
        // 12288: permission granted for a start request, 12289: for a restart request
        switch (code) {
            case 12288:
                Logger.debug("download-service", "code: 12288");
                if (extra == null) {
                    handler.sendEmptyMessage(MessageHandler.FAILED);
                    return;
                }
                String taskPath = extra.getString(TASK_PATH);
                if (TextUtils.isEmpty(taskPath)) {
                    handler.sendEmptyMessage(MessageHandler.FAILED);
                    return;
                }
                startTask(taskPath);
                break;
            case 12289:
                Logger.debug("download-service", "code: 12288");
                if (extra == null) {
                    handler.sendEmptyMessage(MessageHandler.FAILED);
                    return;
                }
                DownloadFile serializable = (DownloadFile) extra.getSerializable(DOWNLOAD_MODEL);
                if (serializable == null) {
                    handler.sendEmptyMessage(MessageHandler.FAILED);
                    return;
                }
                restartTask(serializable);
                break;
        }
    }

    protected void onTaskStarted(String path) {

    }

    protected void onTaskCancelled(String path) {

    }

    protected void onTaskCompleted(String path) {

    }

    protected void onTaskFailed(String path, String errorMessage) {

    }

    protected void onProgress(double progress) {

    }

    /**
     * Any request code gets the same long toast, which says storage permission is missing and
     * where to turn it on. The waiting task stays in the list.
     */
    @Override
    public void onFailure(int code, Bundle extra) {
        Toast.makeText(this, "\"没有读写存储的权限，无法下载文件, 请在\"设置\">\"应用管理\">\"奇鱼光谱\">\"权限\"中开启\"存储\"选项", Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the codes below on the looper it was given; each case reads the task path from the
     * message's data bundle.
     */
    private static class MessageHandler extends Handler {
        public static final int FINISH = 8193;
        public static final int PROGRESS = 8194;
        public static final int ERROR = 8195;
        public static final int BAD_REQUEST = 8196;
        public static final int CHECK = 8197;
        public static final int CANCEL = 8198;
        /**
         * 下载失败
         */
        public static final int FAILED = 8199;
        /**
         * Held weakly so queued messages do not keep a destroyed service reachable.
         */
        private final WeakReference<DownloadService> serviceRef;

        MessageHandler(Looper looper, DownloadService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH:
                    // The task is dropped from the list before complete and onTaskCompleted run,
                    // so those calls happen with it already gone.
                    DownloadTask task = serviceRef.get().findTask(msg.getData().getString(TASK_PATH));
                    if (task != null) {
                        Logger.info("download-service", task.getFileName() + " download success");
                        serviceRef.get().removeTasksByPath(msg.getData().getString(TASK_PATH));
                        task.complete();
                        serviceRef.get().onTaskCompleted(task.getFilePath());
                    }
                    break;
                case PROGRESS:
                    // The message's contents are not read; the hook always receives -1.
                    serviceRef.get().onProgress(-1);
                    break;
                case ERROR:
                    Logger.info("download-service", "DOWNLOAD ERROR");
                    String path = msg.getData().getString(TASK_PATH);
                    // ERROR, BAD_REQUEST and FAILED follow the same steps. Each removes the tasks,
                    // reports failure with an empty reason, then shows a toast specific to the
                    // code.
                    serviceRef.get().purgeTasksByPath(path);
                    serviceRef.get().onTaskFailed(path, "");
                    Toast.makeText(serviceRef.get(), serviceRef.get().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
                    break;
                case BAD_REQUEST:
                    Logger.info("download-service", "BAD REQUEST");
                    String path1 = msg.getData().getString(TASK_PATH);
                    serviceRef.get().purgeTasksByPath(path1);
                    serviceRef.get().onTaskFailed(path1, "");
                    Toast.makeText(serviceRef.get(), serviceRef.get().getString(R.string.network_failed), Toast.LENGTH_SHORT).show();
                    break;
                case CHECK: {
                    DownloadTask task1 = serviceRef.get().findTask(msg.getData().getString(TASK_PATH));
                    // Re-runs the storage check and start for the task found by path.
                    serviceRef.get().checkStorageAndStart(task1);
                    break;
                }
                case CANCEL: {
                    String cancelledPath = msg.getData().getString(TASK_PATH);
                    Logger.info("download-service", "cancel task " + cancelledPath);
                    // Only removes the tasks from the list; unlike cancelTask it does not call
                    // cancel on them.
                    serviceRef.get().removeTasksByPath(msg.getData().getString(TASK_PATH));
                    serviceRef.get().onTaskCancelled(cancelledPath);
                    break;
                }
                case FAILED: {
                    Logger.info("download-service", "DOWNLOAD FAILED");
                    String failedPath = msg.getData().getString(TASK_PATH);
                    serviceRef.get().purgeTasksByPath(failedPath);
                    serviceRef.get().onTaskFailed(failedPath, "");
                    Toast.makeText(serviceRef.get(), serviceRef.get().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }
}
