/*
 * Connects the view fields of a NormalNotificationViewHolder to the views in its item layout and
 * later clears them. The constructor finds each id under source, checks its type and assigns it to
 * the matching target field; the quoted field name is used in the error message when a view is
 * missing or has the wrong type. unbind sets the same fields back to null and may run only once.
 */
package com.pelvara.app.oa.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class NotificationListAdapter$NormalNotificationViewHolder_ViewBinding implements Unbinder {
    private NotificationListAdapter.NormalNotificationViewHolder target;

    @UiThread
    public NotificationListAdapter$NormalNotificationViewHolder_ViewBinding(NotificationListAdapter.NormalNotificationViewHolder target, View source) {
        this.target = target;

        target.mGreenDot = Utils.findRequiredViewAsType(source, R.id.green_dot, "field 'mGreenDot'", ImageView.class);
        target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mImgAvatar'", SimpleDraweeView.class);
        target.mTVAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'mTVAuthor'", TextView.class);
        target.mTVDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTVDesc'", TextView.class);
        target.mTVAtMe = Utils.findRequiredViewAsType(source, R.id.tv_at_me, "field 'mTVAtMe'", TextView.class);
        target.mTVTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTVTime'", TextView.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVTitle'", TextView.class);
        target.mTVUnRead = Utils.findRequiredViewAsType(source, R.id.tv_unread, "field 'mTVUnRead'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationListAdapter.NormalNotificationViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a second unbind call fails the check above and
        // throws IllegalStateException.
        this.target = null;

        target.mGreenDot = null;
        target.mImgAvatar = null;
        target.mTVAuthor = null;
        target.mTVDesc = null;
        target.mTVAtMe = null;
        target.mTVTime = null;
        target.mTVTitle = null;
        target.mTVUnRead = null;
    }
}
