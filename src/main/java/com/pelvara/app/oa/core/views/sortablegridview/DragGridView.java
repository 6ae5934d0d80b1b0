/*
 * Turns a GridView into a grid whose items can be reordered by long-press and drag. A press on an
 * allowed item starts a timer; if the finger stays on the item, a runnable marks the item, copies
 * it into a bitmap and shows that bitmap as a semi-transparent floating window that follows the
 * finger. While dragging, onTouchEvent moves the floating image; when the finger is over another
 * allowed position, it calls the listener's onChange, and on the next pre-draw the cells in
 * between slide into place. Near the top or bottom scroll border, a repeating runnable asks the
 * ImageScrollListener to scroll, and the DragStateListener is told when dragging starts and stops.
 * The last marked position is kept between gestures so a later tap can clear its highlight.
 */
package com.pelvara.app.oa.core.views.sortablegridview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class DragGridView extends GridView {
    /**
     * Pixels per scroll step; mScrollRunnable reposts every 50 ms, so holding the image at an edge
     * scrolls about 100 px per second.
     */
    private static final int speed = 5;//移动速度
    private int screenHeight; //屏幕高度
    /**
     * Compared with getMaxValidPosition on every ACTION_DOWN; a different value means the item
     * count changed, so the remembered lastDragPosition is dropped.
     */
    private int itemCount;//上次记录的最大有效位置
    private boolean isChanged;//当前拖拽项是否进行了交换
    /**
     * Grid-local coordinates, overwritten on every move in dispatchTouchEvent before onTouchEvent
     * reads them.
     */
    private int mDownX; //按下或移动时的触摸坐标
    private int mDownY;
    private int moveX;//拖拽项的当前位置
    private int moveY;
    /**
     * -1 is the value pointToPosition returns when no item is under the point.
     */
    private int mDragPosition = -1;// 正在拖拽的position
    private View mDragItemView;// 正在拖拽的item
    /**
     * Default is 800 ms; setDragResponseMS changes it.
     */
    private long mDragResponseMS = 800;// 长按响应时间
    private boolean isDrag = false;//是否拖拽
    /**
     * False while a reorder animation runs; onSwapItem refuses new swaps until it is true again,
     * so positions do not shift mid-animation.
     */
    private boolean isAnimationEnd = true;
    /**
     * Saved visibility of the item's img_app_new view, restored when the mark on that item is
     * cleared.
     */
    private int newLabelVisibility = View.GONE;
    private PositionChangeListener positionListener;// 拖动排列顺序回调方法的接口
    private DragStateListener mDragStateListener;// 控制可否进行触屏滚动的接口

    private ImageScrollListener mImageScrollListener;// 控制拖拽时上下滚动的接口

    private Context mContext;

    /**
     * A listener is required: dispatchTouchEvent calls it on every ACTION_DOWN without a null
     * check.
     */
    public void setOnItemPositionChangeListener(PositionChangeListener listener) {
        positionListener = listener;
    }

    public void setDragStateListener(DragStateListener listener) {
        mDragStateListener = listener;
    }

    public void setOnImageScrollListener(ImageScrollListener listener) {
        mImageScrollListener = listener;
    }

    /**
     * When true, the item at getMaxValidPosition can be dragged and can be used as a drop target;
     * default false.
     */
    public void setLastItemDragable(boolean lastItemDragable) {
        this.lastItemDragable = lastItemDragable;
    }

    /**
     * Every change of isDrag goes through here so the DragStateListener never misses a start or
     * stop.
     */
    private void setDragable(boolean drag) {
        isDrag = drag;
        if (mDragStateListener != null)
            mDragStateListener.notifyDragStateChanged(isDrag);
    }

    /**
     * -1 means no item is marked; a value of 0 or more is the item whose option icon stays shown
     * after a long press; ACTION_UP sets -2, which fails every ">= 0" check and so also counts as
     * none.
     */
    private int lastDragPosition = -1;//上一次拖拽的位置
    private boolean lastItemDragable = false;
    /**
     * Color resource ids, applied with setBackgroundResource.
     */
    private int item_back_normal;
    private int item_back_clicked;
    // item移动到指定位置时的回调方法
    public interface PositionChangeListener {
        /**
         * Highest position taking part in dragging; a press beyond it makes dispatchTouchEvent
         * return false.
         */
        int getMaxValidPosition();

        /**
         * The grid moves no data itself; the animation on the next pre-draw assumes the children
         * already show the new order.
         */
        void onChange(int from, int to);

        /**
         * Called with -1 from onStopDrag, and only when at least one swap happened during the
         * drag.
         */
        void hideItem(int from);
    }

    public interface DragStateListener {
        //当正在拖拽时，禁止MyScrollView滑动
        void notifyDragStateChanged(boolean b);
    }

    public interface ImageScrollListener {
        //当长按由DragGridView产生的view到屏幕边缘时，
        //使MyScrollView自行滑动到最上或最下
        void onScroll(int distance);
    }

    /**
     * Every long-press, snapshot and scroll runnable is posted through this handler, so
     * removeCallbacks here cancels them.
     */
    private Handler mHandler = new Handler();

    // 长按后开始拖拽的runnable
    private Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only if neither an up, a cancel nor a move outside the item removed it within
            // mDragResponseMS.
            mVibrator.vibrate(50);
            setDragable(true);
            isChanged = false;
            // Remembers the pressed item so its mark can be cleared by a later tap even if no swap
            // happens.
            lastDragPosition = mDragPosition;
            mDragItemView.findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
            newLabelVisibility = mDragItemView.findViewById(R.id.img_app_new).getVisibility();
            mDragItemView.findViewById(R.id.img_app_new).setVisibility(View.INVISIBLE);
            mDragItemView.setBackgroundColor(mContext.getResources().getColor(R.color.office_app_clicked));
            // The snapshot is taken in a separate post after 5 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A reset or a finishing Activity during that short wait leaves nothing to
                    // snapshot.
                    if (mDragItemView == null ||
                            (mContext instanceof Activity && ((Activity) mContext).isFinishing()))
                        return;
                    mDragItemView.buildDrawingCache();
                    // createBitmap copies the cache so the bitmap survives destroyDrawingCache on
                    // the next line.
                    mDragBitmap = Bitmap.createBitmap(mDragItemView.getDrawingCache());
                    mDragItemView.destroyDrawingCache();
                    // Only the floating copy is seen while dragging; onSwapItem and onStopDrag
                    // make the cell visible again.
                    mDragItemView.setVisibility(View.INVISIBLE);// 隐藏该item
                    creatDragImageView(mDragBitmap, mDownX, mDownY);
                }
            }, 5);

        }
    };
    private int mStatusHeight;
    private int mNumColumns;

    // 移动ImageView到边缘时使屏幕向上或向下滚动的runnable
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // This local shadows the class constant and holds the step sent to the listener.
            int speed = 0;
            // mPoint2ScreenTop is the raw finger y. Above the down border it scrolls up by 5 and
            // reposts; below the up border it scrolls down by 5 and reposts; in between it stops
            // reposting and still reports 0.
            if (mPoint2ScreenTop < mDownScrollBorder) {
                speed = -DragGridView.speed;
                mHandler.postDelayed(mScrollRunnable, 50);
            } else if (mPoint2ScreenTop > mUpScrollBorder) {
                speed = DragGridView.speed;
                mHandler.postDelayed(mScrollRunnable, 50);
            } else {
                speed = 0;
                mHandler.removeCallbacks(mScrollRunnable);
            }
            if (mImageScrollListener != null)
                mImageScrollListener.onScroll(speed);

        }
    };

    // 表示该视图相对于屏幕的距离
    private int mOffset2WindowTop;
    /**
     * Screen offset of the grid (raw minus local coordinate); refreshed on every drag move so it
     * follows scrolling of the enclosing view.
     */
    private int mOffset2WindowLeft;

    // 表示该视图相对于item视图的距离
    private int mPoint2ItemTop;
    /**
     * Where the finger grips the item, so the floating image stays under the finger at the same
     * spot.
     */
    private int mPoint2ItemLeft;

    /**
     * Raw screen y of the finger, set on down and on every drag move, read by mScrollRunnable.
     */
    private float mPoint2ScreenTop;

    /**
     * Set on ACTION_DOWN. Example: grip 80 px below item top, item height 200, status bar 60,
     * screen 1920: down border 80+50+60=190, up border 80-250+1920=1750, so scrolling happens
     * above y 190 or below y 1750.
     */
    private int mDownScrollBorder;
    private int mUpScrollBorder;

    private boolean isNumColumnsSet = false;

    // 拖动时产生的ImageView
    private ImageView mDragImageView;

    //窗口管理类
    private WindowManager mWindowManager;
    // 窗口管理类的参数
    private WindowManager.LayoutParams mWindowLayoutParams;

    // 被拖拽的item的图像
    private Bitmap mDragBitmap;
    // 震动时的类
    private Vibrator mVibrator;


    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context is cast to Activity here, so any other context throws ClassCastException.
        mWindowManager = ((Activity) context).getWindowManager();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Subtracted from the floating window's y and added to the top scroll border.
        mStatusHeight = AndroidUtils.getStatusBarHeight(context);
        mContext = context;
        item_back_normal = R.color.color_white;
        item_back_clicked = R.color.office_app_clicked;


        if (!isNumColumnsSet){
            mNumColumns = AUTO_FIT;
        }
    }

    /**
     * Keeps a copy of the column count because animateReorder needs it to know where rows wrap.
     */
    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        isNumColumnsSet = true;
        mNumColumns = numColumns;
    }

    public void setDragResponseMS(long dragResponseMS) {
        this.mDragResponseMS = dragResponseMS;
    }

    /**
     * Arms the long press and clears a marked item before children or onTouchEvent see the event;
     * returning true without calling super consumes the event, so the grid's own click handling
     * does not run.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 截取屏幕尺寸
                try {
                    // Screen height is read again on each press for mUpScrollBorder; a failure is
                    // only logged and the previous value is kept.
                    DisplayMetrics dm = new DisplayMetrics();
                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    screenHeight = dm.heightPixels;
                } catch (Exception e) {
                    Logger.error("DragGridView", e.toString());
                }

                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();


                mPoint2ScreenTop = ev.getRawY();
                // itemCount of 0 means no press has been recorded yet.
                if (itemCount != 0 && itemCount != positionListener.getMaxValidPosition()) {
                    lastDragPosition = -1;
                }
                itemCount = positionListener.getMaxValidPosition();
                // 根据按下的X,Y坐标获取所点击item的position
                mDragPosition = pointToPosition(mDownX, mDownY);
                // A press past the valid range clears any mark and returns false, so the rest of
                // this gesture is not delivered here. -1 is not greater than the maximum and falls
                // through to the next check.
                if (mDragPosition > positionListener.getMaxValidPosition()) {
                    if (lastDragPosition >= 0) {
                        // Subtracting the first visible position turns an adapter position into a
                        // child index.
                        View lastView = getChildAt(lastDragPosition - getFirstVisiblePosition());
                        lastView.findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                        lastView.findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                        lastView.setBackgroundResource(item_back_normal);
                        lastDragPosition = -1;
                    }
                    return false;
                }
                // 根据position获取该item所对应的View
                mDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
                // Null when the press hit no item.
                if (mDragItemView != null) {
                    mDragItemView.setBackgroundResource(item_back_clicked);
                    newLabelVisibility = mDragItemView.findViewById(R.id.img_app_new).getVisibility();
                }
                // 所点位置无效或为不可拖拽的最后一项时不启动长按,
                // 否则启动mLongClickRunnable,开始计时
                if (mDragPosition == -1 || (mDragPosition == positionListener.getMaxValidPosition() && !lastItemDragable)) {
                    if (lastDragPosition >= 0) {
                        View lastView = getChildAt(lastDragPosition - getFirstVisiblePosition());
                        lastView.findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                        lastView.findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                        lastView.setBackgroundResource(item_back_normal);
                        lastDragPosition = -1;
                        return true;
                    }
                    return super.dispatchTouchEvent(ev);

                } else
                    mHandler.postDelayed(mLongClickRunnable, mDragResponseMS);

                // 计算所点击的item距离该item上边沿距离，用于绘制时使手指在该item上的位置固定
                mPoint2ItemTop = mDownY - mDragItemView.getTop();
                mPoint2ItemLeft = mDownX - mDragItemView.getLeft();

                // 计算该GridView距离屏幕顶部的高度
                mOffset2WindowTop = (int) (ev.getRawY() - mDownY);

                // 计算该GridView距离屏幕左边的距离
                mOffset2WindowLeft = (int) (ev.getRawX() - mDownX);

                mDownScrollBorder = mPoint2ItemTop + mDragItemView.getHeight() / 4 + mStatusHeight;
                mUpScrollBorder = mPoint2ItemTop - mDragItemView.getHeight() * 5 / 4 + screenHeight;

                Logger.debug("wwwwwwww", "last: " + lastDragPosition + " now: " + mDragPosition + " firstVisiablePostion: " + getFirstVisiblePosition());

                // Pressing a different item while one is marked clears the old mark and consumes
                // the down. The long-press timer is already posted, so holding still still starts
                // a drag on the new item.
                if (lastDragPosition >= 0 && lastDragPosition != mDragPosition) {
                    View lastView = getChildAt(lastDragPosition - getFirstVisiblePosition());
                    lastView.findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                    lastView.findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                    lastView.setBackgroundResource(item_back_normal);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                // 移动时候判断按下的项上的坐标，滑动出该item，取消该item的长按
                if (!isTouchInItem(mDragItemView, mDownX, mDownY)) {
                    mHandler.removeCallbacks(mLongClickRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // 取消长按
                mHandler.removeCallbacks(mLongClickRunnable);

                // 取消自动滑动屏幕
                mHandler.removeCallbacks(mScrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
                // 取消长按
                mHandler.removeCallbacks(mLongClickRunnable);

                // 取消自动滑动屏幕
                mHandler.removeCallbacks(mScrollRunnable);

                // Ends a press that cleared another item's mark: -2 disables the later checks, and
                // the event is consumed so no click fires.
                if (lastDragPosition >= 0 && lastDragPosition != mDragPosition) {
                    lastDragPosition = -2;
                    mDragItemView.setBackgroundResource(item_back_normal);
                    return true;
                }


                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * During a drag (flag set and floating image present), every event is consumed here: moves
     * follow the finger, up or cancel end the drag. Otherwise an up on the still-marked item
     * clears its mark and is consumed; other events go to GridView, and up or cancel also remove
     * the pressed background.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDrag && mDragImageView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    setDragable(false);
                    onStopDrag();
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:

                    moveX = (int) event.getX();
                    moveY = (int) event.getY();
                    // 拖动item
                    mPoint2ScreenTop = event.getRawY();
                    // mDownX and mDownY were already set from this same move in
                    // dispatchTouchEvent, so raw minus local gives the grid's current screen
                    // offset.
                    mOffset2WindowTop = (int) (event.getRawY() - mDownY);
                    mOffset2WindowLeft = (int) (event.getRawX() - mDownX);
                    onDragItem(moveX, moveY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onStopDrag();
                    setDragable(false);
                    break;
                default:
                    break;
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP && lastDragPosition >= 0 && mDragPosition == lastDragPosition &&
                    getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.option_icon).getVisibility() == View.VISIBLE) {
                getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                getChildAt(lastDragPosition - getFirstVisiblePosition()).setBackgroundResource(item_back_normal);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                if (mDragItemView != null)
                    mDragItemView.setBackgroundResource(item_back_normal);
                return super.onTouchEvent(event);
            } else
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Public cleanup that clears the mark on the last pressed item and ends any drag; it does
     * nothing if no item was pressed.
     */
    public void reset() {
        if (mDragItemView != null) {
            mDragItemView.findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
            mDragItemView.findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
            mDragItemView.setBackgroundResource(item_back_normal);
            lastDragPosition = -1;
            setDragable(false);
            onStopDrag();

        }
    }

    // 拖动item
    private void onDragItem(int moveX, int moveY) {
        // Example: finger at local x 300, grip 40 px into the item, grid at screen x 0 gives a
        // window x of 260.
        mWindowLayoutParams.x = moveX - mPoint2ItemLeft + mOffset2WindowLeft;
        mWindowLayoutParams.y = moveY - mPoint2ItemTop + mOffset2WindowTop - mStatusHeight;
        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // 更新镜像的位置
        onSwapItem(moveX, moveY);

        // The scroll runnable is restarted on every move so it re-checks the border with the new
        // finger y.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.post(mScrollRunnable);
    }

    // 交换item,并且控制item之间的显示与隐藏效果
    private void onSwapItem(int moveX, int moveY) {
        // 获取我们手指移动到的那个item的position
        final int tempPosition = pointToPosition(moveX, moveY);
        // A swap needs all of these: a different position, an allowed position that is not a
        // non-draggable last item, and no animation running.
        Logger.info("animation", "position=" + tempPosition);
        // 假如tempPosition 改变了并且tempPosition不等于-1,则进行交换
        if (tempPosition != mDragPosition &&
                tempPosition <= positionListener.getMaxValidPosition()
                && tempPosition != -1 && (tempPosition != positionListener.getMaxValidPosition() || lastItemDragable) && isAnimationEnd) {
            final int position = tempPosition;
            // After a real move, the old mark no longer applies, so no item stays marked.
            lastDragPosition = -1;
            // 恢复原拖拽位置上的View的显示
            getChildAt(mDragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
            if (positionListener != null)
                positionListener.onChange(mDragPosition, position);

            isChanged = true;

            getChildAt(mDragPosition - getFirstVisiblePosition()).setBackgroundResource(item_back_normal);
            final ViewTreeObserver observer = getViewTreeObserver();

            // Runs once, at the first pre-draw after onChange, and then removes itself; at that
            // point the children sit at their new slots, so animateReorder can offset them back.
            // mDragPosition is only advanced here.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    observer.removeOnPreDrawListener(this);

                    animateReorder(mDragPosition, position);
                    mDragPosition = position;
                    return true;
                }
            });
        }
    }

    /**
     * Callers always end at 0, so the view slides from its offset back to its laid-out slot.
     */
    private AnimatorSet createTranslationAnimations(View view,
                                                    float startX, float endX, float startY, float endY) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX",
                startX, endX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY",
                startY, endY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        return animSetXY;

    }


    /**
     * Each cell between the old and new positions now holds the item that was one slot away, so it
     * starts at that slot and animates to 0. Example with 4 columns, drag from 1 to 5: positions 1
     * and 2 start one width to the right; position 3 (row end) starts 3 widths left and one height
     * down; position 4 starts one width right.
     */
    private void animateReorder(int oldPosition, int newPosition) {
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if ((pos + 1) % mNumColumns == 0) {
                    resultList.add(createTranslationAnimations(view,
                            -view.getWidth() * (mNumColumns - 1), 0, view.getHeight(), 0));
                } else {
                    resultList.add(createTranslationAnimations(view,
                            view.getWidth(), 0, 0, 0));
                }
            }
        } else {
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                // For the non-negative positions used here, this equals pos % mNumColumns; a cell
                // in the first column came from the end of the row above.
                if ((pos + mNumColumns) % mNumColumns == 0) {
                    resultList.add(createTranslationAnimations(view,
                            view.getWidth() * (mNumColumns - 1), 0, -view.getHeight(), 0));
                } else {
                    resultList.add(createTranslationAnimations(view,
                            -view.getWidth(), 0, 0, 0));
                }
            }
        }
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        // During these 300 ms, isAnimationEnd blocks further swaps.
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimationEnd = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationEnd = true;
            }
        });
        resultSet.start();
    }

    // 停止拖拽
    private void onStopDrag() {

        Logger.debug("qqqqqqqqq", "onStopDrag...");
        // The cell at the final drag position is shown; it is null if scrolled out of view, which
        // is only logged.
        View view = getChildAt(mDragPosition - getFirstVisiblePosition());

        if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            Logger.debug("qqqqqqqq", "view == null");
        }
        if (isChanged) { // 执行过position改动后通知隐藏项
            positionListener.hideItem(-1);
        }
        removeDragImage();
    }

    // 从界面上面移除拖动镜像
    private void removeDragImage() {
        // The null check makes repeated calls from reset and onStopDrag harmless.
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    // 是否点击在GridView的item上面
    private boolean isTouchInItem(View dragView, int x, int y) {
        // Bounds are inclusive on all sides; a null view counts as outside.
        if (dragView != null) {
            int leftOffset = dragView.getLeft();
            int topOffset = dragView.getTop();
            return x >= leftOffset && x <= leftOffset + dragView.getWidth() && y >= topOffset && y <= topOffset + dragView.getHeight();
        }


        return false;
    }

    /**
     * 准备拖动，初始化拖动项的图像
     */
    public void creatDragImageView(Bitmap bm, int x, int y) {

        // Same placement formula as onDragItem, so the image first appears exactly where later
        // moves will put it.
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSPARENT; // 图片之外的其他地方透明
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowLayoutParams.x = x - mPoint2ItemLeft + mOffset2WindowLeft;
        mWindowLayoutParams.y = y - mPoint2ItemTop + mOffset2WindowTop - mStatusHeight;

        mWindowLayoutParams.alpha = 0.55f; // 透明度
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so the touch stream keeps going to the grid rather than
        // to the floating window.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bm);
        mDragImageView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
        mDragImageView.measure(0, 0);
    }

    /**
     * API 16以下将列数固定为4；
     * 列数为AUTO_FIT时，根据可用宽度、列宽和水平间距自行计算实际列数，
     * 供拖拽时的动画使用。
     */

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mNumColumns = 4;
        } else if (mNumColumns == AUTO_FIT) {

            int columnWidth = getColumnWidth();
            int requestedHorizontalSpacing = getHorizontalSpacing();

            if (columnWidth > 0) {
                int numFittingColumns = 1;
                int widthSize = Math.max(View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), 0);


                int fittingColumns = widthSize / columnWidth;
                if (fittingColumns > 0) {
                    // Simple hack to deal with issue where the width of the GridView wraps the columns
                    // exactly and nudges the next item into the extra space. In that case, we prevent
                    // the last item from being pushed to the next row.
                    while (fittingColumns != 1 && (fittingColumns * columnWidth + (fittingColumns - 1) * requestedHorizontalSpacing > widthSize)) {
                        fittingColumns--;
                    }
                    numFittingColumns = fittingColumns;
                }

                mNumColumns = numFittingColumns;
            } else {
                mNumColumns = 4;
            }
        }
        // Measuring the height AT_MOST a huge size makes the grid measure every row, so it takes
        // its full height inside the scroll view instead of scrolling itself; the shift keeps the
        // size clear of the mode bits.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        View.MeasureSpec.AT_MOST));
    }

}
