/*
 * Draws three concentric circles: a thin white circle at the inner radius, a ring of the
 * configured width and colour just outside it, and a thin white circle at the ring's outer edge.
 * The inner radius, ring width and colour come from styleable indices 0, 1 and 2, defaulting to 80
 * dp, 4 dp and black.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class RingView extends View {

    int ringColor;
    float ringWidth;
    float innerCircleRadius;

    private Paint paint = new Paint();


    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingView);
        ringColor = a.getColor(2, getResources().getColor(R.color.color_black));
        ringWidth = a.getDimension(1, AndroidUtils.dipToPx(4));
        innerCircleRadius = a.getDimension(0,AndroidUtils.dipToPx(80));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 圆心
        int centerX = getWidth() / 2;

        paint.setColor(getResources().getColor(R.color.color_white));
        // The white circles use a fixed 2 px stroke.
        paint.setStrokeWidth(2);
        canvas.drawCircle(centerX, centerX, innerCircleRadius, paint);

        paint.setColor(ringColor);
        paint.setStrokeWidth(ringWidth);
        // A stroke is centred on its radius, so this ring covers inner+1 to inner+1+width. For
        // example, with radius 100 and width 10 it spans 101 to 111.
        canvas.drawCircle(centerX,centerX,innerCircleRadius + 1 + ringWidth / 2,paint);

        paint.setColor(getResources().getColor(R.color.color_white));
        paint.setStrokeWidth(2);
        // With radius 100 and width 10 this white circle sits at 110, on the ring's outer part.
        canvas.drawCircle(centerX,centerX,innerCircleRadius + ringWidth,paint);

        super.onDraw(canvas);
    }
}
