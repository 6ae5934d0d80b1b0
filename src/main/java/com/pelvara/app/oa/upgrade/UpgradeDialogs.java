/*
 * Configures and shows the upgrade dialogs: an offer to install an APK already downloaded, an
 * offer to download a new version, and an error dialog for a failed download. The two upgrade
 * offers share one gate. They are skipped in debug builds unless an AppConfig switch is "1", and
 * they are shown only once the remind interval has passed since the stored remind time and only
 * while UpgradeAlertActivity is not showing. After showing, the time is saved in UpgradePrefs.
 * Their buttons hand off to UpgradeManager, which installs the APK or starts the download.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.dialog.UpgradeDialog;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppConfig;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class UpgradeDialogs {
    private static final String logTag = UpgradeDialogs.class.getSimpleName();

    /**
     * Public static state; this class writes only upgrading and leaves the other three untouched.
     */
    public static ServerConfig.Version latestVersion;
    public static boolean upgrading = false;
    public static int retryCount = 0;
    public static UpgradeInfo upgradeInfo;

    /**
     * The positive button installs UpgradeManager.getApkFile. If installApk returns false the user
     * gets a toast, and the dialog is dismissed either way.
     */
    public static void showInstallDialog(@NonNull final UpgradeDialog dialog, final ServerConfig.Version version, final UpgradeManager upgradeManager) {
        Logger.debug(logTag, "apk already downloaded");
        // Debug builds return here unless the AppConfig key holds exactly "1".
        boolean ignoreDebug = TextUtils.equals(AppConfig.getString("com.pelvara.oa.show_upgrade_dialog_ondebug"), "1");
        if (WbgApplicationLike.isDebugVersion() && !ignoreDebug) {
            return;
        }

        dialog.setDetail(version.androidText)
                .setOnRemindCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The choice is saved immediately, so unticking the box clears the flag
                        // again.
                        UpgradePrefs.saveNotRemind(b);
                    }
                })
                .setHint(R.string.upgrade_apk_ready)
                .setPositiveButton(R.string.upgrade_install_now, new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        boolean will = upgradeManager.installApk(upgradeManager.getApkFile());
                        if (!will) {
                            Toast.makeText(dialog.getContext(), "安装包文件错误或安装包被删除，请清理缓存后再重新下载安装包", Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();
                    }
                });
        // Forced upgrades drop the checkbox and the negative button and ignore the not-remind
        // flag, which leaves install as the only action.
        if (version.isForceUpgrade()) {
            dialog.hideRemindCheckBox()
                    .hideNegativeButton();

            // remindInterval is read as minutes: "30" gives 30 * 60 * 1000 = 1,800,000 ms, and an
            // empty value means one hour, 3,600,000 ms.
            long minInterval = TextUtils.isEmpty(version.remindInterval) ? 60 * 60 * 1000 : StringUtils.toLong(version.remindInterval) * 60 * 1000;
            // With a stored time of 0 the elapsed value is the whole current epoch time, so a
            // first reminder passes. The time is saved only after show, so a suppressed attempt
            // doesn't restart the interval.
            if (System.currentTimeMillis() - UpgradePrefs.getLastRemindTime() > minInterval && !UpgradeAlertActivity.isShowing()) {
                dialog.show();
                UpgradePrefs.saveLastRemindTime(System.currentTimeMillis());
            }
        } else {
            // This branch checks the not-remind flag alone, without the version-code comparison
            // that showDownloadDialog makes.
            if (!UpgradePrefs.isNotRemind()) {
                dialog.showRemindCheckBox()
                        .setNegativeButton(R.string.upgrade_later, new SafeClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                dialog.dismiss();
                            }
                        });

                long minInterval = !TextUtils.isEmpty(version.remindInterval) ? StringUtils.toLong(version.remindInterval) * 60 * 1000 : 60 * 60 * 1000;
                if (System.currentTimeMillis() - UpgradePrefs.getLastRemindTime() > minInterval && !UpgradeAlertActivity.isShowing()) {
                    dialog.show();
                    UpgradePrefs.saveLastRemindTime(System.currentTimeMillis());
                }
            } else {
                Logger.debug(logTag, "do not remind in this version ");
            }
        }
    }

    /**
     * Builds the download offer in layers: the checkbox by force flag, then the detail text and
     * positive button, then the negative button and hint by network type, and last the timed show.
     */
    public static void showDownloadDialog(@NonNull final UpgradeDialog dialog, final ServerConfig.Version version, final UpgradeManager upgradeManager) {
        Logger.debug(logTag, "apk not download");
        boolean ignoreDebug = TextUtils.equals(AppConfig.getString("com.pelvara.oa.show_upgrade_dialog_ondebug"), "1");
        if (WbgApplicationLike.isDebugVersion() && !ignoreDebug) {
            return;
        }
        if (!version.isForceUpgrade()) {
            // This early return happens only when not-remind is set and the saved version code
            // equals this one, so a newer server version brings the prompt back.
            if (UpgradePrefs.getSavedVersionCode() == version.getVersionCode()
                    && UpgradePrefs.isNotRemind()) {
                return;
            } else {
                dialog.showRemindCheckBox()
                        .setOnRemindCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                UpgradePrefs.saveNotRemind(b);
                            }
                        });
            }
        } else {
            dialog.hideRemindCheckBox();
        }

        dialog.setDetail(version.getUpgradeInfo())
                .setPositiveButton(R.string.guide_str_update_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Always starts the download service with a notification. It also binds to
                        // the service, but only if a service callback was set on upgradeManager.
                        upgradeManager.startUpgrade((new UpgradeInfo()).showNotification(true).version(version));
                        upgrading = false;
                        dialog.dismiss();
                    }
                });

        // Mobile data gets the version-gap rule and a size hint, while Wi-Fi gets no hint. With
        // neither connected, no negative button or hint is configured here.
        if (NetworkUtils.isMobileConnected(dialog.getContext())) {
            configureUpdateDialog(dialog, version, upgradeManager);
        } else if (NetworkUtils.isWifiConnected(dialog.getContext())) {
            configureForceDialog(dialog, version, upgradeManager);
        }

        // A dialog that is already visible is only reconfigured: it is not shown again, and the
        // remind time stays unchanged.
        if (!dialog.isShowing()) {
            long minInterval = TextUtils.isEmpty(version.remindInterval) ? 60 * 60 * 1000 : StringUtils.toLong(version.remindInterval) * 60 * 1000;
            if (System.currentTimeMillis() - UpgradePrefs.getLastRemindTime() > minInterval && !UpgradeAlertActivity.isShowing()) {
                dialog.show();
                UpgradePrefs.saveLastRemindTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Cellular variant: decides whether a later option exists and shows the expected download
     * size. Returns the same dialog instance.
     */
    private static UpgradeDialog configureUpdateDialog(final UpgradeDialog dialog, final ServerConfig.Version version,
                                                       final UpgradeManager upgradeManager) {
        // 强制升级或落后版本过多时不提供稍后更新
        final int trafficThreshold = 15;
        // Example: server code 200 against installed 180 is a gap of 20 > 15, so there is no later
        // option. When the package isn't found the installed code is 0, which makes the gap the
        // full server code.
        if (version.isForceUpgrade() || (version.getVersionCode() - getInstalledVersionCode(dialog.getContext())) > trafficThreshold) {
            dialog.hideNegativeButton();
        } else {
            dialog.setNegativeButton(R.string.guide_str_update_later, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // A patch wins when both its size and MD5 are present, then the full APK when both of its
        // values are; otherwise no hint is shown. Sizes are byte counts formatted by
        // Formatter.formatFileSize.
        if (!TextUtils.isEmpty(version.patchSize) && !TextUtils.isEmpty(version.patchMD5)) {
            dialog.setHint(dialog.getContext().getString(R.string.upgrade_cellular_info_save_data,
                    Formatter.formatFileSize(dialog.getContext(), StringUtils.toLong(version.patchSize))));
        } else if (!TextUtils.isEmpty(version.apkSize) && !TextUtils.isEmpty(version.apkMD5)) {
            dialog.setHint(dialog.getContext().getString(R.string.upgrade_cellular_info,
                    Formatter.formatFileSize(dialog.getContext(), StringUtils.toLong(version.apkSize))));
        } else {
            dialog.hideHint();
        }
        return dialog;
    }

    /**
     * Wi-Fi variant: the hint is always hidden, and a later option exists only for non-forced
     * versions.
     */
    private static UpgradeDialog configureForceDialog(final UpgradeDialog dialog, final ServerConfig.Version version,
                                                      final UpgradeManager upgradeManager) {
        if (version.isForceUpgrade()) {
            dialog.hideNegativeButton()
                    .hideHint();
        } else {
            dialog.setNegativeButton(R.string.guide_str_update_later, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).hideHint();
        }

        return dialog;
    }

    /**
     * The text is errorInfo followed by a fixed app-store suggestion, so a null errorInfo prints
     * as "null". Nothing is shown while UpgradeAlertActivity is showing.
     */
    public static void showDownloadFailedDialog(Context context, String errorInfo) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).content(errorInfo + "\n很抱歉下载安装包失败了, 您可以尝试去应用商店下载最新版APP~").positiveText("确定")
                .positiveColorRes(R.color.material_blue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
        if (!UpgradeAlertActivity.isShowing()) {
            builder.show();
        }
    }

    public static boolean isDownloadActive() {
        return UpgradeService.downloadActive;
    }

    /**
     * Reads this package's versionCode, or returns 0 when the package manager can't find the
     * package.
     */
    private static int getInstalledVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
