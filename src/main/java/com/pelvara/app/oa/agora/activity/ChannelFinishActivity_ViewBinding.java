/*
 * Binds the seven views of ChannelFinishActivity to its fields by id and clears them again on
 * unbind, matching the ids in the activity's @BindView annotations.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class ChannelFinishActivity_ViewBinding implements Unbinder {
    private ChannelFinishActivity target;

    @UiThread
    public ChannelFinishActivity_ViewBinding(ChannelFinishActivity target, View source) {
        this.target = target;

        target.ownerAvatarView = Utils.findRequiredViewAsType(source, R.id.iv_owner_avatar, "field 'ownerAvatarView'", SimpleDraweeView.class);
        target.ownerNameView = Utils.findRequiredViewAsType(source, R.id.tv_owner_name, "field 'ownerNameView'", TextView.class);
        target.infoView = Utils.findRequiredViewAsType(source, R.id.conference_info, "field 'infoView'", TextView.class);
        target.userNameView = Utils.findRequiredViewAsType(source, R.id.conference_user_name, "field 'userNameView'", TextView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.conference_time, "field 'timeView'", TextView.class);
        target.startTimeView = Utils.findRequiredViewAsType(source, R.id.conference_start_time, "field 'startTimeView'", TextView.class);
        target.endTimeView = Utils.findRequiredViewAsType(source, R.id.conference_end_time, "field 'endTimeView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Clearing target first means a second unbind hits the null check and throws instead of
        // running twice.
        ChannelFinishActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ownerAvatarView = null;
        target.ownerNameView = null;
        target.infoView = null;
        target.userNameView = null;
        target.timeView = null;
        target.startTimeView = null;
        target.endTimeView = null;
    }
}
