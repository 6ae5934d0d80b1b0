/*
 * Behaves as a plain ScrollView but writes a "test" log line each time scrollTo runs (after
 * scrolling) or an accessibility action runs (before delegating, returning the parent's result).
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pelvara.lib.sdk.log.Logger;

/**
 * 滚动时打印日志的 ScrollView
 */
public class MyScrollerView extends ScrollView{
    public MyScrollerView(Context context) {
        super(context);
    }

    public MyScrollerView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public MyScrollerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        Logger.log("test", " scrollTo(int x, int y) ");
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        Logger.log("test", "performAccessibilityAction(action, arguments) ");
        return super.performAccessibilityAction(action, arguments);
    }
}
