package com.pelvara.design.widget.calendar.layer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Something the calendar view draws in a rectangle of its own: a month, a week, the day's list,
 * or one item of that list.
 */
public interface CalendarLayer {

    void onDraw(Canvas canvas);

    /**
     * A touch in the calendar view's coordinates; true if the layer used it.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * The date the layer shows, or null for an item.
     */
    CalendarInfo getModeInfo();

    /**
     * Moves the layer by dx, dy pixels.
     */
    void scrollBy(int dx, int dy);

    /**
     * Where the layer is drawn, in the calendar view's coordinates.
     */
    Rect getBorderRect();
}
