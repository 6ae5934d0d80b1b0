/*
 * Coordinates the app upgrade. checkUpgrade posts the device's config parameters to the "config"
 * endpoint, hands each part of the returned ServerConfig to whichever listeners were registered
 * through the fluent setters, and then triggers a plugin update check. The rest handles the
 * downloaded APK, stored as apkFileName under storageDir: readiness is judged by version code and
 * MD5, installation goes through a system view intent, and downloading is delegated to
 * UpgradeService. Binding to that service needs setServiceCallback before startUpgrade, and
 * unbindUpgradeService resets that state.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.plugin.PluginUpdater;
import com.pelvara.app.oa.upgrade.listener.CodeListener;
import com.pelvara.app.oa.upgrade.listener.DeviceListener;
import com.pelvara.app.oa.upgrade.listener.DownloadListener;
import com.pelvara.app.oa.upgrade.listener.FeatureRemindListener;
import com.pelvara.app.oa.upgrade.listener.FreeUserTipListener;
import com.pelvara.app.oa.upgrade.listener.MqttListener;
import com.pelvara.app.oa.upgrade.listener.NetErrorListener;
import com.pelvara.app.oa.upgrade.listener.UpdateListener;
import com.pelvara.app.oa.upgrade.listener.UpgradeListener;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.app.oa.work.model.UnReadChangedEvent;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppConfig;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.JsonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class UpgradeManager {
    private final String logTag = getClass().getSimpleName();
    private UpdateListener updateListener;
    private DeviceListener deviceListener;
    private MqttListener mqttListener;
    private CodeListener crmSyncListener;
    private FreeUserTipListener freeUserListener;
    private FeatureRemindListener featureRemindListener;
    private NetErrorListener errorListener;

    /**
     * Evaluated once at class load, so AppHelper.application must be set before UpgradeManager is
     * first touched. The trailing slash lets callers append a file name directly, as
     * PluginUpdateCleaner does.
     */
    public static String storageDir = AppHelper.application.getExternalFilesDir(null) + "/";
    public static String apkFileName = "haizhiweibangong.apk";
    public static String patchDirName = "patch";

    private Context context;
    private UpgradeListener defaultListener;
    private DownloadListener serviceCallback;
    private UpgradeServiceConnection serviceConnection;
    /**
     * True once setServiceCallback has been called, before any bind actually happens; startUpgrade
     * binds only while it is true.
     */
    private boolean bound = false;

    /**
     * Instances are made only through create, and each one gets its own listener set and binding
     * state.
     */
    private UpgradeManager(Context context) {
        this.context = context;
        this.defaultListener = new PluginUpdateCleaner();
    }

    public static UpgradeManager create(Context context) {
        return new UpgradeManager(context);
    }

    public UpgradeManager setUpdateCallback(UpdateListener listener) {
        this.updateListener = listener;
        return this;
    }

    public UpgradeManager setDeviceListener(DeviceListener listener) {
        this.deviceListener = listener;
        return this;
    }

    public UpgradeManager setMqttListener(MqttListener listener) {
        this.mqttListener = listener;
        return this;
    }

    public UpgradeManager setFreeUserListener(FreeUserTipListener listener) {
        this.freeUserListener = listener;
        return this;
    }

    public UpgradeManager setFeatureRemindListener(FeatureRemindListener listener) {
        this.featureRemindListener = listener;
        return this;
    }

    public UpgradeManager setErrorListener(NetErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    /**
     * 升级检查
     */
    public void checkUpgrade() {
        PelvaraRestClient.postBuilder("config")
                .body(JsonUtils.mapToJson(WbgApplicationLike.getInstance().getConfigParams()).toString())
                .execute(new ResponseCallback<WbgResponse<ServerConfig>>() {
                    @Override
                    public void onSuccess(WbgResponse<ServerConfig> response) {
                        super.onSuccess(response);
                        ServerConfig config = response.data;
                        if (config == null) {
                            Logger.error(logTag, "config is null!");
                            return;
                        }
                        // The version is processed only when an updateListener is set; without
                        // one, the new version code is neither stored nor announced.
                        if (config.version != null && updateListener != null) {
                            // 记录新版本号并通知未读状态变化
                            AppConfig.putString("com_pelvara_oa_upgrade_data_new_version", String.valueOf(config.version.getVersionCode()));
                            EventBus.getDefault().post(new UnReadChangedEvent(55));
                            // Codes above 183 go to shouldUpdate, and 183 or below go to
                            // noNeedUpdate. For example, 184 triggers an update offer and 183 does
                            // not. UpgradePrefs uses the same 183 as its default saved code.
                            if (config.version.getVersionCode() > 183) {
                                updateListener.shouldUpdate(config.version);
                            } else {
                                updateListener.noNeedUpdate();
                            }
                        }
                        if (config.device != null && deviceListener != null) {
                            deviceListener.device(config.device);
                        }
                        // crm数据
                        if (crmSyncListener != null) {
                            crmSyncListener.onCodeReceived(config.crmSyncType);
                        }
                        // mqtt数据
                        if (config.mqtt != null && mqttListener != null) {
                            mqttListener.mqtt(config.mqtt);
                        }

                        if (config.free != null && freeUserListener != null) {
                            freeUserListener.freeUserTip(config.free);
                        }

                        if (config.featureRemind != null && featureRemindListener != null) {
                            featureRemindListener.featureRemind(config.featureRemind);
                        }
                        // Called at the end of each success that carries a non-null config,
                        // whichever listeners are set.
                        PluginUpdater.checkUpdate();
                    }

                    @Override
                    public void onError(String code, String desc) {
                        super.onError(code, desc);
                        Logger.error(logTag, "ERROR request config");

                        // Network and server errors reach only errorListener; none of the other
                        // listeners hear about them.
                        if (errorListener != null) {
                            errorListener.onNetError(code, desc);
                        }
                    }
                });
    }

    /**
     * 判断所下载的安装文件是否可用
     */
    public boolean isApkReady(ServerConfig.Version version) {
        File apkFile = getApkFile();
        String fileMd5 = FileUtils.getFileMd5(apkFile);
        String savedMd5 = UpgradePrefs.getSavedApkMd5();

        Logger.debug("upgrade " + logTag, "md5: file MD5 = %s", fileMd5);
        Logger.debug("upgrade " + logTag, "md5:saved MD5 = %s", savedMd5);
        Logger.debug("upgrade " + logTag, "md5:  net MD5 = %s", version.apkMD5);

        // Ready requires all three conditions: the file exists, the saved version code equals the
        // server's, and the file's MD5 matches either the server value or the one saved at
        // download time. For example, a saved code of 190 against a server that now reports 191
        // returns false even if the file is intact.
        return apkFile != null && apkFile.exists()
                && version.getVersionCode() == UpgradePrefs.getSavedVersionCode()
                && (TextUtils.equals(fileMd5, version.apkMD5) || TextUtils.equals(fileMd5, savedMd5));
    }

    /**
     * 安装最新的安装文件
     */
    public boolean installApk(File file) {
        // Returns false rather than throwing, both for a missing file and for any exception raised
        // while starting the install activity, such as no activity being able to handle the
        // intent.
        if (file == null || !file.exists()) {
            Logger.error(logTag, "apk file does NOT exist");
            return false;
        }
        try {
            Intent installIntent = UpgradeManager.buildInstallIntent();
            // Replaces the default APK Uri set by buildInstallIntent with the file passed in.
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            WbgApplicationLike.getApplicationContext().startActivity(installIntent);
            return true;
        } catch (Exception e) {
            Logger.debug(logTag, "invalid apk file", e);
            return false;
        }
    }

    /**
     * Android requires NEW_TASK when an activity is started from a non-activity context, as
     * installApk does with the application context. The data points at the default APK path under
     * storageDir.
     */
    public static Intent buildInstallIntent() {
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(Uri.fromFile(new File(storageDir, apkFileName)), "application/vnd.android.package-archive");
        return installIntent;
    }

    public File getApkFile() {
        return new File(storageDir, apkFileName);
    }

    /**
     * 开始升级
     */
    public void startUpgrade(UpgradeInfo info) {
        // The service is always started, so the download runs even with no callback, and binding
        // follows only when setServiceCallback was called. An existing connection is reused and
        // just receives the current callback.
        UpgradeService.start(context, info);
        if (!bound) return;
        Intent startIntent = new Intent(context, UpgradeService.class);
        startIntent.putExtra("com_pelvara_oa_upgrade_data_upgrade_info", info);
        if (serviceConnection == null) {
            serviceConnection = new UpgradeServiceConnection(serviceCallback);
        } else {
            serviceConnection.setListener(serviceCallback);
        }
        context.bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setServiceCallback(DownloadListener serviceCallback) {
        this.bound = true;
        this.serviceCallback = serviceCallback;
    }

    /**
     * Unbinds only if a connection was created, then clears bound, so later startUpgrade calls
     * stop binding until setServiceCallback is called again.
     */
    public void unbindUpgradeService() {
        if (bound && serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        bound = false;
    }
}
