/*
 * Turns a bitmap, or any zxing luminance source such as a camera frame, into the text of the code
 * it holds. decode and syncDecode copy the bitmap's pixels into an RGB source. decodeLuminance
 * then tries two binarizers with one shared set of hints and returns null when neither finds a
 * code. decode runs this on a background thread and reports the outcome on the main thread.
 */
package com.pelvara.design.widget.qrcode.zxing;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Reads the QR code (or another common code) in a picture, off the main thread.
 */
public class QRCodeDecoder {

    public interface Callback {
        void onDecodeSuccess(String result);

        void onDecodeFailed();
    }

    /**
     * Built once in the static block and only read afterwards; every reader gets the same hints,
     * which limit decoding to the four listed formats.
     */
    static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_128, BarcodeFormat.EAN_13, BarcodeFormat.DATA_MATRIX));
    }

    /**
     * Decodes the bitmap in the background; the callback runs on the main thread, once the pixels
     * have been read.
     */
    public static void decode(final Bitmap bitmap, final Callback callback) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return syncDecode(bitmap);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                String result = task.getResult();
                // A null result, as for a picture without a code, and an empty text both count as
                // failure.
                if (TextUtils.isEmpty(result)) {
                    callback.onDecodeFailed();
                } else {
                    callback.onDecodeSuccess(result);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The text of the code in the bitmap, or null if it holds none.
     */
    public static String syncDecode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row; an 800 by 600 bitmap takes 480000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decodeLuminance(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * Tries the local-contrast binarizer first, then the global one that copes with blur.
     */
    static String decodeLuminance(LuminanceSource source) {
        // A new reader per call, so calls from several threads share no reader state.
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(HINTS);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
                return result.getText();
            } catch (Exception ignored) {
                return null;
            }
        } finally {
            // Runs after either try, also when both failed.
            reader.reset();
        }
    }
}
