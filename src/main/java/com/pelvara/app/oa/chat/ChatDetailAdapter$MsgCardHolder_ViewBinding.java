/*
 * Connects the 13 views of a card message row to ChatDetailAdapter.MsgCardHolder, and releases
 * them again. The constructor resolves each id under the source view and stores the view on the
 * holder. unbind, which succeeds at most once, then nulls those fields and the held reference.
 */
package com.pelvara.app.oa.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class ChatDetailAdapter$MsgCardHolder_ViewBinding implements Unbinder {
  private ChatDetailAdapter.MsgCardHolder target;

  /**
   * Every lookup is required, so a missing id throws IllegalStateException quoting the field text.
   * A typed lookup that finds a view of the wrong class also throws. The layout must therefore
   * contain all these ids.
   */
  @UiThread
  public ChatDetailAdapter$MsgCardHolder_ViewBinding(ChatDetailAdapter.MsgCardHolder target,
      View source) {
    this.target = target;

    // The field layout_normal_card comes from the id contentPart, so search the layout by that id.
    // Plain-View lookups like this one do no type check.
    target.layout_normal_card = Utils.findRequiredView(source, R.id.contentPart, "field 'layout_normal_card'");
    target.textviewChatTime = Utils.findRequiredViewAsType(source, R.id.textview_chat_time, "field 'textviewChatTime'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.imageview = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageview'", SimpleDraweeView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.layout_not_support = Utils.findRequiredView(source, R.id.layout_not_support, "field 'layout_not_support'");
    target.tv_not_support = Utils.findRequiredViewAsType(source, R.id.tv_not_support, "field 'tv_not_support'", TextView.class);
    target.layout_group_join = Utils.findRequiredView(source, R.id.layout_group_join, "field 'layout_group_join'");
    target.iv_group_join_icon = Utils.findRequiredViewAsType(source, R.id.iv_group_join_icon, "field 'iv_group_join_icon'", SimpleDraweeView.class);
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.tv_group_des = Utils.findRequiredViewAsType(source, R.id.tv_group_des, "field 'tv_group_des'", TextView.class);
    target.tv_handle_group = Utils.findRequiredViewAsType(source, R.id.tv_handle_group, "field 'tv_handle_group'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatDetailAdapter.MsgCardHolder target = this.target;
    // A second call finds target null and throws, because the line below clears it on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_normal_card = null;
    target.textviewChatTime = null;
    target.title = null;
    target.time = null;
    target.imageview = null;
    target.content = null;
    target.layout_not_support = null;
    target.tv_not_support = null;
    target.layout_group_join = null;
    target.iv_group_join_icon = null;
    target.tv_group_name = null;
    target.tv_group_des = null;
    target.tv_handle_group = null;
  }
}
