/*
 * Encodes text as a QR code bitmap. create2DCode builds zxing's bit matrix and paints each module,
 * and create2DCodeAsync runs it on a background thread and passes the bitmap, or the failure, to
 * the callback on the main thread.
 */
package com.pelvara.design.widget.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Draws QR codes.
 */
public class QRCodeHelper {

    public interface Callback {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    /**
     * Draws the QR code of content, size pixels square, in the given colour on white, in the
     * background; the callback runs on the main thread.
     */
    public static void create2DCodeAsync(final String content, final int size, final int color, final Callback callback) {
        Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return create2DCode(content, size, color);
            }
        }).continueWith(new Continuation<Bitmap, Void>() {
            @Override
            public Void then(Task<Bitmap> task) throws Exception {
                Bitmap bitmap = task.getResult();
                // create2DCode returns null on any encoding error.
                if (bitmap == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(bitmap);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The QR code of content, or null if it cannot be encoded.
     */
    public static Bitmap create2DCode(String content, int size, int color) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets a reader recover a code with about 30 percent of it damaged; the margin
            // is one module of white around the code.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // The matrix can be larger than size when the code needs more pixels than were asked
            // for, so the bitmap takes the matrix's own dimensions.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with width 100, the module at x 3, y 2 lands at 203.
                    pixels[y * width + x] = matrix.get(x, y) ? color : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // Empty content or a size zxing rejects ends here as null.
            return null;
        }
    }
}
