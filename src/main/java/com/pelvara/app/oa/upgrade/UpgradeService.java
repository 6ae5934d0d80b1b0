/*
 * Downloads an app upgrade package inside a started service. The start intent carries an
 * UpgradeInfo, and storage permission is requested first. Once it is granted, a single-thread
 * executor runs a task that picks a diff patch or the full apk, streams the HTTP body into a .tmp
 * file, renames it, and posts progress, file-ready or error codes through a main-looper handler.
 * Listener callbacks and notification changes therefore run on the main thread. A patch download
 * launches PatchApkActivity, whose result comes back as a broadcast that checks the merged apk's
 * MD5 and then finishes, restarts the service for a full download, or fails. usingPatch,
 * fileDownloading and downloadActive are written on the worker thread and read on the main thread.
 */
package com.pelvara.app.oa.upgrade;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.cache.DownloadDao;
import com.pelvara.app.oa.file.download.DownloadNotification;
import com.pelvara.app.oa.runtimepermission.PermissionDeniedCallback;
import com.pelvara.app.oa.runtimepermission.PermissionGrantedCallback;
import com.pelvara.app.oa.runtimepermission.PermissionRequest;
import com.pelvara.app.oa.upgrade.listener.DownloadListener;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Response;
import okhttp3.Request;

/**
 * 下载服务
 */
public class UpgradeService extends Service implements PermissionDeniedCallback, PermissionGrantedCallback {

    /**
     * Bound to the main looper in onCreate. The worker thread reports only through it, so success
     * and failure handling never runs on the download thread.
     */
    private UpgradeHandler handler;
    /**
     * A fixed pool of one thread, so a second granted request queues behind the running download
     * instead of running beside it.
     */
    private ThreadPoolExecutor executor;
    private final String tag = getClass().getSimpleName();
    private DownloadNotification notifier;
    private UpgradeInfo upgradeInfo;
    /**
     * Set true once a response with status below 400 starts being saved. onStartCommand skips a
     * new permission request while it is true. It is cleared on success, on failure and on a
     * forced full download.
     */
    private boolean fileDownloading = false;
    /**
     * Set by a bound client through UpgradeBinder.getService(). Cleared in onUnbind, so callbacks
     * stop once the client leaves.
     */
    private DownloadListener listener;

    /**
     * Chosen in run() on the worker thread. Read by updateProgress for the 98% cap and by
     * saveStream to pick the .tmp file name.
     */
    private boolean usingPatch;// 是否为差分包下载合成
    private PatchResultReceiver patchResultReceiver;
    /**
     * Read again from every start intent. When true, run() takes the full apk URL even if all
     * patch conditions hold.
     */
    private boolean forceFullApk = false;// 是否强制下载全量包

    /**
     * True from the moment an HTTP response arrives until onDownloadSucceeded or onDownloadFailed
     * resets it. Being public and static, it can be read without a reference to the service.
     */
    public static boolean downloadActive = false;

    /**
     * onStartCommand requires the info as a non-null Serializable extra under this key; otherwise
     * it shows a toast and does nothing.
     */
    public static void start(Context context, UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("com_pelvara_oa_upgrade_data_upgrade_info", upgradeInfo);
        context.startService(intent);
    }

