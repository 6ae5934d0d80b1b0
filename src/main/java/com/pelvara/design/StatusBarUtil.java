/*
 * Colors or clears the status bar from API 19 on and does nothing below it. From API 21 it sets
 * the window's own bar color and flags. On API 19 and 20 it fakes a colored bar with a View of
 * status bar height inserted at index 0 of the decor view, pushing the layout root down by a top
 * margin of the same height. A Boolean tag on the decor view records that View, so
 * setStatusBarColor reuses it and setStatusBarTransparent removes it and takes the margin back.
 */
package com.pelvara.design;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * StatusBar显示和隐藏
 */
public class StatusBarUtil {

    private static final int transparentColor = Color.parseColor("#00000000");

	/**
	 * 改变statusBar的颜色
	 */
	public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {   // KITKAT (19)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {    // LOLLIPOP (21)
                // Added for API 19 and cleared again here, because from API 21 the window's bar
                // color only shows with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent
                // flag cleared.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusColor);
                View mContentView = contentView.getChildAt(0);
                if (mContentView != null) {
                    ViewCompat.setFitsSystemWindows(mContentView, true);
                }
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();

                // Only a Boolean true tag counts as the View being in place; any other tag takes
                // the insertion branch.
                if (decorView.getTag() != null && (decorView.getTag() instanceof Boolean) && (Boolean) decorView.getTag()) {
                    // 如果 statusBarView 已经设置 直接更改它的背景即可，避免多次添加 View
                    View statusBarView = decorView.getChildAt(0);
                    if (statusBarView != null) {
                        statusBarView.setBackgroundColor(statusColor);
                    }
                } else {
                    // Zero when the framework dimension is missing, so the inserted View has no
                    // height and the margin does not move.
                    int statusBarHeight = getStatusBarHeight(activity);

                    View mContentView = contentView.getChildAt(0);
                    if (mContentView != null) {
                        ViewCompat.setFitsSystemWindows(mContentView, false);

                        //给statusBar留出位置
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
                        // Needs FrameLayout.LayoutParams on the root, else the cast above fails.
                        // Each pass through this branch adds one bar height, e.g. 0 becomes 75
                        // with a 75 px bar.
                        params.topMargin += statusBarHeight;
                        mContentView.setLayoutParams(params);
                    }

                    View statusBarView = new View(activity);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                    lp.gravity = Gravity.TOP;
                    statusBarView.setLayoutParams(lp);
                    statusBarView.setBackgroundColor(statusColor);
                    // Both methods later read or remove decorView.getChildAt(0), relying on this
                    // index.
                    decorView.addView(statusBarView, 0);

                    decorView.setTag(true);
                }
            }
        }
	}

    public static void resetStatusBar(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    /**
     * Undoes setStatusBarColor's layout changes. From API 21, fullScreen clears the translucent
     * flag and makes the bar transparent; otherwise the translucent flag stays and the color comes
     * from darkenColor.
     */
    public static void setStatusBarTransparent(Activity activity, boolean fullScreen) {
        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View mContentView = contentView.getChildAt(0);
        if (mContentView != null) {
            ViewCompat.setFitsSystemWindows(mContentView, false);
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)){   // KITKAT (19)
            int statusBarHeight = getStatusBarHeight(activity);

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {    // LOLLIPOP (21)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (fullScreen) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(transparentColor);
                } else {
                    window.setStatusBarColor(darkenColor(transparentColor, 112));
                }

                if (mContentView != null) {
                    ViewCompat.requestApplyInsets(mContentView);
                }
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();

                if (decorView.getTag() != null && (decorView.getTag() instanceof Boolean) && (Boolean) decorView.getTag()) {
                    decorView.removeView(decorView.getChildAt(0));
                    View view = contentView.getChildAt(0);
                    if (view != null) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                        // Subtracts only when the margin can absorb it: 75 with a 75 px bar
                        // becomes 0, while 40 is left unchanged.
                        if (params != null && params.topMargin >= statusBarHeight) {
                            params.topMargin -= statusBarHeight;
                            view.setLayoutParams(params);
                        }
                    }

                    decorView.setTag(false);
                }
            }
        }
    }

	/**
	 * 获取statusBar高度
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// getIdentifier returns 0 when the framework has no such dimension, leaving the result 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelOffset(resourceId);
		}
		return result;
	}

	/**
	 * 对某颜色进行加深
	 */
	private static int darkenColor(int color, int darkenAlpha) {
		// Scales each RGB channel by 1 - darkenAlpha/255 with rounding and forces full alpha,
		// ignoring the input's. E.g. channel 128 with darkenAlpha 112: 128 × 0.561 + 0.5 = 72.3,
		// which truncates to 72.
		float percentage =  1F - ((float) darkenAlpha) / 255F;
		int alpha = 0xff;
		int red = (int) (((color >> 16) & 0xff) * percentage + 0.5);
		int green = (int) (((color >> 8) & 0xff) * percentage + 0.5);
		int blue = (int) (((color >> 0) & 0xff) * percentage + 0.5);

		return alpha << 24 | red << 16 | green << 8 | blue;
	}
}
