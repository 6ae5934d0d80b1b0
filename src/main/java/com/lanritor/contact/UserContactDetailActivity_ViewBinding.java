/*
 * Connects the profile activity's annotated fields to views in the given layout and routes clicks
 * on the send, refuse and apply views to the activity's handler methods. The constructor looks up
 * each view by id and assigns it to the target field, keeping the three clickable views so unbind
 * can detach their listeners. unbind must be called at most once: it clears every field and
 * listener and then fails on any later call.
 */
package com.lanritor.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class UserContactDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared first in unbind; a null value means the bindings are
     * already released.
     */
    private UserContactDetailActivity target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View sendBtnView;
    private View groupRefuseView;
    private View groupApplyView;

    @UiThread
    public UserContactDetailActivity_ViewBinding(final UserContactDetailActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an exception naming the field if the layout lacks the id or the
        // view has another type.
        target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'mUserAvatar'", SimpleDraweeView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
        target.mAdminIcon = Utils.findRequiredViewAsType(source, R.id.icon_admin, "field 'mAdminIcon'", ImageView.class);
        target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'mStatusIcon'", TextView.class);
        target.mUserTitle = Utils.findRequiredViewAsType(source, R.id.user_title, "field 'mUserTitle'", TextView.class);
        target.mSendLayout = Utils.findRequiredViewAsType(source, R.id.send_layout, "field 'mSendLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.send_btn, "field 'mSendBtn' and method 'sendMsg'");
        target.mSendBtn = Utils.castView(view, R.id.send_btn, "field 'mSendBtn'", TextView.class);
        sendBtnView = view;
        // DebouncingOnClickListener drops further clicks until the next frame, so a quick double
        // tap sends one request rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendMsg(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.group_refuse, "field 'mGroupRefuse' and method 'groupRefuse'");
        target.mGroupRefuse = Utils.castView(view, R.id.group_refuse, "field 'mGroupRefuse'", TextView.class);
        groupRefuseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.groupRefuse(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.group_apply, "field 'mGroupApply' and method 'groupApply'");
        target.mGroupApply = Utils.castView(view, R.id.group_apply, "field 'mGroupApply'", TextView.class);
        groupApplyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.groupApply(v);
            }
        });
        target.titleTab = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'titleTab'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserContactDetailActivity target = this.target;
        // A second unbind call throws here, as target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserAvatar = null;
        target.mUserName = null;
        target.mAdminIcon = null;
        target.mStatusIcon = null;
        target.mUserTitle = null;
        target.mSendLayout = null;
        target.mSendBtn = null;
        target.mGroupRefuse = null;
        target.mGroupApply = null;
        target.titleTab = null;

        // Removing the listeners drops their references to the activity, so the views no longer
        // keep the finished screen reachable.
        sendBtnView.setOnClickListener(null);
        sendBtnView = null;
        groupRefuseView.setOnClickListener(null);
        groupRefuseView = null;
        groupApplyView.setOnClickListener(null);
        groupApplyView = null;
    }
}
