/*
 * A WebView that takes the touch stream from its scrolling parent when a finger goes down and
 * hands it back on release, or when a single-finger scroll hits a vertical edge. The page scrolls
 * first and the outer container takes over at the page's end. isMultiPointer records whether
 * another pointer is down, so that the edge hand-back is skipped during multi-touch gestures such
 * as pinch zoom.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * ScrollView中可以完美响应事件的WebView
 */
public class WebViewInSV extends WebView {
    private boolean isMultiPointer = false;

    public WebViewInSV(Context context) {
        super(context);
    }

    public WebViewInSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewInSV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from intercepting the rest of this gesture, so moves reach the
                // WebView.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // ACTION_UP clears the flag and falls through to give interception back to the parent.
            case MotionEvent.ACTION_UP:
                isMultiPointer = false;
            case MotionEvent.ACTION_OUTSIDE:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                isMultiPointer = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiPointer = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isMultiPointer = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private String getAction(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                return "action_down";
            case MotionEvent.ACTION_MOVE:
                return "action_move";
            case MotionEvent.ACTION_UP:
                return "action_up";
            case MotionEvent.ACTION_POINTER_DOWN:
                return "action_pointer_down";
            case MotionEvent.ACTION_POINTER_UP:
                return "action_pointer_up";
            case MotionEvent.ACTION_CANCEL:
                return "action_cancel";
            case MotionEvent.ACTION_SCROLL:
                return "action_scroll";
            default:
                return "action_**";
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY is true when the requested vertical scroll went past the content edge, so the
        // parent can take over the drag.
        if (!isMultiPointer && clampedY) {       //当单点触摸手指滑动到WebView边界时
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }
}
