// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.utils.Utils), not served: dp conversion and angle normalising.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public abstract class Utils {

    /**
     * Pixels for a size in dp, from the display density.
     */
    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }

    /**
     * The angle brought into [0, 360).
     */
    public static float getNormalizedAngle(float angle) {
        while (angle < 0.f) {
            angle += 360.f;
        }
        return angle % 360.f;
    }
}
