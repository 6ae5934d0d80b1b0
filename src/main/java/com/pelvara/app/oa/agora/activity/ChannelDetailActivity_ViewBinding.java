/*
 * Connects ChannelDetailActivity's annotated fields and click methods to the views of an inflated
 * layout. The constructor looks up each view by id through Utils, which fails if a required view
 * is absent or has the wrong type. It stores each view on the activity, and gives two of them
 * debouncing click listeners that call reEnter and reCreate. unbind reverses this: it nulls every
 * field and detaches both listeners, and it may run only once.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.view.WaveView;
import com.pelvara.design.widget.emptyView.EmptyView;

public class ChannelDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value is how unbind detects a second
     * call.
     */
    private ChannelDetailActivity target;

    /**
     * Held only so unbind can remove the click listener placed on this view; the field is never
     * read elsewhere.
     */
    private View view2131755394;
    private View view2131755399;

    @UiThread
    public ChannelDetailActivity_ViewBinding(ChannelDetailActivity target, View source) {
        this.target = target;

        target.emptyView = Utils.findRequiredViewAsType(source, R.id.mEmpty_view, "field 'emptyView'", EmptyView.class);
        target.layout_finish = Utils.findRequiredViewAsType(source, R.id.layout_conference_done, "field 'layout_finish'", RelativeLayout.class);
        target.layout_going = Utils.findRequiredViewAsType(source, R.id.layout_conference_ongoing, "field 'layout_going'", RelativeLayout.class);
        target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_conference_status, "field 'tv_status'", TextView.class);
        target.tv_done = Utils.findRequiredViewAsType(source, R.id.tv_conference_done, "field 'tv_done'", TextView.class);
        target.tv_create_time = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tv_create_time'", TextView.class);
        target.tv_owner = Utils.findRequiredViewAsType(source, R.id.tv_owner, "field 'tv_owner'", TextView.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
        target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
        target.rv_users = Utils.findRequiredViewAsType(source, R.id.rv_user_list, "field 'rv_users'", RecyclerView.class);
        target.iv_on_avatar = Utils.findRequiredViewAsType(source, R.id.iv_owner_avatar, "field 'iv_on_avatar'", SimpleDraweeView.class);
        target.tv_on_name = Utils.findRequiredViewAsType(source, R.id.tv_owner_name, "field 'tv_on_name'", TextView.class);
        View tv_re_enter;
        // The view is kept as a plain View reference so the same object is both cast into
        // tv_reEnter and given the reEnter listener.
        target.tv_reEnter = Utils.castView(tv_re_enter = Utils.findRequiredView(source, R.id.tv_re_enter_conference, "field 'tv_reEnter' and method 'reEnter'"), R.id.tv_re_enter_conference, "field 'tv_reEnter'", TextView.class);
        view2131755399 = tv_re_enter;
        // The debouncing listener drops a second click that lands before the first has been
        // handled, so a double tap opens one confirmation dialog.
        tv_re_enter.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reEnter(v);
            }
        });
        target.tv_ongoing = Utils.findRequiredViewAsType(source, R.id.tv_ongoing, "field 'tv_ongoing'", TextView.class);
        target.v_waveView = Utils.findRequiredViewAsType(source, R.id.waveview, "field 'v_waveView'", WaveView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
        View tv_create_channel;
        // This view has a click method but no field on the activity, so only the local reference
        // and the held View keep it.
        view2131755394 = tv_create_channel = Utils.findRequiredView(source, R.id.tv_create_channel, "method 'reCreate'");
        tv_create_channel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reCreate(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChannelDetailActivity target = this.target;
        // A second unbind fails here instead of silently clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyView = null;
        target.layout_finish = null;
        target.layout_going = null;
        target.tv_status = null;
        target.tv_done = null;
        target.tv_create_time = null;
        target.tv_owner = null;
        target.tv_time = null;
        target.tv_type = null;
        target.rv_users = null;
        target.iv_on_avatar = null;
        target.tv_on_name = null;
        target.tv_reEnter = null;
        target.tv_ongoing = null;
        target.v_waveView = null;
        target.imageView = null;

        // Listeners are removed before the references are dropped, so these views no longer call
        // into the activity after unbind.
        view2131755399.setOnClickListener(null);
        view2131755399 = null;
        view2131755394.setOnClickListener(null);
        view2131755394 = null;
    }
}
