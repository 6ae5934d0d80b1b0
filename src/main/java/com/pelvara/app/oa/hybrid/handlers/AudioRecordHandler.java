/*
 * Bridges three page actions, startRecord, stopRecord and cancelRecord, to an MP3Recorder that
 * writes to a fresh local file. When a recording stops, the file is uploaded through QiniuUploader
 * and the page gets back the uploaded file's metadata as JSON. A non-null mRecorder marks an open
 * session: handle rejects a second start, and it rejects stop or cancel when no session is open.
 * Both stop and cancel end in reset, which clears mRecorder and mFile and deletes the file, so a
 * new session can begin. A one-minute timer calls stop by itself if the session is still open
 * then.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.czt.mp3recorder.MP3Recorder;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.design.dialog.DelayedProgressDialog;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.storage.StorageUtils;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class AudioRecordHandler extends BaseHandler<JSONObject> {

    /**
     * Non-null exactly while a session is open; set in start and cleared only by reset.
     */
    private MP3Recorder mRecorder;
    /**
     * Local recording file; reset deletes it after the upload completes or fails, or on cancel.
     */
    private File mFile;
    /**
     * Created lazily on the first handle call and reused afterwards; it cannot be cancelled by
     * back press or outside touch, so it stays up until an upload callback dismisses it.
     */
    private DelayedProgressDialog mDialog;

    public AudioRecordHandler(BaseHybridFragment hybridFragment) {
        super(hybridFragment);
    }

    @Override
    public void handle(WebView webView, JSONObject args, final ResponseCallback callback, String action) {
        if (mDialog == null) {
            mDialog = new DelayedProgressDialog(mActivity);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }

        switch (action) {
            case "startRecord":
                Logger.debug(TAG, "start record...");
                if (mRecorder != null) {
                    callback.respond(JsResponse.error("Recorder is already started!"));
                    return;
                }
                // Storage is checked before audio. Each failed check requests only that one
                // permission and answers the current call with an error, so the page has to call
                // startRecord again once the user has granted it.
                if (!AndroidUtils.checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    mFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSION_WRITE_STORAGE);
                    callback.respond(JsResponse.error("no write external storage permission"));
                    return;
                }
                if (!AndroidUtils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    mFragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RC_PERMISSION_RECORD);
                    callback.respond(JsResponse.error("no audio record permission"));
                    return;
                }

                // On success nothing is sent here; the startRecord callback is answered only if
                // the one-minute timer ends the session, because stopRecord answers its own
                // callback.
                start(callback);

                break;
            case "stopRecord":
                Logger.debug(TAG, "stop record...");
                if (mRecorder == null) {
                    callback.respond(JsResponse.error("Recorder has not been started!"));
                    return;
                }
                stop(callback);

                break;
            case "cancelRecord":
                Logger.debug(TAG, "cancel record...");
                if (mRecorder == null) {
                    callback.respond(JsResponse.error("Recorder has not been started!"));
                    return;
                }
                cancel(callback);

                break;
            default:
                callback.respond(JsResponse.error(action + " option not supported!"));
                break;
        }
    }

    private void start(final ResponseCallback callback) {
        // A random UUID names the file, so every session writes to a new path from
        // StorageUtils.getFilePath.
        String key = UUID.randomUUID().toString();
        mFile = new File(StorageUtils.getFilePath(key));
        mRecorder = new MP3Recorder(mFile);

        try {
            mRecorder.start();
        } catch (IOException e) {
            reset();
            callback.respond(JsResponse.error("IOException"));
            return;
        }

        // Stop automatically after one minute if still recording
        final MP3Recorder recorder = mRecorder;
        Timer timer = new Timer();
        // The task runs on the Timer's own thread after 60000 ms and hands over to the UI thread,
        // where the recorder and the dialog are used. If this session's recorder is still set and
        // recording, stop answers the startRecord callback with the upload result; if the session
        // was already stopped (its upload may still run) or cancelled, the task does nothing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecorder == recorder && recorder.isRecording()) {
                            stop(callback);
                        }
                    }
                });
            }
        }, 60000);
    }

    private void stop(final ResponseCallback callback) {
        // Calls c() on the recorder before the upload starts; the dialog then stays up until one
        // of the two upload callbacks dismisses it.
        mRecorder.stop();
        mDialog.setMessage("语音上传中，请稍后...");
        mDialog.show();
        QiniuUploader.uploadFile(mFile.getAbsolutePath(), new QiniuUploader.UploadCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile result) {
                mDialog.dismiss();
                // reset runs before the response and deletes the local file; the page only
                // receives the uploaded file's fields.
                reset();
                callback.respond(buildResponse(result));
            }

            @Override
            public void onError() {
                mDialog.dismiss();
                reset();
                callback.respond(JsResponse.error("upload failed!"));
            }
        });
    }

    /**
     * Ends the session without uploading: reset discards the file and the page gets a plain
     * success.
     */
    private void cancel(ResponseCallback callback) {
        reset();
        callback.respond(JsResponse.success());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Calls c() only when d() returns true, then deletes the file and clears both fields. Callers
     * reach it only after finding mRecorder non-null.
     */
    private void reset() {
        if (mRecorder.isRecording()) {
            mRecorder.stop();
        }
        if (mFile != null) {
            mFile.delete();
        }
        mFile = null;
        mRecorder = null;
    }

    /**
     * Copies nine QiniuFile fields into a flat JSON object under the same names and wraps the
     * object as a success response.
     */
    private JsResponse buildResponse(QiniuFile qiniuFile) {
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
        return JsResponse.success(o);
    }
}
