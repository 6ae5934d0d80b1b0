/*
 * A GridView measured to the full height of all its rows that drops move events, so it does not
 * scroll itself; a touch landing where no item is can be handed to an optional listener that
 * decides whether it is consumed.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        /**
         * 触摸到空白处产生的回调
         *
         * @return true 消费事件 false 不做处理
         */
        boolean onBlankTouch();
    }

    /**
     * 布局不容纳，所以置换高度
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can carry (its top two bits hold the mode,
        // hence the shift) lets GridView size itself to all its rows instead of a parent's limit,
        // which suits placing it inside a scrolling container.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    OnTouchBlankPositionListener mTouchBlankPosListener;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every ACTION_MOVE is swallowed here before children or onTouchEvent see it, so dragging
        // never scrolls the grid.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        int motionPosition = pointToPosition(x, y);

        // With no listener a blank touch returns false, so the grid does not consume it and the
        // event goes back to the parent.
        if (motionPosition == INVALID_POSITION) {
            if (mTouchBlankPosListener != null) {
                return mTouchBlankPosListener.onBlankTouch();
            }
            return false;
        }
        return super.onTouchEvent(event);
    }
}
