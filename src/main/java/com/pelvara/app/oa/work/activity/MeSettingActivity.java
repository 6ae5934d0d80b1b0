/*
 * Runs the signed-in user's settings screen: it wires each row to a handler in one click switch,
 * checks for and downloads app upgrades, uploads the attendance log, and logs out. An upgrade
 * check hands its result back to this activity through the update, network-error and download
 * listener methods, and all of them drive the one shared notice dialog. The attendance upload is a
 * two-step chain: the file goes to the Qiniu uploader, then the returned URL is posted as
 * feedback. The loading dialog opened at the start of either flow is dismissed on every exit path
 * of that flow.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.attendance.reminder.AttendanceLogger;
import com.pelvara.app.oa.core.activity.DebugSettingsActivity;
import com.pelvara.app.oa.core.dialog.UpgradeDialog;
import com.pelvara.app.oa.crm.activity.IntelligentAssistantSettingActivity;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.app.oa.upgrade.UpgradeDialogs;
import com.pelvara.app.oa.upgrade.UpgradeManager;
import com.pelvara.app.oa.upgrade.UpgradePrefs;
import com.pelvara.app.oa.upgrade.listener.DownloadListener;
import com.pelvara.app.oa.upgrade.listener.NetErrorListener;
import com.pelvara.app.oa.upgrade.listener.UpdateListener;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.SecretActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.account.widget.AccountDialog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppConfig;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, network-error, download and update listener, so the upgrade manager and
 * every button report back into this one instance.
 */
public class MeSettingActivity extends BaseActivity implements View.OnClickListener, NetErrorListener, DownloadListener, UpdateListener {

