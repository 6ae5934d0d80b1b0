/*
 * Connects the confirm-list row holder's view fields to the views of an inflated row, and
 * disconnects them on unbind. The constructor looks up each id under the source view and casts it
 * to the field's type, so a missing or mismatched view fails right there instead of at first use.
 * Unbinding nulls every field so the holder stops referencing its views.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class AgoraConfirmUserAdapter$UserViewHolder_ViewBinding implements Unbinder {
    private AgoraConfirmUserAdapter.UserViewHolder target;

    @UiThread
    public AgoraConfirmUserAdapter$UserViewHolder_ViewBinding(AgoraConfirmUserAdapter.UserViewHolder target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.department = Utils.findRequiredViewAsType(source, R.id.department, "field 'department'", TextView.class);
        target.remove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'remove'", ImageView.class);
        // The checkbox field is named cb_check but is bound to the check id.
        target.cb_check = Utils.findRequiredViewAsType(source, R.id.check, "field 'cb_check'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AgoraConfirmUserAdapter.UserViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a second unbind call hit the check above and
        // throw.
        this.target = null;

        target.avatar = null;
        target.status = null;
        target.name = null;
        target.department = null;
        target.remove = null;
        target.cb_check = null;
    }
}
