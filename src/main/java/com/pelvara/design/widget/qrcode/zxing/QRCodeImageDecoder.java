/*
 * Decodes the code in an image file: loadBitmap reads the file at a reduced size,
 * QRCodeDecoder.syncDecode reads the code, and the outcome reaches the callback on the main
 * thread.
 */
package com.pelvara.design.widget.qrcode.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Reads the QR code in a picture file, scaled down to at most about 800 pixels a side.
 */
public class QRCodeImageDecoder {

    private static final int MAX_SIDE = 800;

    public interface Callback {
        void onDecoded(String result);

        void onFailed();
    }

    /**
     * Decodes the file in the background; the callback runs on the main thread.
     */
    public static void decode(Activity activity, final String path, final Callback callback) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Bitmap bitmap = loadBitmap(path);
                // A file that cannot be decoded as an image gives null here, which ends in
                // onFailed.
                if (bitmap == null) {
                    return null;
                }
                try {
                    return QRCodeDecoder.syncDecode(bitmap);
                } finally {
                    // Frees the pixels once syncDecode has copied them, whether decoding succeeded
                    // or threw.
                    bitmap.recycle();
                }
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                String result = task.getResult();
                if (TextUtils.isEmpty(result)) {
                    callback.onFailed();
                } else {
                    callback.onDecoded(result);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles until both sides fit: a 3000 by 2000 picture tries 1, then 2 (1500 is
        // still over 800), then 4, and loads at about 750 by 500.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
