/*
 * A SurfaceView whose drawing is clipped to a rounded rectangle. The radius comes from the
 * sv_radius attribute, the rounded path is rebuilt whenever the size changes, and both draw and
 * onDraw clip the canvas to that path.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.pelvara.lib.design.R;

public class RoundCornerSurfaceView extends SurfaceView {

    private Path  path;
    /**
     * The default of 5 is raw pixels, used when sv_radius is absent; the attribute value also
     * arrives in pixels.
     */
    private int radius = 5;

    public RoundCornerSurfaceView(Context context) {
        this(context, null);
    }

    public RoundCornerSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerSurfaceView);
        radius = ta.getDimensionPixelSize(R.styleable.RoundCornerSurfaceView_sv_radius, radius);
        ta.recycle();

        path = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path follows the current size and is rebuilt on each change; reset first clears the
        // outline of the previous size.
        RectF rect = new RectF(0, 0, w, h);
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Intersects any clip already on the canvas with the rounded rect.
        canvas.clipPath(path);
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(path);
    }
}
