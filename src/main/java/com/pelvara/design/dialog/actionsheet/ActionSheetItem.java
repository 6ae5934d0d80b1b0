/*
 * Plain holder for one action sheet row: the title text, an optional click callback, and optional
 * colour and size resource ids. A resource id of zero keeps the layout default, and the shorter
 * constructors pass zero for the ids they omit.
 */
package com.pelvara.design.dialog.actionsheet;

import android.app.Dialog;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.common.internal.DoNotStrip;

/**
 * Sheet item bean
 */
@DoNotStrip
public class ActionSheetItem {
    /**
     * title of the item
     */
    public String title;
    /**
     * clicked listener of the item
     */
    public ClickListener listener;
    /**
     * The color res id of the text
     */
    @ColorRes
    public int textColorRes;

    /**
     * Dimension resource for the title size, read in pixels; zero keeps the layout's size.
     */
    @DimenRes
    public int textSizeRes;

    public ActionSheetItem(String title, ClickListener listener) {
        this(title, 0, 0, listener);
    }

    public ActionSheetItem(String title, @ColorRes int textColorRes, ClickListener listener) {
        this(title, textColorRes, 0, listener);
    }

    public ActionSheetItem(String title, @ColorRes int textColorRes, @DimenRes int textSizeRes,
                           @Nullable final ClickListener listener) {
        this.title = title;
        // A null listener makes the row non-clickable in the dialog.
        this.listener = listener;
        this.textColorRes = textColorRes;
        this.textSizeRes = textSizeRes;
    }

    /**
     * clicked listener call back interface
     */
    public interface ClickListener {
        /**
         * view is the row's title TextView, whose tag holds the item title; dialog is the sheet,
         * which is already dismissed if dismiss-on-click is set.
         */
        void onItemClick(View view, Dialog dialog);
    }

}