    /**
     * Used only by PatchResultReceiver after a failed or mismatched merge. The extra flag makes
     * onStartCommand reset fileDownloading and makes run() skip the patch branch.
     */
    private static void startFullDownload(Context context, UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("com_pelvara_oa_upgrade_data_upgrade_info", upgradeInfo);
        intent.putExtra("com_pelvara_oa_upgrade_force_download_full_apk", true);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(tag, "onCreate ");
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        }
        handler = new UpgradeHandler(getMainLooper(), this);
        notifier = new DownloadNotification(this);
        // Registered for the whole service lifetime so merge results broadcast after
        // PatchApkActivity reach this instance; onDestroy unregisters it.
        patchResultReceiver = new PatchResultReceiver();
        IntentFilter patchFilter = new IntentFilter();
        patchFilter.addAction("com_pelvara_oa_upgrade_action_patch_apk");
        registerReceiver(patchResultReceiver, patchFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(tag, "onBind");
        // Each bind returns a new binder; clients reach the service through getService() and then
        // call setListener.
        return new UpgradeBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(tag, "onUnbind");
        listener = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(tag, "onStartCommand ");
        // A null intent, a missing key or a null value ends the start here without touching
        // upgradeInfo; START_NOT_STICKY avoids being recreated with a null intent.
        if (intent == null || !intent.hasExtra("com_pelvara_oa_upgrade_data_upgrade_info")
                || intent.getSerializableExtra("com_pelvara_oa_upgrade_data_upgrade_info") == null) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            return START_NOT_STICKY;
        }

        upgradeInfo = (UpgradeInfo) intent.getSerializableExtra("com_pelvara_oa_upgrade_data_upgrade_info");
        forceFullApk = intent.getBooleanExtra("com_pelvara_oa_upgrade_force_download_full_apk", false);
        if (forceFullApk)
            fileDownloading = false;// 强制下载全量包只可能从差分包下载失败重启服务中调用，这里确保重置下载标识

