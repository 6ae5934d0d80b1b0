/*
 * Tinker application delegate that installs patch loading when the base context is attached, then
 * sets up app-wide services in onCreate. Processes whose name ends in "patch" skip that setup.
 * Other processes get logging, account, device id, HTTP client, Fresco, the file preview bridge,
 * crash handling, patch checks on foreground and background, the multi-login dialog and xlog.
 * Static fields hold shared state: the instance, imei, configParams, topActivity and multiMsg.
 * Order matters: imei must be set before configParams is filled, and the HTTP client must be fully
 * built before Fresco reuses it.
 */
package com.pelvara.app.oa.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.pelvara.app.oa.FeatureFlags;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.ProcessMonitor;
import com.pelvara.app.oa.core.database.MainDbHelper;
import com.pelvara.app.oa.core.errors.HttpConfigProvider;
import com.pelvara.app.oa.core.errors.HttpErrorListener;
import com.pelvara.app.oa.core.errors.LogoutOnErrorListener;
import com.pelvara.app.oa.core.errors.UpgradeRequiredListener;
import com.pelvara.app.oa.core.util.ActivityDetection;
import com.pelvara.app.oa.core.util.CrashHandler;
import com.pelvara.app.oa.core.util.LoginStatusHandler;
import com.pelvara.app.oa.core.util.ReflectUtil;
import com.pelvara.app.oa.crm.cache.CustomerDictSync;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.hotfix.PatchListener;
import com.pelvara.app.oa.hotfix.PatchLoadReporter;
import com.pelvara.app.oa.hotfix.PatchManager;
import com.pelvara.app.oa.hotfix.PatchUtils;
import com.pelvara.app.oa.hotfix.WbgTinkerResultService;
import com.pelvara.app.oa.upgrade.PluginUpdateCleaner;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridImageLoader;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.openudid.OpenUdidManager;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.readystatesoftware.chuck.ChuckInterceptor;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.lanritor.file.bridge.FileBridge;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.util.FileStorage;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

public class WbgApplicationLike extends DefaultApplicationLike {
    private Application mApplication;
    /**
     * Assigned in the constructor; getInstance and getApplicationContext read it.
     */
    private static WbgApplicationLike sInstance;

    public WbgApplicationLike(Application application, int tinkerFlags, boolean tinkerSetLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerSetLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        sInstance = this;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed only when featureOne is off.
        if (!FeatureFlags.featureOne) {
            MultiDex.install(base);
        }
        mApplication = getApplication();

        // Guards against installing Tinker a second time in the same process.
        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(this,
                    new PatchLoadReporter(mApplication),
                    new DefaultPatchReporter(mApplication),
                    new PatchListener(mApplication),
                    WbgTinkerResultService.class,
                    new UpgradePatch());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops activity tracking and flushes and closes the xlog appender.
        ActivityDetection.detach(mApplication);
        Log.appenderClose();
    }

