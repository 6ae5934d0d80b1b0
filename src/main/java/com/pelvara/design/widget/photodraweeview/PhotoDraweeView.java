/*
 * Keeps its zoom as a Matrix plus a scale number and applies the matrix to the canvas around the
 * normal Fresco draw. Touches feed a scale detector for pinches and a gesture detector for taps,
 * double taps, drags and long presses. Both change the matrix only through zoomBy or a translate
 * followed by keepInBounds, which moves the picture back to cover the view and redraws. scale
 * tracks the matrix zoom and controls whether drags pan and whether the parent may intercept.
 */
package com.pelvara.design.widget.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco picture that can be zoomed: pinch between 1x and 3x, double tap to toggle 2x, drag to
 * move a zoomed picture within its bounds. A single tap goes to the {@link OnViewTapListener}, a
 * long press to the long-click listener.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    /**
     * scale must match this matrix's zoom factor, so change the zoom only through zoomBy.
     */
    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private float scale = 1f;
    private OnViewTapListener onViewTapListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector receive the rest of the gesture, so
                // tap, scroll and long-press callbacks can fire.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x a double tap goes to 2x, and at or above it returns to 1x; from 2.5x
                // the factor is 1 / 2.5 = 0.4.
                float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x there is nothing to pan, so drags are not used.
                if (scale <= MIN_SCALE) {
                    return false;
                }
                matrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public float getScale() {
        return scale;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The new scale is clamped to 1x–3x and the applied factor is recomputed from it, so the
        // zoom never passes the limits. At 2.5x a pinch factor of 2 gives 3x and an applied factor
        // of 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
    }

    /**
     * Moves the zoomed picture back so it still covers the view.
     */
    private void keepInBounds() {
        // Maps the view rectangle through the matrix to find where its edges now lie. Each axis is
        // then shifted once, and a gap at the left or top is closed before one at the right or
        // bottom.
        bounds.set(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bitwise or makes both detectors see every event even when the scale detector has
        // already handled it.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (scale > MIN_SCALE && getParent() != null) {
            // A zoomed picture keeps its drags from the pager.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        // Concatenating the matrix before super.onDraw draws the picture zoomed and panned;
        // restoring afterwards leaves later drawing in plain coordinates.
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
