/*
 * Builds a watermarked copy of a photo. The image is decoded downsampled and drawn onto a new
 * RGB_565 bitmap. A translucent rounded box is painted at the bottom-right with three
 * right-aligned white lines: time, user name with a camera or album label, and the address. The
 * result is saved through FileStorage.saveBitmap. Null is returned when the file is missing or
 * cannot be decoded.
 */
package com.pelvara.app.oa.outdoor.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.text.SimpleDateFormatThreadSafe;
import com.lanritor.file.util.FileStorage;
import com.lanritor.file.util.PhotoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

public class OutdoorPhotoWatermark {

    public static File addWatermark(String originalPath, boolean isGetFromCamera,
            boolean isDescriptionEmpty, QiniuFileToken qiniuFileToken,
            Map<String,Object> address) {
        File originalFile = new File(originalPath);
        if (!originalFile.exists()) {
            return null;
        }
        Bitmap originalBitmap = PhotoUtils.decodeSampledBitmap(originalFile.getAbsolutePath());
        if (originalBitmap == null) return null;
        Bitmap waterMaskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.RGB_565);
        String time = "";
        // Time source: camera shots use the token's createdAt. Album images try EXIF, then the
        // file's lastModified, then createdAt, treating 0 as "no value" at each step.
        if (isGetFromCamera) {
            time = formatTime(String.valueOf(qiniuFileToken.createdAt));
        } else {
            long datetime = PhotoUtils.getExifDateTime(originalPath);
            if (datetime == 0) {
                File temp = new File(originalPath);
                long lastModified = temp.lastModified();
                if (lastModified == 0) {
                    time = formatTime(String.valueOf(qiniuFileToken.createdAt));
                } else {
                    time = formatTime(String.valueOf(lastModified));
                }
            } else {
                time = formatTime(String.valueOf(datetime));
            }
        }
        StringBuilder sb = new StringBuilder(Account.getInstance().getUserName()).append(' ');
        if (isGetFromCamera) {
            sb.append("现场拍摄");
        } else {
            sb.append("相册图片");
        }
        String name = sb.toString();
        String location = "";
        if (!isDescriptionEmpty) {
            // Province, city and district joined by spaces; a missing key is concatenated as the
            // text "null".
            location = (String) address.get("province") + " " + (String) address.get("city") + " "
                    + (String) address.get("district");
        } else {
            location = "该位置无地理信息描述";
        }
        Canvas canvas = new Canvas(waterMaskBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        int base = 30;

        int imgHeight = waterMaskBitmap.getHeight();
        int imgWidth = waterMaskBitmap.getWidth();

        // Must run before getTextBounds below, because it also sets the paint's text size used for
        // all drawing.
        float boxWidth = measureTextWidth(imgWidth,time, name, location, textPaint);

        Paint boxPaint = new Paint();
        boxPaint.setColor(Color.parseColor("#55000000"));
        boxPaint.setAntiAlias(true);
        int k = 20;
        Rect bound = new Rect();
        // The height of the time line is used as the line height for all three lines.
        textPaint.getTextBounds(time, 0, time.length(), bound);
        int textHeight = bound.bottom - bound.top;

        // For a 1000x800 image with boxWidth 150 and textHeight 15: x = 1000 - 190 - 30 = 780 and
        // y = 800 - 125 - 30 = 645, so the box spans (780,645) to (970,770). That is 20 px of
        // padding around three lines with two 20 px gaps.
        int x = imgWidth - (int) (boxWidth + (2 * k + 0.5)) - base;
        int y = imgHeight - (int) (3 * textHeight + 2 * k + 2 * k + 0.5) - base;
        RectF boxRectf = new RectF(x, y, imgWidth - base, imgHeight - base);

        canvas.drawRoundRect(boxRectf, 10, 10, boxPaint);

        // With the same numbers, the baselines are 680, 715 and 750. Each line ends at imgWidth -
        // 30 - k = 950, which is 20 px inside the box's right edge.
        float ty1 = y + k + textHeight;
        canvas.drawText(time, imgWidth - 30 - k - (bound.right - bound.left), ty1, textPaint);

        float ty2 = y + k + textHeight + k + textHeight;
        canvas.drawText(name, imgWidth - 30 - k - textPaint.measureText(name), ty2, textPaint);

        float ty3 = y + k + (k + textHeight) * 2 + textHeight;
        canvas.drawText(location, imgWidth - 30 - k - textPaint.measureText(location), ty3, textPaint);

        return FileStorage.saveBitmap(waterMaskBitmap);
    }

    /**
     * Returns the widest of the three lines at text size 20. If that exceeds width - 100 (200 for
     * a 300 px image), it switches to size 9 and measures again, leaving the paint at that size.
     */
    private static float measureTextWidth(int width,String time, String name, String location, Paint textPaint) {
        textPaint.setTextSize(20);
        float tempX1 = Math.max(textPaint.measureText(time), textPaint.measureText(name));
        float k = Math.max(textPaint.measureText(location), tempX1);
        if (k > width - 100) {
            textPaint.setTextSize(9);
            float tempX2 = Math.max(textPaint.measureText(time), textPaint.measureText(name));
            k = Math.max(textPaint.measureText(location), tempX2);
        }
        return k;
    }

    /**
     * Parses a millisecond timestamp and formats it in GMT+8 as "yyyy-MM-dd HH:mm", so "0" gives
     * "1970-01-01 08:00". Empty input gives "", and non-numeric input throws
     * NumberFormatException.
     */
    public static String formatTime(String data) {
        if (TextUtils.isEmpty(data)) return "";
        Long k = Long.valueOf(data);
        SimpleDateFormat formatter = new SimpleDateFormatThreadSafe();
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        formatter.applyPattern("yyyy-MM-dd HH:mm");
        return formatter.format(k);
    }
}
