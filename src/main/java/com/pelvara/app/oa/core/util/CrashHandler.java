/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it writes the stack
 * trace to a log file on external storage when it has permission, and uploads one report per
 * distinct crash. It then runs two patch-safety checks against the Tinker hot-fix loader, and
 * finally passes the throwable to the previous default handler or kills the process. init must be
 * called once with a context before any crash, because mContext is used for the permission check,
 * the upload and the dedupe store. The dedupe flags live in the crash preferences, and fast-crash
 * counts per patch version live in Tinker's shared config.
 */
package com.pelvara.app.oa.core.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.crm.util.PermissionUtils;
import com.pelvara.app.oa.hotfix.HotfixStatus;
import com.pelvara.app.oa.hotfix.PatchManager;
import com.pelvara.app.oa.hotfix.PatchUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.HashUtils;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";
    /**
     * Fast crashes are counted per patch version; once the stored count reaches this value, the
     * next fast crash removes the patch.
     */
    public static final int MAX_CRASH_COUNT = 3;

    /**
     * A crash within 10 * 1000 ms, that is 10 seconds, of application start counts as fast.
     */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;
    private static final String DALVIK_XPOSED_CRASH = "Class ref in pre-verified class resolved to unexpected implementation";

    // CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;// 程序的Context对象
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Used only for log file names, which look like crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");


    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        mContext = context;
        // The previous handler is saved before it is replaced so crashes still reach it
        // afterwards. Calling init again would record this instance as its own predecessor, so
        // init must run only once.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so nearly every crash takes the
        // else branch.
        if (!handleException(ex) && mDefaultHandler != null) {
            //如果自定义错误处理收集失败,则交给系统自己结束,自己处理的话,程序会死循环的
            //use for tinker install crash
            tinkerFastCrashProtect();

            tinkerPreVerifiedCrashHandler(ex);

            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            tinkerFastCrashProtect();

            tinkerPreVerifiedCrashHandler(ex);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.error(TAG, "error : ", e);
            }
            // Only when no previous handler was saved does the process kill itself and exit with
            // status 1.
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
                return;
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }


    /**
     * 自定义错误处理,收集错误信息保存到本地,并发送到服务器.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private synchronized boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // check permission
        if (PermissionUtils.hasPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            saveCrashInfo2File(ex);
        } else {
            Logger.info(TAG, "no permission write to external storage...");
        }

        if (TextUtils.equals("release", "release") && TextUtils.equals("0", "0")) {
            sendError(ex);
        }
        // Returns true for every non-null throwable, even if the file write or the upload failed.
        return true;
    }

    private synchronized void sendError(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // The report has one semicolon-terminated line per field, followed by the full stack trace
        // of the throwable and of each nested cause.
        sb.append(String.format("用户_ID%s;\n", Account.getInstance().getUserId()));
        sb.append(String.format("安卓SDK%s;\n", Build.VERSION.SDK_INT));
        sb.append(String.format("设备名称%s;\n", "1.0.1"));
        sb.append(String.format("错误内容%s;\n", ex.getMessage()));
        sb.append(String.format("错误原因%s;\n", ex.getCause()));
        // The crash-time line is kept in its own variable so the exact same text can be removed
        // before hashing.
        String crashTime = String.format("Crash时间%s;\n", DateUtils.formatTimestampDate(String.valueOf(System.currentTimeMillis())));
        sb.append(crashTime);
        sb.append(String.format("App构建时间%s;\n", "2017-08-24 19:53:06"));
        sb.append(String.format("补丁版本%s;\n", TinkerApplicationHelper.getCurrentVersion(WbgApplicationLike.getInstance())));
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = info.toString();
        sb.append(result);
        String bigMessage = sb.toString();
        Logger.info(TAG, bigMessage);
        String hashMessage = HashUtils.hash(bigMessage.replace(crashTime, ""));
        // Two reports that differ only in the crash time hash the same, so only the first is uploaded.
        if (!getPreExceptionMessage(mContext, hashMessage)) {
            setPreExceptionMessage(mContext, hashMessage);
            profiledExec(sb.toString());
        }
    }

    /**
     * Posts the report to the feedback endpoint as JSON {content, type: "0"}. A JSONException
     * while building it is only logged, and the request is still sent with whichever fields were
     * set.
     */
    public synchronized void profiledExec(String content) {
        JSONObject params = new JSONObject();
        try {
            params.put("content", content);
            params.put("type", "0");
        } catch (JSONException e) {
            Logger.error(e);
        }
        PelvaraRestClient.postWithResultCallback(mContext, "feedback", null, params.toString(), new ResponseCallback());
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     * @return 返回文件名称, 便于将文件传送到服务器
     */
    private String saveCrashInfo2File(Throwable ex) {

        StringBuilder sb = new StringBuilder();
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        // Produces the same trace text as sendError, without the header fields.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = info.toString();
        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();
            // Pairing the seconds-resolution time with the millisecond timestamp keeps two crashes
            // in the same second from sharing a file name.
            String time = formatter.format(new Date());
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            // When external storage is not mounted, nothing is written but the file name is still
            // returned; null comes back only when an exception occurs.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = "/sdcard/crash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    // The result of mkdirs is not checked; a missing directory shows up as the
                    // FileOutputStream exception caught below.
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    // getBytes uses the platform default charset, and the finally block closes the
                    // stream even if the write fails.
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
            return fileName;
        } catch (Exception e) {
            Logger.error(TAG, "an error occurs while writing file...", e);
        }
        return null;
    }

    private void tinkerPreVerifiedCrashHandler(Throwable ex) {
        // Acts only when PatchUtils flags the throwable and a patch is loaded. On ART every
        // flagged crash counts as a modified runtime; on Dalvik only an IllegalAccessError whose
        // message contains DALVIK_XPOSED_CRASH does.
        if (PatchUtils.isXposedCaused(ex)) {
            ApplicationLike appLike = WbgApplicationLike.getInstance();
            if (appLike != null && appLike.getApplication() != null &&
                    TinkerApplicationHelper.isTinkerLoadSuccess(appLike)) {
                boolean isXposedModified = false;
                if (ShareTinkerInternals.isVmArt()) {
                    isXposedModified = true;
                } else if (ex instanceof IllegalAccessError && ex.getMessage().contains(DALVIK_XPOSED_CRASH)) {
                    //the dalvik's xposed will lead to ref class replace, and crash at this time
                    isXposedModified = true;
                }

                // The cleanup kills the other processes, removes the patch, disables the loader
                // through shared preferences, then shows a toast and reports the status.
                if (isXposedModified) {
                    TinkerLog.e(TAG, "have xposed: just clean tinker");
                    ShareTinkerInternals.killAllOtherProcess(appLike.getApplication());
                    TinkerApplicationHelper.cleanPatch(appLike);
                    ShareTinkerInternals.setTinkerDisableWithSharedPreferences(appLike.getApplication());
                    Toast.makeText(appLike.getApplication(), "please uninstall Xposed, illegal modify the app", Toast.LENGTH_LONG).show();

                    PatchManager.reportStatus(HotfixStatus.StatusCode.extra, "Xposed found, clean patch");
                }
            }
        }
    }


    private boolean tinkerFastCrashProtect() {
        ApplicationLike appLike = WbgApplicationLike.getInstance();
        if (appLike != null && appLike.getApplication() != null &&
                TinkerApplicationHelper.isTinkerLoadSuccess(appLike)) {
            // Measured with elapsedRealtime since application start: a crash 4000 ms after start
            // counts as fast, one at 12000 ms does not.
            long elapsedTime = SystemClock.elapsedRealtime() - appLike.getApplicationStartElapsedTime();
            if (elapsedTime < QUICK_CRASH_ELAPSE) {
                String currentVersion = TinkerApplicationHelper.getCurrentVersion(appLike);
                // With no loaded patch version there is nothing to count against, so nothing is
                // recorded.
                if (ShareTinkerInternals.isNullOrNil(currentVersion)) {
                    return false;
                }
                SharedPreferences sp = appLike.getApplication().getSharedPreferences(
                        "tinker_share_config", Context.MODE_MULTI_PROCESS);
                // Trace: the first three fast crashes read 0, 1 and 2 and store 1, 2 and 3. The
                // fourth reads 3, meets MAX_CRASH_COUNT and cleans the patch.
                int fastCrashCount = sp.getInt(currentVersion, 0);
                if (fastCrashCount >= MAX_CRASH_COUNT) {
                    TinkerApplicationHelper.cleanPatch(appLike);
                    TinkerLog.e(TAG, "tinker has fast crash more than %d, we just clean patch!", fastCrashCount);
                    PatchManager.reportStatus(HotfixStatus.StatusCode.extra, "tinker has fast crash more than %d, we just clean patch!");
                    return true;
                } else {
                    fastCrashCount++;
                    SharedPreferences.Editor editor = sp.edit();
                    // commit writes synchronously, so the new count reaches disk before the
                    // process dies.
                    editor.putInt(currentVersion, fastCrashCount).commit();
                    TinkerLog.e(TAG, "tinker has fast crash %d times", fastCrashCount);
                }
            }


        }
        return false;

    }

    /**
     * method use for share whether has send
     *
     * @param context
     * @param message
     * @return
     */
    public synchronized static boolean getPreExceptionMessage(Context context, String message) {
        // Keyed by the report hash; returns false when that hash has never been stored.
        return context.getSharedPreferences("crash", Context.MODE_PRIVATE).getBoolean(message, false);
    }

    public static void setPreExceptionMessage(Context context, String message) {
        // commit is synchronous, so the mark persists even though the process is about to end.
        context.getSharedPreferences("crash", Context.MODE_PRIVATE).edit().putBoolean(message, true).commit();
    }
}
