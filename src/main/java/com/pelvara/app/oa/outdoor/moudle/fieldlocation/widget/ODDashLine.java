/*
 * Draws a dashed stroke down the view's left edge, from the top to the view's height. The paint is
 * built once in init, after the constructor has read the styled attributes. The constructor's
 * defaults apply only when the matching attribute is missing from the layout XML.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class ODDashLine extends View {

    private Context mContext;
    private int mColor;
    private int mWidth;
    private int mHeight;
    private int mOrientation;
    private float mPaintWidth;


    private int mLeft;
    private int mTop;
    private int mBottom;
    private int mRight;

    private Paint mPaint;
    private int mDashMargin;
    private Path mPath;

    /**
     * Values used by the orientation attribute and by setOrientation; VERTICAL is the default.
     */
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 1;

    public ODDashLine(Context context) {
        this(context, null);
    }

    public ODDashLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ODDashLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Fallbacks, replaced by the styled attributes below when the layout supplies them.
        mColor = Color.parseColor("#FF948C");
        mOrientation = VERTICAL;
        mDashMargin = 50;
        mPaintWidth = 50f;
        mPath = new Path();

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ODDashLine);
        mColor = typedArray.getColor(R.styleable.ODDashLine_color, mColor);
        mWidth = typedArray.getInt(R.styleable.ODDashLine_width, 0);
        mHeight = typedArray.getInt(R.styleable.ODDashLine_height, 0);
        mOrientation = typedArray.getInt(R.styleable.ODDashLine_orientation, VERTICAL);
        mPaintWidth = typedArray.getFloat(R.styleable.ODDashLine_paint_width, mPaintWidth);
        mDashMargin = typedArray.getInt(R.styleable.ODDashLine_dash_space, mDashMargin);
        // Returns the TypedArray for reuse, so every attribute has to be read before this call.
        typedArray.recycle();
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mContext.getResources().getColor(R.color.od_map_red_line));
        // The paint width is in dp and is converted to pixels here, so the default of 50 becomes a
        // 50 dp stroke.
        mPaint.setStrokeWidth(AndroidUtils.dipToPx(mPaintWidth));

        // The intervals are 8 px drawn and 8 px gap, repeated along the path; the phase of 1
        // shifts where the pattern starts by one pixel.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
        mPaint.setPathEffect(dashPathEffect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These bounds are in the parent's coordinates, whereas onDraw works in the view's own
        // coordinates with 0,0 at its top-left corner.
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Start from an empty path so segments from earlier draws do not pile up
        mPath.reset();
        // Uses the view's own left edge as the x coordinate for the whole line.
        mPath.moveTo(0, 0);
        mPath.lineTo(0, getHeight());

        // The path is rebuilt on each draw, so a height change after layout shows up on the next
        // draw.
        canvas.drawPath(mPath, mPaint);


    }

    public void setColor(int color) {
        this.mColor = color;
        // Changes the paint at once, but nothing here calls invalidate, so the new color appears
        // on the next redraw.
        mPaint.setColor(mColor);
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }
}
