/*
 * Binds the section header holder's title text view to the title id in its row and releases it on
 * unbind; a missing view or one of another type fails at construction.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AgoraManagerAdapter$TitleViewHolder_ViewBinding implements Unbinder {
    private AgoraManagerAdapter.TitleViewHolder target;

    @UiThread
    public AgoraManagerAdapter$TitleViewHolder_ViewBinding(AgoraManagerAdapter.TitleViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AgoraManagerAdapter.TitleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the field so a second unbind throws from the check above.
        this.target = null;

        target.title = null;
    }
}
