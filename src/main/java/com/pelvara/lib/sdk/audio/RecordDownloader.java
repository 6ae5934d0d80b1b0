/*
 * Wraps AudioDownloader under its own callback names: the path lookups pass straight through, and
 * each download call creates a new AudioDownloader whose outcome is forwarded to this object's one
 * callback.
 */
package com.pelvara.lib.sdk.audio;

/**
 * Downloads a recording (of a comment) into the same cache as {@link AudioDownloader}.
 */
public class RecordDownloader {

    public interface Callback {
        void onSuccess();

        void onFailure();

        void onCancel();
    }

    private final Callback callback;

    public RecordDownloader(Callback callback) {
        this.callback = callback;
    }

    public static String getLocalPath(String url) {
        return AudioDownloader.getLocalPath(url);
    }

    public static boolean isDownloaded(String url) {
        return AudioDownloader.isDownloaded(url);
    }

    public void download(String url) {
        // onFail is relayed as onFailure; each relay calls the constructor's callback without a
        // null check, so it must be non-null.
        new AudioDownloader(new AudioDownloader.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFail() {
                callback.onFailure();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        }).download(url);
    }
}
