/*
 * Converts dp to whole pixels using the screen density.
 */
package com.pelvara.lib.sdk.utils;

import android.content.res.Resources;

public class DisplayUtils {

    /**
     * Density-independent pixels to pixels on this screen, rounded.
     */
    public static int dp2px(float dp) {
        // Uses the system resources until the application is known; 10dp at density 2.75 gives
        // 27.5, which rounds up to 28.
        float density = AppHelper.application != null
                ? AppHelper.application.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
