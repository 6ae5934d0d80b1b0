/*
 * Static display helpers: scaling a bitmap to an exact size, converting dp to pixels, reading the
 * screen size and status bar height, and hiding the soft keyboard. The methods share no state and
 * can be called in any order.
 */
package com.pelvara.design.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * @description: 工具
 */
public class DisplayUtils {
    /**
     * 缩放图片
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Float division keeps fractional factors: a 200×100 bitmap scaled to 100×100 gets factors
        // of 0.5 and 1.0.
        float scaleWidth = w / width;
        float scaleHeight = h / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, matrix, true);
        // createBitmap 可能直接返回原图，此时不能回收
        if (newBitmap != bitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * dp to px
     * @param context
     * @param dpValue
     * @return
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕的宽度
     * @param context
     * @return
     */
    public static float getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取屏幕的高度
     * @param context
     * @return
     */
    public static float getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 通过反射读取系统状态栏高度，失败时返回 0
     */
    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        Class<?> class_ = null;
        int temp = 0;
        try {
            // Reads the framework's internal resource id for status_bar_height by reflection and
            // then resolves it to pixels; any exception along the way leaves the result at 0.
            class_ = Class.forName("com.android.internal.R$dimen");

            Object obj = class_.newInstance();
            Field field = class_.getField("status_bar_height");
            temp = Integer.parseInt(field.get(obj).toString());
            statusHeight = context.getResources().getDimensionPixelSize(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 关闭键盘
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        // getCurrentFocus may return null, and the overload below then does nothing.
        DisplayUtils.hideKeyboard(activity, activity.getCurrentFocus());
    }

    /**
     * 关闭键盘
     * @param view 能弹出键盘的view
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
