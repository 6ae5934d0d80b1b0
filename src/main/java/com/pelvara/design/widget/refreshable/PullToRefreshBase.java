/*
 * Stacks a header loading row, the scrolling child built by the subclass, and a footer loading row
 * vertically. Negative padding hides the two rows until the whole layout is scrolled. Touches are
 * intercepted only after the finger moves past the touch slop, and only while the mode allows that
 * direction and the subclass reports the child is at its top (for a pull down) or its end (for a
 * pull up). During the drag, pullEvent scrolls by half the finger distance and switches the row
 * text once the row fully shows. On release the view either enters the refreshing state and calls
 * the listener, or scrolls back. While refreshing, every touch goes to the child until
 * onRefreshComplete.
 */
package com.pelvara.design.widget.refreshable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * A scrolling view that is pulled past its top to refresh and past its bottom to load more,
 * as the {@link Mode} allows. Pulled far enough and let go, it shows "loading" and calls the
 * listener; {@link #onRefreshComplete()} puts it back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls are allowed; DISABLED stops both interception and touch handling.
     */
    public enum Mode {
        DISABLED,
        PULL_DOWN_TO_REFRESH,
        PULL_UP_TO_REFRESH,
        BOTH;

        boolean canPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean canPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * {@link OnRefreshListener2} under the name some screens implement.
     */
    public interface OnPullRefreshListener<V extends View> extends OnRefreshListener2<V> {
    }

    /**
     * The finger distance is divided by this, so 200 px of finger movement scrolls 100 px.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    /**
     * How far in pixels the finger must move before a pull can start, taken from the platform's
     * scaled touch slop.
     */
    private final int touchSlop;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener2<T> onRefreshListener;

    /**
     * Set on ACTION_DOWN and kept fixed through the drag. Its difference from lastY is the whole
     * pull length, not the step since the last move.
     */
    private float initialY;
    private float lastY;
    private boolean isBeingDragged;
    /** The direction of the current pull: 1 down (header), -1 up (footer), 0 none. */
    private int pullDirection;
    /**
     * Set by release when a refresh or load starts. While it is true, both touch methods return
     * false at once.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context, R.string.design_pull_down_to_refresh);
        footerLayout = new LoadingLayout(context, R.string.design_pull_up_to_load);
        // Called from this constructor, before the subclass's own field initializers have run, so
        // createRefreshableView cannot rely on those fields.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the child all the height left after the two loading rows.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** Whether the view shows its very end, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * The picture shown in the loading rows while pulling and loading.
     */
    public void setLoadingDrawable(Drawable drawable) {
        headerLayout.setLoadingDrawable(drawable);
        footerLayout.setLoadingDrawable(drawable);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Ends a refresh or load: the loading rows slide away.
     */
    public void onRefreshComplete() {
        // Clears every pull state and scrolls back to 0, which hides both rows behind the negative
        // padding again. release also comes here after a pull that was too short.
        refreshing = false;
        pullDirection = 0;
        headerLayout.reset();
        footerLayout.reset();
        scrollTo(0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The loading rows sit just outside the visible area until pulled in.
        setPadding(getPaddingLeft(), -headerLayout.getMeasuredHeight(), getPaddingRight(),
                -footerLayout.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled nothing is intercepted, so the child scrolls normally.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh, so a drag from an earlier gesture does not carry
                // over.
                initialY = lastY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the down point. No direction is chosen within the slop. Past
                // the slop, a pull starts only if the mode and the child's edge allow it;
                // otherwise moves keep going to the child.
                float dy = event.getY() - initialY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.canPullDown() && isReadyForPullDown()) {
                        isBeingDragged = true;
                        pullDirection = 1;
                    } else if (dy < 0 && mode.canPullUp() && isReadyForPullUp()) {
                        isBeingDragged = true;
                        pullDirection = -1;
                    }
                    lastY = event.getY();
                }
                break;
            default:
                // Up, cancel and any other action end the interception.
                isBeingDragged = false;
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down is not consumed here, because a drag can begin only through
                // onInterceptTouchEvent.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before release so the next gesture starts undragged.
                if (isBeingDragged) {
                    isBeingDragged = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        // For example, a finger 150 px below the down point gives a distance of 75. With a 60 px
        // header, the layout scrolls 75 px and the row is marked ready.
        int distance = Math.round((lastY - initialY) / FRICTION);
        if (pullDirection > 0) {
            // The clamp keeps a pull down that moves back above its start from revealing the
            // footer. A negative scrollY moves the content down and shows the header.
            distance = Math.max(0, distance);
            scrollTo(0, -distance);
            headerLayout.setReady(distance >= headerLayout.getHeight());
        } else {
            // In a pull up the distance is negative, and its negation is the positive scroll that
            // shows the footer.
            distance = Math.min(0, distance);
            scrollTo(0, -distance);
            footerLayout.setReady(-distance >= footerLayout.getHeight());
        }
    }

    private void release() {
        // Decided by the real scroll offset. A pull of at least the header height starts the
        // refresh and snaps to exactly that height, so the row stays fully shown while loading.
        if (pullDirection > 0 && -getScrollY() >= headerLayout.getHeight()) {
            refreshing = true;
            headerLayout.refreshing();
            scrollTo(0, -headerLayout.getHeight());
            if (onRefreshListener != null) {
                onRefreshListener.onPullDownToRefresh(this);
            }
        } else if (pullDirection < 0 && getScrollY() >= footerLayout.getHeight()) {
            refreshing = true;
            footerLayout.refreshing();
            scrollTo(0, footerLayout.getHeight());
            if (onRefreshListener != null) {
                onRefreshListener.onPullUpToRefresh(this);
            }
        } else {
            // A short pull scrolls back and resets both rows without calling the listener.
            onRefreshComplete();
        }
    }

    /**
     * The row shown above or below the view while it is pulled: a picture or spinner and a text.
     */
    private static class LoadingLayout extends LinearLayout {

        /**
         * Shown only while a drawable is set.
         */
        private final ImageView imageView;
        private final ProgressBar progressBar;
        private final TextView textView;
        private final int pullText;

        LoadingLayout(Context context, int pullText) {
            super(context);
            this.pullText = pullText;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            // 12 dp in pixels. At density 2 this gives 24 px above and below, and the text is
            // indented 12 px.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            imageView = new ImageView(context);
            imageView.setVisibility(GONE);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(GONE);
            textView = new TextView(context);
            textView.setPadding(padding / 2, 0, 0, 0);
            addView(imageView);
            addView(progressBar);
            addView(textView);
            reset();
        }

        void setLoadingDrawable(Drawable drawable) {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(drawable == null ? GONE : VISIBLE);
        }

        void setReady(boolean ready) {
            // pullText is the string resource passed to the constructor, so the header and the
            // footer each keep their own prompt.
            textView.setText(ready ? R.string.design_release_to_load : pullText);
        }

        void refreshing() {
            textView.setText(R.string.design_footer_loading);
            // The spinner appears only when there is no picture; with a drawable set, the picture
            // stays instead.
            if (imageView.getDrawable() == null) {
                progressBar.setVisibility(VISIBLE);
            }
        }

        void reset() {
            textView.setText(pullText);
            // The image is left untouched, so a set drawable stays visible after a reset.
            progressBar.setVisibility(GONE);
        }
    }
}
