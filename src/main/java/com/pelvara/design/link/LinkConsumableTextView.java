/*
 * TextView that claims a touch only while its LinkTouchMovementMethod holds a pressed link, so
 * touches elsewhere return false and reach the parent's own click handling.
 */
package com.pelvara.design.link;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 这里很有必要知道ViewGroup的事件传递处理流程
 * 后面只是大部分的猜测，还是先了解为什么需要这个类
 * 执行顺序
 * 1.dispatchTouchEvent
 * 2.onInterceptTouchEvent->判断是否执行OnTouchListener的onTOuch
 * 3.onTouch
 * 4.onTouchEvent->执行OnTouchEvent的onclick或者OnLongClick,(ontouch中return true,或者再OnTouchEvent中return true )
 */
public class LinkConsumableTextView extends TextView {
    public LinkConsumableTextView(Context context) {
        super(context);
    }

    public LinkConsumableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkConsumableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* 此方法返回false，摧毁了ViewGroup对View的touch事件的分发过程:
     * 在ViewGroup 对其包含的所有View 进行循环时，_不会_向它们分发touch事件。
     * 这样就保证了在处理事件时使用的是当前的LinkConsumableTextView。
     * */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    /**
     * 只有按下了链接时才消费事件，其余事件继续向上传递    可参考View.onTouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the movement method has processed this event and updated its pressed
        // span before it is checked; super's return value is ignored.
        super.onTouchEvent(event);
        MovementMethod movementMethod = getMovementMethod();
        if (movementMethod instanceof LinkTouchMovementMethod) {
            // The pressed span is replaced only on the next ACTION_DOWN, so the ACTION_UP that
            // ends a link tap is also reported as consumed.
            if (((LinkTouchMovementMethod) movementMethod).getPressedSpan() != null) {
                return true;
            }
        }
        return false;
    }
}
