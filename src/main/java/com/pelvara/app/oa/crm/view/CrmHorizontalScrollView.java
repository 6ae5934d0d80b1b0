/*
 * Horizontal scroll view that turns a touch that never moves past the touch slop into a click on
 * itself. ACTION_DOWN records one pointer's id and x and clears the drag flag. ACTION_MOVE sets
 * the flag once that pointer is farther than the slop from the down point. ACTION_UP calls
 * performClick in place of the normal handling when no drag happened.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class CrmHorizontalScrollView extends HorizontalScrollView {

    /**
     * Cleared on every ACTION_DOWN and set at most once per gesture.
     */
    private boolean mHasDragged=false;
    private int mLastMotionX;
    /**
     * -1 until the first ACTION_DOWN.
     */
    private int mActivePointerId = -1;
    private int mTouchSlop;
    public CrmHorizontalScrollView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CrmHorizontalScrollView(Context context, AttributeSet attrs){
        super(context,attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // The mask strips the pointer-index bits, so secondary pointer down and up events match no
        // case and go straight to super.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mHasDragged = false;
                mLastMotionX = (int) ev.getX();
                mActivePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                final int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                // If the tracked pointer is missing from this event, the move is not counted; the
                // break still passes it to super below.
                if(activePointerIndex==-1){
                    break;
                }
                final int x = (int) ev.getX(activePointerIndex);
                // Measured from the down point, because mLastMotionX is not updated on moves. With
                // a slop of 16 px, a down at x=100 and a move to x=120 give deltaX = -20, and
                // |-20| > 16 marks a drag.
                int deltaX = mLastMotionX - x;
                if (!mHasDragged && Math.abs(deltaX) > mTouchSlop) {
                    mHasDragged=true;
                }
                // The move goes to the scroll logic here and returns, so each move reaches the
                // parent once.
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP: {
                // A tap returns performClick's result and skips super's up handling; a drag ends
                // through super.
                if(!mHasDragged){
                    return performClick();
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