    /**
     * Parent view for the Snackbar shown when installing the downloaded package fails.
     */
    private View rootView;
    /**
     * Created once in onCreate and unbound in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private UpgradeManager upgradeManager;
    /**
     * Reused for the update notice, the download progress and the install prompt. Each step
     * overwrites its hint and buttons rather than building a new dialog.
     */
    private UpgradeDialog noticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_layout);
        initToolbar2();
        setTitle(R.string.me_setting);
        upgradeManager = UpgradeManager.create(this);
        // Registers this activity with the manager at creation, before any check is started, so
        // download progress can reach it.
        upgradeManager.setServiceCallback(this);
        rootView = findViewById(R.id.main);
        findViewById(R.id.btn_notification_setting).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.btn_password).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
        findViewById(R.id.check_for_update).setOnClickListener(this);
        findViewById(R.id.kaoqin_upload).setOnClickListener(this);

        findViewById(R.id.btn_intelligent_assistant).setOnClickListener(this);

        // Reads the newest version code saved in the app config and compares it with the fixed
        // threshold below.
        int versionCode = StringUtils.toInt(AppConfig.getString("com_pelvara_oa_upgrade_data_new_version"));
        ((TextView) findViewById(R.id.tv_version)).setText("V1.0.1");
        // The tip is shown only for a stored code above 183. For example, 184 shows it, while 183
        // or any value of 0 or less hides it. INVISIBLE keeps the tip's layout space.
        if (versionCode > 0 && versionCode > 183) {
            findViewById(R.id.new_version_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.new_version_tip).setVisibility(View.INVISIBLE);
        }
        noticeDialog = new UpgradeDialog(this);

        if (!TextUtils.equals("0", "0")) {
            findViewById(R.id.debug_settings).setVisibility(View.VISIBLE);
            findViewById(R.id.debug_settings).setOnClickListener(this);
        }
    }

    /**
     * The result code 20 is set before the account logout runs, so the caller receives it when
     * this screen finishes.
     */
    private void logout() {
        StatisticFacade.uploadCachedData(getApplicationContext(), true);
        setResult(20, new Intent());
        Account.doLogout(MeSettingActivity.this);
        // Resets the last upgrade-reminder time to 0, so the next session's reminder timing starts
        // fresh.
        UpgradePrefs.saveLastRemindTime(0L);
    }

    private boolean isConferenceActive() {
        AgoraCallManager agoraCallManager = AgoraCallManager.getInstance();
        // Any phone state other than 3 counts as an active conference.
        return agoraCallManager.getPhoneState() != 3;
    }

    private void showEndCallDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("继续此操作将结束电话会议");
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.positiveText("继续");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });

        // Confirming stops the call service and hangs up before logging out. Cancelling only
        // closes the dialog and keeps the user signed in.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                AgoraCallManager.getInstance().stopService();
                AgoraCallManager.getInstance().hangUp(null);
                logout();
            }
        });

        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_for_update:
                // The callbacks are set on every tap, just before the check starts, so the result
                // always returns to this instance.
                upgradeManager
                        .setUpdateCallback(this)
                        .setErrorListener(this)
                        .checkUpgrade();
                // Loading dialog that stays up until shouldUpdate, noNeedUpdate or onNetError
                // dismisses it.
                showDialog(300L);
                break;
            case R.id.btn_password:
                // A user status of false leads to the account dialog instead of the password
                // screen.
                if (SettingsStore.getInstance().getUserStatus()) {
                    SecretActivity.actionStart(this);
                    StatisticFacade.trackCustomEvent("");
                } else {
                    new AccountDialog.Builder(this).build().show();
                }
                break;
            case R.id.kaoqin_upload:
                uploadAttendanceLog();
                break;
            case R.id.btn_notification_setting:
                Intent configIntent = new Intent(this, NotificationSettingActivity.class);
                startActivity(configIntent);
                StatisticFacade.trackCustomEvent("");
                break;
            case R.id.btn_intelligent_assistant:
                startActivity(IntelligentAssistantSettingActivity.buildIntent(this));
                break;
            case R.id.btn_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                StatisticFacade.trackCustomEvent("");
                break;
            case R.id.debug_settings:
                startActivity(new Intent(this, DebugSettingsActivity.class));
                break;
            case R.id.logout:
                StatisticFacade.trackCustomEvent("M10048");

                // Logout goes through the end-call dialog whenever isConferenceActive reports true.
                // Otherwise it runs at once.
                if (isConferenceActive()) {
                    showEndCallDialog();
                } else {
                    logout();
                }

                break;
        }
    }

    @Override
    public void shouldUpdate(final ServerConfig.Version version) {
        dismissDialog();
        noticeDialog.setDetail(version.androidText);
        if (!upgradeManager.isApkReady(version)) {
            noticeDialog.hideHint()
                    .setPositiveButton(R.string.guide_str_download_now, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Download notifications are turned on, so progress also shows outside
                            // the dialog.
                            UpgradeInfo info = new UpgradeInfo().version(version).showNotification(true);
                            upgradeManager.startUpgrade(info);
                            // Switches the same dialog to progress mode at 0% right away. Later
                            // values come from onProgressChange.
                            showDownloadProgress(0);
                        }
                    })
                    .setNegativeButton(R.string.guide_str_update_later, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noticeDialog.dismiss();
                        }
                    })
                    .show();

        } else {
            showInstallDialog();
        }
    }

    @Override
    public void noNeedUpdate() {
        dismissDialog();
        new MaterialDialog.Builder(this)
                .content("当前版本: " + String.format("V%s", "1.0.1") + "\n已经是最新版")
                .positiveText(R.string.okay_action)
                .show();
    }

    @Override
    public void onNetError(String code, String message) {
        dismissDialog();
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        // Unbinds the upgrade service when the screen goes away, so it stops calling back into a
        // destroyed activity.
        upgradeManager.unbindUpgradeService();
        super.onDestroy();
    }

    /** DownloadListener */
    @Override
    public void onProgressChange(int max, int progress) {
        // Progress updates the dialog only while it is still showing. Once the user dismisses it
        // with the confirm button, later ticks do not reopen it.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            showDownloadProgress(progress);
        }
    }

    @Override
    public void onDownloadSuccess(File apk) {
        // The install prompt replaces the progress view only if the dialog is still open.
        // Otherwise the finished download waits until the next check, where isApkReady routes
        // straight to showInstallDialog.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            showInstallDialog();
        }
    }

    @Override
    public void onDownloadFailed(String message, Exception ex) {
        // Unlike progress and success, failure is reported whether or not the notice dialog is
        // open.
        UpgradeDialogs.showDownloadFailedDialog(this, message);
    }
    /** DownloadListener end  */

    private void showDownloadProgress(int progress) {
        noticeDialog.setHint("安装包正在下载，在通知栏中可以查看下载进度" + progress + "%")
                .setPositiveButton(R.string.guide_i_know, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noticeDialog.dismiss();
                    }
                })
                .hideNegativeButton()
                .hideRemindCheckBox()
                .show();
    }

    /**
     * Used both after a download finishes and when shouldUpdate finds the package already on disk.
     */
    private void showInstallDialog() {
        noticeDialog.setHint("安装包已下载完毕，点击立即安装")
                .setPositiveButton(R.string.guide_str_install_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noticeDialog.dismiss();
                        // installApk returns false when the stored package cannot be installed,
                        // and the Snackbar then asks the user to clear the cache and retry.
                        if (!upgradeManager.installApk(upgradeManager.getApkFile())) {
                            Snackbar.make(rootView, "安装包文件错误，请清理缓存后再安装", Snackbar.LENGTH_LONG).show();
                        }
                    }

                })
                .setNegativeButton(R.string.guide_str_update_later, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noticeDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The loading dialog opens before the path lookup, so every branch below must dismiss it.
     */
    private void uploadAttendanceLog() {
        showDialog("考勤日志上传中");
        String path = AttendanceLogger.getLogFilePath(true);
        // An empty path and a missing file both lead to the same "no local log" toast.
        if (!TextUtils.isEmpty(path)) {
            if (!new File(path).exists()) {
                dismissDialog();
                showToast("本地无日志上传");
                return;
            }
            QiniuUploader.uploadFile(path, new QiniuUploader.UploadCallback() {
                @Override
                public void onComplete(@Nullable QiniuFile file) {
                    // A null result is treated the same as an upload error.
                    if (file == null) {
                        dismissDialog();
                        showToast("上传失败,请重新上传");
                        return;
                    }
                    // The loading dialog stays open here, and the feedback request closes it when
                    // it finishes.
                    uploadFeedback(file.url);
                }

                @Override
                public void onError() {
                    dismissDialog();
                    showToast("上传失败,请重新上传");
                }
            });
        } else {
            dismissDialog();
            showToast("本地无日志上传");
        }
    }

    /**
     * Sends the uploaded file's URL as feedback content, with type "1" under the attendance
     * module.
     */
    private void uploadFeedback(String url) {
        JSONObject object = new JSONObject();
        // With fixed string keys and values, put does not throw here. If it did, the catch only
        // logs the error, and the request would still go out with whatever fields were set.
        try {
            object.put("content", url);
            object.put("type", "1");
            object.put("module", "考勤");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to the "feedback" endpoint with a JSON body. Both outcomes dismiss the loading
        // dialog and show a toast.
        PelvaraRestClient.postWithJsonCallback(this, "feedback", null, object.toString(), new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                Toast.makeText(MeSettingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorCode, String description) {
                dismissDialog();
                Toast.makeText(MeSettingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
