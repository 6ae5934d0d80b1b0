/*
 * Downloads net-disk files with a rename-or-overwrite choice on name clashes, classifies files as
 * images, and formats activity text about shared files. download checks for a local file of the
 * same name; every path that starts a download first reports it to the server through
 * countDownloadTimes, then calls startDownload and opens the transmission list. findAvailableName
 * and stripExtension produce the "(n)" rename. The image helpers share one rule: a MIME type
 * starting with "image/" or an image extension from isImageName. buildFileActionText combines
 * joinScopeNames and getTypeLabel into a short sentence naming who a file came from or was sent
 * to, and about what.
 */
package com.pelvara.app.oa.networkdisk.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.cache.LocalFileDao;
import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadNotificationService;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.app.oa.networkdisk.model.PutDownloadUserParam;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.model.ScopeItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonHelper;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiskFileHelper {

    /**
     * The target is File(targetDir, name), so two downloads of the same name into one directory
     * collide; in each branch countDownloadTimes runs before startDownload.
     */
    public static void download(final Context context, final DownloadFile file, final CommonFileModel model) {
        final String fileName = file.getName();
        final String targetDir = file.getTargetDir();
        final File localFile = new File(targetDir, fileName);
        // No clash: download at once with no dialog and open the transmission list at position 1.
        if (!localFile.exists()) {
            countDownloadTimes(Account.getInstance().getUserId(), model);
            startDownload(context, file);
            TransmissionListActivity.startActivity(context, "key_netdisk", 1);
        } else {
            // The free name is found before the dialog opens, so the message can show it; it is
            // not checked again when the user confirms.
            final String available = findAvailableName(file);
            new MaterialDialog.Builder(context)
                    .content(String.format(context.getString(R.string.download_redundant_name_hint),
                            file.getTargetDir(), available))
                    .positiveText(context.getString(R.string.download_rename))
                    .negativeText(context.getString(R.string.download_cover))
                    .negativeColor(context.getResources().getColor(R.color.design_blue))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            countDownloadTimes(Account.getInstance().getUserId(), model);
                            // Rename: the DownloadFile's name is changed in place, so
                            // startDownload writes to the new name and the existing file is kept.
                            file.setName(available);
                            startDownload(context, file);
                            TransmissionListActivity.startActivity(context, "key_netdisk", 1);
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                    countDownloadTimes(Account.getInstance().getUserId(), model);
                    // Overwrite: the existing local file is deleted first so the new download
                    // takes its path; the result of delete is not checked.
                    localFile.delete();
                    startDownload(context, file);
                    // Called after the download is started; its return value is not used.
                    LocalFileDao.getInstance().existsByPathUrlKey(file.getPath(), file.getUrl(), file.getKey());
                    TransmissionListActivity.startActivity(context, "key_netdisk", 1);
                }
            }).build().show();
        }
    }

    // 在文件名后追加 (n)，直到目标目录中没有同名文件
    private static String findAvailableName(DownloadFile downloadFile) {
        // The loop stops only when a free name is found; e.g. for report.pdf with report(1)
        // already taken, it tries 1 and then returns 2, each time followed by the SDK helper's
        // extension.
        String fileName = downloadFile.getName();
        String preName = stripExtension(fileName);
        int postfix = 1;
        String extension = FileUtils.getExtensionWithDot(fileName);
        while (true) {
            String newName = preName + "(" + postfix + ")" + extension;
            File availableFile = new File(downloadFile.getTargetDir(), newName);
            if (!availableFile.exists()) {
                return availableFile.getName();
            } else {
                postfix++;
            }
        }
    }

    /**
     * Cuts at the last dot, so "a.b.txt" gives "a.b", ".bashrc" gives "", and a name without a dot
     * comes back unchanged; str must not be null.
     */
    public static String stripExtension(String str) {
        String name = str;
        if (str.contains(".")) {
            name = str.substring(0, str.lastIndexOf("."));
        }

        return name;
    }

    private static void startDownload(final Context context, final DownloadFile downloadFile) {
        // The empty service is started before downloadWithNotification; progress updates are
        // ignored, and only success or failure shows a toast with the file name.
        DownloadNotificationService.startEmptyService(context);
        DownloadNotificationService.downloadWithNotification(context, downloadFile,
                new DownloadListener() {
                    @Override
                    public void onDownloadProgressChange(double progress) {

                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        AppHelper.showToast(downloadFile.getName() + context.getString(R.string.download_completed));
                    }

                    @Override
                    public void onDownloadFailure() {
                        AppHelper.showToast(downloadFile.getName() + context.getString(R.string.download_failed));
                    }
                });
    }

    /**
     * Takes a raw List so mixed item types can be passed; items that are not CommonFileModel are
     * skipped, and the list itself must not be null.
     */
    public static List<String> getImageUrls(List models) {
        List<String> urls = new ArrayList<>();
        for (Object object : models) {
            if (!(object instanceof CommonFileModel))
                continue;

            String type = ((CommonFileModel) object).type;
            String name = ((CommonFileModel) object).name;
            // Same test as isImageFile: a URL is kept when the type starts with "image/" or the
            // name has an image extension, whatever the type says.
            if (TextUtils.isEmpty(type) && isImageName(name)
                    || (!TextUtils.isEmpty(type) && type.startsWith("image/"))
                    || isImageName(name)) {
                urls.add(((CommonFileModel) object).url);
            }
        }

        return urls;
    }

    public static boolean isImageFile(CommonFileModel model) {
        return (TextUtils.isEmpty(model.type) && isImageName(model.name))
                || (!TextUtils.isEmpty(model.type) && model.type.startsWith("image/"))
                || isImageName(model.name);
    }

    /**
     * Order is kept; a RecentFileModel is unwrapped to its fileMetaDataDTO, any other
     * CommonFileModel is added as is, and every other item is dropped.
     */
    public static List<CommonFileModel> toFileModels(List originList) {
        List<CommonFileModel> models = new ArrayList<>();
        for (Object object : originList) {
            if (object instanceof RecentFileModel) {
                models.add(((RecentFileModel) object).fileMetaDataDTO);
            } else if (object instanceof CommonFileModel)
                models.add((CommonFileModel) object);
        }

        return models;
    }

    /**
     * Null, empty or dot-less names give false; the extension is lowercased with Locale.ROOT, so
     * "photo.JPG" matches ".jpg".
     */
    public static boolean isImageName(@Nullable String name) {
        boolean rst = false;
        String pattern = null;
        if (!TextUtils.isEmpty(name)) {
            // Only the part from the last dot is compared, so "a.png.txt" is not an image.
            if (StringUtils.containsText(name, "."))
                pattern = name.substring(name.lastIndexOf("."));
            if (!TextUtils.isEmpty(pattern))
                pattern = pattern.toLowerCase(Locale.ROOT);
            rst = ".jpg".equals(pattern) || ".png".equals(pattern)
                    || ".gif".equals(pattern) || ".jpeg".equals(pattern)
                    || ".tiff".equals(pattern) || ".swf".equals(pattern)
                    || ".svg".equals(pattern);
        }

        return rst;
    }

    /**
     * For user "Li", scope "1", one participant A and type "103", the second template gives
     * "来自Li回复A的任务".
     */
    public static String buildFileActionText(String name, String scope, List<ScopeItem> scopeTotalParticipants, String type,
                                             int action) {
        String userName = name;
        String typeText = getTypeLabel(type);
        String scopeText = joinScopeNames(scopeTotalParticipants);
        String fileActionText = "";
        String template = "";
        String prefix;

        if (!TextUtils.isEmpty(userName)) {
            // Scope "0" takes the "发给" prefix with its own template; any other scope value, null
            // included, takes "来自".
            if (TextUtils.equals(scope, "0")) {
                template = "%s回复%s%s的%s";
                prefix = "发给";

            } else {
                template = "%s%s回复%s的%s";
                prefix = "来自";
            }
            if (TextUtils.isEmpty(template) || TextUtils.isEmpty(prefix))
                return fileActionText;
            fileActionText = String.format(template, prefix, userName, scopeText, typeText);
        } else {

            // With no user name and action 802, the text is only "来自" plus the scope names, with
            // no type label.
            if (action == 802) {
                return String.format("来自%s", scopeText);
            }

            // Without a user name, e.g. scope "0" with participant A and type "104" gives
            // "发给A的公告".
            if (!TextUtils.isEmpty(scope) && TextUtils.equals(scope, "0")) {
                template = "发给";
            } else {
                template = "来自";
            }

            if (TextUtils.isEmpty(template) || TextUtils.isEmpty(template))
                return fileActionText;

            fileActionText = String.format("%s%s的%s", template, scopeText, typeText);
        }

        return fileActionText;
    }

    /**
     * At most two names are shown: one scope gives "A", two give "A、B", three or more give "A、B等".
     */
    private static String joinScopeNames(List<ScopeItem> scopes) {
        StringBuilder sb = new StringBuilder();
        if (scopes != null) {
            for (int i = 0; i < scopes.size(); i++) {
                String scopeId = scopes.get(i).scopeId;
                String scopeType;
                // Missing ids and types fall back to "-1", so the lookups and the equals call
                // below never see null.
                if (scopeId == null || TextUtils.isEmpty(scopeId))
                    scopeId = "-1";

                scopeType = scopes.get(i).scopeType;
                if (scopeType == null || TextUtils.isEmpty(scopeType))
                    scopeType = "-1";

                String name;
                // Runs on the third item, after two names are written, and ends the loop.
                if (i == 2 && scopes.size() >= 3) {
                    sb.append("等");
                    break;
                }
                // Scope type "1" is looked up as a contact, falling back to the server's
                // scopeName; any other type uses the looked-up contact's full name with no
                // fallback.
                if (scopeType.equals("1")) {
                    Contact c = Contact.fromId(scopeId);

                    if (Contact.isValidContact(c)) {
                        name = c.getFullName();
                    } else {
                        // 联系人无效时使用服务端返回的名字
                        name = scopes.get(i).scopeName;
                    }
                } else {
                    name = Contact.fromId(scopeId).getFullName();
                }

                sb.append(name);
                // The separator is only added after the first name and only when more names
                // follow.
                if (i != scopes.size() - 1 && i < 1) {
                    sb.append("、");
                }

            }
        }

        return sb.toString();
    }

    /**
     * An empty type or any code not listed maps to "未知类型".
     */
    private static String getTypeLabel(String type) {
        String label;
        if (TextUtils.isEmpty(type)) {
            label = "未知类型";
        } else {
            switch (type) {
                case "0":
                    label = "消息";
                    break;
                case "101":
                    label = "汇报";
                    break;
                case "103":
                    label = "任务";
                    break;
                case "104":
                    label = "公告";
                    break;
                case "105":
                    label = "分享";
                    break;
                case "106":
                    label = "拜访";
                    break;
                case "107":
                    label = "日程";
                    break;
                default:
                    label = "未知类型";
                    break;
            }
        }

        return label;
    }

    /**
     * An empty user id sends nothing; with a null model the body keeps PutDownloadUserParam's
     * default id and editable.
     */
    public static void countDownloadTimes(String userId, CommonFileModel model) {
        if (TextUtils.isEmpty(userId))
            return;

        Map<String, String> params = new HashMap<>(2);
        PutDownloadUserParam param = new PutDownloadUserParam();
        if (model != null) {
            param.id = model.id;
            param.editable = model.editable;
        }

        // The user id goes both into the JSON body and into the "userId" parameter.
        if (!TextUtils.isEmpty(userId)) {
            param.userId = userId;
            params.put("userId", userId);
        }

        // A PUT to the onlinedisk/putDownloadUser endpoint; success or failure is only logged and
        // does not change the download, which has already been started.
        PelvaraRestClient
                .putBuilder("onlinedisk/putDownloadUser")
                .params(params)
                .jsonBody(JsonHelper.toJson(param))
                .execute(new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Logger.info("NetDisk", "count download times success");
            }

            @Override
            public void onError(String status, String message) {
                Logger.error("NetDisk", "error count download times, status %s, error %s", status, message);
            }
        });
    }
}