        // A repeated start during a download only logs. Otherwise the download begins from
        // onGranted, or fails with code 8 from onDenied.
        if (isFileDownloading()) {
            Logger.debug(tag, "file is downloading ");
        } else {
            PermissionRequest.create(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withGrantedCallback(this)
                    .withDeniedCallback(this)
                    .execute();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug(tag, "onDestroy ");
        // shutdown stops new tasks but does not interrupt a running one.
        if (executor != null) executor.shutdown();
        if (patchResultReceiver != null) {
            // Any exception from unregistering is logged and swallowed so super.onDestroy still
            // runs.
            try {
                unregisterReceiver(patchResultReceiver);
            } catch (Exception e) {
                Logger.debug(tag, "Error while unregister PatchResultBroadcastReceiver", e);
            }
        }
        super.onDestroy();
    }

    private boolean isFileDownloading() {
        return this.fileDownloading;
    }

    private void showNotification() {
        // The notifier fields are updated on every call, but the notification is only posted when
        // UpgradeInfo asks for it; listener callbacks ignore this flag.
        if (upgradeInfo != null && upgradeInfo.showNotification) {
            notifier.update();
        }
    }

    void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Turns byte counts into a 0–100 value for the listener. Example: max 2,000,000 and rate
     * 500,000 give 100*500000/2000000 = 25. An unknown length (max at or below zero) reports 0.
     * During a patch download, anything past 98% is held at 98, leaving the rest for the merge
     * step.
     */
    private void updateProgress(long max, long rate) {
        if (listener != null) {
            if (max <= 0L) {
                listener.onProgressChange(100, 0);
            } else if (usingPatch && (double) rate / max > 0.98) {
                listener.onProgressChange(100, 98);
            } else {
                // 100 * rate is computed in long before dividing, so large files do not overflow
                // before the cast to int.
                listener.onProgressChange(100, (int) (100 * rate / max));
            }
        }
        notifier
                .setTitle(getString(R.string.upgrade_downloading))
                .setIconId(R.drawable.icon);
        // 差分包下载接近完成时，剩余进度用于展示合成过程
        if (usingPatch && (double) rate / max > 0.98) {
            notifier.setTitle(getString(R.string.upgrade_patching));
            // Each progress message past 98% moves the bar by 0.001 up to 0.999, so it creeps
            // without reaching full; only onDownloadSucceeded sets 1.0.
            notifier.setProgress(notifier.getProgress() + 0.001 > 0.999 ? 0.999 : notifier.getProgress() + 0.001);
        } else {
            notifier.setProgress(max > 0L ? (double) rate / max : 0.0);
        }
        showNotification();
    }

    /**
     * Runs on the main thread, reached from the handler for a full apk or from PatchResultReceiver
     * for a merged one. It records the version code, MD5 and size in UpgradePrefs before notifying
     * the listener.
     */
    private void onDownloadSucceeded(File file) {
        downloadActive = false;
        UpgradePrefs.saveVersionCode(upgradeInfo.version.getVersionCode());
        UpgradePrefs.saveApkMd5(FileUtils.getFileMd5(file));
        UpgradePrefs.saveApkSize(file.length());
        if (listener != null) {
            listener.onDownloadSuccess(file);
        }
        // The finished notification becomes dismissible and opens UpgradeManager's install intent
        // when tapped.
        notifier.setTitle(getString(R.string.download_completed) + ", " + getString(R.string.click_install))
                .setCancelable()
                .setContentIntent(PendingIntent.getActivity(this, 0, UpgradeManager.buildInstallIntent(), PendingIntent.FLAG_IMMUTABLE))
                .setIconId(R.drawable.icon)
                .setProgress(1.0);
        showNotification();
        fileDownloading = false;
        // 安装包下载成功，删除patch
        FileUtils.deleteRecursively(new File(UpgradeManager.storageDir, UpgradeManager.patchDirName).getAbsolutePath());
        // The patch directory is removed in both modes, then the service stops, which shuts down
        // the executor and unregisters the receiver.
        stopSelf();
    }

    private void onDownloadFailed(int code, Exception e) {
        downloadActive = false;
        // Codes without a case, such as -1, fall through to the unknown-error text.
        String message = errorMessage(code);
        if (listener != null) {
            listener.onDownloadFailed(message, e);
        }
        notifier.setTitle(getString(R.string.download_failed) + ", " + message)
                .setCancelable()
                .setIconId(R.drawable.icon)
                .setProgress(0.0);
        showNotification();
        fileDownloading = false;
        stopSelf();
    }

    @SuppressWarnings(value = "all")
    private String errorMessage(int code) {
        String message;
        switch (code) {
            case 1:
                message = getString(R.string.upgrade_error_connection_failed);
                break;
            case 2:
                message = getString(R.string.upgrade_error_file_open_failed);
                break;
            case 3:
                message = getString(R.string.upgrade_error_interrupted_or_bad_length);
                break;
            case 4:
                message = getString(R.string.upgrade_error_read_io_failed);
                break;
            case 5:
                message = getString(R.string.upgrade_error_close_io_failed);
                break;
            case 6:
                message = getString(R.string.upgrade_error_close_file_failed);
                break;
            case 7:
                message = getString(R.string.upgrade_error_patch_file_failed);
                break;
            case 8:
                message = getString(R.string.upgrade_error_no_permission_write_external_storage);
                break;
            case 0:
            default:
                message = getString(R.string.upgrade_error_unknown);
                break;
        }
        return message;
    }

    @Override
    public void onDenied(int requestCode, int resultCode, Bundle params) {
        // Routed through the handler like worker errors, so the failure is handled as a posted
        // message that ends with stopSelf.
        handler.sendError(8, new RuntimeException("No permission to write external storage"));
    }

    @Override
    public void onGranted(int requestCode, int resultCode, Bundle params) {
        // The Thread subclass is used only as a Runnable here, so run() executes on the executor's
        // thread. The notification is reset to zero before the first progress message arrives.
        executor.execute(new DownloadTask2());
        notifier.setTitle(getString(R.string.downloading))
                .setIconId(R.drawable.icon).setProgress(0.0);
        showNotification();
    }

    private void launchPatchActivity() {
        // PatchApkActivity performs the merge and reports back through the broadcast handled by
        // PatchResultReceiver.
        PatchApkActivity.launch(this);
    }

    public class UpgradeBinder extends Binder {
        public UpgradeService getService() {
            return UpgradeService.this;
        }
    }

    /**
     * Runs once per granted request on the executor thread. downloadedBytes and contentLength
     * belong to this task.
     */
    private class DownloadTask2 extends Thread {

        private long downloadedBytes;
        private long contentLength;

        @Override
        public void run() {
            Logger.debug(tag, "run() start download task...");
            // The MD5 of the installed apk file is compared with version.compatVersion to check
            // whether the patch targets this exact base. Example: patchUrl and apkMD5 are set,
            // compatVersion equals the local MD5 and the download is not forced, so the patch URL
            // is used; if any one fails, the full URL is used.
            ApplicationInfo applicationInfo = WbgApplicationLike.getApplicationContext().getApplicationInfo();
            String sourceDir = applicationInfo.sourceDir;
            File apk = new File(sourceDir);
            String apkMD5 = FileUtils.getFileMd5(apk);
            Logger.debug(tag, "APK MD5 " + apkMD5);
            // Without an upgrade URL nothing is downloaded, even if a patch URL exists; the
            // service shows a toast and stops.
            if (!TextUtils.isEmpty(upgradeInfo.version.getUpgradeUrl())) {
                String url;
                if (!TextUtils.isEmpty(upgradeInfo.version.patchUrl) && !TextUtils.isEmpty(upgradeInfo.version.apkMD5)
                        /*比较本地apk基准包是否是patch指定的基准包*/
                        && TextUtils.equals(upgradeInfo.version.compatVersion, apkMD5)
                        && !forceFullApk) {// 满足生成差分包的条件，而且不是下载失败回滚
                    url = upgradeInfo.version.patchUrl;
                    usingPatch = true;
                } else {
                    url = upgradeInfo.version.getUpgradeUrl();
                    usingPatch = false;
                }
                // The request builder and client come from DownloadDao; execute() blocks this
                // worker thread until headers arrive.
                Request okRequest = DownloadDao.buildDefaultRequestBuilder().url(url).build();
                Response okResponse;
                try {
                    okResponse = DownloadDao.getHttpClient().newCall(okRequest).execute();
                    Logger.debug(tag, "run() response");
                } catch (IOException e) {
                    // Only an IOException from the call itself is code 1 here; HTTP error statuses
                    // are handled in handleResponse.
                    handler.sendError(1, e);
                    Logger.error(tag, "connection failed");
                    return;
                }
                // Set even when the status later turns out to be an error; onDownloadFailed resets
                // it.
                downloadActive = true;
                handleResponse(okResponse);
                okResponse.header("Content-Type");
                // Closed only after handleResponse has finished copying the body.
                okResponse.close();
            } else {
                AppHelper.showToast("服务器数据异常，无法下载安装包文件");
                Logger.error(tag, "This is never gonna happen unless the server returns the wrong data ");
                stopSelf();
            }
        }

        /**
         * With 1 KB reads and a progress message every tenth read, a 5 MB body takes about 5,120
         * reads and about 512 messages; short reads make the real counts higher.
         */
        private int bufferSize = 1024;

        private void handleResponse(Response response) {
            // Statuses of 400 and above are reported as connection failures (code 1), and no file
            // is created.
            if (response.code() >= 400) {
                handler.sendError(1, new Exception("bad response code " + response.code()));
                Logger.error(tag, "code: %d, connection failed", response.code());
                return;
            }
            // OkHttp reports -1 when the length is unknown, which updateProgress shows as 0 and
            // the completion check accepts.
            contentLength = response.body().contentLength();
            downloadedBytes = 0L;
            handler.sendProgress(contentLength, downloadedBytes);
            fileDownloading = true;
            saveStream(response.body().byteStream());
        }

        private void saveStream(InputStream is) {
            Logger.debug(tag, "copy Stream");
            BufferedInputStream inR = new BufferedInputStream(is);
            RandomAccessFile rAF;
            try {
                // If the directory cannot be created, opening the file below throws and is
                // reported as code 2.
                File storageDir = new File(UpgradeManager.storageDir);
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }
                String filePath;
                // The .tmp path is built by plain string concatenation, while the final names use
                // File(dir, name); the rename stays in one directory only if storageDir ends with
                // a separator.
                if (usingPatch)
                    filePath = UpgradeManager.storageDir + UpgradeManager.patchDirName + ".tmp";
                else
                    filePath = UpgradeManager.storageDir + UpgradeManager.apkFileName + ".tmp";
                rAF = new RandomAccessFile(filePath, "rw");
                // Writing starts at offset 0, over any .tmp left by an earlier attempt.
                rAF.seek(0);
            } catch (FileNotFoundException e) {
                handler.sendError(2, e);
                Logger.debug(tag, "the file cannot be opened or created", e);
                return;
            } catch (IOException e) {
                handler.sendError(2, e);
                Logger.debug(tag, "the file cannot be seek", e);
                return;
            }

            byte[] buffer = new byte[bufferSize];
            int len;
            int updateCount = 0;// 统计循环读取数据的次数，用于降低进度刷新频率
            try {
                Logger.debug(tag, "read data");
                // The loop ends when read returns -1 or 0, or when the executor thread is
                // interrupted.
                while (!interrupted()) {
                    if ((len = inR.read(buffer, 0, bufferSize)) > 0) {
                        downloadedBytes += len;
                        rAF.write(buffer, 0, len);// 每10次循环刷新一次进度
                        if (updateCount % 10 == 0) {
                            handler.sendProgress(contentLength, downloadedBytes);
                        }
                        updateCount++;
                    } else {// 读取数据结束需要再次刷新进度，以保障整个数据读取的进度到100%
                        break;
                    }
                }
                // 可能在读取到最新程序包过程中意外终止下载线程，故需要在本次读取阶段走完的时候，刷新数据到完成
                if (!interrupted() && (contentLength < 0 || downloadedBytes == contentLength)) {
                    handler.sendProgress(contentLength, downloadedBytes);
                    Logger.debug(tag, "progress %d/%d", downloadedBytes, contentLength);
                    // The patch is renamed without .tmp, and PatchApkActivity takes over.
                    // fileDownloading stays true until the broadcast leads to success or failure;
                    // the rename result is only logged.
                    if (usingPatch) {
                        File old = new File(UpgradeManager.storageDir + UpgradeManager.patchDirName + ".tmp");
                        File newName = new File(UpgradeManager.storageDir, UpgradeManager.patchDirName);
                        boolean result = old.renameTo(newName);
                        Logger.debug(tag, "rename to " + newName.getName() + " " + result);
                        launchPatchActivity();
                    } else {
                        File old = new File(UpgradeManager.storageDir + UpgradeManager.apkFileName + ".tmp");
                        File newName = new File(UpgradeManager.storageDir, UpgradeManager.apkFileName);
                        boolean result = old.renameTo(newName);
                        Logger.debug(tag, "rename to " + UpgradeManager.storageDir + UpgradeManager.apkFileName + " " + result);
                        // The MD5 check runs only when the server gave an expected value. A
                        // mismatch deletes the file and posts code 3; a match posts the path,
                        // which leads to onDownloadSucceeded.
                        String expectedMd5 = upgradeInfo.version.apkMD5;
                        if (!TextUtils.isEmpty(expectedMd5) && !TextUtils.equals(expectedMd5, FileUtils.getFileMd5(newName))) {
                            Logger.error(tag, "apk file md5 does not match version md5");
                            newName.delete();
                            handler.sendError(3, new Exception("apk file md5 mismatch"));
                        } else {
                            handler.sendFileReady(newName.getPath());
                        }
                    }
                } else {
                    handler.sendError(3, new Exception("thread interrupted or io error"));
                    Logger.error(tag, "thread is interrupted or IO length error");
                }
            } catch (IOException e) {
                handler.sendError(4, e);
                Logger.debug(tag, "could not read from InputStream", e);
            } finally {
                // Each close failure posts its own error code, 5 for the streams and 6 for the
                // file.
                try {
                    inR.close();
                    is.close();
                } catch (IOException e) {
                    handler.sendError(5, e);
                    Logger.debug(tag, "could not close InputStream while failed to read from InputStream", e);
                }
                try {
                    rAF.close();
                } catch (IOException e) {
                    handler.sendError(6, e);
                    Logger.debug(tag, "could not close RandomAccessFile while failed to read from InputStream", e);
                }
            }
        }
    }

