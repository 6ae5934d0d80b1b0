package com.pelvara.design.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.pelvara.design.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items from a {@link WheelViewAdapter}: it is dragged or flung and always comes to
 * rest with one item, the current one, in the middle. Changing listeners hear every change of the
 * current item, scrolling listeners the start and the end of a scroll, clicking listeners taps on
 * an item. A cyclic wheel goes round; otherwise it stops at the first and the last item.
 * Subclasses measure and draw the items along their axis.
 */
public abstract class AbstractWheel extends View {

    private static final int SCROLL_DURATION = 300;

    protected WheelViewAdapter viewAdapter;
    protected int currentItem;
    protected boolean isCyclic;
    /** Pixels the items are moved from the rest position of the current item. */
    protected int scrollingOffset;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastTouch;
    private float downTouch;
    private int lastScrollPosition;
    private boolean isDragging;
    private boolean isScrollingPerformed;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int position = scroller.getCurrY();
                int delta = lastScrollPosition - position;
                lastScrollPosition = position;
                if (delta != 0) {
                    doScroll(delta);
                }
                if (scroller.isFinished()) {
                    finishScroll();
                } else {
                    postOnAnimationCompat(this);
                }
            } else {
                finishScroll();
            }
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * The length of one item along the wheel's axis, in pixels.
     */
    protected abstract int getItemDimension();

    /**
     * The touch position along the wheel's axis.
     */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /**
     * The length of the wheel along its axis, in pixels.
     */
    protected abstract int getBaseDimension();

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Shows the items of the adapter; the current item index stays as it is.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        onAdapterChanged();
        requestLayout();
        invalidate();
    }

    /**
     * Called when the adapter was replaced, before the wheel is laid out again.
     */
    protected void onAdapterChanged() {
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes the item at index current, by scrolling to it when animated. On a cyclic wheel any
     * index is taken modulo the item count; otherwise an index out of range is ignored.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            int itemsToScroll = index - currentItem;
            if (isCyclic) {
                // The shorter way round.
                int other = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
                if (Math.abs(other) < Math.abs(itemsToScroll)) {
                    itemsToScroll = other;
                }
            }
            scroll(itemsToScroll * getItemDimension() - scrollingOffset, SCROLL_DURATION);
        } else {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    /**
     * Scrolls the items by delta pixels (positive moves them towards the start, so later items
     * come in), stepping the current item each time a whole item has passed the middle.
     */
    protected void doScroll(int delta) {
        int count = getItemsCount();
        int itemDimension = getItemDimension();
        if (count == 0 || itemDimension <= 0) {
            return;
        }
        scrollingOffset += delta;
        int steps = scrollingOffset / itemDimension;
        int target = currentItem + steps;
        if (isCyclic) {
            target = ((target % count) + count) % count;
        } else if (target < 0) {
            target = 0;
            steps = -currentItem;
            scrollingOffset = Math.max(scrollingOffset, steps * itemDimension);
        } else if (target >= count) {
            target = count - 1;
            steps = count - 1 - currentItem;
            scrollingOffset = Math.min(scrollingOffset, steps * itemDimension);
        }
        scrollingOffset -= steps * itemDimension;
        if (!isCyclic) {
            // No pulling past the ends.
            if (target == 0 && scrollingOffset < 0) {
                scrollingOffset = 0;
            } else if (target == count - 1 && scrollingOffset > 0) {
                scrollingOffset = 0;
            }
        }
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    /**
     * Scrolls the items by distance pixels over time milliseconds.
     */
    public void scroll(int distance, int time) {
        scroller.forceFinished(true);
        lastScrollPosition = 0;
        startScrolling();
        scroller.startScroll(0, 0, 0, -distance, time);
        postOnAnimationCompat(scrollStep);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    /**
     * Called when a drag or fling stops: moves to the nearest item, then tells the scrolling
     * listeners that the wheel is at rest.
     */
    private void finishScroll() {
        int itemDimension = getItemDimension();
        if (Math.abs(scrollingOffset) > 0 && itemDimension > 0) {
            int offset = scrollingOffset;
            int distance;
            if (Math.abs(offset) > itemDimension / 2) {
                distance = offset > 0 ? itemDimension - offset : -itemDimension - offset;
            } else {
                distance = -offset;
            }
            if (!canMove(distance + offset)) {
                distance = -offset;
            }
            lastScrollPosition = 0;
            scroller.startScroll(0, 0, 0, -distance, SCROLL_DURATION / 2);
            postOnAnimationCompat(scrollStep);
            return;
        }
        scrollingOffset = 0;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
        invalidate();
    }

    /** Whether a move of a whole item in the direction of totalOffset is possible. */
    private boolean canMove(int totalOffset) {
        if (isCyclic || totalOffset == 0) {
            return true;
        }
        return totalOffset > 0 ? currentItem < getItemsCount() - 1 : currentItem > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float position = getMotionEventPosition(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                lastTouch = position;
                downTouch = position;
                isDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(position - downTouch) > touchSlop) {
                    isDragging = true;
                    startScrolling();
                }
                if (isDragging) {
                    int delta = (int) (lastTouch - position);
                    if (delta != 0) {
                        lastTouch -= delta;
                        doScroll(delta);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = getAxisVelocity(velocityTracker);
                    if (Math.abs(velocity) > minFlingVelocity) {
                        lastScrollPosition = 0;
                        scroller.fling(0, 0, 0, (int) velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                        postOnAnimationCompat(scrollStep);
                    } else {
                        finishScroll();
                    }
                } else {
                    int item = getItemAt(position);
                    if (item >= 0) {
                        notifyClickListenersAboutClick(item);
                    }
                    if (scrollingOffset != 0 || isScrollingPerformed) {
                        finishScroll();
                    }
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                finishScroll();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The velocity along the wheel's axis.
     */
    protected abstract float getAxisVelocity(VelocityTracker tracker);

    /**
     * The item drawn at the given position along the axis, or -1 for a blank place.
     */
    protected int getItemAt(float position) {
        int itemDimension = getItemDimension();
        int count = getItemsCount();
        if (itemDimension <= 0 || count == 0) {
            return -1;
        }
        float fromMiddle = position - getBaseDimension() / 2f + scrollingOffset;
        int shift = Math.round(fromMiddle / itemDimension);
        int item = currentItem + shift;
        if (isCyclic) {
            return ((item % count) + count) % count;
        }
        return item >= 0 && item < count ? item : -1;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void postOnAnimationCompat(Runnable runnable) {
        postDelayed(runnable, 16);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{current=" + currentItem + ", count=" + getItemsCount() + "}";
    }
}
