/*
 * Static helpers that route a file to a suitable viewer. preview takes the file at the builder's
 * index and sends it to the net-disk editor if it is editable, or to ScanImagesActivity if it is
 * an image. Otherwise it goes to FilePreviewActivity or AttachmentPreviewActivity, chosen by the
 * builder mode or, failing that, the default mode stored in PreviewSettings. Around this are
 * helpers that build ACTION_VIEW intents typed by file extension, build document-view URLs and
 * test extensions against resource lists. For NET_DISK sources, the permission checks and dialogs
 * cast the model to NetDiskFileModel.
 */
package com.pelvara.app.oa.file.preview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.AttachmentPreviewActivity;
import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.cache.LocalFileDao;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.util.FileStorage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FilePreviewHelper {
    private static final String TAG = FilePreviewHelper.class.getSimpleName();
    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity Context. The type is null
     * whenever getMimeType finds no match.
     */
    public static Intent createViewIntent(File f) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = getMimeType(f);
        intent.setDataAndType(Uri.fromFile(f), type);
        return intent;
    }

    // 根据文件后缀名获得对应的MIME类型。
    public static String getMimeType(File f) {
        String type = null;
        String fName = f.getName();
        // For example, "Report.PDF" gives "pdf" for the lookup. A name with no dot, or ending in a
        // dot, leaves the type null, as does an extension MimeTypeMap does not know.
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex >= 0) {
            String end = fName.substring(dotIndex + 1, fName.length())
                    .toLowerCase(Locale.ROOT);
            if (!"".equals(end)) {
                type = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(end);
            }
        }
        return type;
    }

    public static void openFile(Context context, File file) {
        // ActivityNotFoundException is a RuntimeException, so it must be caught first to get its
        // own message. Other runtime failures come next, and the last branch covers checked
        // exceptions.
        try {
            context.startActivity(createViewIntent(file));
        } catch (ActivityNotFoundException e) {
            Logger.error("OpenFiles", "ActivityNotFoundException", e);
            AppHelper.showToast("您的手机上没有能打开该文件的应用");
        } catch (RuntimeException e) {
            Logger.error(e);
            AppHelper.showToast("打开文件出错，请退出页面重试");
        } catch (Exception e) {
            Logger.error(e);
            AppHelper.showToast("未知异常，打开文件出错，请退出应用后重试");
        }
    }

    // don't use url to check if this is jpg.
    public static boolean isImage(CommonFileModel file) {
        // True when isImageName accepts the name, whatever the type, or when the type starts with
        // "image/". For example, type "image/png" with name "scan" passes through the second
        // clause.
        return TextUtils.isEmpty(file.type) && DiskFileHelper.isImageName(file.name)
                || !TextUtils.isEmpty(file.type) && file.type.startsWith("image/")
                || DiskFileHelper.isImageName(file.name);
    }

    /**
     * Appends url, attname and name query parameters to the doc-view host, each URL-encoded with
     * the given encoding, using filename for both attname and name. If the encoding is
     * unsupported, nothing is appended and the bare host is returned, because the append only runs
     * after every encode succeeds.
     */
    public static String buildDocViewUrl(String content, String filename, String encoding) {
        StringBuilder stringBuilder = new StringBuilder(Account.getInstance().getDocViewHost());
        try {
            String parameter = String.format("?url=%s", URLEncoder.encode(content, encoding));
            parameter += String.format("&attname=%s&name=%s", URLEncoder.encode(filename, encoding),
                    URLEncoder.encode(filename, encoding));
            stringBuilder.append(parameter);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "error convert url: " + content, e);
        }
        Logger.debug(TAG, "source url: %s filename: %s\niDocViewUrl: %s", content, filename, stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * 判断是否是文档类型
     */
    public static boolean isIDocViewSupported(Context context, String name) {
        if (context == null) {
            return false;
        }
        List<String> supportedFiles = Arrays.asList(context.getResources().getStringArray(R.array.iDocViewSupportedFile));

        String ext = FileUtils.getExtension(name);
        // A name with no extension is looked up as "noext", so the resource array can opt such
        // files in. The extension is lowercased, so only lowercase entries match.
        ext = TextUtils.isEmpty(ext)? "noext": ext;
        return supportedFiles.contains(ext.toLowerCase(Locale.ROOT));
    }

    /**
     * Same matching as isIDocViewSupported against the Fresco list, but context is dereferenced
     * without a null check.
     */
    public static boolean isFrescoSupported(Context context, String name) {
        List<String> supportedFiles = Arrays.asList(context.getResources().getStringArray(R.array.FrescoSupportedFile));

        String ext = FileUtils.getExtension(name);
        ext = TextUtils.isEmpty(ext)?"noext":ext;
        return supportedFiles.contains(ext.toLowerCase(Locale.ROOT));
    }

    /**
     * The suffix falls back to "noext" for the dialog text. A NET_DISK model without DOWNLOAD
     * access gets a single-button notice and the method returns. Any other model gets a confirm
     * dialog that opens the attachment preview. If a NET_DISK model is not a NetDiskFileModel, the
     * cast throws, and the user sees a toast while the error is logged.
     */
    public static void showPreviewDialog(final Context context, final CommonFileModel model, final FileSource source) {
        String suffix = FileUtils.getExtension(model.name);
        try {
            suffix = TextUtils.isEmpty(suffix) ? "noext" : suffix;
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            if (source == FileSource.NET_DISK){
                NetDiskFileModel diskFileModel = (NetDiskFileModel)model;
                if (!diskFileModel.hasAccess(Access.DOWNLOAD)){
                    // 如果没有下载权限则提示无权下载
                    builder.content(String.format(context.getResources().getString(R.string.unsupported_online_preview_without_download), suffix))
                                .positiveText(R.string.okay_action)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                            return;
                }
            }
            builder.content(String.format(context.getResources().getString(R.string.unsupported_online_preview), suffix))
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.okay_action)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // Builds a fresh list holding only this model, so the attachment
                            // preview sees this one file.
                            openAttachmentPreview(context, FileListBuilder.create().addFile(model).setSource(source));
                        }
                    })
                    .show();
        }catch (ClassCastException e){
            Toast.makeText(context, R.string.preview_exception, Toast.LENGTH_SHORT).show();
            Logger.error("FilePreviewActivity", model.getClass().getSimpleName() + "cannot be cast to NetDiskModel", e);
        }
    }

    /**
     * Only NET_DISK sources are checked, against PREVIEW access; every other source returns true.
     * A failed cast also returns false after a toast.
     */
    public static boolean checkPreviewAuthority(Context context, FileSource source, CommonFileModel model){
        if (source == FileSource.NET_DISK){
            try{
                NetDiskFileModel diskFileModel = (NetDiskFileModel)model;
                if (!diskFileModel.hasAccess(Access.PREVIEW)){
                    Toast.makeText(context, R.string.no_preview_authority, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }catch (ClassCastException e){
                Toast.makeText(context, R.string.preview_exception, Toast.LENGTH_SHORT).show();
                Logger.error("FilePreviewActivity", model.getClass().getSimpleName() + "cannot be cast to NetDiskModel", e);
                return false;
            }
        }
        return true;
    }

    /**
     * A null context only shows a toast. An empty file list throws, and the builder index must lie
     * within the list.
     */
    public static void preview(Context context, @NonNull FileListBuilder fileListBuilder) {
        if (context == null) {
            AppHelper.showToast("预览状态异常，请退出页面后重试～");
            return;
        }
        if (ListUtils.isListEmpty(fileListBuilder.getFiles()))
            throw new IllegalArgumentException("at least one file must be past as parameter");
        CommonFileModel target = fileListBuilder.getFiles().get(fileListBuilder.getIndex());

        if (target.editable) {
            NetDiskNavigator.getInstance().editOrPreview(context, target);
        } else if (isImage(target)) {
            List<String> urlList = DiskFileHelper.getImageUrls(fileListBuilder.getFiles());
            // The start position is where the target's url sits in the image url list; indexOf
            // gives -1 if that list lacks it.
            ScanImagesActivity.ActionStart(context, urlList, null,
                    urlList.indexOf(fileListBuilder.getFiles().get(fileListBuilder.getIndex()).url),
                    fileListBuilder.getOptions().style,
                    fileListBuilder.getOptions().title,
                    fileListBuilder.getSource(),
                    fileListBuilder.getOptions().showHeader,
                    fileListBuilder.getOptions().showFooter,
                    false);
        } else {
            // Mode 1 opens FilePreviewActivity and mode 2 opens the attachment preview. Any other
            // mode defers to the stored default, where 2 means attachment preview and anything
            // else means FilePreviewActivity. For example, mode 0 with a stored default of 2 opens
            // the attachment preview.
            int mode = fileListBuilder.getMode();
                if (mode == 1) {
                    FilePreviewActivity.runActivity(context, fileListBuilder.getFiles().get(fileListBuilder.getIndex()),
                            fileListBuilder.source, fileListBuilder.getFiles());
                } else if (mode == 2) {
                    openAttachmentPreview(context, fileListBuilder);
                } else if (PreviewSettings.getDefaultPreviewMode() == 2) {
                    openAttachmentPreview(context, fileListBuilder);
                } else {    // default
                    FilePreviewActivity.runActivity(context, fileListBuilder.getFiles().get(fileListBuilder.getIndex()),
                            fileListBuilder.source, fileListBuilder.getFiles());
                }
        }
    }

    private static void openAttachmentPreview(Context context, @NonNull FileListBuilder fileListBuilder) {
        CommonFileModel model = fileListBuilder.getFiles().get(fileListBuilder.getIndex());
        boolean localExists;
        if (!TextUtils.isEmpty(model.url) && model.url.startsWith("file://"))
            localExists = true;
        else if (fileListBuilder.getSource() == FileSource.NET_DISK) {
            localExists = LocalFileDao.getInstance().hasFile(model.id, model.name, FileStorage.downloadDir + model.name);
        }else {
            localExists = LocalFileDao.getInstance().hasFile(model.id, model.name, FileStorage.attachmentDir + model.name);
        }
        AttachmentPreviewActivity.navAttachmentPreviewActivity(context, model, localExists, fileListBuilder.getSource());
    }

    /**
     * Only the source is lowercased, so targets must be lowercase to match. A null source, or an
     * empty targets array, gives false.
     */
    public static boolean endsWithAny(String source, String[] targets) {
        if (source == null) {
            return false;
        }
        String lowerCase = source.toLowerCase(Locale.ROOT);
        for (String target: targets) {
            if (lowerCase.endsWith(target))
                return true;
        }
        return false;
    }

}
