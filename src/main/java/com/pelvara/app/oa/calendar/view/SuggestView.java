/*
 * Custom view that splits its height into equal horizontal bands, one per array entry, coloured by
 * whether that slot is idle, suggested or busy, and draws divider lines near its right and bottom
 * edges. Colours and divider sizes come from styleable attributes, with the field values as
 * fallbacks. onSizeChanged caches the size that onDraw reads.
 */
package com.pelvara.app.oa.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;

public class SuggestView extends View {
    //空闲
    public static final int TYPE_IDLE = 1;
    //推荐
    public static final int TYPE_SUGGEST = 2;
    //忙碌
    public static final int TYPE_BUSY = 3;

    private int rightDividerWidth = 2;
    private int bottomDividerHeight = 2;
    private int dividerColor = 0x66cccccc;

    private int idleColor = 0xb2ffffff;
    private int suggestColor = 0xb2adebca;
    private int busyColor = 0xb2fc5d2f;

    /**
     * Pattern shown until setData supplies another array.
     */
    private int[] data = new int[]{TYPE_SUGGEST, TYPE_IDLE, TYPE_BUSY, TYPE_SUGGEST};

    private int height;
    private int width;

    private Paint paint;

    public SuggestView(Context context) {
        this(context, null);
    }

    public SuggestView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the caller's array itself and does not invalidate, so the new data appears only at
     * the next redraw.
     */
    public void setData(int[] data) {
        this.data = data;
    }

    public SuggestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position 0 to 5, so each position must match the entry order of
        // the SuggestView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuggestView);
        this.rightDividerWidth = a.getDimensionPixelOffset(0, rightDividerWidth);
        this.bottomDividerHeight = a.getDimensionPixelOffset(1, bottomDividerHeight);
        this.dividerColor = a.getColor(2, dividerColor);
        this.idleColor = a.getColor(3, idleColor);
        this.suggestColor = a.getColor(4, suggestColor);
        this.busyColor = a.getColor(5, busyColor);
        a.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制分割线
        paint.setColor(dividerColor);
        // Each line is placed half of its configured width in from the edge.
        canvas.drawLine(width - rightDividerWidth / 2f, 0, width - rightDividerWidth / 2f, height, paint);
        canvas.drawLine(0, height - bottomDividerHeight / 2f, width, height - bottomDividerHeight / 2f, paint);
        //绘制各时段的推荐状态
        float heightInBox = height * 1f / data.length;
        for (int i = 0; i < data.length; i++) {
            // A value matching no type keeps the previous colour, which is the divider colour for
            // the first band.
            if (data[i] == TYPE_IDLE) {
                paint.setColor(idleColor);
            }
            if (data[i] == TYPE_SUGGEST) {
                paint.setColor(suggestColor);
            }
            if (data[i] == TYPE_BUSY) {
                paint.setColor(busyColor);
            }
            canvas.drawRect(0, i * heightInBox, width, (i + 1) * heightInBox, paint);
        }
    }
}