    /**
     * 获取当前进程名称
     * @return 进程名
     */
    public static String getCurProcessName(Context context) {
        // Walks the running processes looking for this pid. It returns "" when no entry matches or
        // when the lookup throws; the exception is logged.
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // True when the process name could not be resolved, i.e. getCurProcessName returned "".
        boolean alreadyExist = "".equals(getCurProcessName(mApplication));
        if (FeatureFlags.featureOne && alreadyExist) {
            PluginUpdateCleaner.deleteUpdatingFlag();
        }
        // Everything below runs only in processes whose name does not end with "patch".
        if (!getCurProcessName(getApplicationContext()).endsWith("patch")) {
            ServerEnv.setEnv(false, "");
            ProcessMonitor.attach(mApplication);
            //x5 腾讯浏览器
            QbSdk.initX5Environment(mApplication, null);
            if (isDebugVersion()) {
                Logger.enable();
            } else {
                Logger.disable();
            }
            Account.init(new LoginStatusHandler());
            EmoticonsTextView.init(mApplication);
            OpenUdidManager.init(mApplication);
            // Uses the telephony device id when READ_PHONE_STATE is granted; otherwise falls back
            // to getUDID, which appends the open UDID because OpenUdidManager was initialised just
            // above.
            if (AndroidUtils.checkPermission(mApplication, Manifest.permission.READ_PHONE_STATE)) {
                imei = ((TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } else {
                imei = getUDID();
            }
            // Must come after imei is assigned, because setConfigParams reads imei and getUDID.
            configParams = new HashMap<>();
            setConfigParams();
            AppUrls.displayDensity = mApplication.getResources().getDisplayMetrics().density;
            PelvaraRestClient.init(mApplication, new HttpConfigProvider(), isDebugVersion());
            // Rebuilds the client from the one created by init, adding the Chuck interceptor, and
            // installs the result as the shared client.
            OkHttpClient.Builder builder = PelvaraRestClient.getOkHttpClient()
                    .newBuilder();
            builder.addInterceptor(new ChuckInterceptor(mApplication));
            PelvaraRestClient.setOkHttpClient(builder.build());
            PelvaraRestClient.setDefaultFailureCallback(new HttpErrorListener());
            PelvaraRestClient.setErrorListener(new LogoutOnErrorListener());
            PelvaraRestClient.setErrorHandler(new UpgradeRequiredListener());
            PelvaraRestClient.setUserAgent(getUserAgent());
            // Responses are never cached by default.
            PelvaraRestClient.setCacheMode(CacheMode.NO_CACHE);
            PelvaraRestClient.setCacheTime(-1L);
            // Token, user id and tag are set only for a logged-in account; organization 5 and user
            // 9 give the tag "5_9".
            if (Account.getInstance().isLogin()) {
                PelvaraRestClient.setToken(Account.getInstance().getAccessToken());
                PelvaraRestClient.setUserId(SettingsStore.getInstance().getUid());
                PelvaraRestClient.setTag(Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId());
            }
            //初始化fresco
            DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(mApplication)
                    .setBaseDirectoryName("cache")
                    .setBaseDirectoryPath(mApplication.getExternalCacheDir()).setMaxCacheSize(300 * ByteConstants.MB)
                    .setMaxCacheSizeOnLowDiskSpace(100 * ByteConstants.MB)
                    .setMaxCacheSizeOnVeryLowDiskSpace(30 * ByteConstants.MB).build();
            // Reuses the shared OkHttp client, so image requests pass through the same
            // interceptors. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
            ImagePipelineConfig pipelineConfig = OkHttpImagePipelineConfigFactory
                    .newBuilder(mApplication, PelvaraRestClient.getOkHttpClient())
                    .setMainDiskCacheConfig(diskCacheConfig)
                    .setDownsampleEnabled(true)
                    .setBitmapsConfig(Bitmap.Config.RGB_565).build();

            Fresco.initialize(mApplication, pipelineConfig);

            FileBridge.setHandler(new FileBridge.FileActions() {
                @Override
                public void openFile(CommonFileModel commonFileModel, FileSource fileSource) {
                    // Local "file:" URLs open the preview with mode 2; any other URL, or an empty
                    // one, opens with the default mode.
                    if (!TextUtils.isEmpty(commonFileModel.url) && commonFileModel.url.startsWith("file:")) {
                        FilePreviewHelper.preview(AppHelper.getTopActivity(), FileListBuilder.create()
                                .addFile(commonFileModel).setSource(fileSource).setMode(2));
                    } else {
                        FilePreviewHelper.preview(AppHelper.getTopActivity(), FileListBuilder.create()
                                .addFile(commonFileModel).setSource(fileSource));
                    }
                }

                @Override
                public void startPreview(Context context, List<String> filePaths, List<ImageInfo> imageInfo, int position, int type, String title, FileSource fileSource, boolean isBCardShare, boolean isVcf) {
                    ScanImagesActivity.ActionStart(context, filePaths, imageInfo, position, type, title, fileSource, isBCardShare, isVcf, false);
                }
            });
            NineGridView.setImageLoader(new NineGridImageLoader());
            // Both literals are equal, so the crash handler is always initialised.
            if (TextUtils.equals("release", "release")) {
                CrashHandler.getInstance().init(mApplication);
            }
            try {
                // Asks the media scanner to index the DCIM folder only when external storage is
                // mounted; failures are only logged.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    MediaScannerConnection.scanFile(mApplication, new String[]{Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM).getPath()}, null, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            CustomerDictSync.getInstance().release();
            ActivityDetection.init(mApplication, getCurProcessName(mApplication));
            // Going to the background flags the process for killing and lets PatchUtils kill it if
            // a patch needs it; returning to the foreground clears the flag and checks for patch
            // updates.
            ActivityDetection.getInstance().registerApplicationStateCallbacks(new ActivityDetection.StateListener() {
                @Override
                public void onBackground() {
                    PatchManager.killRequired = true;
                    PatchUtils.killIfNeeded();
                }

                @Override
                public void onForeground() {
                    PatchManager.killRequired = false;
                    PatchManager.checkUpdate();
                }
            });

            mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Records the last resumed activity. A pending multi-login message is shown
                    // once and then cleared; the empty default shows nothing.
                    topActivity = activity;
                    if (!TextUtils.isEmpty(multiMsg)) {
                        showMuitiLoginDialog(activity, multiMsg);
                        multiMsg = null;
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
            // isDebugVersion always returns false, so this always runs; any failure, including a
            // missing package, is logged by message.
            if (!isDebugVersion()) {
                try {
                    initDidi();
                } catch (Exception e) {
                    Logger.log(WbgApplicationLike.class,e.getMessage());
                }
            }
            // The log files live under the app's files dir, and the last argument of Xlog.open is
            // the user id when logged in, or "" otherwise.
            String logPath = getApplicationContext().getFilesDir() + "";
            String process;
            if (Account.getInstance().isLogin()) {
                process = Account.getInstance().getUserId();
            } else {
                process = "";
            }
            Xlog.open(true, 2, 0, logPath, FileStorage.logDir, process);
            Xlog.setConsoleLogOpen(false);
            Log.setLogImp(new Xlog());
        }
    }

    private void initDidi() throws PackageManager.NameNotFoundException {
        if (!isDebugVersion()) {
            // Reads didi_app_id and didi_secret from the manifest meta-data of this package.
            String appId = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("didi_app_id");
            String secretKey = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("didi_secret");
            ReflectUtil.initDidi(getApplication(), appId, secretKey);
        }
    }

    /**
     * Reports false until setDatabaseFilesStatus has stored true.
     */
    public static boolean getDatabaseFilesStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("database_files_status", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("encrypted_status", false);
    }

    public static void setDatabaseFilesStatus(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("database_files_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("encrypted_status", status);
        // commit writes synchronously, so the flag is persisted before returning.
        editor.commit();
    }

    public static void deleteNotEncryptedDatabaseFiles(Context context) {
        // The path for the name "test" is used only to locate the databases directory.
        File databaseDirectory = context.getDatabasePath("test").getParentFile();
        // A missing or empty directory is marked done without deleting anything.
        if (databaseDirectory.exists() && databaseDirectory.listFiles().length != 0) {
            // Runs only while the flag is false, so deletion happens at most until one successful
            // pass.
            if (!getDatabaseFilesStatus(context)) {
                try {
                    if (databaseDirectory.isDirectory()) {
                        for (File file : databaseDirectory.listFiles()) {
                            // Deletes every file whose path contains the main database file name,
                            // which includes companion files sharing that name.
                            if (file != null && file.isFile() && file.getAbsolutePath().contains(MainDbHelper.getDatabaseFileName())) {
                                file.delete();
                            }
                        }

                        setDatabaseFilesStatus(context, true);
                    }
                } catch (Exception e) {
                    // Resetting to false on failure makes the next call try again.
                    setDatabaseFilesStatus(context, false);
                }
            }

        } else {
            setDatabaseFilesStatus(context, true);
        }
    }


    /**
     * A message stored here is shown as a dialog on the next activity resume.
     */
    public static String multiMsg = "";

    public static HashMap<String, String> configParams;

    public static boolean hasRemindGps = false;

    private void setConfigParams() {
        // Version values are fixed literals; deviceId comes from getUDID and imei must already be
        // set.
        configParams.put("appName", mApplication.getString(R.string.app_name));
        configParams.put("appVersion", "1.0.1");
        configParams.put("appVersionCode", String.valueOf(183));
        configParams.put("systemName", "android");
        configParams.put("systemVersion", android.os.Build.VERSION.RELEASE);
        configParams.put("channel", mApplication.getString(R.string.channel));
        configParams.put("deviceId", getUDID());
        configParams.put("deviceType", Build.DEVICE);
        configParams.put("devToken", "");
        configParams.put("imei", imei);
        configParams.put("mac", "");
        configParams.put("channelCode", "");
    }

    public HashMap<String, String> getConfigParams() {
        return configParams;
    }

    public static String imei;

    public static Activity topActivity;

    /**
     * Returns imei alone until OpenUdidManager is initialised; afterwards imei "A" and open UDID
     * "B" give "A_B".
     */
    public static String getUDID() {
        if (OpenUdidManager.isInitialized()) {
            return imei + "_" + OpenUdidManager.getOpenUdid();
        }
        return imei;
    }

    public static WbgApplicationLike getInstance() {
        return sInstance;
    }

    public static Application getApplicationContext() {
        // Fails fast if called before the constructor has run.
        if (sInstance == null) {
            throw new IllegalStateException("ApplicationLike is not init");
        }
        return sInstance.getApplication();
    }

    public static String getUserAgent() {
        // Seven semicolon-separated fields; with no stored device id the sixth is empty, e.g.
        // "exampleApp;1.0.1;android;9;default;;Pixel".
        if (!TextUtils.isEmpty(SettingsStore.getInstance().getDeviceId())) {
            return "exampleApp" + ';'
                    + "1.0.1" + ';'
                    + "android" + ';'
                    + Build.VERSION.RELEASE + ";"
                    + "default" + ';'
                    + SettingsStore.getInstance().getDeviceId() + ";"
                    + Build.MODEL + "";
        } else {
            return "exampleApp" + ';'
                    + "1.0.1" + ';'
                    + "android" + ';'
                    + Build.VERSION.RELEASE + ";"
                    + "default" + ";"
                    + ";"
                    + Build.MODEL + "";
        }
    }

    /**
     * Call after the stored device id changes so the HTTP client sends the new value.
     */
    public static void reConfigHttpUserAgent() {
        PelvaraRestClient.setUserAgent(getUserAgent());
    }

    /**
     * Always false, so every release-only branch above runs.
     */
    public static boolean isDebugVersion() {
        return false;
    }

    public static void showMuitiLoginDialog(final Activity activity, final String msg) {
        // The dialog must be built on the UI thread; it shows msg with a single positive button.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
                dialogBuilder.content(msg);
                dialogBuilder.contentColorRes(R.color.color_333333);
                dialogBuilder.positiveText("");
                dialogBuilder.positiveColorRes(R.color.official_blue);
                dialogBuilder.show();
            }
        });
    }

}
