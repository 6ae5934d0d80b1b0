/*
 * Shows a picture inside a given container and lets the user drag a crop box over it. The
 * constructor adds a full-size CropImageView to the container. setImage and confirm replace the
 * bitmap, and a change of the view's size also lands in setupHighlight. That method rebuilds the
 * display matrix and a fresh HighlightView. The inner view draws the bitmap through that matrix
 * and passes touches to the HighlightView, and getCroppedBitmap reads the box back when the user
 * is done.
 */
package com.lanritor.file.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片裁剪：在给定的容器里显示图片和裁剪框（HighlightView）
 * <p/>
 * The image is drawn fitted and centred in the container; the crop box lives in image pixels, so
 * getCroppedBitmap cuts exactly what the box covers. confirm turns the image a quarter to the right
 * and puts a fresh box on it.
 */
public class CropView {

    private final CropImageView imageView;
    private Bitmap bitmap;
    /**
     * Null until an image is loaded and the view has a size; every setupHighlight replaces it, so
     * any earlier box is lost.
     */
    private HighlightView highlightView;

    /**
     * container must be a ViewGroup, or the cast throws.
     */
    public CropView(Activity activity, View container) {
        imageView = new CropImageView(activity);
        ((ViewGroup) container).addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the picture at path, sampled down by powers of two until it fits maxWidth × maxHeight.
     */
    public void setImage(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixel memory is spent before the sample size
        // is known.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000 × 3000 photo with limits 1080 × 1920 is too wide at 4000 and at 2000 but
        // fits at 4000/4 = 1000, so sampleSize is 4 and the image decodes to 1000 × 750.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // decodeFile returns null for a file it cannot read; setupHighlight then clears the box
        // and nothing is drawn.
        bitmap = BitmapFactory.decodeFile(path, options);
        setupHighlight();
    }

    /**
     * 旋转90度
     */
    public void confirm() {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(90);
        // The rotated copy swaps width and height, and the box is rebuilt on it, so the earlier
        // selection is dropped.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        setupHighlight();
    }

    /**
     * 裁剪框内的图片
     */
    public Bitmap getCroppedBitmap() {
        Rect r = highlightView.getCropBounds();
        // The box comes back in bitmap pixels, so its rect cuts the bitmap directly without going
        // through the display matrix.
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /**
     * Fits the image into the view and starts with a box over the middle four fifths of it. Waits
     * for the view's size when it has none yet.
     */
    private void setupHighlight() {
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        // Before layout the size is 0; onSizeChanged calls this again once the view has one.
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            highlightView = null;
            imageView.invalidate();
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Example: a 1000 × 750 bitmap in a 1080 × 1920 view gives scale min(1.08, 2.56) = 1.08, a
        // drawn size of 1080 × 810 and an offset of (0, 555) that centres it vertically.
        float scale = Math.min((float) viewWidth / w, (float) viewHeight / h);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
        imageView.imageMatrix = matrix;

        // For that same bitmap the box starts at (100, 75, 900, 675) in bitmap pixels.
        RectF cropRect = new RectF(w / 10F, h / 10F, w * 9 / 10F, h * 9 / 10F);
        highlightView = new HighlightView(imageView);
        // The box gets the same matrix that draws the bitmap, along with the bitmap's full rect.
        highlightView.setup(matrix, new Rect(0, 0, w, h), cropRect, false, false);
        highlightView.setSelected(true);
        imageView.invalidate();
    }

    private class CropImageView extends View {
        Matrix imageMatrix;
        /**
         * 0x01 is the resting value, meaning no drag is in progress.
         */
        private int edge = 0x01;
        private float lastX, lastY;

        CropImageView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A first layout or any later resize fits and centres the picture again, with a new
            // box.
            setupHighlight();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null || highlightView == null) {
                return;
            }
            canvas.drawBitmap(bitmap, imageMatrix, null);
            highlightView.draw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (highlightView == null) {
                // Without a box, touches are not consumed.
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A hitTest result of 0x20 starts a move, and any other value except 0x01
                    // starts a resize; 0x01 leaves the mode unchanged.
                    edge = highlightView.hitTest(event.getX(), event.getY());
                    if (edge != 0x01) {
                        highlightView.setModifyMode(edge == 0x20
                                ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the step since the previous event is passed, because lastX and lastY
                    // move forward after each move.
                    highlightView.updateDrag(edge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    edge = 0x01;
                    highlightView.setModifyMode(HighlightView.ModifyMode.None);
                    break;
                default:
                    break;
            }
            // Returning true for the down event keeps the gesture's later move and up events
            // coming to this view.
            return true;
        }
    }
}
