package com.pelvara.design;

import android.app.Activity;

/**
 * Window style shared by the full-screen design screens.
 */
public class DesignHelper {

    /**
     * Lets the content view draw under the status bar, which is left fully transparent. Call it
     * after setContentView, because the content view's fitsSystemWindows is cleared.
     */
    public static void applyStyle(Activity activity) {
        StatusBarUtil.setStatusBarTransparent(activity, true);
    }
}