    /**
     * Holds the service weakly, so pending messages do not keep it reachable. what 0 is progress,
     * 1 is file ready, 2 is error, and each carries its values in a Bundle.
     */
    private static class UpgradeHandler extends Handler {
        private WeakReference<UpgradeService> serviceRef;

        UpgradeHandler(Looper looper, UpgradeService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    serviceRef.get().updateProgress(msg.getData().getLong("max"), msg.getData().getLong("progress"));
                    break;
                case 1:
                    // An absent path becomes an empty string.
                    serviceRef.get().onDownloadSucceeded(new File(msg.getData().getString("file", "")));
                    break;
                case 2:
                    // The exception travels as a Serializable inside the Bundle.
                    serviceRef.get().onDownloadFailed(msg.getData().getInt("code"), (Exception) msg.getData().getSerializable("exception"));
            }
        }

        void sendProgress(long max, long progress) {
            // obtainMessage takes a Message from the pool with this handler as its target.
            Message message = this.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("max", max);
            bundle.putLong("progress", progress);
            message.setData(bundle);
            message.what = 0;
            this.sendMessage(message);
        }

        void sendFileReady(String filePath) {
            Message message = this.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("file", filePath);
            message.setData(bundle);
            message.what = 1;
            this.sendMessage(message);
        }

