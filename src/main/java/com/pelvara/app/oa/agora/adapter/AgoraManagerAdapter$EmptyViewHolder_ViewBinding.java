/*
 * Binds the placeholder holder's message text view to the msg id in its row and clears it on
 * unbind; a missing or wrongly typed view fails when the binding is constructed.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AgoraManagerAdapter$EmptyViewHolder_ViewBinding implements Unbinder {
    private AgoraManagerAdapter.EmptyViewHolder target;

    @UiThread
    public AgoraManagerAdapter$EmptyViewHolder_ViewBinding(AgoraManagerAdapter.EmptyViewHolder target, View source) {
        this.target = target;

        target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AgoraManagerAdapter.EmptyViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a repeated unbind throw instead of running twice.
        this.target = null;

        target.msg = null;
    }
}
