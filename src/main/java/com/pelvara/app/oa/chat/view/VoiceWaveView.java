/*
 * Draws expanding, fading circles at the centre of the view as a voice-wave animation. Each ring
 * is an alpha value plus a radius offset, held as strings in two parallel lists. onDraw both
 * paints and advances the rings, then invalidates itself, so it keeps redrawing every frame. start
 * and stop only flip the flag that lets rings grow, fade, spawn and be trimmed. setPaintColor
 * swaps between two colours.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 声音波纹
 */

public class VoiceWaveView extends View {

    /**
     * Colour types for setPaintColor; any other value is stored as the type but keeps the current
     * colour.
     */
    public static final int TYPE_PAINT_BLUE = 0x01;
    public static final int TYPE_PAINT_RED = 0x02;

    private Paint paint;
    private int mType = TYPE_PAINT_BLUE;
    /**
     * Overwritten in init and again on every draw as half the view's smaller side, so it takes
     * effect only for the frame being drawn.
     */
    private int maxWidth = 50;      // paint max width
    private boolean isStarting = false;     // stop
    /**
     * Index i in both lists describes the same ring; entries are always added and removed in
     * pairs, so the lengths match.
     */
    private List<String> alphaList = new ArrayList<>();     // alpha list
    private List<String> startWidthList = new ArrayList<>();    // paint width list

    public VoiceWaveView(Context context) {
        super(context);
        init();
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.voice_pressed_wave));
        // list
        alphaList.add("255");
        startWidthList.add("0");
        maxWidth = AndroidUtils.dipToPx(80.0f);
    }

    /**
     * set paint color
     * @param type paint color type
     * @param isInvalidate whether should invalidate this view
     */
    public void setPaintColor(int type, boolean isInvalidate) {
        // Returns early when the type is unchanged, so no invalidate happens even if isInvalidate
        // is true.
        if (type == mType) {
            return;
        }
        if (type == TYPE_PAINT_BLUE) {
            paint.setColor(getResources().getColor(R.color.voice_pressed_wave));
        } else if (type == TYPE_PAINT_RED) {
            paint.setColor(getResources().getColor(R.color.voice_pressed_cancel_wave));
        }
        // update
        this.mType = type;
        if (isInvalidate) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(0x00000000);
        // max width
        maxWidth = Math.min(this.getWidth() / 2, this.getHeight() / 2);

        // wave draw
        for (int i = 0; i < alphaList.size(); i++) {
            int alpha = StringUtils.toInt(alphaList.get(i));
            int startWidth = StringUtils.toInt(startWidthList.get(i));

            paint.setAlpha(alpha);
            int dividerWidth = 50;
            // Radius is offset plus a fixed 50 px, so the smallest ring has a radius of 50.
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, startWidth + dividerWidth, paint);
            // update color && width
            if (isStarting && alpha > 0 && startWidth < maxWidth - dividerWidth) {
                alphaList.set(i, alpha - 1 + "");
                startWidthList.set(i, startWidth + 1 + "");
            }
        }

        // new wave add
        if (isStarting && Integer.parseInt(startWidthList.get(startWidthList.size() - 1)) == (maxWidth/3)) {
            alphaList.add("255");
            startWidthList.add("0");
        }

        // max wave count
        if (isStarting && startWidthList.size() == 3) {
            startWidthList.remove(0);
            alphaList.remove(0);
        }

        // The unconditional invalidate keeps the draw loop running even while stopped, so start
        // only needs to set the flag.
        invalidate();
    }

    /**
     * start wave draw
     */
    public void start() {
        this.isStarting = true;
    }

    /**
     * stop wave draw
     */
    public void stop() {
        this.isStarting = false;
    }

    /**
     * @return whether is running
     */
    public boolean isStarting() {
        return isStarting;
    }
}
