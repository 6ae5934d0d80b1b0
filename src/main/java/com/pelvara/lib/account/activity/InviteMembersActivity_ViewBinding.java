/*
 * Connects InviteMembersActivity to its layout. The constructor finds the status text view and
 * seven clickable views in source, and routes each click to the matching activity method. It keeps
 * each clickable view so that unbind can later detach the listeners and drop every reference.
 * Construction must come before unbind, and unbind may run only once.
 */
package com.pelvara.lib.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.lib.account.R;

public class InviteMembersActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as released.
     */
    private InviteMembersActivity target;

    private View messageView;
    private View emailView;
    private View weixinView;
    private View copyView;
    private View toBePermittedView;
    private View haveBeenPermittedView;
    private View haveBeenDeniedView;

    @UiThread
    public InviteMembersActivity_ViewBinding(final InviteMembersActivity target, View source) {
        this.target = target;

        View view;
        // Writes straight into the activity's package-private inviteStatus field; findRequired*
        // throws if the id is missing, and the text names the field or method in that error.
        target.inviteStatus = Utils.findRequiredViewAsType(source, R.id.invite_status_tv, "field 'inviteStatus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.invite_by_message, "method 'inviteByMessage'");
        messageView = view;
        // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
        // double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inviteByMessage();
            }
        });
        view = Utils.findRequiredView(source, R.id.invite_by_email, "method 'inviteByEmail'");
        emailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inviteByEmail();
            }
        });
        view = Utils.findRequiredView(source, R.id.invite_by_weixin, "method 'inviteByWexin'");
        weixinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inviteByWexin();
            }
        });
        view = Utils.findRequiredView(source, R.id.copy_invite_message, "method 'copyInviteMessage'");
        copyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.copyInviteMessage();
            }
        });
        view = Utils.findRequiredView(source, R.id.to_be_permitted, "method 'toBePermitted'");
        toBePermittedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toBePermitted();
            }
        });
        view = Utils.findRequiredView(source, R.id.have_been_permitted, "method 'havebeenPermitted'");
        haveBeenPermittedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.havebeenPermitted();
            }
        });
        view = Utils.findRequiredView(source, R.id.have_been_denied, "method 'haveBeenDenied'");
        haveBeenDeniedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.haveBeenDenied();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        InviteMembersActivity target = this.target;
        // A second unbind throws instead of passing quietly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later call fails the check above.
        this.target = null;

        // Drops the activity's view reference so it is not used after unbinding.
        target.inviteStatus = null;

        // Removing each listener stops clicks from reaching an activity the binding no longer
        // holds.
        messageView.setOnClickListener(null);
        messageView = null;
        emailView.setOnClickListener(null);
        emailView = null;
        weixinView.setOnClickListener(null);
        weixinView = null;
        copyView.setOnClickListener(null);
        copyView = null;
        toBePermittedView.setOnClickListener(null);
        toBePermittedView = null;
        haveBeenPermittedView.setOnClickListener(null);
        haveBeenPermittedView = null;
        haveBeenDeniedView.setOnClickListener(null);
        haveBeenDeniedView = null;
    }
}
