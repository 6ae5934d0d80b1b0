/*
 * Decodes camera preview frames by passing their luminance straight to
 * QRCodeDecoder.decodeLuminance.
 */
package com.pelvara.design.widget.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.pelvara.design.widget.qrcode.core.QRCodeView;

/**
 * The code scanner that reads the camera frames with zxing.
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context) {
        super(context);
    }

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        try {
            // The source covers the whole frame; NV21 begins with width times height luminance
            // bytes, which is all it reads.
            return QRCodeDecoder.decodeLuminance(new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false));
        } catch (IllegalArgumentException e) {
            // Thrown when the frame is smaller than width by height; null makes QRCodeView ask for
            // another frame.
            return null;
        }
    }
}
