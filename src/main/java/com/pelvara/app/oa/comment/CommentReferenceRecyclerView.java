/*
 * RecyclerView that reports a finger lifted over empty space, outside every child view, to an
 * OnTapNonItemListener.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 在非item区域抬起手指时通知listener的Recycler View.
 */
public class CommentReferenceRecyclerView extends RecyclerView {

    public interface OnTapNonItemListener {
        public void onTapNonItem();
    }

    private OnTapNonItemListener mOnTapNonItemListener;

    public CommentReferenceRecyclerView(Context context) {
        super(context);
    }

    public CommentReferenceRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentReferenceRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTapNonItemListener(OnTapNonItemListener listener) {
        this.mOnTapNonItemListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // On each ACTION_UP with no child under the touch point, the listener is called, and the
        // event still goes through normal dispatch. There is no null check, so the listener must
        // be set before the view receives touches.
        if(e.getAction() == MotionEvent.ACTION_UP) {
            View targetChildView = findChildViewUnder(e.getX(), e.getY());
            if (targetChildView == null) {
                mOnTapNonItemListener.onTapNonItem();
            }
        }
        return super.dispatchTouchEvent(e);
    }
}
