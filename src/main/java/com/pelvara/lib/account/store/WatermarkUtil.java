/*
 * Draws a tiled text watermark whose lines are slightly rotated, alternating a brand name with the
 * user's name and the last four characters of the login account. addWatermark lays a transparent
 * version over an activity's content as an ImageView when the account enables it.
 * createColoredWatermark returns an opaque version painted on a given background colour. Both
 * bitmaps are kept in static maps keyed by user id, plus colour for the opaque one. Their size
 * comes from the screen when first built, and later calls reuse that bitmap whatever the screen is
 * then.
 */
package com.pelvara.lib.account.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.HashMap;

public class WatermarkUtil {

    /**
     * Entries stay for the life of the process; the transparent bitmap is keyed by user id alone.
     */
    private static HashMap<String, Bitmap> alphaCache = new HashMap<>();
    /**
     * Keyed by the user id combined with the background colour, as built in
     * createColoredWatermark.
     */
    private static HashMap<String, Bitmap> solidCache = new HashMap<>();

    public static void addWatermark(@NonNull Activity parent, int topMargin, int bottomMargin) {
        if (Account.getInstance().safeWaterMark()) {
            ImageView watermarkLayer = new ImageView(parent);
            watermarkLayer.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The layer is added last to the content view, so it draws above the activity's own
            // views.
            ViewGroup contentView = (ViewGroup) parent.findViewById(android.R.id.content);
            watermarkLayer.setImageBitmap(createWatermarkBitmap(parent));
            // The overlay height leaves out the status bar and both margins. For example, screen
            // height 1920, margins 100 and 0, and status bar 60 give 1760.
            int height = (int) (AndroidUtils.getScreenHeight(parent) - topMargin - bottomMargin - AndroidUtils.getStatusBarHeight(parent));
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.height = height;
            ((FrameLayout.LayoutParams) params).topMargin = topMargin;
            ((FrameLayout.LayoutParams) params).bottomMargin = bottomMargin;
            contentView.addView(watermarkLayer, params);
        }
    }

    private static Bitmap createWatermarkBitmap(Context context) {
        // A cached bitmap is returned as is, even if the screen size has changed since it was
        // built.
        Bitmap cachedColor = alphaCache.get(Account.getInstance().getUserId());
        if (cachedColor != null) {
            return cachedColor;
        }
        //透明水印
        int height = (int) AndroidUtils.getScreenHeight(context) - AndroidUtils.dipToPx(56);
        Bitmap bitmap = Bitmap.createBitmap((int) AndroidUtils.getScreenWidth(context), height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(AndroidUtils.spToPx(14));
        // Alpha 0x13 out of 0xFF is about 7% opacity, so the text stays faint over content.
        textPaint.setColor(Color.parseColor("#13000000"));
        textPaint.setAntiAlias(true);

        drawWatermarkText(context, canvas, textPaint);
        alphaCache.put(Account.getInstance().getUserId(), bitmap);
        return bitmap;
    }

    /**
     * 绘制水印
     */
    private static void drawWatermarkText(Context context, Canvas canvas, TextPaint textPaint) {
        int screenHeight = (int) AndroidUtils.getScreenHeight(context);
        // Number of lines drawn down the screen: the screen height divided by 32dp. For example,
        // 1920px at 3x density gives 1920 / 96 = 20.
        int cols = screenHeight / AndroidUtils.dipToPx(32);

        String loginAccount = Account.getInstance().getLoginAccount();
        // Needs a login account of at least four characters; a shorter one makes substring throw
        // StringIndexOutOfBoundsException.
        String accountString = Account.getInstance().getUserName() + " " + loginAccount.substring(loginAccount.length() - 4);
        float[] widths = new float[accountString.length()];
        // Adding up the widths of each character gives the width of the whole string in this
        // paint.
        textPaint.getTextWidths(accountString, widths);
        float width = 0;
        for (float singleWidth : widths) {
            width += singleWidth;
        }

        float[] brandWidths = new float["Lumen Works".length()];
        textPaint.getTextWidths("Lumen Works", brandWidths);
        float brandWidth = 0;
        for (float aBrandWidths : brandWidths) {
            brandWidth += aBrandWidths;
        }
        // Tiles are sized to the longer of the two strings, so neither overlaps the next tile.
        width = Math.max(width, brandWidth);

        // Tile width is the text width plus an 80px gap; for example, a text width of 220 gives
        // 300.
        int block = (int) (80.0f + width);
        int rows = (int) Math.ceil(AndroidUtils.getScreenWidth(context) / block);
        for (int i = 0; i < cols; ++i) {
            for (int j = 0; j < rows; ++j) {
                // The parity of i + j flips along both axes, so brand and account text alternate
                // like a checkerboard.
                String mark = (i + j) % 2 == 0 ? "Lumen Works" : accountString;
                // x starts at 10px and moves one tile per column. y is 10dp + (i + 2) * 16sp + i *
                // 40dp, so each line sits 16sp + 40dp below the one before.
                drawRotatedText(canvas, mark, 10 + j * block, AndroidUtils.dipToPx(10)
                        + (i + 2) * (AndroidUtils.spToPx(16)) + i * (AndroidUtils.dipToPx(40)), textPaint, -10);
            }
        }

    }

    /**
     * Uses RGB_565, which has no alpha channel, so the background fill is fully opaque.
     */
    public static Bitmap createColoredWatermark(@NonNull Context context, @ColorInt int backgroundColor) {
        String key = Account.getInstance().getUserId() + backgroundColor;
        Bitmap cachedColor = solidCache.get(key);
        if (cachedColor != null) {
            return cachedColor;
        }
        //背景水印 e6e6e6
        int height = (int) AndroidUtils.getScreenHeight(context) - AndroidUtils.dipToPx(56);
        Bitmap bitmap = Bitmap.createBitmap((int) AndroidUtils.getScreenWidth(context), height,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(AndroidUtils.spToPx(14));
        textPaint.setColor(Color.parseColor("#E6E6E6"));
        textPaint.setAntiAlias(true);

        drawWatermarkText(context, canvas, textPaint);
        solidCache.put(key, bitmap);
        return bitmap;
    }

    /**
     * Rotating about the text origin and then rotating back tilts only this string and leaves the
     * canvas as it was for the next call; an angle of 0 skips both rotations.
     */
    private static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }

}
