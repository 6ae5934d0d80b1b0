/*
 * Lets the page take a photo with the camera, upload it through QiniuUploader and receive the
 * uploaded file's metadata. handle queues the callback with pushCallback, then either opens the
 * camera or asks for camera permission; if permission is granted, takePicture is retried. The
 * photo arrives in onActivityResult. It is compressed and uploaded on a background thread, and the
 * queued callback is then popped and answered with the file's JSON or with an upload error.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;
import com.lanritor.file.util.PhotoUtils;

import org.json.JSONObject;

public class CameraHandler extends BaseHandler<JSONObject> {

    public CameraHandler(BaseHybridFragment hybridFragment) {
        super(hybridFragment);
    }

    @Override
    public void handle(WebView webView, JSONObject args, ResponseCallback callback, String action) {
        // The callback is queued before the camera opens because the answer comes later, from
        // onActivityResult, not from this call.
        pushCallback(callback);
        takePicture();
    }

    private void takePicture() {
        if (AndroidUtils.checkPermission(mActivity, Manifest.permission.CAMERA)) {
            PhotoUtils.openCamera(mFragment);
        } else {
            // No response is sent here; if the user grants the request, onRequestPermissionsResult
            // calls takePicture again while the queued callback keeps waiting for the photo.
            mFragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION_CAMERA);
        }
    }

    private void buildResponse(QiniuFile qiniuFile) {
        // Returns quietly when no callback is queued, so a result with no waiting request is
        // dropped.
        ResponseCallback callback = popCallback();
        if (callback == null) {
            return;
        }
        if (qiniuFile == null) {
            callback.respond(JsResponse.error("upload failed!"));
            return;
        }
        JSONObject o = new JSONObject();
        JsonUtils2.putObject(o, "createAt", qiniuFile.createAt);
        JsonUtils2.putObject(o, "url", qiniuFile.url);
        JsonUtils2.putObject(o, "id", qiniuFile.id);
        JsonUtils2.putObject(o, "key", qiniuFile.key);
        JsonUtils2.putObject(o, "height", qiniuFile.height);
        JsonUtils2.putObject(o, "width", qiniuFile.width);
        JsonUtils2.putObject(o, "length", qiniuFile.length);
        JsonUtils2.putObject(o, "type", qiniuFile.type);
        JsonUtils2.putObject(o, "name", qiniuFile.name);
        callback.respond(JsResponse.success(o));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RC_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                // On denial a toast is shown and the queued callback is answered with an error.
                Toast.makeText(mActivity, "权限被禁止，无法拍照", Toast.LENGTH_SHORT).show();
                ResponseCallback callback = popCallback();
                if (callback != null) {
                    callback.respond(JsResponse.error("camera permission denied"));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 1 are ignored. Any other code that comes with RESULT_OK is
        // treated as a captured photo whose path is in the returned Uri.
        if (1 == requestCode) return;
        if (Activity.RESULT_OK == resultCode) {
            Uri uriImage = data.getData();
            final String picPath = uriImage.getPath();

            if (!TextUtils.isEmpty(picPath)) {
                // Compression and upload run on a new thread, off the thread that delivers the
                // activity result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        QiniuUploader.uploadFile(PhotoUtils.compressImageFile(picPath), new QiniuUploader.UploadCallback() {
                            @Override
                            public void onComplete(@Nullable QiniuFile result) {
                                buildResponse(result);
                            }

                            @Override
                            public void onError() {
                                popCallback().respond(JsResponse.error("upload failed!"));
                            }
                        });
                    }
                }).start();
            }
            // lastCapturedPath is cleared on every RESULT_OK, whether or not an upload was
            // started.
            PhotoUtils.lastCapturedPath = null;
        } else {
            ResponseCallback callback = popCallback();
            if (callback != null) {
                callback.respond(JsResponse.error("camera cancelled"));
            }
        }
    }
}
