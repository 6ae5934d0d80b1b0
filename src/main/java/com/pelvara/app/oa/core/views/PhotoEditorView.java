/*
 * A Fresco drawee view that turns every tap into an edit request. Both constructors install one
 * click listener, and each click passes ACTION_EDIT to whichever EditorListener was set last.
 * While no listener is set, a tap does nothing.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A picture that can be changed: a tap on it asks the editor listener to edit it
 * ({@link #ACTION_EDIT}).
 */
public class PhotoEditorView extends SimpleDraweeView {

    public static final int ACTION_EDIT = 1;

    public interface EditorListener {
        void onEditorAction(int which);
    }

    private EditorListener editorListener;

    public PhotoEditorView(Context context) {
        super(context);
        init();
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so taps are handled however the view is built or inflated. A
     * later setOnClickListener call on this view would replace this handler.
     */
    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorListener != null) {
                    editorListener.onEditorAction(ACTION_EDIT);
                }
            }
        });
    }

    /**
     * Passing null stops taps from reaching any listener; the click handler itself stays
     * installed.
     */
    public void setEditorListener(EditorListener listener) {
        this.editorListener = listener;
    }
}
