/*
 * Runs uploads as a started Android service: static helpers build action Intents carrying files or
 * an UploadFiles record, and onStartCommand dispatches on the action to start, pause, cancel,
 * retry or delete. Tasks run on a one-thread executor, so uploads proceed one at a time in queue
 * order, and stay in tasks by record id until a finishing status callback or a pause, cancel or
 * delete removes them. UploadNotifier is told of additions, user removals and finishes; a client
 * bound through UploadBinder can set an UploadStatusListener that receives each status change.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.pelvara.app.oa.file.cache.UploadFilesDao;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.networkdisk.client.holder.StringHolder;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 队列上传服务，支持上传、暂停、取消、重试、删除操作
 * 文件状态变化时回调监听者，更新文件状态
 */

public class UploadService extends Service implements UploadTask.UploadListener {
    /**
     * Running or queued tasks keyed by their record's UploadFiles.id, which pause, cancel and
     * delete look up.
     */
    protected LongSparseArray<UploadTask> tasks = new LongSparseArray<>();
    /**
     * Created in onCreate, so no command is handled before it exists.
     */
    protected ExecutorService executor = null;
    protected UploadStatusListener listener;

    UploadNotifier tracker;

    /**
     * 上传文件到指定文件夹
     */
    public static void startUpload(Context context, ArrayList<UploadFileWrapper> files, String folderId, int uploadFiletype) {
        // Each task takes its type from its own wrapper; onStartCommand reads only the wrapper
        // list and the folder id from this Intent.
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_UPLOAD_FILES");
        intent.putParcelableArrayListExtra("uploadFiles", files);
        intent.putExtra("uploadFilesFolderId", folderId);
        intent.putExtra("localuploadFiletype", uploadFiletype);
        context.startService(intent);
    }

    /**
     * Pause, retry, delete and cancel all send the record under the same extra key; only the
     * action differs.
     */
    public static void pauseUpload(Context context, UploadFiles files) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_PAUSE_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", files);
        context.startService(intent);
    }

    public static void retryUpload(Context context, UploadFiles files) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_RETRY_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", files);
        context.startService(intent);
    }

    public static void deleteUpload(Context context, UploadFiles files) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_DELETE_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", files);
        context.startService(intent);
    }

    public static void cancelUpload(Context context, UploadFiles files) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_CANCEL_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", files);
        context.startService(intent);
    }

    public class UploadBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind; its getService returns this running service so a client can call
        // setListener.
        return new UploadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One thread means queued tasks run strictly one after another in submission order.
        executor = Executors.newFixedThreadPool(1);
        tracker = new UploadNotifier(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, carries no action, so only the
        // base result is returned.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }

        if ("com.pelvara.oa.intent.action.ACTION_UPLOAD_FILES".equals(intent.getAction())) {
            List<UploadFileWrapper> files = intent.getParcelableArrayListExtra("uploadFiles");
            String folderId = intent.getStringExtra("uploadFilesFolderId");
            for (int i = 0; i < files.size(); i++) {
                UploadFileWrapper fileWrapper = files.get(i);
                UploadTask task = new UploadTask(fileWrapper.getFile(), this, folderId, fileWrapper.getFileType());
                // Registered before it is queued, so pause, cancel or delete can find the task
                // while it still waits.
                tasks.put(task.getUploadId(), task);
                tracker.onTaskAdded();
                executor.execute(task);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_PAUSE_UPLOAD_FILES".equals(intent.getAction())) {
            UploadFiles files = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            //只有在任务在上传的时候，才会有上传task
            UploadTask task = tasks.get(files.id);
            // A registered task is paused and unregistered; without one, this service writes
            // status 2 onto the record and saves it through UploadFilesDao.
            if (task != null) {
                task.pause();
                tasks.remove(files.id);
                tracker.onTaskRemoved();
            }else {
                files.status = String.valueOf(2);
                UploadFilesDao.getInstance().saveUpload(files);
            }
            // The listener is notified in both branches with the record as received or as modified
            // here.
            if (null != listener) {
                listener.onStatusChanged(files);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_CANCEL_UPLOAD_FILES".equals(intent.getAction())) {
            UploadFiles files = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            //只有在任务在上传的时候，才会有上传task
            UploadTask task = tasks.get(files.id);
            // Same pattern as pause, with cancel on the task or status 3 saved directly.
            if (task != null) {
                task.cancel();
                tasks.remove(files.id);
                tracker.onTaskRemoved();
            }else {
                files.status = String.valueOf(3);
                UploadFilesDao.getInstance().saveUpload(files);
            }
            if (null != listener) {
                listener.onStatusChanged(files);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_RETRY_UPLOAD_FILES".equals(intent.getAction())) {
            UploadFiles files = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            // A task is created only when none is registered for this id, so repeated retries do
            // not queue the same record twice; the listener is still notified.
            if (tasks.indexOfKey(files.id) < 0) {
                UploadTask task = new UploadTask(files, this);
                tasks.put(files.id, task);
                tracker.onTaskAdded();
                executor.execute(task);
            }
            if (null != listener) {
                listener.onStatusChanged(files);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_DELETE_UPLOAD_FILES".equals(intent.getAction())) {
            UploadFiles files = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            UploadTask task = tasks.get(files.id);
            // Status 8 is set before branching, so the listener sees it whether the task or this
            // service handles the delete; the record is saved here only when no task exists.
            files.status = String.valueOf(8);
            if (task != null) {
                task.delete();
                tasks.remove(files.id);
                tracker.onTaskRemoved();
            }else {
                UploadFilesDao.getInstance().saveUpload(files);
            }
            if (null != listener) {
                listener.onStatusChanged(files);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }


    public void setListener(UploadStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFilesChanged(UploadFiles files) {
        // Statuses 1, 7 and 0 remove the task from tasks; only 7 posts a StringHolder with the
        // parent folder id on EventBus, and only 0 tells the tracker the task finished.
        switch (StringUtils.toInt(files.status)) {
            case 1:
                tasks.remove(files.id);
                break;
            case 7:
                tasks.remove(files.id);
                EventBus.getDefault().post(new StringHolder(files.parentId));
                break;
            case 0:
                tasks.remove(files.id);
                tracker.onTaskFinished();
            default:
                break;
        }
        // The listener receives every callback, whatever the status.
        if (null != listener) {
            listener.onStatusChanged(files);
        }
    }

    @Override
    public void onDestroy() {
        // Every still-registered task is paused before shutdown, after which the executor accepts
        // no new tasks.
        for (int i = 0, count = tasks.size(); i < count; i++) {
            UploadTask task = tasks.valueAt(i);
            task.pause();
        }
        executor.shutdown();
        super.onDestroy();
    }
}
