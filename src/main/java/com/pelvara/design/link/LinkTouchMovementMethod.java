/*
 * Tracks one pressed LinkSpan per touch gesture. ACTION_DOWN hit-tests the touch and selects the
 * span's range, ACTION_MOVE drops the press when the finger leaves that span, and ACTION_UP clicks
 * the span if the press lasted under 500 ms. Every other case clears the selection and defers to
 * LinkMovementMethod, and LinkConsumableTextView reads pressedSpan to decide whether to consume
 * the event.
 */
package com.pelvara.design.link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    /**
     * One lazily created instance is shared by every TextView that uses getInstance, so
     * pressedSpan and pressTime belong to the latest gesture on any of them.
     */
    private static LinkTouchMovementMethod instance;
    private LinkSpan pressedSpan;
    private long pressTime;
    public static boolean suppressClick = false;

    public LinkSpan getPressedSpan() {
        return pressedSpan;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            pressTime = System.currentTimeMillis();
            pressedSpan = findClickedSpan(widget, buffer, event);

            if (pressedSpan != null) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (pressedSpan != null && findClickedSpan(widget, buffer, event) != pressedSpan) {
                pressedSpan = null;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (pressedSpan != null) {
                // For example, down at 1000 ms and up at 1400 ms clicks the link; up at 1600 ms
                // only clears the selection, though the event is still consumed.
                if (System.currentTimeMillis() - pressTime < 500) {
                    Selection.removeSelection(buffer);
                    pressedSpan.onClick(widget);
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                    return true;
                }
            }
        }

        Selection.removeSelection(buffer);
        return super.onTouchEvent(widget, buffer, event);
    }

    private LinkSpan findClickedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();

        int line = layout.getLineForVertical(y);

        // getOffsetForHorizontal snaps to the nearest offset, so a tap in blank space to the right
        // of a line's text lands on the line's end; the check below keeps such taps from hitting a
        // link that ends the line.
        int off = layout.getOffsetForHorizontal(line, x);
        int lineEnd = layout.getLineEnd(line);

        // 触点落在行尾的两个位置时不算点中链接
        if (off != lineEnd && off != lineEnd - 1) {
            LinkSpan[] spans = buffer.getSpans(off, off, LinkSpan.class);
            if (spans.length > 0) {
                return spans[0];
            }
        }

        return null;
    }

    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new LinkTouchMovementMethod();

        return instance;
    }
}
