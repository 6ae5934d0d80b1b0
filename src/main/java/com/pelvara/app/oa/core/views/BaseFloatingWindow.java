/*
 * Shows a caller-supplied view as a draggable overlay window and reports drag start, drag end and
 * taps to a FloatingWindowListener. attach must run before show. attach stores the view, makes
 * this object its touch listener and builds the layout parameters that show, hide and
 * updatePosition use. onTouch moves the window while the finger moves and decides on release
 * whether the gesture was a drag or a click. The showing flag stops the view from being added or
 * removed twice.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public abstract class BaseFloatingWindow implements OnTouchListener {

    public interface FloatingWindowListener {
        public void onDragStart();
        public void onDragEnd();
        public void onClick(View v);
    }

    /**
     * Read once in the constructor and subtracted from every raw Y, so the raw Y values here are
     * measured from below the status bar.
     */
    private int statusBarHeight;
    private Context context;
    private float startX;
    private float startY;
    private float rawStartX;
    private float rawStartY;
    private float moveX;
    private float moveY;
    private float rawX;
    private float rawY;
    /**
     * Where the finger touched the view at ACTION_DOWN. updatePosition subtracts it so the touched
     * spot stays under the finger.
     */
    private float touchDownX;
    private float touchDownY;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private View floatView;
    private FloatingWindowListener listener;
    private boolean showing;

    public BaseFloatingWindow(Context context) {
        super();
        this.context = context.getApplicationContext();
        this.statusBarHeight = AndroidUtils.getStatusBarHeight(this.context);
    }

    public void attach(View windowView, final int x, final int y) {
        if (windowView == null) {
            return;
        }
        this.floatView = windowView;
        this.floatView.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        this.floatView.setOnTouchListener(this);
        this.floatView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }

        });
        //初始化windowManager
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input stays with the app underneath. Not touch-modal, so touches
        // outside the floating view go to other windows.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取相对view的坐标
                touchDownX = startX = event.getX();
                touchDownY = startY = event.getY();
                //获取相对屏幕的坐标
                rawX = rawStartX = event.getRawX();
                rawY = rawStartY = event.getRawY() - statusBarHeight;
                // rawX was just assigned from getRawX(), so this test is false and the else branch
                // runs. onDragStart therefore fires on every ACTION_DOWN.
                if (rawX != event.getRawX() && rawY != event.getRawY()) {
                    //产生位移了
                } else {
                    //和开始一样没移动
                    if (listener != null) {
                        listener.onDragStart();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //相对view的坐标
                moveX = event.getX();
                moveY = event.getY();
                //相对屏幕的位移坐标
                rawX = event.getRawX();
                rawY = event.getRawY() - statusBarHeight;
                //大于3像素认为用户发生了滑动
                if (Math.abs(startX-moveX)>3 || Math.abs(startY-moveY)>3) {
                    Logger.log("BaseFloatingWindow", "移动");
                    //更新窗户的位置
                    updatePosition();
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onDragEnd();
                }
                //移动距离大于5像素时消费该事件
                if (Math.abs(rawStartX-event.getRawX())>5 || Math.abs(rawStartY-(event.getRawY()-statusBarHeight))>5) {
                    return true;
                }
                return false;
        }
        return false;
    }

    private void updatePosition() {
        // Example: touched at view-local (20, 10) and screen (300, 500) with a 60 px status bar.
        // rawY is 440, so the window moves to x 280, y 430.
        layoutParams.x = (int) (rawX - touchDownX);
        layoutParams.y = (int) (rawY - touchDownY);
        if (floatView != null && windowManager != null) {
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    public void show() {
        Logger.log("BaseFloatingWindow", "开启悬浮窗");
        // Returns quietly when already showing or before attach has run, since WindowManager
        // rejects adding the same view twice.
        if (showing || windowManager == null || floatView == null || layoutParams == null) {
            return;
        }
        windowManager.addView(floatView, layoutParams);
        showing = true;
    }

    public void hide() {
        Logger.log("BaseFloatingWindow", "关闭悬浮窗");
        if (!showing || windowManager == null || floatView == null) {
            return;
        }
        windowManager.removeView(floatView);
        showing = false;
    }

    public void setListener(FloatingWindowListener listener) {
        this.listener = listener;
    }

}
