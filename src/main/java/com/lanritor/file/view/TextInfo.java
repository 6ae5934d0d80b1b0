package com.lanritor.file.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * 照片编辑中的一段文字：文字图片、颜色、四个角点和绘制矩阵
 * <p/>
 * The corners are in photo-relative view pixels and move in step with matrix, which maps
 * textBitmap onto the text layer. Texts are only moved and scaled, so the box stays upright and
 * leftTop is where matrix puts the bitmap's origin; scale is the text's total zoom.
 */
public class TextInfo {
    /* 文字大小 */
    private static final int TEXT_SIZE = AndroidUtils.dipToPx(22);
    /* 文字图片内边距 */
    private static final int PADDING = AndroidUtils.dipToPx(6);

    private String text;
    public int color;

    public Bitmap textBitmap;
    public Bitmap deleteBitmap;

    public PointF leftTop;
    public PointF rightTop;
    public PointF leftBottom;
    public PointF rightBottom;

    public Matrix matrix;
    public float scale = 1;

    public boolean focused;
    public boolean deleted;

    public String getText() {
        return text;
    }

    /**
     * Renders the text in the colour and lays the other three corners out from leftTop at the
     * current scale, so leftTop must be set first.
     */
    public void setText(String text, int color) {
        this.text = text;
        this.color = color;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + PADDING * 2;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + PADDING * 2;
        textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawText(text, PADDING, PADDING - metrics.ascent, paint);

        float w = width * scale;
        float h = height * scale;
        rightTop = new PointF(leftTop.x + w, leftTop.y);
        leftBottom = new PointF(leftTop.x, leftTop.y + h);
        rightBottom = new PointF(leftTop.x + w, leftTop.y + h);
    }

    /**
     * Replaces the text and colour in place: position and zoom are kept, the box follows the new
     * text's size.
     */
    public void updateText(String text, int color) {
        setText(text, color);
    }

    /**
     * The box, or the delete button drawn around its top-left corner. A deleted text is never hit.
     */
    public boolean contains(float x, float y) {
        if (deleted) {
            return false;
        }
        return (x >= leftTop.x && x <= rightBottom.x && y >= leftTop.y && y <= rightBottom.y)
                || isOnDelete(x, y);
    }

    /**
     * The delete button is drawn as a square of 1.6 × 8 dp each way around leftTop.
     */
    public boolean isOnDelete(float x, float y) {
        float half = AndroidUtils.dipToPx(8) * 1.6f;
        return Math.abs(x - leftTop.x) <= half && Math.abs(y - leftTop.y) <= half;
    }

    public void delete() {
        deleted = true;
        focused = false;
    }

    /**
     * Copies the corners and the matrix, so the copy can restore the original after a drag.
     */
    public static TextInfo copy(TextInfo info) {
        if (info == null) {
            return null;
        }
        TextInfo copy = new TextInfo();
        copy.text = info.text;
        copy.color = info.color;
        copy.textBitmap = info.textBitmap;
        copy.deleteBitmap = info.deleteBitmap;
        copy.leftTop = new PointF(info.leftTop.x, info.leftTop.y);
        copy.rightTop = new PointF(info.rightTop.x, info.rightTop.y);
        copy.leftBottom = new PointF(info.leftBottom.x, info.leftBottom.y);
        copy.rightBottom = new PointF(info.rightBottom.x, info.rightBottom.y);
        copy.matrix = new Matrix(info.matrix);
        copy.scale = info.scale;
        copy.focused = info.focused;
        copy.deleted = info.deleted;
        return copy;
    }
}