        void sendError(int code, Exception e) {
            Message message = this.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("code", code);
            bundle.putSerializable("exception", e);
            message.setData(bundle);
            message.what = 2;
            this.sendMessage(message);
        }
    }

    /**
     * The flag extra decides the outcome: 4096 is treated as merge success, 4097 as merge failure,
     * and any other value as an unknown error with code -1.
     */
    private class PatchResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals("com_pelvara_oa_upgrade_action_patch_apk") && intent.hasExtra("com_pelvara_oa_upgrade_data_patch_flag")) {
                int flag = intent.getIntExtra("com_pelvara_oa_upgrade_data_patch_flag", 0);
                if (flag == 4096) {
                    Logger.debug(tag, "patch successfully");
                    // 合成安装包生成，校验MD5
                    File apkFile = new File(UpgradeManager.storageDir, UpgradeManager.apkFileName);
                    Logger.debug(tag, " version md5: %s", upgradeInfo.version.apkMD5);
                    Logger.debug(tag, "apk file md5: %s", FileUtils.getFileMd5(apkFile));
                    // Unlike the full download path, an empty expected MD5 counts as a mismatch
                    // here, so a merged apk is accepted only when it is verified.
                    if (!TextUtils.isEmpty(upgradeInfo.version.apkMD5) && TextUtils.equals(upgradeInfo.version.apkMD5, FileUtils.getFileMd5(apkFile))) {
                        onDownloadSucceeded(apkFile);
                    } else {// 合成生成的安装包与服务器提供的安装包md5不一致，需要重新全量下载
                        // A full re-download is started only on Wi-Fi; otherwise the failure is
                        // reported as code 7.
                        if (NetworkUtils.isWifiConnected(UpgradeService.this))
                            UpgradeService.startFullDownload(context, upgradeInfo);
                        else
                            onDownloadFailed(7, new Exception("Failed to patch file"));
                    }
                } else if (flag == 4097) {
                    Logger.debug(tag, "patch failed");
                    // Same retry rule as a mismatch: a full download on Wi-Fi, otherwise code 7.
                    if (NetworkUtils.isWifiConnected(UpgradeService.this))
                        UpgradeService.startFullDownload(context, upgradeInfo);
                    else
                        onDownloadFailed(7, new Exception("Failed to patch file"));
                } else {
                    // -1 maps to the unknown-error text in errorMessage.
                    onDownloadFailed(-1, new Exception("Failed to patch file"));
                    AppHelper.showToast("合成安装包错误：未知的参数类型");
                }
            }
        }
    }

}
