/*
 * Extends the download service so that each started, cancelled, completed or failed task updates
 * one shared progress notification. Two path sets count the current batch: starts add a path to
 * pendingPaths, completions move it into finishedPaths, and cancels or failures just drop it.
 * Every change rebuilds the title and posts the notification. Before each command is dispatched,
 * onHandleIntent points the notification's tap action at the transmission list for the task named
 * by the intent.
 */
package com.pelvara.app.oa.file.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.lib.sdk.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DownloadNotificationService extends DownloadService {
    /**
     * Sends an intent whose action matches no case in onStartCommand. The service is created if
     * needed and only onHandleIntent does any work, setting the tap target with an empty tab key.
     */
    public static void startEmptyService(Context context) {
        Intent intent = new Intent(context, DownloadNotificationService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_EMPTY");
        context.startService(intent);
    }

    /**
     * Same flow as DownloadService.download, but the start intent targets this subclass so the
     * notification hooks fire. A missing or non-HTTP(S) URL is rejected, and a task already
     * registered for the path is reused with the extra listener.
     */
    public static synchronized void downloadWithNotification(Context context, DownloadFile model, DownloadListener listener) {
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

        Intent intent = new Intent(context, DownloadNotificationService.class);
        intent.setAction(DownloadService.ACTION_DOWNLOAD_START);
        intent.putExtra(DownloadService.TASK_PATH, task.getFilePath());
        context.startService(intent);
    }

    private DownloadNotification notifier;
    /**
     * Paths started but not yet finished; because this is a set, starting the same path twice
     * counts once.
     */
    private Set<String> pendingPaths;
    /**
     * Paths completed since the current batch began.
     */
    private Set<String> finishedPaths;

    @Override
    public void onCreate() {
        super.onCreate();

        if (pendingPaths == null) {
            pendingPaths = new HashSet<>();
        }
        if (finishedPaths == null) {
            finishedPaths = new HashSet<>();
        }


        if (notifier == null) {
            notifier = new DownloadNotification(this).setIndeterminate(true);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        Logger.debug("download-notification-service", "on handle intent");

        // Intents without TASK_PATH, such as cancel and empty ones, find no task and give an empty
        // tab key. This runs before the action is handled, so the tap target is set when
        // onTaskStarted posts.
        DownloadTask task = findTask(intent.getStringExtra(TASK_PATH));
        String dialogTab = task == null ? "" : task.getKey();
        PendingIntent noticeIntent = PendingIntent.getActivity(this, 0, TransmissionListActivity.getIntent(this, dialogTab, 1),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notifier.setContentIntent(noticeIntent);
    }

    @Override
    protected void onTaskStarted(String path) {
        super.onTaskStarted(path);
        pendingPaths.add(path);
        updateNotification();
    }

    @Override
    protected void onTaskCancelled(String path) {
        super.onTaskCancelled(path);
        pendingPaths.remove(path);
        updateNotification();
    }

    @Override
    protected void onTaskCompleted(String path) {
        super.onTaskCompleted(path);
        pendingPaths.remove(path);
        finishedPaths.add(path);
        updateNotification();
    }

    @Override
    protected void onTaskFailed(String path, String reason) {
        super.onTaskFailed(path, reason);
        pendingPaths.remove(path);
        updateNotification();
    }

    @Override
    protected void onProgress(double progress) {
        super.onProgress(progress);
    }

    private void updateNotification() {
        String notificationText = buildNotificationText();
        notifier.setTitle(notificationText);
        notifier.setProgress(-1.0);
        notifier.update();
        // The final summary has already been posted above, so clearing both sets here only makes
        // the next batch count from zero.
        if (pendingPaths.size() == 0) {
            pendingPaths.clear();
            finishedPaths.clear();
        }
    }

    private String buildNotificationText() {
        // Example: 1 pending and 4 finished gives the in-progress text with (4/5); when that path
        // completes it becomes the done text with (5/5).
        String template = pendingPaths.size() > 0 ? "正在下载文件, 已完成(%d/%d)" : "下载完成(%d/%d)";
        return String.format(Locale.getDefault(), template, finishedPaths.size(), pendingPaths.size() + finishedPaths.size());
    }
}
