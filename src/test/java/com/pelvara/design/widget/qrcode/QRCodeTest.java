/*
 * Tests QR codes as a round trip under Robolectric. A string is drawn as a 360 px black QR bitmap
 * by QRCodeHelper and read back by QRCodeDecoder's synchronous decode. An all-white bitmap is
 * expected to decode to null rather than throw.
 */
package com.pelvara.design.widget.qrcode;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelvara.design.widget.qrcode.zxing.QRCodeDecoder;
import com.pelvara.design.widget.qrcode.zxing.QRCodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A group's QR code picture reads back as the link it was drawn from; a picture without a code
 * reads as nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeTest {

    @Test
    public void aDrawnCodeDecodesToItsText() {
        String link = "https://example.invalid/chat-QRCode/42?groupId=7";
        Bitmap code = QRCodeHelper.create2DCode(link, 360, Color.BLACK);
        // The size argument sets the bitmap's width in pixels.
        assertEquals(360, code.getWidth());
        assertEquals(link, QRCodeDecoder.syncDecode(code));
    }

    @Test
    public void aPictureWithoutACodeDecodesToNothing() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Pure white has no dark modules, so there is nothing to decode.
        blank.eraseColor(Color.WHITE);
        assertNull(QRCodeDecoder.syncDecode(blank));
    }
}
