/*
 * ButterKnife binding for ChatApplyGroupActivity: the constructor finds each annotated view in
 * source, assigns it to the activity's field and routes clicks on the apply button to applyGroup;
 * unbind clears those fields and the listener. The required-view lookups throw if a view is
 * missing or of the wrong type.
 */
package com.pelvara.app.oa.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class ChatApplyGroupActivity_ViewBinding implements Unbinder {
  private ChatApplyGroupActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View applyGroupView;

  @UiThread
  public ChatApplyGroupActivity_ViewBinding(final ChatApplyGroupActivity target, View source) {
    this.target = target;

    View view;
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.iv_group_icon = Utils.findRequiredViewAsType(source, R.id.iv_group_icon, "field 'iv_group_icon'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.tv_apply_group, "field 'tv_apply_group' and method 'applyGroup'");
    target.tv_apply_group = Utils.castView(view, R.id.tv_apply_group, "field 'tv_apply_group'", TextView.class);
    applyGroupView = view;
    // ButterKnife's debouncing listener drops repeated clicks that arrive before the next frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.applyGroup(clicked);
      }
    });
    target.tv_recommend_name = Utils.findRequiredViewAsType(source, R.id.tv_recommend_name, "field 'tv_recommend_name'", TextView.class);
    target.layout_invite = Utils.findRequiredView(source, R.id.layout_invite, "field 'layout_invite'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatApplyGroupActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_group_name = null;
    target.iv_group_icon = null;
    target.tv_apply_group = null;
    target.tv_recommend_name = null;
    target.layout_invite = null;

    applyGroupView.setOnClickListener(null);
    applyGroupView = null;
  }
}
