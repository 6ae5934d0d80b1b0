/*
 * A RelativeLayout that adds no behaviour of its own: its constructors only pass through, and
 * RootLayoutParams is a RelativeLayout.LayoutParams built from a width and a height alone.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RootView extends RelativeLayout {

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootView(Context context) {
        super(context);
    }

    public static class RootLayoutParams extends RelativeLayout.LayoutParams{

        public RootLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
