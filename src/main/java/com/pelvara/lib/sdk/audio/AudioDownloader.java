/*
 * Fetches an audio url through the shared OkHttp client into a cache file named by HashUtils.hash
 * of the url, so getLocalPath and isDownloaded find it again. Each instance reports to either a
 * Callback or an OnDownloadListener, whichever its constructor set. download calls onStart at
 * once, then streams the response on an OkHttp thread into a ".part" file. That file is renamed
 * into place only when complete, and finish posts the outcome to the main thread.
 */
package com.pelvara.lib.sdk.audio;

import android.os.Handler;
import android.os.Looper;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an audio file once into the app's cache; the local file is named after the url, so
 * the same url is found again. Results come on the main thread.
 */
public class AudioDownloader {
    private static final String TAG = "AudioDownloader";

    public interface Callback {
        void onSuccess();

        void onFail();

        void onCancel();
    }

    public interface OnDownloadListener {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private OnDownloadListener listener;

    public AudioDownloader(Callback callback) {
        this.callback = callback;
    }

    public AudioDownloader(OnDownloadListener listener) {
        this.listener = listener;
    }

    public static String getLocalPath(String url) {
        File dir = new File(AppHelper.application.getCacheDir(), "audio");
        // The audio folder is created on demand, so callers can use the path straight away.
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, HashUtils.hash(url)).getPath();
    }

    public static boolean isDownloaded(String url) {
        File file = new File(getLocalPath(url));
        // An empty file counts as not downloaded.
        return file.isFile() && file.length() > 0;
    }

    public void load(String url) {
        download(url);
    }

    public void download(final String url) {
        // onStart runs synchronously on the calling thread, before the request is queued.
        if (listener != null) listener.onStart();
        Request request = new Request.Builder().url(url).build();
        PelvaraRestClient.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(TAG, "download " + url, e);
                // A failure after the call was cancelled is reported as a cancel, not a failure.
                finish(call.isCanceled() ? 2 : 1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File target = new File(getLocalPath(url));
                File part = new File(target.getPath() + ".part");
                try {
                    // A non-2xx answer goes down the same failure path, which deletes the part
                    // file.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                    // the file appears under its name only when complete
                    if (!part.renameTo(target)) throw new IOException("rename " + part);
                    finish(0);
                } catch (IOException e) {
                    Logger.error(TAG, "download " + url, e);
                    // Only the part file is removed; the target is touched by the rename alone.
                    part.delete();
                    finish(call.isCanceled() ? 2 : 1);
                } finally {
                    // Closing the response also releases its body stream.
                    response.close();
                }
            }
        });
    }

    /**
     * @param result 0 done, 1 failed, 2 cancelled
     */
    private void finish(final int result) {
        // Posting to the main-looper handler makes both kinds of receiver run on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (result == 0) callback.onSuccess();
                    else if (result == 1) callback.onFail();
                    else callback.onCancel();
                }
                // OnDownloadListener has no cancel method, so a cancelled download reaches it as
                // onFailure.
                if (listener != null) {
                    if (result == 0) listener.onSuccess();
                    else listener.onFailure();
                }
            }
        });
    }
}
