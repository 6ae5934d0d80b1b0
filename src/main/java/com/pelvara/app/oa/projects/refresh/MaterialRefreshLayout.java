/*
 * Wraps one scrollable content view and turns vertical drags at its edges into refresh or
 * load-more requests. onInterceptTouchEvent watches for a drag past the touch slop toward an edge
 * the content can no longer scroll to, then claims the gesture. onTouchEvent measures the total
 * distance at release and, past the trigger distance, starts the matching action. refreshing and
 * loadingMore block new gestures and each other until the owner calls the finish method, which
 * also hides the progress circle. No view follows the finger during the drag; only the release
 * distance counts.
 */
package com.pelvara.app.oa.projects.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 包住一个可滚动的内容 View：内容在顶部时下拉超过一段距离松手即刷新；开启加载更多时，内容到底后上拉超过一段距离
 * 松手即加载更多。刷新或加载期间显示进度圈，直到 finishRefresh / finishRefreshLoadMore。
 */
public class MaterialRefreshLayout extends FrameLayout {

    /**
     * Release distance in dp; at density 3 it becomes 192 px.
     */
    private static final int TRIGGER_DP = 64;

    private OnMaterialRefreshListener listener;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    private boolean loadMoreEnabled;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean pulling;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerProgress = createProgress(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footerProgress = createProgress(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar createProgress(int gravity) {
        ProgressBar progressBar = new ProgressBar(getContext());
        // A 36 dp square with a margin of a third of that, e.g. 72 px and 24 px at density 2.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size, gravity);
        lp.topMargin = lp.bottomMargin = size / 3;
        progressBar.setVisibility(GONE);
        addView(progressBar, lp);
        return progressBar;
    }

    public void setMaterialRefreshListener(OnMaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * 不经下拉直接开始刷新
     */
    public void autoRefresh() {
        startRefresh();
    }

    public void finishRefresh() {
        // Until this is called after the refresh work, onInterceptTouchEvent defers to super and
        // every new pull is ignored.
        refreshing = false;
        if (headerProgress != null) {
            headerProgress.setVisibility(GONE);
        }
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        if (footerProgress != null) {
            footerProgress.setVisibility(GONE);
        }
    }

    private void startRefresh() {
        // Refuses while either action runs, so autoRefresh during a load-more does nothing.
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        if (headerProgress != null) {
            headerProgress.setVisibility(VISIBLE);
            headerProgress.bringToFront();
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (refreshing || loadingMore || !loadMoreEnabled) {
            return;
        }
        loadingMore = true;
        if (footerProgress != null) {
            footerProgress.setVisibility(VISIBLE);
            footerProgress.bringToFront();
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private View getContentView() {
        // The content is the first child that is not a progress bar; with none, the edge checks
        // below report that the content cannot scroll.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerProgress && child != footerProgress) {
                return child;
            }
        }
        return null;
    }

    private boolean canContentScrollUp() {
        View content = getContentView();
        return content != null && content.canScrollVertically(-1);
    }

    private boolean canContentScrollDown() {
        View content = getContentView();
        return content != null && content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Start point for both the slop test here and the release distance in
                // onTouchEvent.
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Positive dy is a downward pull, which counts only when the content is already at
                // its top; negative dy needs load-more enabled and the content at its bottom.
                if (dy > touchSlop && !canContentScrollUp()) {
                    pulling = true;
                } else if (dy < -touchSlop && loadMoreEnabled && !canContentScrollDown()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Once pulling, the gesture is taken from the content and the rest of it arrives at
        // onTouchEvent.
        return pulling || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                pulling = false;
                // A pull between the slop and the trigger distance does nothing: at density 3,
                // releasing 150 px below the start is too short, while 200 px starts a refresh.
                if (dy >= triggerDistance) {
                    startRefresh();
                } else if (dy <= -triggerDistance) {
                    startLoadMore();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return true;
            default:
                return true;
        }
    }
}
