/*
 * A set of unrelated static helpers: downloading and installing an APK, reading a flag from
 * VersionTable, splitting comma-separated text, capturing a view as a bitmap, checking
 * numeric-looking text, comparing two lists by content and clamping window alpha. The download
 * path shares one static flag across calls. downloadCamCard sets it when a download starts and
 * both download callbacks clear it, so a second tap cannot start a parallel download. Once the
 * file is present, openApk hands it to the system package installer.
 */
package com.pelvara.app.oa.crm.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelvara.app.oa.crm.cache.VersionTable;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadNotification;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.file.util.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CustomerModeSwitch {
    /**
     * True only while a download started here is running; it is cleared on success or failure.
     */
    private static boolean downloading = false;

    public static void downloadCamCard() {
        if (downloading) {//正在下载,直接返回
            AppHelper.showToast("正在下载名片全能王，请稍候");
            return;
        }
        DownloadFile file = new DownloadFile("https://s.pelrofen.net/software/CamCard_zh.apk", "CamCard_zh.apk", FileStorage.downloadDir);

        File destFile = new File(FileStorage.downloadDir, "CamCard_zh.apk");
        // A file already at the target path goes straight to the installer without a new download.
        if (destFile.exists()) {
                //跳转到安装
                openApk(destFile);
        } else {
            downloading = true;
            final DownloadNotification notification = new DownloadNotification(AppHelper.application);
            notification.setIconId(AnimUtils.getDrawableId("icon_camcard"));
            notification.setTicker("开始下载");
            notification.setTitle("正在下载全能名片王");
            notification.setNoClear();
            DownloadService.download(AppHelper.application, file, new DownloadListener() {
                @Override
                public void onDownloadProgressChange(double progress) {
                    // Each progress callback pushes the new value into the notification and
                    // redraws it.
                    notification.setProgress(progress);
                    notification.update();
                }

                @Override
                public void onDownloadSuccess(File file) {
                    downloading = false;
                    Logger.i("download-crm", file.getName() + "  " + file.length());
                    openApk(file);
                    // The notification is made cancelable again before it is cancelled.
                    notification.setCancelable();
                    notification.cancel();
                }

                @Override
                public void onDownloadFailure() {
                    downloading = false;
                    AppHelper.showToast("下载失败");
                    notification.setCancelable();
                    notification.cancel();
                }
            });
        }
    }

    private static void openApk(File file) {
        if (file.getName().endsWith(".apk")) {
            long maxLength = file.length();
            if (file.exists() && file.length() == maxLength) {
                Intent intent2 = new Intent();
                intent2.setAction(android.content.Intent.ACTION_VIEW);
                // The activity is started from the application context rather than from an
                // Activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                AppHelper.application.startActivity(intent2);
            }
        } else {
            Logger.e("crm-CamCard", "not a apk file...");
        }
    }

    public static boolean hasUnknownState() {
        VersionTable table = VersionTable.getInstance();
        // The stored value is converted through StringUtils.toInt, and only 1 gives true.
        return StringUtils.toInt(table.getVersion("containsUnKnownState")) == 1;
    }

    public static List<String> splitToList(String comboText) {
        List<String> list = new ArrayList<>();
        if(!TextUtils.isEmpty(comboText)) {
            // String.split drops trailing empty pieces, so "a,,b," gives ["a", "", "b"]; null or
            // empty input gives an empty list.
            list.addAll(Arrays.asList(comboText.split(",")));
        }
        return list;
    }

    /**
     * 将View转化成Bitmap
     * @param view 要被转换的view
     * @return Bitmap
     */
    public static Bitmap captureView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // UNSPECIFIED lets the view take its natural size, since it may not be attached to a
        // parent that has laid it out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The drawing cache holds the view rendered at the size set by the layout call above.
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static boolean isNumericLike(String content) {
        boolean result = true;
        // Each character must be a digit, '+' or '-': "+86-10" gives true and "12a" gives false.
        // An empty string gives true because the loop never runs, and null throws.
        final int length = content.length();
        for (int i=0; i<length; i++) {
            char eachChar = content.charAt(i);
            if (Character.isDigit(eachChar) || (eachChar == '+' || eachChar == '-')) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean sameLongLists(List<Long> list1, List<Long> list2) {
        // Unequal sizes, with null counting as 0, end the check before any sorting.
        if (CollectionUtils.sizeOf(list1) != CollectionUtils.sizeOf(list2)) {
            return false;
        }
        // Sorting happens in place on the callers' lists, so their order has changed after the
        // call; [3, 1] and [1, 3] then compare as equal.
        Collections.sort(list1);
        Collections.sort(list2);
        if (CollectionUtils.isNotEmpty(list1)) {
            int size = list1.size();
            for (int i=0; i<size; i+=1) {
                if (!list1.get(i).equals(list2.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean sameDictItems(List<DictItem> list1, List<DictItem> list2) {
        if (CollectionUtils.sizeOf(list1) != CollectionUtils.sizeOf(list2)) {
            return false;
        }
        // Both lists are reordered by id in place, then compared position by position on id alone.
        DictItem.sortById(list1);
        DictItem.sortById(list2);
        if (CollectionUtils.isNotEmpty(list1)) {
            int size = list1.size();
            for (int i=0; i<size; i+=1) {
                if (list1.get(i).getId() != list2.get(i).getId()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        // Clamps the value to the range 0..1: 1.5 becomes 1 and -0.2 becomes 0.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
