/*
 * Lets the page pick images from the album, uploads them and returns the uploaded files' metadata.
 * handle records how many images may be picked, parks the callback, and either opens the picker or
 * asks for storage read permission. The bridge later forwards the permission answer and the picker
 * result, which are handled here. Picked paths go through an upload queue behind a progress
 * dialog, and the callback is popped and answered with the successful uploads. Cancelled picks,
 * denied permission and empty selections are answered with an empty success.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.util.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumHandler extends BaseHandler<AlbumHandler.Params> {

    private static final String UPLOAD_IMAGES_TAG = "_upload_attachments_tag_";

    // 默认能选择作多的数量
    private int count = 0;

    public AlbumHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params data, ResponseCallback callback, String action) {
        // 能选择的图片数量
        count = 8 - data.count;
        // Example: data.count 3 gives 5, while data.count 0 gives 8 and data.count 10 gives -2;
        // both of the latter are reset to 0.
        if (count < 0 || count >= 8) {
            count = 0;
        }

        // Parking the callback first matters, because the bridge forwards activity and permission
        // results only to handlers with a pending callback.
        pushCallback(callback);
        pickPicture();
    }

    private void pickPicture() {
        if (AndroidUtils.checkPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoUtils.startAlbumWithCount(mFragment, count);
        } else {
            // The answer arrives in onRequestPermissionsResult, which calls pickPicture again when
            // permission is granted.
            mFragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_PERMISSION_READ_STORAGE);
        }
    }

    private void doSomething(List<String> pathList) {
        // Even when nothing is picked the page is answered, with an empty data object.
        if (pathList == null || pathList.isEmpty()) {
            popCallback().respond(JsResponse.success());
            return;
        }

        List<CommonFileModel> images = new ArrayList<>();
        for (String path : pathList) {
            CommonFileModel model = new CommonFileModel(path);
            images.add(model);
        }

        final QiniuUploader.UploadQueue qiniuQueue =
                QiniuUploader.UploadQueueManager.getOrCreateFromFiles(UPLOAD_IMAGES_TAG, images);
        final ProgressDialog dialog = HybridUtils.createProgressDialog(mActivity);
        dialog.setMessage("上传图片中...");
        dialog.setProgress(0);
        dialog.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                qiniuQueue.cancel();
            }
        });
        qiniuQueue.setMapper(new QiniuUploader.Mapper<String, File>() {
            @Override
            public File map(String path) {
                // The queue converts each picked path to a File through this mapper.
                return PhotoUtils.getCacheFile(path);
            }
        });
        qiniuQueue.setCompletionListener(new QiniuUploader.CompletionListener() {
            @Override
            public void onComplete(@NonNull List<CommonFileModel> success, @NonNull List<CommonFileModel> failure) {
                dialog.dismiss();
                // Only the successful uploads are reported; failed files are left out of the
                // response.
                buildResponse(success);
            }
        });
        qiniuQueue.setProgressListener(new QiniuUploader.ProgressListener() {
            @Override
            public void onPercent(File file, int index, int totalCount, double percent) {
                // index is zero-based, so index 1 of 5 shows [2/5]; percent 0.42 sets the bar to
                // 42, and the cast truncates any fraction.
                dialog.setMessage(String.format("上传图片中...\n[%d/%d]", index + 1, totalCount));
                dialog.setProgress((int) (percent * 100));
            }
        });
        qiniuQueue.start();
    }

    private void buildResponse(List<CommonFileModel> success) {
        ResponseCallback callback = popCallback();
        // If no callback is parked, the upload result is dropped without a reply.
        if (callback != null) {
            JSONArray images = new JSONArray();
            for (CommonFileModel file : success) {
                // The completion list is expected to hold this subtype; any other element fails
                // the cast.
                QiniuFile qiniuFile = (QiniuFile) file;
                JSONObject object = new JSONObject();
                JsonUtils2.putObject(object, "createAt", qiniuFile.createAt);
                JsonUtils2.putObject(object, "url", qiniuFile.url);
                JsonUtils2.putObject(object, "id", qiniuFile.id);
                JsonUtils2.putObject(object, "key", qiniuFile.key);
                JsonUtils2.putObject(object, "height", qiniuFile.height);
                JsonUtils2.putObject(object, "width", qiniuFile.width);
                JsonUtils2.putObject(object, "length", qiniuFile.length);
                JsonUtils2.putObject(object, "type", qiniuFile.type);
                JsonUtils2.putObject(object, "name", qiniuFile.name);
                JsonUtils2.addObject(images, object);
            }

            JSONObject data = new JSONObject();
            JsonUtils2.putObject(data, "images", images);

            callback.respond(JsResponse.success(data));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode OK together with requestCode 3 reads the picked paths from the pathList
        // extra; any other result is answered with an empty success.
        if (Activity.RESULT_OK == resultCode && 3 == requestCode) {
            List<String> pathList = data.getStringArrayListExtra("pathList");
            doSomething(pathList);
        } else {
            popCallback().respond(JsResponse.success());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RC_PERMISSION_READ_STORAGE) {
            // An empty grantResults array counts as denied. On grant the callback stays parked
            // until the picker returns.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickPicture();
            } else {
                AppHelper.showToast("权限被禁止，无法拍照");
                popCallback().respond(JsResponse.success());
            }
        }
    }

    class Params {
        /**
         * Subtracted from 8 in handle to get the number of images the picker allows.
         */
        int count;
    }
}
