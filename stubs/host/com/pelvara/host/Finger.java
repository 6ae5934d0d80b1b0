package com.pelvara.host;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A finger on the touch screen: it presses, moves and lifts at points of a window, and the window
 * hands the touch down its views as a device's does (the activity's dispatchTouchEvent,
 * interception, the view under the finger). It also reads the texts that views draw on their
 * canvas themselves (rows of a calendar, labels of a chart), which have no view of their own to
 * find.
 */
final class Finger {

    /** A press that is down: where, in which window, since when. */
    static final class Press {
        final View window;
        float x;
        float y;
        final long downTime;

        Press(View window, float x, float y, long downTime) {
            this.window = window;
            this.x = x;
            this.y = y;
            this.downTime = downTime;
        }

        /** Moves the finger to a point of its window (kept within the window's edges). */
        void move(float toX, float toY) {
            x = Math.max(0, Math.min(window.getWidth() - 1, toX));
            y = Math.max(0, Math.min(window.getHeight() - 1, toY));
            send(window, downTime, MotionEvent.ACTION_MOVE, x, y);
        }

        /** Lifts the finger where it is. */
        void up() {
            send(window, downTime, MotionEvent.ACTION_UP, x, y);
        }

        /** The touch is taken away (the window got it for another view than the one meant). */
        void cancel() {
            send(window, downTime, MotionEvent.ACTION_CANCEL, x, y);
        }
    }

    private Finger() {
    }

    /** Presses at the centre of the view; null when it has no size there or its window takes no touch. */
    static Press down(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return down(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Presses at a point of the window; null when the point is outside it or nothing takes the touch. */
    static Press down(View window, float x, float y) {
        if (x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
            return null;
        }
        long now = SystemClock.uptimeMillis();
        return send(window, now, MotionEvent.ACTION_DOWN, x, y) ? new Press(window, x, y, now) : null;
    }

    private static boolean send(View window, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        try {
            return window.dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    /**
     * True when the touch that went down was taken by the view, a view inside it, or a view
     * around it (a list that reports its rows' taps): not by another view lying over it.
     */
    static boolean reached(Press press, View view) {
        View taker = press.window;
        while (true) {
            View next = touchTarget(taker);
            if (next == null) {
                break;
            }
            taker = next;
        }
        for (View v = taker; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p == taker) {
                return true;
            }
        }
        return false;
    }

    /** The child of a view group that took the current touch (ViewGroup's first touch target). */
    private static View touchTarget(View view) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        try {
            Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            Object target = first.get(view);
            if (target == null) {
                return null;
            }
            Field child = target.getClass().getDeclaredField("child");
            child.setAccessible(true);
            return (View) child.get(target);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ drawn texts

    /** A text a view drew on its canvas, and the point of its window where it shows. */
    static final class Drawn {
        final View view;
        final String text;
        final float x;
        final float y;

        Drawn(View view, String text, float x, float y) {
            this.view = view;
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * The texts the view draws itself (its own onDraw; not a text view's text nor its children's),
     * with where they show in its window.
     */
    static List<Drawn> drawnBy(View view) {
        List<Drawn> texts = new ArrayList<>();
        if (view instanceof TextView || !drawsItself(view.getClass()) || view.getWidth() == 0) {
            return texts;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        TextCanvas canvas = new TextCanvas(view, at[0] - view.getScrollX(), at[1] - view.getScrollY(), texts);
        try {
            Method onDraw = View.class.getDeclaredMethod("onDraw", Canvas.class);
            onDraw.setAccessible(true);
            onDraw.invoke(view, canvas);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // a view that cannot draw here shows what it drew so far
        }
        return texts;
    }

    /** True when the view's class (not the framework's) has an onDraw of its own. */
    private static boolean drawsItself(Class<?> c) {
        for (; c != null && c != View.class; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onDraw", Canvas.class);
                String name = c.getName();
                return !name.startsWith("android.") && !name.startsWith("com.android.");
            } catch (NoSuchMethodException e) {
                // its superclass, then
            }
        }
        return false;
    }

    /** A canvas that keeps the texts drawn on it and where (its translations followed). */
    private static final class TextCanvas extends Canvas {
        private final View view;
        private final List<Drawn> texts;
        private final List<float[]> saved = new ArrayList<>();
        private float dx;
        private float dy;

        TextCanvas(View view, float dx, float dy, List<Drawn> texts) {
            this.view = view;
            this.dx = dx;
            this.dy = dy;
            this.texts = texts;
        }

        @Override
        public int save() {
            saved.add(new float[]{dx, dy});
            return super.save();
        }

        @Override
        public void restore() {
            if (!saved.isEmpty()) {
                float[] d = saved.remove(saved.size() - 1);
                dx = d[0];
                dy = d[1];
            }
            super.restore();
        }

        @Override
        public void restoreToCount(int count) {
            while (saved.size() >= Math.max(1, count)) {
                float[] d = saved.remove(saved.size() - 1);
                dx = d[0];
                dy = d[1];
            }
            super.restoreToCount(count);
        }

        @Override
        public void translate(float x, float y) {
            dx += x;
            dy += y;
            super.translate(x, y);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            keep(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            keep(text.substring(start, end), x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            keep(text.subSequence(start, end).toString(), x, y, paint);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            keep(new String(text, index, count), x, y, paint);
        }

        /** The middle of the text: x is its left, centre or right by the paint's alignment, y its baseline. */
        private void keep(String text, float x, float y, Paint paint) {
            if (text.trim().isEmpty()) {
                return;
            }
            float width = paint.measureText(text);
            Paint.Align align = paint.getTextAlign();
            float middle = align == Paint.Align.CENTER ? x : align == Paint.Align.RIGHT ? x - width / 2 : x + width / 2;
            texts.add(new Drawn(view, text, dx + middle, dy + y - paint.getTextSize() / 3));
        }
    }
}
